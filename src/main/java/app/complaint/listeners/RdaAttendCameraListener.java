package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaAttendCameraListener implements View.OnClickListener {

    public final RDA activity;

    public RdaAttendCameraListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // complaintAction is set to ATTEND before pickAttachment, so it is current when the
        // camera capture starts.
        RDA.complaintAction = AppConstants.ComplaintAction.ATTEND;
        RDA.pickAttachment(activity, AppConstants.AttachmentType.CAMERA_IMAGE);
    }
}
