/*
 * Reconfigures the shared search field of RaiseComplaintFragment for barcode input when the
 * barcode radio is checked. It retitles and re-hints the field, caps its length at the barcode
 * length resource, and trims any longer text already entered. A click while that radio is
 * unchecked changes nothing here.
 */
package app.complaint;

import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import in.cdac.eUpkaran.R;

/**
 * Search Criterion Selection Listener
 */
public class BarcodeModeListener implements View.OnClickListener {

    public final RaiseComplaintFragment fragment;

    /**
     * Instantiates a new Barcode Select Listener.
     *
     * @param fragment the fragment
     */
    public BarcodeModeListener(RaiseComplaintFragment fragment) {
        this.fragment = fragment;
    }


    @Override
    public void onClick(View view) {
        if (fragment.barcodeRadio.isChecked()) {
             /*
               Set SEARCH BY CRITERION
             */
            fragment.searchTitle.setText(fragment.getString(R.string.search_barcode));

            final int barcodeLen = fragment.getResources().getInteger(R.integer.length_barcode);

            // Set Input filter
            fragment.searchText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(barcodeLen)});

            fragment.searchText.setHint(fragment.getString(R.string.search_barcode));

            if (fragment.searchText.getText() != null && fragment.searchText.getText().length() > barcodeLen) {
                EditText text = fragment.searchText;
                // This trim is needed because a LengthFilter limits only later edits, not text
                // already in the field; for example, with a limit of 10, 13 existing characters
                // are cut to the first 10.
                text.setText((text.getText()).subSequence(0, barcodeLen));
            }
        }
    }

}
