/*
 * Click handler on RaiseComplaintFragment that sets pendingFirstSelection before validating. The
 * flag is true even when showMandatoryMarker returns false and no PendingListTask starts. A true
 * result starts one new task per click.
 */
package app.complaint;

import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Gives haptic and click-sound feedback, then, once district, hospital type, hospital and store
 * are chosen, refreshes the store's pending complaints.
 */
public class PendingRefreshListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Enabling sound effects on the view just before playing keeps the view's own setting from
        // silencing the click.
        v.setSoundEffectsEnabled(true);
        v.playSoundEffect(SoundEffectConstants.CLICK);
        fragment.pendingFirstSelection = true;
        if (RaiseComplaintFragment.showMandatoryMarker(fragment)) {
            fragment.new PendingListTask().execute();
        }
    }

    public PendingRefreshListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }
}
