/*
 * Click handler that latches RDA's penalFlag to true, like ClosedFlagListener does for closedFlag.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

public class PenalFlagListener implements View.OnClickListener {
    public final RDA activity;

    public PenalFlagListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The flag only goes from false to true here and is never reset.
        if (!activity.penalFlag) {
            activity.penalFlag = true;
        }
    }
}
