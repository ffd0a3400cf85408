/*
 * Opens the fragment's date picker for the start date field on tap, starting from the time held by
 * the Calendar passed in at construction.
 */
package app.complaint;

import android.view.View;

import java.util.Calendar;

public class StartDateClickListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;
    public final Calendar calendar;

    public StartDateClickListener(RaiseComplaintFragment fragment, Calendar calendar) {
        super();
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        // Perform action on click
        RaiseComplaintFragment.dateFieldTarget = RaiseComplaintFragment.DateField.START_DATE;
        // getTimeInMillis is read on each click, so later changes to that shared Calendar object
        // move the picker's starting point.
        RaiseComplaintFragment.showDatePicker(fragment, RaiseComplaintFragment.dateFieldTarget,
                fragment.startDateText, -1, calendar.getTimeInMillis());
    }
}
