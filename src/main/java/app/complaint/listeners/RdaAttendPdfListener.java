package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaAttendPdfListener implements View.OnClickListener {

    public final RDA activity;

    public RdaAttendPdfListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // complaintAction is set to ATTEND before pickAttachment, so it is current when the
        // PDF picker starts.
        RDA.complaintAction = AppConstants.ComplaintAction.ATTEND;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.FILE_PDF);
    }
}
