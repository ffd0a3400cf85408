/*
 * Toggles the status filter card on GLA between shown and gone on each click, and tells the user
 * the new state with a long toast.
 */
package app.complaint.listeners;

import android.view.View;
import android.widget.Toast;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.GLA;

public class GlaFilterToggleListener implements View.OnClickListener {

    public final GLA activity;

    public GlaFilterToggleListener(GLA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // GONE also removes the card from layout, so the views below it move up until it is shown
        // again.
        if (activity.findViewById(R.id.complaint_status_cv).getVisibility() == View.VISIBLE) {
            activity.findViewById(R.id.complaint_status_cv).setVisibility(View.GONE);
            Toast.makeText(activity.getApplicationContext(), "Filter Disabled ", Toast.LENGTH_LONG).show();
        } else {
            activity.findViewById(R.id.complaint_status_cv).setVisibility(View.VISIBLE);
            Toast.makeText(activity.getApplicationContext(), "Filter Enabled", Toast.LENGTH_LONG).show();
        }
    }
}
