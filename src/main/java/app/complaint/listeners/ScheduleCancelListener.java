/*
 * Cancel handler for the schedule form: it hands RDA.cancelForm the activity and the schedule
 * section's view id, complaint_detail_schedule.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

public class ScheduleCancelListener implements View.OnClickListener {
    public final RDA activity;

    public ScheduleCancelListener(RDA rda) {
        this.activity = rda;
    }

    @Override
    public void onClick(View view) {
        // Only hides the schedule section and shows the action buttons again. Unlike
        // ScheduleClickListener, it does not rebind or reload the engineer spinner.
        RDA.cancelForm(this.activity, R.id.complaint_detail_schedule);
    }
}
