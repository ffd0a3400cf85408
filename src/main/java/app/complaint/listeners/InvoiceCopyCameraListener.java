/*
 * Click handler that starts a camera image pick for the invoice copy. RDA.complaintAction is
 * static and shared by all of these attachment listeners, so the last button clicked sets the
 * value in place.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class InvoiceCopyCameraListener implements View.OnClickListener {
    public final RDA activity;

    public InvoiceCopyCameraListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Sets complaintAction to INVCOPY before opening the camera.
     */
    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.INVCOPY;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.CAMERA_IMAGE);
    }
}
