/*
 * Ignores touches: returning false leaves each event unconsumed, so the view's normal touch
 * handling still runs.
 */
package app.complaint.listeners;

import android.view.MotionEvent;
import android.view.View;

import in.cdac.emms.activities.GLA;

public class GlaTouchListener implements View.OnTouchListener {

    public GlaTouchListener(GLA glaActivity) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
}
