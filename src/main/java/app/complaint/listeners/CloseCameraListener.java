/*
 * Starts a camera capture through RDA's static pickAttachment. The action travels through the
 * static RDA.complaintAction rather than an argument, so each listener in this package overwrites
 * it before calling into RDA.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

/**
 * Starts a camera attachment for the close action.
 */
public class CloseCameraListener implements View.OnClickListener {

    public final RDA activity;

    public CloseCameraListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Set before the call so that pickAttachment sees CLOSE in the static complaint action.
        RDA.complaintAction = AppConstants.ComplaintAction.CLOSE;

        RDA.pickAttachment(activity, AppConstants.AttachmentType.CAMERA_IMAGE);
    }
}
