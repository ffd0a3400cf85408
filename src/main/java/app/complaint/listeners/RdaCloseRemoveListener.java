/*
 * Click handler that removes the CLOSE attachment. Like the other remove listeners, it stores the
 * action in the static RDA.complaintAction because removeAttachment takes no action argument.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaCloseRemoveListener implements View.OnClickListener {

    public final RDA activity;

    public RdaCloseRemoveListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The shared static action is set to CLOSE before its attachment is removed.
        RDA.complaintAction = AppConstants.ComplaintAction.CLOSE;
        RDA.removeAttachment(activity);
    }
}
