/*
 * Spinner listener for RaiseComplaintFragment's store list. Each selection records the store code
 * in storeId and writes the current district, hospital and store codes to default
 * SharedPreferences. It reveals the start and end date fields once a store with a real code is
 * picked. All three selections are read from the host's spinners, not from the event's parent.
 */
package app.complaint;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import app.complaint.parcel.ChoiceItem;
import app.complaint.parcel.OptionItem;
import app.complaint.parcel.TypeItem;

public class StoreSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * Host fragment supplying the three spinners, storeId, activity as the Context and the two
     * date fields.
     */
    public final RaiseComplaintFragment host;

    public StoreSelectListener(RaiseComplaintFragment host) {
        this.host = host;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // storeId is updated before the codes are saved.
        OptionItem store = (OptionItem) host.storeSpinner.getSelectedItem();
        host.storeId = store.code;

        // These casts need the district and hospital spinners to hold items of these types with a
        // current selection, since .code is read below.
        ChoiceItem district = (ChoiceItem) host.districtSpinner.getSelectedItem();
        TypeItem hospital = (TypeItem) host.hospitalSpinner.getSelectedItem();

        // All three codes are saved on every selection, -1 included. "saved.hosital.code" keeps
        // the same spelling as the argument key BarcodeListFragment reads.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("saved.dist.code", district.code);
        editor.putInt("saved.hosital.code", hospital.code);
        editor.putInt("saved.store.code", store.code);
        editor.apply();

        // The date fields are only ever shown here, never hidden, and only once the store code
        // isn't -1.
        if(host.storeId != -1) {
            host.startDateText.setVisibility(View.VISIBLE);
            host.endDateText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * No action when the store selection clears; storeId and the saved codes keep their last
     * values.
     */
    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
