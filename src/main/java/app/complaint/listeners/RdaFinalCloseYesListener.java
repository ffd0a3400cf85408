/*
 * Click handler for the other final-close RadioButton, reversing RdaFinalCloseNoListener. A
 * checked click hides the reopen section and the mandatory remarks label and shows the optional
 * one. The reopen box's checked state is not touched here.
 */
package app.complaint.listeners;

import android.view.View;
import android.widget.RadioButton;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

public class RdaFinalCloseYesListener implements View.OnClickListener {

    public final RDA activity;

    public RdaFinalCloseYesListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The view must be a RadioButton or the cast throws. Only a checked button hides the
        // reopen section and makes remarks optional.
        boolean enabled = ((RadioButton) view).isChecked();
        if (enabled) {
            activity.findViewById(R.id.is_reopen_layout).setVisibility(View.GONE);
            activity.findViewById(R.id.final_close_remarks_label_mandatory).setVisibility(View.GONE);
            activity.findViewById(R.id.final_close_remarks_label_non_mandatory).setVisibility(View.VISIBLE);
        }
    }
}
