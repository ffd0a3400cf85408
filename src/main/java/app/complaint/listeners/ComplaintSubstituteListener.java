/*
 * Handles the substitute button by opening RRA for VIEW_ACTION and RDA for APPROVAL_ACTION or
 * SERVICE_ACTION, passing the complaint and host.actionForm under request code 987.
 */
package app.complaint.listeners;

import android.content.Intent;
import android.view.View;

import app.network.AppConstants;
import app.complaint.model.Complaint;
import in.cdac.emms.activities.RDA;
import in.cdac.emms.activities.RRA;

public class ComplaintSubstituteListener implements View.OnClickListener {

    public final ComplaintAdapter host;
    public final Complaint complaint;

    public ComplaintSubstituteListener(ComplaintAdapter host, Complaint complaint) {
        this.host = host;
        this.complaint = complaint;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        if (host.actionType == AppConstants.UserAction.VIEW_ACTION) {
            intent = new Intent(host.activity, RRA.class);
        } else if (host.actionType == AppConstants.UserAction.APPROVAL_ACTION) {
            // APPROVAL_ACTION leaves host.actionForm untouched, so RDA receives the form code set
            // by an earlier click or adapter step.
            intent = new Intent(host.activity, RDA.class);
        } else if (host.actionType == AppConstants.UserAction.SERVICE_ACTION) {
            intent = new Intent(host.activity, RDA.class);

            // Only statuses "13", "14", "15" and "16" select SUBSTITUTE_FORM; any other status
            // keeps the previous host.actionForm.
            if (complaint.statusCode.equals("13")
                    || complaint.statusCode.equals("14")
                    || complaint.statusCode.equals("15")
                    || complaint.statusCode.equals("16")) {
                host.actionForm = AppConstants.FormType.SUBSTITUTE_FORM;
            }
        }
        intent.putExtra("complaint.info", complaint);
        intent.putExtra("Form_Code", host.actionForm);
        host.activity.startActivityForResult(intent, 987);
    }
}
