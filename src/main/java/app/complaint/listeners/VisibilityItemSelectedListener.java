/*
 * Shows or hides parts of the complaint form whenever the watched spinner's selection changes. Key
 * P takes one branch and every other key takes the other. Both branches keep notClosedLayout
 * visible and set closedLayout and the same four fields to opposite states, so the two branches
 * must stay mirror images.
 */
package app.complaint.listeners;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

import app.complaint.model.KeyedOption;

public class VisibilityItemSelectedListener implements AdapterView.OnItemSelectedListener {
    public final RDA activity;
    /**
     * The selection is read from this spinner, not from the adapter view passed to onItemSelected.
     */
    public final Spinner spinner;

    public VisibilityItemSelectedListener(RDA rda, Spinner spinner) {
        this.activity = rda;
        this.spinner = spinner;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long j) {
        // The selected item must be a KeyedOption. Key "P" hides the optional section and shows
        // the availability, consumption and punchnama fields.
        if (((KeyedOption) this.spinner.getSelectedItem()).key.equals("P")) {
            this.activity.closedLayout.setVisibility(View.GONE);
            this.activity.notClosedLayout.setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.is_avail_nc).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.ext_consume_spinner_head).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.ext_consume_et).setVisibility(View.VISIBLE);
            this.activity.findViewById(R.id.is_punchnama_case).setVisibility(View.VISIBLE);
            return;
        }
        // Any other key reverses the P branch: the closed section returns and the four fields are
        // hidden.
        this.activity.closedLayout.setVisibility(View.VISIBLE);
        this.activity.notClosedLayout.setVisibility(View.VISIBLE);
        this.activity.findViewById(R.id.is_avail_nc).setVisibility(View.GONE);
        this.activity.findViewById(R.id.ext_consume_spinner_head).setVisibility(View.GONE);
        this.activity.findViewById(R.id.ext_consume_et).setVisibility(View.GONE);
        this.activity.findViewById(R.id.is_punchnama_case).setVisibility(View.GONE);
    }

    /**
     * Clearing the selection leaves the layouts as they were last set.
     */
    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
