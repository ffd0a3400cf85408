/*
 * Touch handler that hides its RaiseComplaintFragment's mandDeptView on any touch and returns
 * false, so the touched view still handles the event itself.
 */
package app.complaint;

import android.view.MotionEvent;
import android.view.View;

public class HideDetailTouchListener implements View.OnTouchListener {

    public final RaiseComplaintFragment host;

    public HideDetailTouchListener(RaiseComplaintFragment host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        host.mandDeptView.setVisibility(View.GONE);
        return false;
    }
}
