/*
 * Handles the approval button on a complaint row. It chooses a target activity and, for approval
 * and service actions, a form code taken from the complaint's status fields, then starts that
 * activity with the complaint and host.actionForm under request code 987. The chosen form is
 * written back onto the adapter, so it is shared with the other row listeners that read
 * host.actionForm.
 */
package app.complaint.listeners;

import android.content.Intent;
import android.view.View;

import app.network.AppConstants;
import app.complaint.model.Complaint;
import in.cdac.emms.activities.RDA;
import in.cdac.emms.activities.RRA;
import in.cdac.emms.activities.RVA;

public class ComplaintApprovalListener implements View.OnClickListener {

    public final ComplaintAdapter host;
    public final Complaint complaint;

    public ComplaintApprovalListener(ComplaintAdapter host, Complaint complaint) {
        this.host = host;
        this.complaint = complaint;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // VIEW_ACTION opens RRA from the track desk (GLA, no list type) and RVA from ECA's lists.
        // The other three action types open RDA, and SERVICE_ACTION_ADMIN keeps host.actionForm as
        // it is.
        if (host.actionType == AppConstants.UserAction.VIEW_ACTION) {
            intent = new Intent(host.activity, host.listType == null ? RRA.class : RVA.class);
        } else if (host.actionType == AppConstants.UserAction.APPROVAL_ACTION) {
            intent = new Intent(host.activity, RDA.class);

            // Status "19" takes priority over approval state. Otherwise approvalStatus "0" with a
            // status of "13" to "17" gives SUBSTITUTE_APPROVAL_FORM, and approvalStatus "1" with
            // reopenStatus "0" gives SUBSTITUTE_DISAPPROVAL_FORM. For example, status "14" with
            // approval "1" and reopen "0" fails the first two tests and matches the third.
            if (complaint.statusCode.equals("19")) {
                host.actionForm = AppConstants.FormType.FINAL_CLOSE_FORM;
            } else if (complaint.approvalStatus.equals("0")
                    && (complaint.statusCode.equals("13")
                    || complaint.statusCode.equals("14")
                    || complaint.statusCode.equals("15")
                    || complaint.statusCode.equals("16")
                    || complaint.statusCode.equals("17"))) {
                host.actionForm = AppConstants.FormType.SUBSTITUTE_APPROVAL_FORM;
            } else if (complaint.approvalStatus.equals("1")
                    && complaint.reopenStatus.equals("0")) {
                host.actionForm = AppConstants.FormType.SUBSTITUTE_DISAPPROVAL_FORM;
            }
        } else if (host.actionType == AppConstants.UserAction.SERVICE_ACTION) {
            intent = new Intent(host.activity, RDA.class);

            // Only statuses "13", "14", "15", "16" and "17" switch to CLOSE_FORM; any other status
            // keeps the previous host.actionForm.
            if (complaint.statusCode.equals("13")
                    || complaint.statusCode.equals("14")
                    || complaint.statusCode.equals("15")
                    || complaint.statusCode.equals("16")
                    || complaint.statusCode.equals("17")) {
                host.actionForm = AppConstants.FormType.CLOSE_FORM;
            }
        } else if (host.actionType == AppConstants.UserAction.SERVICE_ACTION_ADMIN) {
            intent = new Intent(host.activity, RDA.class);
        }
        intent.putExtra("complaint.info", complaint);
        intent.putExtra("Form_Code", host.actionForm);
        host.activity.startActivityForResult(intent, 987);
    }
}
