/*
 * Gallery counterpart of CloseOtherCameraListener. It stores the same CLOSE2 action in the shared
 * static complaintAction, but passes GALLERY_IMAGE to pickAttachment.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class CloseOtherGalleryListener implements View.OnClickListener {
    public final RDA activity;

    public CloseOtherGalleryListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Sets complaintAction before opening the gallery, so the attachment is taken under CLOSE2.
     */
    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.CLOSE2;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.GALLERY_IMAGE);
    }
}
