/*
 * Opens ECA with the pending-complaints tab and the view action when the fragment's
 * mandatory-field check passes. It hides the search drop-down first and passes the fragment's
 * pendingComplaints string along with the search arguments.
 */
package app.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.ECA;
import app.network.AppConstants;

public class PendingComplaintsClickListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;

    public PendingComplaintsClickListener(RaiseComplaintFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Perform action on click
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        v.setSoundEffectsEnabled(true);
        v.playSoundEffect(android.view.SoundEffectConstants.CLICK);

        // A false result stops the click before any view or activity change.
        boolean appLevelCheck = RaiseComplaintFragment.showMandatoryMarker(fragment);
        if (!appLevelCheck) {
            return;
        }

        // Hide drop-down search menu
        View searchDialog = fragment.rootView.findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.GONE);

        Bundle b = RaiseComplaintFragment.buildSearchArguments(fragment);
        b.putSerializable("saved.complaint.type", AppConstants.ComplaintTab.PENDING_COMPLAINTS);
        b.putSerializable("saved.ACTION.type", AppConstants.UserAction.VIEW_ACTION);
        // Read from the fragment at click time; a null pendingComplaints is stored under the key
        // as null.
        b.putString("saved.pending.complaint", fragment.pendingComplaints);
        fragment.startActivity(new Intent(fragment.activity, ECA.class).putExtras(b));
    }
}
