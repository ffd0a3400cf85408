/*
 * Click handler that abandons the final-close form by passing its layout id to RDA's static
 * cancelForm, which does the hiding.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

public class RdaFinalCloseCancelListener implements View.OnClickListener {

    public final RDA activity;

    public RdaFinalCloseCancelListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Hides the final-close panel and shows the action buttons again.
        RDA.cancelForm(activity, R.id.complaint_detail_final_close);
    }
}
