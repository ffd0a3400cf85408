/*
 * Reveals RDA's not-working section when clicked while the activity's workingNoButton is checked.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

public class ShowNotWorkingFieldsListener implements View.OnClickListener {
    public final RDA activity;

    public ShowNotWorkingFieldsListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Acts only while the show option is checked. The layout and its label become visible
     * together.
     */
    @Override
    public void onClick(View view) {
        // Nothing here hides the views again; a click while unchecked leaves their visibility as
        // it was.
        if (activity.workingNoButton.isChecked()){
            activity.notWorkingLayout.setVisibility(View.VISIBLE);
            activity.notWorkingLabel.setVisibility(View.VISIBLE);
        }
    }
}
