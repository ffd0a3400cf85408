/*
 * Shows a 24-hour time picker and hands the chosen time to the host activity as hour:minute text.
 * onAttach casts the host to OnTimeChosenListener. onCreateDialog seeds the picker from an
 * optional "h:mm AM/PM" argument, falling back to 10:00. onTimeSet passes the picked value to the
 * listener.
 */
package app.network;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TimePicker;

import in.cdac.eUpkaran.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimePickerFragment extends DialogFragment  implements TimePickerDialog.OnTimeSetListener {

    public OnTimeChosenListener listener;
    public interface OnTimeChosenListener
    {
        public void onTimeChosen(String time);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = ((OnTimeChosenListener)activity);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (OnTimeChosenListener) context;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Bundle arguments = getArguments();
        String inittime ="";
        if(arguments != null)
        {
            inittime = arguments.getString(getString(R.string.time),"");

        }


        // These defaults stay when there is no argument. If parsing fails partway, fields already
        // parsed keep their new values, so a bad minute leaves the parsed hour in place.
        int hour = 10;
        int minute = 0;
        try {
            String [] splittime = inittime.split(" ");
            if(splittime.length==2)
            {
                String [] splitstr = splittime[0].split(":");
                // 12 AM is hour 0 and 12 PM is hour 12
                hour = Integer.parseInt(splitstr[0]) % 12;
                minute = Integer.parseInt(splitstr[1]);
                // The suffix is compared with the pm string resource, ignoring case, and anything
                // else counts as AM: "3:05 PM" gives hour 15, minute 5.
                if(splittime[1].equalsIgnoreCase(getString(R.string.pm)))
                    hour +=12;
            }
        }catch(Exception ex)
        {
            ex.printStackTrace();
        }

        // Create a new instance of TimePickerDialog and return it
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), this, hour, minute, true);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Do something with the time chosen by the user
        String time = hour+":"+minute;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        try {
            // The parsed value is discarded and a failure is only logged, so the listener receives
            // the text either way.
            sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        listener.onTimeChosen(time);

    }
}
