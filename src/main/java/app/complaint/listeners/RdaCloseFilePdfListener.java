package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaCloseFilePdfListener implements View.OnClickListener {

    public final RDA activity;

    public RdaCloseFilePdfListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The shared static complaintAction is set to CLOSE first, so it is current when the PDF
        // picker starts.
        RDA.complaintAction = AppConstants.ComplaintAction.CLOSE;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.FILE_PDF);
    }
}
