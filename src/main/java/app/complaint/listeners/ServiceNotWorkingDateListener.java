/*
 * Click handler that opens the date picker for the not-working date. It passes -1L fourth and the
 * calendar's time fifth, the reverse of SubstituteDateListener. The calendar is read at click
 * time, so later changes to it are used.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

import java.util.Calendar;

import app.network.AppConstants;

public class ServiceNotWorkingDateListener implements View.OnClickListener {
    public final RDA activity;
    public final Calendar calendar;

    public ServiceNotWorkingDateListener(RDA activity, Calendar calendar) {
        this.activity = activity;
        this.calendar = calendar;
    }

    @Override
    public void onClick(View view) {
        RDA.showDatePicker(activity, AppConstants.DateField.SERVICE_NOT_WORKING_DATE,
                activity.notWorkingDateView, -1L, calendar.getTimeInMillis());
    }
}
