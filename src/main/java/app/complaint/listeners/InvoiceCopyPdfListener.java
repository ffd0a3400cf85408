/*
 * Click handler that starts a PDF file pick for the invoice copy. RDA.complaintAction is static
 * and shared by all of these attachment listeners, so the last button clicked sets the value in
 * place.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class InvoiceCopyPdfListener implements View.OnClickListener {
    public final RDA activity;

    public InvoiceCopyPdfListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Sets complaintAction to INVCOPY before opening the PDF picker.
     */
    @Override
    public void onClick(View view) {
        RDA.complaintAction = AppConstants.ComplaintAction.INVCOPY;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.FILE_PDF);
    }
}
