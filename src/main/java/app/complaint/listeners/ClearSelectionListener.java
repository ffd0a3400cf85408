package app.complaint.listeners;

import android.content.DialogInterface;

import in.cdac.emms.activities.RDA;

public class ClearSelectionListener implements DialogInterface.OnClickListener {
    public final RDA activity;

    public ClearSelectionListener(RDA activity) {
        this.activity = activity;
    }

    /**
     * Empties the code and label lists and the shown text. activity.remarkPrefix keeps its
     * previous value.
     */
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.tempList.clear();
        activity.selectedNames.clear();
        activity.extConsumeView.setText("");
    }
}
