/*
 * Click handler that removes the ATTEND attachment through RDA.removeAttachment. That method
 * learns the action only from the static complaintAction set just before.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaAttendRemoveListener implements View.OnClickListener {

    public final RDA activity;

    public RdaAttendRemoveListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.ATTEND;
        // The shared static action is set to ATTEND before its attachment is removed.
        RDA.removeAttachment(activity);
    }
}
