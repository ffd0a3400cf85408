/*
 * Click handler that opens the activity's time picker for the substitute time field. It passes
 * activity.substituteTimeView as the view to update.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class SubstituteTimeListener implements View.OnClickListener {
    public final RDA activity;

    public SubstituteTimeListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        RDA.showTimePicker(activity, AppConstants.TimeField.SUBTITUTE_TIME, activity.substituteTimeView);
    }
}
