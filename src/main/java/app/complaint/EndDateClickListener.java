/*
 * Opens the fragment's date picker for the end date field on tap, starting from the time held by
 * the Calendar given at construction.
 */
package app.complaint;

import android.view.View;

import java.util.Calendar;

public class EndDateClickListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;
    public final Calendar calendar;

    public EndDateClickListener(RaiseComplaintFragment fragment, Calendar calendar) {
        super();
        this.fragment = fragment;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View v) {
        // Perform action on click
        RaiseComplaintFragment.dateFieldTarget = RaiseComplaintFragment.DateField.END_DATE;
        RaiseComplaintFragment.showDatePicker(fragment, RaiseComplaintFragment.dateFieldTarget,
                fragment.endDateText, -1, calendar.getTimeInMillis());
    }
}
