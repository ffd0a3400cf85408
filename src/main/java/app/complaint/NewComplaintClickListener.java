/*
 * Validates the start and end dates chosen on RaiseComplaintFragment. When the range is at most 90
 * days and not reversed, it opens GLA listing new complaints with the fragment's search arguments;
 * otherwise it shows a red message on the fragment.
 */
package app.complaint;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.GLA;
import app.network.AppConstants;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewComplaintClickListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;

    public NewComplaintClickListener(RaiseComplaintFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Perform action on click
        v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        v.setSoundEffectsEnabled(true);
        v.playSoundEffect(android.view.SoundEffectConstants.CLICK);

        if (!RaiseComplaintFragment.showMandatoryMarker(fragment)) {
            return;
        }

        // Set before validation, so the fragment stays in mode 3 even when the range is rejected.
        fragment.searchMode = 3;
        // Hide drop-down search menu
        View searchDialog = fragment.rootView.findViewById(R.id.search_dialog);
        searchDialog.setVisibility(View.GONE);

        // check that the date range is not longer than 90 days
        boolean isValid = true;
        // MMM is parsed in the device's default locale, so the field text must use that locale's
        // month abbreviations.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MMM-yyyy");
        try {
            Date startDate = sdf.parse(fragment.startDateText.getText().toString().trim());
            Date endDate = sdf.parse(fragment.endDateText.getText().toString().trim());
            // Despite its name this holds milliseconds; the positive branch converts it to whole
            // days by dividing by 86,400,000.
            long days = endDate.getTime() - startDate.getTime();
            if (days > 0) {
                // The division truncates: a gap of 91 days is 7,862,400,000 ms, which gives 91 and
                // is rejected, while a gap just short of 91 days gives 90 and passes.
                if ((int) ( days / (1000 * 60 * 60 * 24)) > 90) {
                    isValid = false;
                }
            } else if(days != 0) {
                // A reversed range, with end before start, is rejected with the same over-90
                // message; equal dates give 0 and pass.
                isValid = false;
            }
        } catch (Exception e) {
            // a date still unchosen: ask for the range, not about its length
            e.printStackTrace();
            fragment.trackComplaintDescView.setText(fragment.getString(R.string.select_date_range));
            fragment.trackComplaintDescView.setTextColor(Color.RED);
            return;
        }

        if(isValid) {
            // Fire action to view complaints
            Bundle b = RaiseComplaintFragment.buildSearchArguments(fragment);
            b.putSerializable("saved.complaint.type", AppConstants.ComplaintTab.NEW_COMPLAINTS);
            b.putSerializable("saved.ACTION.type", AppConstants.UserAction.VIEW_ACTION);
            Intent i = new Intent(fragment.activity, GLA.class);
            i.putExtras(b);
            fragment.startActivity(i); // fire an intent and spawn a new activity
        } else {
            fragment.trackComplaintDescView.setText(fragment.getString(R.string.beyond_90));
            fragment.trackComplaintDescView.setTextColor(Color.RED);
            // Both fields are reset to their prompt texts, so the user must pick both dates again.
            fragment.startDateText.setText(fragment.getString(R.string.sel_start_date));
                fragment.endDateText.setText(fragment.getString(R.string.sel_end_date));
        }
    }
}
