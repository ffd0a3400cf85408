/*
 * Click handler that starts a gallery image pick for the invoice copy. RDA.complaintAction is
 * static and shared by all of these attachment listeners, so the last button clicked sets the
 * value in place.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class InvoiceCopyGalleryListener implements View.OnClickListener {
    public final RDA activity;

    public InvoiceCopyGalleryListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Sets complaintAction to INVCOPY before opening the gallery.
     */
    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.INVCOPY;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.GALLERY_IMAGE);
    }
}
