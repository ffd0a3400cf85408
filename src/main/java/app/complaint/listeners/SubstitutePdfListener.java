/*
 * Opens RDA's attachment picker for a PDF file, with the static RDA.complaintAction set to
 * SUBSTITUTE beforehand.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class SubstitutePdfListener implements View.OnClickListener {
    public final RDA activity;

    public SubstitutePdfListener(RDA rda) {
        this.activity = rda;
    }

    @Override
    public void onClick(View view) {
        // The attachment is marked as a substitute before the PDF picker opens, as in the image
        // listeners.
        RDA.complaintAction = AppConstants.ComplaintAction.SUBSTITUTE;
        // FILE_PDF is what sets this apart from the camera and gallery listeners.
        RDA.pickAttachment(this.activity, AppConstants.AttachmentType.FILE_PDF);
    }
}
