package app.complaint.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.complaint.model.DetailedItem;
import in.cdac.emms.activities.RDA;

/**
 * Copies the selected lookup item's district into codeView and its region into nameView.
 */
public class LookupSelectListener implements AdapterView.OnItemSelectedListener {

    public final RDA activity;
    public final EditText codeView;
    public final EditText nameView;

    public LookupSelectListener(RDA activity, EditText codeView, EditText nameView) {

        this.activity = activity;
        this.codeView = codeView;
        this.nameView = nameView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (position > 0) {

            // Reads the selection from activity.engineerSpinner, not from parent. The selected item
            // must be a DetailedItem with a non-null district.
            DetailedItem item = (DetailedItem) activity.engineerSpinner.getSelectedItem();
            codeView.setText(item.district);
            nameView.setText(item.region);
        }

        DetailedItem item = (DetailedItem) activity.engineerSpinner.getSelectedItem();
        codeView.setText(item.district);
        nameView.setText(item.region);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
