/*
 * Keeps activity.consumeChecked and activity.selectedCount in step with a multi-choice dialog, one
 * array entry per dialog item.
 */
package app.complaint.listeners;

import androidx.appcompat.app.AlertDialog;

import android.content.DialogInterface;

import in.cdac.emms.activities.RDA;

public class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final RDA activity;
    public final AlertDialog.Builder alertDialog;

    public MultiChoiceListener(RDA activity, AlertDialog.Builder alertDialog) {
        this.activity = activity;
        this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
        activity.consumeChecked[i] = isChecked;
        AlertDialog alert = (AlertDialog) dialogInterface;
        alert.getListView().setItemChecked(i, isChecked);

        // The count is rebuilt from the whole array on each click rather than changed by one.
        // Example: three true entries plus this tick give 4.
        activity.selectedCount = 0;
        boolean[] itmsCheck = activity.consumeChecked;

        for (boolean isCm : itmsCheck) {
            if (isCm) {
                activity.selectedCount++;
            }
        }

        // At most 5 items may be checked. A sixth check is undone in consumeChecked, the dialog
        // list and the count.
        if (activity.selectedCount > 5) {
            // The title goes on the builder, so it only affects dialogs that builder creates
            // later, not the one already open.
            alertDialog.setTitle("Not More than 5 items");
            activity.selectedCount--;
            activity.consumeChecked[i] = false;
            alert.getListView().setItemChecked(i, false);
        }
    }
}
