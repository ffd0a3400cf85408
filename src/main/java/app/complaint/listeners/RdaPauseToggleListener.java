package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

public class RdaPauseToggleListener implements View.OnClickListener {

    public final RDA activity;

    public RdaPauseToggleListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // This only goes one way: a click sets closedFlag to true, and nothing here clears it.
        if (!activity.closedFlag) {
            activity.closedFlag = true;
        }
    }
}
