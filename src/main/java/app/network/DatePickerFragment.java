/*
 * Shows a date picker dialog and hands the chosen date to the host activity as text of the form
 * day-MON-year. Examples are "5-MAR-" or "9-JAN-" followed by the four-digit year, with no leading
 * zero on the day. onAttach casts the host to OnDateChosenListener, and onCreateDialog seeds the
 * picker from optional arguments for the initial date and min/max bounds. onDateSet formats the
 * result with MONTHS, and getTodayString produces today in the same form.
 */
package app.network;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.widget.DatePicker;

import in.cdac.eUpkaran.R;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment  implements DatePickerDialog.OnDateSetListener {

    public static final String [] MONTHS ={"JAN","FEB","MAR","APR","MAY","JUN","JUL","AUG","SEP","OCT","NOV","DEC"};
    public interface OnDateChosenListener
    {
        public void onDateChosen(String date);
    }

    /**
     * Set in onAttach; a host that does not implement OnDateChosenListener makes the cast throw
     * ClassCastException.
     */
    public OnDateChosenListener listener;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = ((OnDateChosenListener)activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnDateChosenListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        String initdate ="";
        Bundle arguments = getArguments();
        // -1 means no bound, and the picker limits are applied only for other values.
        long min_date =-1;
        long max_date=-1;
        if(arguments != null) {
            initdate = arguments.getString(getString(R.string.date),"");
            min_date = arguments.getLong(getString(R.string.min_date),-1);
            max_date = arguments.getLong(getString(R.string.max_date),-1);
        }

        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // The initial text must split on "-" into exactly three parts, otherwise today is kept.
        // For "5-MAR-" plus a year, the day is 5 and the month index is 2.
        String [] splitString = initdate.split("-");
        if(splitString.length == 3)
        {
            // A non-numeric day or year throws NumberFormatException, which nothing here catches.
            day = Integer.parseInt(splitString[0]);
            // An unknown month name leaves the index at MONTHS.length
            int i;
            for(i=0;i<MONTHS.length;i++) {
                if(MONTHS[i].equals(splitString[1])) {
                    break;
                }
            }
            // The index is 0-based like Calendar.MONTH, which is what the DatePickerDialog
            // constructor expects.
            month = i;
            year = Integer.parseInt(splitString[2]);

        }
        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        if(min_date !=-1) {
            dialog.getDatePicker().setMinDate(min_date);
        }
        if(max_date !=-1) {
            dialog.getDatePicker().setMaxDate(max_date);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * The picker reports month 0-based, so it indexes MONTHS directly: day 9 and month 0 give
     * "9-JAN-" followed by the year.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {

        // Do something with the date chosen by the user
        listener.onDateChosen(day+"-"+MONTHS[month]+"-"+year);
    }

    public static String getTodayString()
    {
        final Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        return day+"-"+MONTHS[month]+"-"+year;
    }
}
