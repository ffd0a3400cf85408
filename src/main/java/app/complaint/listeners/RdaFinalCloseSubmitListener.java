/*
 * Submits a final-close decision from RDA. It reads the remarks, the approve radio button and the
 * reopen checkbox into a ComplaintApproval, along with the complaint's id, type and barcode and
 * the current user's seat. It then checks the remarks and either shows the errors in a dialog or
 * posts the approval's string form to the finalClose service.
 */
package app.complaint.listeners;

import app.util.AppUtils;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import app.complaint.model2.ComplaintApproval;
import app.network.ValidationUtils;
import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

public class RdaFinalCloseSubmitListener implements View.OnClickListener {

    public final RDA activity;

    public RdaFinalCloseSubmitListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        EditText remarks = activity.findViewById(R.id.final_close_remarks);
        RadioButton approved = activity.findViewById(R.id.final_close_yes);
        CheckBox reopen = activity.findViewById(R.id.is_reopen);

        ComplaintApproval approval = new ComplaintApproval();
        approval.complaintId = activity.complaint.id;
        approval.complaintType = activity.complaint.type;
        approval.barcode = activity.complaint.barcode;
        approval.remarks = remarks.getText().toString();
        approval.approved = approved.isChecked();
        approval.reopened = reopen.isChecked();

        // seatId comes from ValidationUtils.currentUser, not from the complaint.
        approval.seatId = ValidationUtils.currentUser.seatId;

        String errorMessage = "";
        // Remarks are required only when the approve button is unchecked; approving with empty
        // remarks passes this check.
        if (!approved.isChecked() && approval.remarks.isEmpty()) {
            errorMessage = errorMessage + "\n" + 1 + ". " + activity.getString(R.string.final_close_remarks);
        }

        // containsUnsafeInput runs only on non-empty remarks, so empty remarks never add this
        // second message.
        boolean unsafe = !approval.remarks.isEmpty() && ValidationUtils.containsUnsafeInput(approval.remarks);
        if (unsafe) {
            errorMessage = errorMessage + "\n" + 1 + ". " + activity.getString(R.string.script_validation_msg);
        }

        // Any message blocks submission, and both checks can fail together, adding two lines to
        // the dialog.
        if (!errorMessage.isEmpty()) {
            AppUtils.showMessageDialog(activity, activity.getString(R.string.raise_mandatory_title), errorMessage);
        } else {
            String approvalString = approval.toString();

            StringBuilder urlBuilder = new StringBuilder();
            urlBuilder.append(activity.getString(R.string.service_ip))
                    .append("/service/complaint/finalClose");

            // The request body is approval.toString(), so ComplaintApproval decides its format;
            // RDA.complaintCode is passed along with it.
            RDA.submitRequest(activity, urlBuilder.toString(), approvalString, RDA.complaintCode);
        }
    }
}
