package app.complaint;

import android.view.View;
import android.widget.AdapterView;

import app.complaint.parcel.TypeItem;

public class HospitalSelectListener implements AdapterView.OnItemSelectedListener {

    public final RaiseComplaintFragment host;

    public HospitalSelectListener(RaiseComplaintFragment host) {
        this.host = host;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the spinner's selected item rather than the position. Each selection starts a new
        // StoreListTask unless the code is -2, which resets instead.
        TypeItem hospital = (TypeItem) host.hospitalSpinner.getSelectedItem();
        host.hospitalId = hospital.code;
        if(host.hospitalId!=-2) {
            host.new StoreListTask().execute();
        }else{
            RaiseComplaintFragment.resetSpinnerData(host, 3);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
