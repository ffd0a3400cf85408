/*
 * Opens RDA's attachment picker for a gallery image, with RDA.complaintAction set to SUBSTITUTE
 * first.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class SubstituteGalleryListener implements View.OnClickListener {
    public final RDA activity;

    public SubstituteGalleryListener(RDA rda) {
        this.activity = rda;
    }

    @Override
    public void onClick(View view) {
        // As in the camera listener, the shared static image type is set before the gallery picker
        // opens.
        RDA.complaintAction = AppConstants.ComplaintAction.SUBSTITUTE;
        // GALLERY_IMAGE is the only difference from the camera and PDF listeners.
        RDA.pickAttachment(this.activity, AppConstants.AttachmentType.GALLERY_IMAGE);
    }
}
