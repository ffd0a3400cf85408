/*
 * Opens the activity's date picker for the visit date field, starting from the shared calendar's
 * current time and writing into the activity's visit date view.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

import java.util.Calendar;

public class VisitDateClickListener implements View.OnClickListener {
    public final Calendar calendar;
    public final RDA activity;

    public VisitDateClickListener(RDA rda, Calendar calendar) {
        this.activity = rda;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View view) {
        RDA.showDatePicker(this.activity, AppConstants.DateField.VISIT_DATE, this.activity.visitDateView, this.calendar.getTimeInMillis(), -1L);
    }
}
