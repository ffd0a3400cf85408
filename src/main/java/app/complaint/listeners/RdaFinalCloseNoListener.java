/*
 * Click handler on a RadioButton of RDA's final-close form. It acts only when the click leaves the
 * button checked. It reverses what RdaFinalCloseYesListener hides, looking views up with
 * findViewById on the activity rather than through fields.
 */
package app.complaint.listeners;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

public class RdaFinalCloseNoListener implements View.OnClickListener {

    public final RDA activity;

    public RdaFinalCloseNoListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This is the opposite of RdaFinalCloseYesListener. When checked, it shows the reopen
        // section and marks remarks as mandatory.
        boolean enabled = ((RadioButton) view).isChecked();
        if (enabled) {
            activity.findViewById(R.id.is_reopen_layout).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.final_close_remarks_label_mandatory).setVisibility(View.VISIBLE);
            activity.findViewById(R.id.final_close_remarks_label_non_mandatory).setVisibility(View.GONE);
            // A reopenable of "0" unchecks and hides the reopen box, so the submit listener reads
            // reopened as false.
            if (activity.complaint.reopenable.equals("0")) {
                CheckBox reopen = activity.findViewById(R.id.is_reopen);
                reopen.setChecked(false);
                reopen.setVisibility(View.GONE);
            }
        }
    }
}
