package app.complaint;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;

import app.complaint.parcel.ChoiceItem;
import app.complaint.parcel.OptionItem;
import app.complaint.parcel.TypeItem;

public class FilterSelectListener implements AdapterView.OnItemSelectedListener {

    public final RaiseComplaintFragment host;

    public FilterSelectListener(RaiseComplaintFragment host) {
        this.host = host;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // os and scos are the same selected store. storeId is updated before the codes are saved.
        OptionItem os = (OptionItem) host.storeSpinner.getSelectedItem();
        host.storeId = os.code;

        ChoiceItem dccs = (ChoiceItem) host.districtSpinner.getSelectedItem();
        TypeItem hcht = (TypeItem) host.hospitalSpinner.getSelectedItem();
        OptionItem scos = (OptionItem) host.storeSpinner.getSelectedItem();

        // All three codes are saved on every selection, -1 included. "saved.hosital.code" keeps
        // the same spelling as the argument key BarcodeListFragment reads.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.activity);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("saved.dist.code", dccs.code);
        editor.putInt("saved.hosital.code", hcht.code);
        editor.putInt("saved.store.code", scos.code);
        editor.apply();

        // The date fields are only ever shown here, never hidden, and only once the store code
        // isn't -1.
        if(host.storeId != -1) {
            host.startDateText.setVisibility(View.VISIBLE);
            host.endDateText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
    }
}
