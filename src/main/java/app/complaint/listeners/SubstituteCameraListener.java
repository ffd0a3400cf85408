/*
 * Starts RDA's attachment picker for a camera image, first setting the static RDA.complaintAction
 * to SUBSTITUTE.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class SubstituteCameraListener implements View.OnClickListener {
    public final RDA activity;

    public SubstituteCameraListener(RDA rda) {
        this.activity = rda;
    }

    @Override
    public void onClick(View view) {
        // The image type is set before the picker starts. This static field is shared with the
        // gallery and PDF listeners.
        RDA.complaintAction = AppConstants.ComplaintAction.SUBSTITUTE;
        // CAMERA_IMAGE is the only thing that sets this listener apart from the gallery and PDF
        // ones.
        RDA.pickAttachment(this.activity, AppConstants.AttachmentType.CAMERA_IMAGE);
    }
}
