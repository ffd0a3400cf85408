/*
 * Sends every click on its view to the held activity's onBackPressed, so the view acts as a back
 * button.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.GLA;

public class BackClickListener implements View.OnClickListener {

    public final GLA activity;

    public BackClickListener(GLA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.onBackPressed();
    }
}
