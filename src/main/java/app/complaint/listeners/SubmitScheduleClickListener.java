package app.complaint.listeners;

import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

import app.complaint.model.Complaint;

public class SubmitScheduleClickListener implements View.OnClickListener {
    public final RDA activity;

    public SubmitScheduleClickListener(RDA rda) {
        this.activity = rda;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        RDA rda = this.activity;
        // complaint must be set before this click, or reading its fields throws.
        Complaint complaint = rda.complaint;
        String request = RDA.buildScheduleJson(rda, complaint.type, complaint.id, complaint.barcode);
        // A null request is never sent. The endpoint path is appended to the service_ip string
        // resource.
        if (request != null) {
            RDA rda2 = this.activity;
            RDA.submitRequest(rda2, rda2.getString(R.string.service_ip) + "/service/complaint/schedule", request, RDA.complaintCode);
        }
    }
}
