/*
 * Click handler that plays haptic and sound feedback, then asks
 * RaiseComplaintFragment.showMandatoryMarker to check the fragment's required fields and stops if
 * that returns false. Otherwise it hides the search dialog, sets searchMode to 1, builds the
 * search arguments, tags them with the plain service action and starts GLA with them.
 */
package app.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

import app.network.AppConstants;
import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.GLA;

public class ServiceLaunchListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;

    public ServiceLaunchListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        v.setSoundEffectsEnabled(true);
        v.playSoundEffect(SoundEffectConstants.CLICK);
        boolean valid = RaiseComplaintFragment.showMandatoryMarker(fragment);
        if (!valid)
            return;
        View searchDialog = fragment.rootView.findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.GONE);

        // Stored on the shared fragment, so it stays 1 after GLA starts until another listener
        // overwrites it; AdminLaunchListener sets 5.
        fragment.searchMode = 1;
        Bundle data = RaiseComplaintFragment.buildSearchArguments(fragment);
        data.putSerializable("saved.ACTION.type", AppConstants.UserAction.SERVICE_ACTION);
        Intent hospitalSelectIntent = new Intent(fragment.activity, GLA.class);
        hospitalSelectIntent.putExtras(data);
        fragment.startActivity(hospitalSelectIntent);
    }
}
