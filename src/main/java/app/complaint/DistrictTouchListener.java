/*
 * Touch listener for RaiseComplaintFragment that hides the district, hospital type, hospital and
 * department mandatory markers on every touch. Returning false leaves the event unconsumed, so the
 * view's own touch handling still runs.
 */
package app.complaint;

import android.view.MotionEvent;
import android.view.View;

public class DistrictTouchListener implements View.OnTouchListener {
    public final RaiseComplaintFragment fragment;

    public DistrictTouchListener(RaiseComplaintFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.mandDistrictView.setVisibility(View.GONE);
        fragment.mandHospitalTypeView.setVisibility(View.GONE);
        fragment.mandHospitalView.setVisibility(View.GONE);
        fragment.mandDeptView.setVisibility(View.GONE);
        return false;
    }
}
