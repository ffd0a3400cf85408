/*
 * Click handler on RDA that hides notWorkingLayout and notWorkingLabel when workingYesButton is
 * checked. An unchecked button leaves them as they are, and nothing here shows them again.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RDA;

public class HideNotWorkingFieldsListener implements View.OnClickListener {
    public final RDA activity;

    public HideNotWorkingFieldsListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Acts only while the hide option is checked. The layout and its label are hidden together.
     */
    @Override
    public void onClick(View view) {
        if (activity.workingYesButton.isChecked()){
            activity.notWorkingLayout.setVisibility(View.GONE);
            activity.notWorkingLabel.setVisibility(View.GONE);
        }
    }
}
