/*
 * Touch handler that hides the mandDistrictView, mandHospitalTypeView, mandHospitalView and
 * mandDeptView views of its RaiseComplaintFragment on any touch. It returns false, leaving the
 * event to the touched view's own handling.
 */
package app.complaint;

import android.view.MotionEvent;
import android.view.View;

public class HidePanelsTouchListener implements View.OnTouchListener {

    public final RaiseComplaintFragment host;

    public HidePanelsTouchListener(RaiseComplaintFragment host) {
        this.host = host;
    }

    @Override
    public boolean onTouch(View arg0, MotionEvent arg1) {
        host.mandDistrictView.setVisibility(View.GONE);
        host.mandHospitalTypeView.setVisibility(View.GONE);
        host.mandHospitalView.setVisibility(View.GONE);
        host.mandDeptView.setVisibility(View.GONE);
        return false;
    }
}
