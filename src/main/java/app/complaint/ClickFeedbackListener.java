package app.complaint;

import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

/**
 * Gives haptic and click-sound feedback only; the fragment passed in is not kept.
 */
public class ClickFeedbackListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        v.setSoundEffectsEnabled(true);
        v.playSoundEffect(SoundEffectConstants.CLICK);
    }

    public ClickFeedbackListener(RaiseComplaintFragment fragment) {
    }
}
