/*
 * Click handler that starts a PDF file pick for the CLOSE2 action. It is the PDF counterpart of
 * CloseOtherCameraListener and CloseOtherGalleryListener.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaCloseOtherPdfListener implements View.OnClickListener {

    public final RDA activity;

    public RdaCloseOtherPdfListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // complaintAction is set to CLOSE2, not CLOSE, before the PDF picker starts.
        RDA.complaintAction = AppConstants.ComplaintAction.CLOSE2;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.FILE_PDF);
    }
}
