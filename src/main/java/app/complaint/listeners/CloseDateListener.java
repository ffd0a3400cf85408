/*
 * Click handler on RDA's close date field that delegates to the static showDatePicker with the
 * CLOSE_DATE key. It matches AttendDateListener except for the field key and target view.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class CloseDateListener implements View.OnClickListener {
    public final RDA activity;

    public CloseDateListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Opens the date picker for the close date, with no minimum and today as the latest day; the
     * result goes to closeDateView.
     */
    @Override
    public void onClick(View view) {
        // System.currentTimeMillis is read on each click, so the maximum is always the moment of
        // that click.
        RDA.showDatePicker(activity, AppConstants.DateField.CLOSE_DATE, activity.closeDateView, -1L,
                System.currentTimeMillis());
    }
}
