/*
 * Click handler on RDA's close time field that delegates to the static showTimePicker with the
 * CLOSE_TIME key and closeTimeView. Unlike the date listeners, it passes no bounds.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class CloseTimeListener implements View.OnClickListener {
    public final RDA activity;

    public CloseTimeListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Opens the time picker for the close time, and the result goes to closeTimeView.
     */
    @Override
    public void onClick(View view) {
        RDA.showTimePicker(activity, AppConstants.TimeField.CLOSE_TIME, activity.closeTimeView);
    }
}
