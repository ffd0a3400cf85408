/*
 * Reveals the fragment's search drop-down after click feedback, but only when the fragment's
 * mandatory-field check passes; the other listeners hide this same view before opening their
 * screens.
 */
package app.complaint;

import android.view.HapticFeedbackConstants;
import android.view.View;

import in.cdac.eUpkaran.R;

public class ShowSearchDialogClickListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;

    public ShowSearchDialogClickListener(RaiseComplaintFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Perform action on click
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        v.setSoundEffectsEnabled(true);
        v.playSoundEffect(android.view.SoundEffectConstants.CLICK);

        // A failed check leaves the drop-down in whatever state it had.
        if (!RaiseComplaintFragment.showMandatoryMarker(fragment)) {
            return;
        }

        // Expose drop-down search menu
        View searchDialog = fragment.rootView.findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.VISIBLE);
    }
}
