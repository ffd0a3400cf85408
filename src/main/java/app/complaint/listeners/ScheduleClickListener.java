package app.complaint.listeners;

import android.view.View;
import android.widget.Spinner;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

public class ScheduleClickListener implements View.OnClickListener {
    public final RDA activity;

    public ScheduleClickListener(RDA rda) {
        this.activity = rda;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        RDA rda = this.activity;
        int currentCode = RDA.complaintCode;
        rda.showActionPanel(R.id.complaint_detail_schedule);
        RDA rda2 = this.activity;
        // The engineer spinner is looked up only after the schedule layout is shown, then filled
        // once fetchEmployees delivers the engineers.
        rda2.engineerSpinner = (Spinner) rda2.findViewById(R.id.schedule_service_engg);
        this.activity.fetchEmployees(3, 3);
    }
}
