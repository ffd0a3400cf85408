/*
 * Click handler that removes the INVCOPY attachment through RDA's static removeAttachment. That
 * call takes only the activity, so the target action reaches it through the shared static
 * complaintAction.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class InvoiceCopyRemoveListener implements View.OnClickListener {
    public final RDA activity;

    public InvoiceCopyRemoveListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Sets complaintAction to INVCOPY before removeAttachment is called.
     */
    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.INVCOPY;
        RDA.removeAttachment(activity);
    }
}
