/*
 * Text watcher whose only work is in onTextChanged; the before and after callbacks are empty.
 */
package app.complaint.listeners;

import android.text.Editable;
import android.text.TextWatcher;

import in.cdac.emms.activities.RDA;

/**
 * Mirrors serviceChargesView into serviceCostView as the user types.
 */
public class TextMirrorWatcher implements TextWatcher {
    public final RDA activity;

    public TextMirrorWatcher(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        try {
            // This reads serviceChargesView rather than charSequence, so it copies that view's
            // text whichever field the watcher is attached to. Any exception is printed and
            // ignored.
            activity.serviceCostView.setText(activity.serviceChargesView.getText());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }
}
