package app.complaint.listeners;

import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

public class ScheduleClickListener implements View.OnClickListener {
    public final RDA activity;

    public ScheduleClickListener(RDA rda) {
        this.activity = rda;
    }

    @Override
    public void onClick(View view) {
        this.activity.showActionPanel(R.id.complaint_detail_schedule);
        // The engineer spinner is looked up only after the schedule layout is shown, then filled
        // once fetchEmployees delivers the engineers.
        this.activity.engineerSpinner = this.activity.findViewById(R.id.schedule_service_engg);
        this.activity.fetchEmployees(3, 3);
    }
}
