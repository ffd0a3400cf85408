package app.complaint;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hides the mandatory (*) markers on touch.
 */
public class PanelHideTouchListener implements View.OnTouchListener {

    public final RaiseComplaintFragment fragment;

    /**
     * Instantiates a new Panel hide touch listener.
     *
     * @param fragment the fragment
     */
    public PanelHideTouchListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // All four mandatory markers are hidden on every touch event, including moves and
        // releases, not only the first press.
        // Hide (*) symbols
        fragment.mandDistrictView.setVisibility(View.GONE);
        fragment.mandHospitalTypeView.setVisibility(View.GONE);
        fragment.mandHospitalView.setVisibility(View.GONE);
        fragment.mandDeptView.setVisibility(View.GONE);

        // Returning false leaves the touch unconsumed, so the touched view still gets and handles
        // the event normally.
        return false;
    }
}
