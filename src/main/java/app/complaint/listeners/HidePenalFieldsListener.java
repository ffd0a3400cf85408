/*
 * Click handler on RDA that hides the penal charges layout and label when penalNoButton is
 * checked. An unchecked button leaves them unchanged, and nothing here makes them visible again.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

public class HidePenalFieldsListener implements View.OnClickListener {
    public final RDA activity;

    public HidePenalFieldsListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Acts only while the option is checked. The penal charges layout and its label are hidden
     * together.
     */
    @Override
    public void onClick(View view) {
        if (activity.penalNoButton.isChecked()){
            activity.penalChargesLayout.setVisibility(View.GONE);
            activity.penalChargesLabel.setVisibility(View.GONE);
        }
    }
}
