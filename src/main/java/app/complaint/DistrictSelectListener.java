/*
 * Spinner listener on RaiseComplaintFragment's district list. Each selection stores the chosen
 * ChoiceItem code in distId. It then either starts the fragment's HospitalTypeListTask for that
 * district or asks resetSpinnerData to clear level 1. In both cases it then clears level 2.
 */
package app.complaint;

import android.view.View;
import android.widget.AdapterView;

import app.complaint.parcel.ChoiceItem;

/**
 * District drop down selection listener
 */
public class DistrictSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * Host fragment whose districtSpinner, distId, task class and resetSpinnerData this listener
     * drives.
     */
    public final RaiseComplaintFragment fragment;

    /**
     * Instantiates a new Complaint type select listener.
     *
     * @param fragment the fragment
     */
    public DistrictSelectListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Reads the spinner's selected item instead of using position; the cast assumes the adapter
     * holds ChoiceItem objects.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Get the selected item
        final ChoiceItem district = (ChoiceItem) fragment.districtSpinner.getSelectedItem();

        // Get the district id
        fragment.distId = district.code;

        // A code of -1 loads nothing and resets level 1 instead. Level 2 is reset afterwards
        // whether or not a load started.
        if (fragment.distId != -1) {
            // HospitalTypeListTask is an inner class of the fragment, so it is created through the
            // fragment instance.
            fragment.new HospitalTypeListTask().execute();
        } else {
            RaiseComplaintFragment.resetSpinnerData(fragment, 1);
        }

        // Reset the undone drop down
        RaiseComplaintFragment.resetSpinnerData(fragment, 2);
    }

    /**
     * No action when the selection is cleared; distId keeps its last value.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
