package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaVisitTimeListener implements View.OnClickListener {

    public final RDA activity;

    public RdaVisitTimeListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens the time picker for VISIT_TIME, seeded with the activity's current visitTimeView.
        RDA.showTimePicker(activity, AppConstants.TimeField.VISIT_TIME, activity.visitTimeView);
    }
}
