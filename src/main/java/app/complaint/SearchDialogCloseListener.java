package app.complaint;

import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

import in.cdac.eUpkaran.R;

/**
 * Search dialog close button on click.
 */
public class SearchDialogCloseListener implements View.OnClickListener {

    public final RaiseComplaintFragment fragment;

    /**
     * Instantiates a new Hide search dialog listener.
     *
     * @param fragment the fragment
     */
    public SearchDialogCloseListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // Sound effects are enabled just before playing the click, because playSoundEffect stays
        // silent on views with them disabled.
        view.setSoundEffectsEnabled(true);
        view.playSoundEffect(SoundEffectConstants.CLICK);

        // GONE hides the dialog and frees its layout space; the entered search text is not
        // cleared.
        fragment.rootView.findViewById(R.id.search_dialog).setVisibility(View.GONE);
    }
}
