package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

/**
 * Records that the first toggle was clicked. This listener only ever sets the flag to true.
 */
public class FirstToggleListener implements View.OnClickListener {
    public final RDA activity;

    public FirstToggleListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (!activity.workingFlag) {
            activity.workingFlag = true;
        }
    }
}
