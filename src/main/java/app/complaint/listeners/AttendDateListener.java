/*
 * Click handler on RDA's attend date field. It delegates everything to RDA's static
 * showDatePicker, passing ATTEND_DATE to identify the field.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import app.network.AppConstants;

public class AttendDateListener implements View.OnClickListener {
    public final RDA activity;

    public AttendDateListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Opens the date picker for the attend date, with no minimum and today as the latest day; the
     * result goes to attendDateView.
     */
    @Override
    public void onClick(View view) {
        // The upper bound is read at click time, so each opening caps at that moment, not at when
        // the listener was built.
        RDA.showDatePicker(activity, AppConstants.DateField.ATTEND_DATE, activity.attendDateView, -1L,
                System.currentTimeMillis());
    }
}
