package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class RdaIntimationTimeListener implements View.OnClickListener {

    public final RDA activity;

    public RdaIntimationTimeListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Opens the time picker for INTIMATION_TIME, seeded with the activity's current
        // intimationTimeView.
        RDA.showTimePicker(activity, AppConstants.TimeField.INTIMATION_TIME, activity.intimationTimeView);
    }
}
