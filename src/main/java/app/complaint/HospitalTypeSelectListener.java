/*
 * Spinner listener on RaiseComplaintFragment's hospital type list, one level below
 * DistrictSelectListener. It saves the chosen StatusItem code in hospTypeId. It starts
 * HospitalListTask unless the code is -2, in which case it clears level 2. In every case it then
 * clears level 3.
 */
package app.complaint;

import android.view.View;
import android.widget.AdapterView;

import app.complaint.parcel.StatusItem;

/**
 * Hospital type drop down selection listener
 */
public class HospitalTypeSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * Host fragment holding hospitalTypeSpinner, hospTypeId, the task class and the reset helper
     * used below.
     */
    public final RaiseComplaintFragment fragment;

    /**
     * Instantiates a new Complaint status select listener.
     *
     * @param fragment the fragment
     */
    public HospitalTypeSelectListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Reads the spinner's selected item instead of using position; the cast assumes the adapter
     * holds StatusItem objects.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

        // Get the selected item
        final StatusItem hospitalType = (StatusItem) fragment.hospitalTypeSpinner.getSelectedItem();

        // Get the Hospital Type
        fragment.hospTypeId = hospitalType.code;

        // A code of -2 loads nothing and resets level 2 instead. Level 3 is reset afterwards
        // whether or not a load started.
        if (fragment.hospTypeId != -2) {
            // HospitalListTask is an inner class of the fragment and is built through that
            // instance.
            fragment.new HospitalListTask().execute();
        } else {
            RaiseComplaintFragment.resetSpinnerData(fragment, 2);
        }

        // Reset the undone drop down
        RaiseComplaintFragment.resetSpinnerData(fragment, 3);
    }

    /**
     * Clearing the selection changes nothing; hospTypeId keeps its previous code.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

}
