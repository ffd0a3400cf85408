/*
 * Handles the search button of RaiseComplaintFragment. After click feedback it runs a chain of
 * checks, stops at the first failure, and otherwise starts the ECA activity with the search
 * arguments. The checks run in order: the mandatory markers via showMandatoryMarker, a non-empty
 * search text, a selected criterion radio, and an exact length for that criterion. Every failure
 * after the first shows a message dialog.
 */
package app.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;

import app.network.AppConstants.ComplaintTab;
import app.network.AppConstants.ReportField;
import app.network.AppConstants.UserAction;
import app.util.text.StringUtils;
import app.util.AppUtils;
import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.ECA;

/**
 * Search Button On click.
 */
public class SearchClickListener implements View.OnClickListener {

    public final RaiseComplaintFragment fragment;

    /**
     * Instantiates a new Search submit listener.
     *
     * @param fragment the fragment
     */
    public SearchClickListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        view.setSoundEffectsEnabled(true);
        view.playSoundEffect(SoundEffectConstants.CLICK);

        /*
            Set Show Mandatory (*) Symbol
         */
        if (!RaiseComplaintFragment.showMandatoryMarker(fragment)) {
            // This listener shows no dialog when the marker check fails; it only returns.
            return;
        }

        /*
          Error if Search Value is empty.
         */
        if (fragment.searchText.getText() == null || StringUtils.isEmpty(fragment.searchText)) {
            AppUtils.showMessageDialog(fragment.activity, fragment.getString(R.string.msg), fragment.getString(R.string.error_search_string));
            return;
        }

        /*
          Initialize parcel and data objects.
         */
        Bundle bundle;
        // The criterion stays null when neither radio is checked, which the check below turns into
        // a mandatory-field message.
        ReportField searchCriteria = null;
        final ReportField barcodeType = ReportField.BARCODE;
        final ReportField complaintNo = ReportField.COMPLAINT_NUMBER;


        // The complaint number radio is tested first, so if both radios were checked, the
        // complaint number criterion would win.
        if (fragment.cNoRadio.isChecked()) {
            searchCriteria = complaintNo;
        } else if (fragment.barcodeRadio.isChecked()) {
            searchCriteria = barcodeType;
        }

        /*
          Check if search criteria is valid.
         */
        if (searchCriteria == null) {
            AppUtils.showMessageDialog(fragment.activity, fragment.getString(R.string.msg), String.format(fragment.getString(R.string.msg_mandatory), fragment.getString(R.string.search_criterion)));
            return;
        }

        /*
          Check for complaint number length.
         */
        if (searchCriteria == complaintNo && fragment.searchText.getText().length() != fragment.getResources().getInteger(R.integer.length_complaint_no)) {
            // The length must match exactly, so shorter input is rejected too; for example, with a
            // required length of 8, both 7 and 9 characters fail. The earlier null check keeps
            // getText() from being null here.
            AppUtils.showMessageDialog(fragment.activity, fragment.getString(R.string.msg), String.format(fragment.getString(R.string.msg_max_length), fragment.getString(R.string.search_complaint_no),
                    fragment.getResources().getInteger(R.integer.length_complaint_no), fragment.getString(R.string.msg_digits)));
            return;
        }

        /*
          Check for barcode length.
         */
        if (searchCriteria == barcodeType && fragment.searchText.getText().length() != fragment.getResources().getInteger(R.integer.length_barcode)) {
            AppUtils.showMessageDialog(fragment.activity, fragment.getString(R.string.msg), String.format(fragment.getString(R.string.msg_max_length), fragment.getString(R.string.search_barcode),
                    fragment.getResources().getInteger(R.integer.length_barcode), fragment.getString(R.string.msg_digits)));
            return;
        }

        /*
          Build arguments to transmit to ECA Activity.
         */
        bundle = RaiseComplaintFragment.buildSearchArguments(fragment);
        // These string keys must match what the receiving activity reads. They are added after
        // buildSearchArguments, so they replace any entries it stored under the same keys.
        bundle.putSerializable("saved.complaint.type", ComplaintTab.SEARCH_COMPLAINTS);
        bundle.putSerializable("saved.ACTION.type", UserAction.VIEW_ACTION);
        bundle.putSerializable("search.complaint.type", searchCriteria);
        // The text is copied as a String, so later edits in the field do not change the launched
        // search.
        bundle.putString("search.complaint.text", fragment.searchText.getText().toString());
        final Intent intent = new Intent(fragment.activity, ECA.class);
        intent.putExtras(bundle);
        // Start intent
        fragment.startActivity(intent);
    }

}
