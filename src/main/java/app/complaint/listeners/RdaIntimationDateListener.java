/*
 * Opens RDA's date picker for the intimation date when clicked, writing into the activity's
 * intimationDateView and starting at the calendar's current time.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

import java.util.Calendar;

public class RdaIntimationDateListener implements View.OnClickListener {

    public final RDA activity;
    /**
     * Kept by reference, so any code holding the same Calendar moves the picker's starting time.
     */
    public final Calendar calendar;

    public RdaIntimationDateListener(RDA activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View view) {
        // The calendar is read on each click, so changes made to it after construction take
        // effect. -1L is passed alongside it.
        RDA.showDatePicker(activity, AppConstants.DateField.INTIMATION_DATE, activity.intimationDateView, calendar.getTimeInMillis(), -1L);
    }
}
