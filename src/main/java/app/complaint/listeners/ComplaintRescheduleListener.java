/*
 * Handles the reschedule button. VIEW_ACTION opens RRA, while SERVICE_ACTION opens RDA with a
 * schedule form chosen from the complaint's status code. Either way the intent carries the
 * complaint and host.actionForm under request code 987.
 */
package app.complaint.listeners;

import android.content.Intent;
import android.view.View;

import app.network.AppConstants;
import app.complaint.model.Complaint;
import in.cdac.emms.activities.RDA;
import in.cdac.emms.activities.RRA;

public class ComplaintRescheduleListener implements View.OnClickListener {

    public final ComplaintAdapter host;
    public final Complaint complaint;

    public ComplaintRescheduleListener(ComplaintAdapter host, Complaint complaint) {
        this.host = host;
        this.complaint = complaint;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        if (host.actionType == AppConstants.UserAction.VIEW_ACTION) {
            intent = new Intent(host.activity, RRA.class);
        } else if (host.actionType == AppConstants.UserAction.SERVICE_ACTION) {
            intent = new Intent(host.activity, RDA.class);

            // Status "13" or "14" gives SCHEDULE_FORM, and "15" or "16" gives RE_SCHEDULE_FORM.
            // Any other status, and the VIEW_ACTION path, send whatever host.actionForm already
            // holds.
            if (complaint.statusCode.equals("15")) {
                host.actionForm = AppConstants.FormType.RE_SCHEDULE_FORM;
            } else if (complaint.statusCode.equals("13") || complaint.statusCode.equals("14")) {
                host.actionForm = AppConstants.FormType.SCHEDULE_FORM;
            } else if (complaint.statusCode.equals("16")) {
                host.actionForm = AppConstants.FormType.RE_SCHEDULE_FORM;
            }
        }
        intent.putExtra("complaint.info", complaint);
        intent.putExtra("Form_Code", host.actionForm);
        host.activity.startActivityForResult(intent, 987);
    }
}
