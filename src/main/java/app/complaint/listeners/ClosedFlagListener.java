/*
 * Click handler that latches RDA's closedFlag to true; once it is set, further clicks change
 * nothing.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

public class ClosedFlagListener implements View.OnClickListener {

    public final RDA activity;

    public ClosedFlagListener(RDA activity) {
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
