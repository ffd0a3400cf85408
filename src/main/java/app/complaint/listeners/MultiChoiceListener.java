package app.complaint.listeners;

import android.content.DialogInterface;

import in.cdac.emms.activities.RDA;

public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final RDA activity;
    public final b.b.c.p.a alertDialog;

    public MultiChoiceListener(RDA activity, b.b.c.p.a alertDialog) {
        this.activity = activity;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        // The array and the dialog list are updated together so they stay in step.
        activity.itemChecked[i] = isChecked;
        b.b.c.p alert = (b.b.c.p) dialogInterface;
        alert.h.g.setItemChecked(i, isChecked);

        // The count is rebuilt from the whole array on every click, so it cannot drift.
        activity.checkedCount = 0;
        boolean[] itmsCheck = activity.itemChecked;

        for (boolean isCm : itmsCheck) {
            if (isCm) {
                activity.checkedCount++;
            }
        }

        // At most 5 items may be checked. A sixth check is undone in both itemChecked and the
        // dialog list.
        if (activity.checkedCount > 5) {
            alertDialog.a.e = "Not More than 5 items";
            activity.itemChecked[i] = false;
            alert.h.g.setItemChecked(i, false);
        }
    }
}
