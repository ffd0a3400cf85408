package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaAttendGalleryListener implements View.OnClickListener {

    public final RDA activity;

    public RdaAttendGalleryListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // complaintAction is set to ATTEND before pickAttachment, so it is current when the
        // gallery pick starts.
        RDA.complaintAction = AppConstants.ComplaintAction.ATTEND;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.GALLERY_IMAGE);
    }
}
