/*
 * Loads statuses first while the status spinner is still empty; once it has entries, each click
 * fetches complaints instead.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.GLA;

public class GlaLoadOrRefreshListener implements View.OnClickListener {

    public final GLA activity;

    public GlaLoadOrRefreshListener(GLA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.statusSpinner.getCount() == 0) {
            activity.fetchStatuses();
        } else {
            activity.fetchComplaints();
        }
    }
}
