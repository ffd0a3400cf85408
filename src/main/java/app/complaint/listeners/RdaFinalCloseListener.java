package app.complaint.listeners;

import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

/**
 * Click handler that opens the final-close panel through the activity's own showActionPanel method.
 */
public class RdaFinalCloseListener implements View.OnClickListener {

    public final RDA activity;

    public RdaFinalCloseListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.showActionPanel(R.id.complaint_detail_final_close);
    }
}
