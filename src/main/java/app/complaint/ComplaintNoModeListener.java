/*
 * Click handler for RaiseComplaintFragment's complaint-number choice. While cNoRadio is checked it
 * retitles the search box, caps input length from the length_complaint_no integer resource and
 * sets the matching hint. An unchecked click leaves the previous title, filter and hint in place.
 */
package app.complaint;

import android.text.InputFilter;
import android.view.View;

import in.cdac.eUpkaran.R;

public class ComplaintNoModeListener implements View.OnClickListener {
    public final RaiseComplaintFragment fragment;

    public ComplaintNoModeListener(RaiseComplaintFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.cNoRadio.isChecked()) {
            fragment.searchTitle.setText(fragment.getString(R.string.search_complaint_no));
            // A one-element array, so setFilters below replaces any earlier filters with just this
            // length cap.
            InputFilter[] filters = {new InputFilter.LengthFilter(
                fragment.getResources().getInteger(R.integer.length_complaint_no))};
            // Reset filters to specified limits
            fragment.searchText.setFilters(filters);
            fragment.searchText.setHint(fragment.getString(R.string.search_complaint_no));
        }
    }
}
