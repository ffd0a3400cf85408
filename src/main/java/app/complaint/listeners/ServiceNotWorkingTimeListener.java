package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class ServiceNotWorkingTimeListener implements View.OnClickListener {
    public final RDA activity;

    public ServiceNotWorkingTimeListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Opens the time picker for the not-working time, and the result goes to
     * notWorkingTimeView.
     */
    @Override
    public void onClick(View view) {
        RDA.showTimePicker(activity, AppConstants.TimeField.SERVICE_NOT_WORKING_TIME,
                activity.notWorkingTimeView);
    }
}
