/*
 * Click handler that picks a camera image for the CLOSE2 action. It differs from
 * CloseCameraListener only in storing CLOSE2 instead of CLOSE in the shared static
 * complaintAction.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class CloseOtherCameraListener implements View.OnClickListener {
    public final RDA activity;

    public CloseOtherCameraListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Sets complaintAction before opening the camera, so the attachment is taken under CLOSE2.
     */
    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.CLOSE2;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.CAMERA_IMAGE);
    }
}
