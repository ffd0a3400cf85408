/*
 * Click handler that sets the public workingFlag field of the RDA it was built with.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

/**
 * Records that the working toggle was clicked. This listener only ever sets the flag to true.
 */
public class WorkingFlagListener implements View.OnClickListener {
    public final RDA activity;

    public WorkingFlagListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The check only skips a redundant write; the flag ends up true either way.
        if (!activity.workingFlag) {
            activity.workingFlag = true;
        }
    }
}
