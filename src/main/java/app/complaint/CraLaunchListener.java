/*
 * Click handler that plays haptic and sound feedback, marks the fragment as waiting for a first
 * selection, and checks its required fields. If they pass, it hides the search dialog and starts
 * CRA with the fragment's search arguments, setting neither searchMode nor an action type.
 */
package app.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.CRA;

public class CraLaunchListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;

    public CraLaunchListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        v.setSoundEffectsEnabled(true);
        v.playSoundEffect(SoundEffectConstants.CLICK);
        // Set before validation, so the flag stays true even when validation fails and nothing is
        // launched.
        fragment.pendingFirstSelection = true;
        boolean valid = RaiseComplaintFragment.showMandatoryMarker(fragment);
        if (!valid)
            return;
        View searchDialog = fragment.rootView.findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.GONE);

        Bundle data = RaiseComplaintFragment.buildSearchArguments(fragment);
        Intent hospitalSelectIntent = new Intent(fragment.activity, CRA.class);
        hospitalSelectIntent.putExtras(data);
        fragment.startActivity(hospitalSelectIntent);
    }
}
