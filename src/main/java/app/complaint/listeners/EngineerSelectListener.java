/*
 * Spinner listener for RDA's engineer list that copies the chosen engineer's contact details into
 * two fields. The fields are given at construction, so the same class can fill any phone and
 * e-mail pair.
 */
package app.complaint.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import app.complaint.model.DetailedItem;
import in.cdac.emms.activities.RDA;

/**
 * Copies the selected engineer's mobile into phoneView and e-mail into emailView.
 */
public class EngineerSelectListener implements AdapterView.OnItemSelectedListener {

    /**
     * Activity whose engineerSpinner supplies the selection, regardless of which spinner fired the
     * event.
     */
    public final RDA activity;
    /**
     * Target fields are fixed when the listener is built.
     */
    public final EditText phoneView;
    public final EditText emailView;

    public EngineerSelectListener(RDA activity, EditText phoneView, EditText emailView) {

        this.activity = activity;
        this.phoneView = phoneView;
        this.emailView = emailView;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

        if (position > 0) {

            // Reads the selection from activity.engineerSpinner, not from parent. The selected item
            // must be a DetailedItem with a non-null mobile.
            DetailedItem item = (DetailedItem) activity.engineerSpinner.getSelectedItem();
            phoneView.setText(item.mobile);
            emailView.setText(item.email);
        }

        // This copy runs for every position, including 0, so the first spinner entry must also be
        // a DetailedItem.
        DetailedItem item = (DetailedItem) activity.engineerSpinner.getSelectedItem();
        phoneView.setText(item.mobile);
        emailView.setText(item.email);
    }

    /**
     * Nothing happens when the selection clears; both fields keep their last text.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
