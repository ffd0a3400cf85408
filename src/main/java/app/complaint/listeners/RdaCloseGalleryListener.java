package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaCloseGalleryListener implements View.OnClickListener {

    public final RDA activity;

    public RdaCloseGalleryListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // complaintAction is static and shared, so it is set to CLOSE before pickAttachment starts
        // the gallery pick.
        RDA.complaintAction = AppConstants.ComplaintAction.CLOSE;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.GALLERY_IMAGE);
    }
}
