/*
 * Handles the schedule submit click by building a JSON schedule request from the current
 * complaint's type, id and barcode through RDA, and posting it under the complaint request code.
 */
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

    @Override
    public void onClick(View view) {
        // complaint must be set before this click, or reading its fields throws.
        Complaint complaint = this.activity.complaint;
        String request = RDA.buildScheduleJson(this.activity, complaint.type, complaint.id, complaint.barcode);
        if (request != null) {
            // The endpoint is the service_ip string resource with the schedule path appended.
            RDA.submitRequest(this.activity, this.activity.getString(R.string.service_ip) + "/service/complaint/schedule", request, RDA.complaintCode);
        }
    }
}
