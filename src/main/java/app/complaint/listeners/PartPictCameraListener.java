/*
 * Click handler that starts a camera image pick for the part picture. RDA.complaintAction is
 * static and shared by all of these attachment listeners, so the last button clicked sets the
 * value in place.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class PartPictCameraListener implements View.OnClickListener {
    public final RDA activity;

    public PartPictCameraListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Sets complaintAction to PARTPICT before opening the camera.
     */
    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.PARTPICT;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.CAMERA_IMAGE);
    }
}
