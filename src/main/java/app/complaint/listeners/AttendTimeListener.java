/*
 * Click handler that opens the activity's time picker for the attend time field. It passes
 * activity.attendTimeView as the view to update.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class AttendTimeListener implements View.OnClickListener {
    public final RDA activity;

    public AttendTimeListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RDA.showTimePicker(activity, AppConstants.TimeField.ATTEND_TIME, activity.attendTimeView);
    }
}
