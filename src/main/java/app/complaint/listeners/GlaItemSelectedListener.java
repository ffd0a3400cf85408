/*
 * Reloads GLA's complaint list each time an item is selected in the attached spinner.
 */
package app.complaint.listeners;

import android.view.View;
import android.widget.AdapterView;

import in.cdac.emms.activities.GLA;

public class GlaItemSelectedListener implements AdapterView.OnItemSelectedListener {

    public final GLA activity;

    public GlaItemSelectedListener(GLA activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (position < 0) {
            return;
        }
        // Clearing data and resetting hitCount before fetchComplaints makes the new selection
        // start a fresh list instead of appending to the old one.
        activity.clearData();
        activity.hitCount = 0;
        activity.fetchComplaints();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
