package app.complaint.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Spinner;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

import app.complaint.model.KeyedOption;

/**
 * Shows or hides parts of the form according to the key of the option selected in the spinner.
 */
public class VisibilityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final RDA activity;
    public final Spinner spinner;

    public VisibilityItemSelectedListener(RDA rda, Spinner spinner) {
        this.activity = rda;
        this.spinner = spinner;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // The selected item must be a KeyedOption. Key "P" hides the optional section and shows
        // the availability, consumption and punchnama fields. 8 is View.GONE and 0 is
        // View.VISIBLE.
        if (((KeyedOption) this.spinner.getSelectedItem()).key.equals("P")) {
            this.activity.closedLayout.setVisibility(8);
            this.activity.notClosedLayout.setVisibility(0);
            this.activity.findViewById(R.id.is_avail_nc).setVisibility(0);
            this.activity.findViewById(R.id.ext_consume_spinner_head).setVisibility(0);
            this.activity.findViewById(R.id.ext_consume_et).setVisibility(0);
            this.activity.findViewById(R.id.is_punchnama_case).setVisibility(0);
            CheckBox checkBox = (CheckBox) this.activity.findViewById(R.id.is_punchnama_case);
            return;
        }
        // Any other key shows the optional section and hides those four fields. The common section
        // is visible in both cases.
        this.activity.closedLayout.setVisibility(0);
        this.activity.notClosedLayout.setVisibility(0);
        this.activity.findViewById(R.id.is_avail_nc).setVisibility(8);
        this.activity.findViewById(R.id.ext_consume_spinner_head).setVisibility(8);
        this.activity.findViewById(R.id.ext_consume_et).setVisibility(8);
        this.activity.findViewById(R.id.is_punchnama_case).setVisibility(8);
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
