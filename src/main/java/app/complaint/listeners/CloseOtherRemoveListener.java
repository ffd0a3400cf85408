/*
 * Click handler that removes the CLOSE2 attachment. RDA.removeAttachment takes only the activity,
 * so the action reaches it only through the shared static complaintAction.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class CloseOtherRemoveListener implements View.OnClickListener {
    public final RDA activity;

    public CloseOtherRemoveListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Sets complaintAction to CLOSE2 before removeAttachment is called.
     */
    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.CLOSE2;
        RDA.removeAttachment(activity);
    }
}
