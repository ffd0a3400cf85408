/*
 * Reveals RDA's penal charges section when clicked while the activity's penalYesButton is checked.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

public class ShowPenalFieldsListener implements View.OnClickListener {
    public final RDA activity;

    public ShowPenalFieldsListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Acts only while the option is checked. The penal charges layout and its label are shown
     * together.
     */
    @Override
    public void onClick(View view) {
        // An unchecked button leaves both views untouched; no branch here hides them.
        if (activity.penalYesButton.isChecked()){
            activity.penalChargesLayout.setVisibility(View.VISIBLE);
            activity.penalChargesLabel.setVisibility(View.VISIBLE);
        }
    }
}
