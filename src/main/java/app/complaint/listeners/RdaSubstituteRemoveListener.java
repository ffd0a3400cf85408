/*
 * Removes a substitute attachment on click: it sets the shared RDA.complaintAction to SUBSTITUTE,
 * then calls RDA.removeAttachment with the activity it was built with.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaSubstituteRemoveListener implements View.OnClickListener {

    public final RDA activity;

    public RdaSubstituteRemoveListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The shared static action is set to SUBSTITUTE before its attachment is removed.
        RDA.complaintAction = AppConstants.ComplaintAction.SUBSTITUTE;
        RDA.removeAttachment(activity);
    }
}
