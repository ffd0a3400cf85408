/*
 * Click handler that opens the date picker for the substitute date. It passes the calendar's time
 * fourth and -1L fifth, the reverse of ServiceNotWorkingDateListener. The calendar is read at
 * click time.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import java.util.Calendar;

import app.network.AppConstants;

public class SubstituteDateListener implements View.OnClickListener {
    public final RDA activity;
    public final Calendar calendar;

    public SubstituteDateListener(RDA activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View view) {
        RDA.showDatePicker(activity, AppConstants.DateField.SUBTITUTE_DATE, activity.substituteDateView,
                calendar.getTimeInMillis(), -1L);
    }
}
