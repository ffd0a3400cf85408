/*
 * Handles a tap on the important-marked control. After click feedback and the fragment's
 * mandatory-field check, it hides the search drop-down and opens ECA with the search arguments,
 * the IMPORTANT_MARKED tab and the view action.
 */
package app.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.ECA;
import app.network.AppConstants;

public class ImportantMarkedClickListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;

    public ImportantMarkedClickListener(RaiseComplaintFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Perform action on click
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        v.setSoundEffectsEnabled(true);
        v.playSoundEffect(android.view.SoundEffectConstants.CLICK);

        // A false check stops here, leaving the drop-down and the screen as they were.
        if (!RaiseComplaintFragment.showMandatoryMarker(fragment)) {
            return;
        }

        // Hide drop-down search menu
        View searchDialog = fragment.rootView.findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.GONE);

        // Fire action to view complaints marked important
        Bundle b = RaiseComplaintFragment.buildSearchArguments(fragment);
        b.putSerializable("saved.complaint.type", AppConstants.ComplaintTab.IMPORTANT_MARKED);
        b.putSerializable("saved.ACTION.type", AppConstants.UserAction.VIEW_ACTION);
        Intent i = new Intent(fragment.activity, ECA.class);
        i.putExtras(b);
        fragment.startActivity(i); // fire an intent and spawn a new activity
    }
}
