package app.complaint.listeners;

import android.content.DialogInterface;

import in.cdac.emms.activities.RDA;

import java.util.ArrayList;

public class SelectionDialogOkListener implements DialogInterface.OnClickListener {
    public final RDA activity;

    public SelectionDialogOkListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        StringBuilder sb = new StringBuilder();
        StringBuilder si = new StringBuilder();

        // The lists are reused when present and created when null, so later reads never see null.
        if (activity.selectedCodes == null) {
            activity.selectedCodes = new ArrayList<>();
        } else {
            activity.selectedCodes.clear();
        }

        if (activity.selectedLabels == null) {
            activity.selectedLabels = new ArrayList<>();
        } else {
            activity.selectedLabels.clear();
        }

        // itemChecked, itemLabels and itemCodes are parallel arrays sharing one index.
        for (int j = 0; j < activity.itemChecked.length; j++) {
            if (activity.itemChecked[j]) {
                si.append(activity.itemLabels[j]);
                si.append(",");

                sb.append(activity.itemCodes[j]);
                sb.append("^");
            }
        }

        // The last character is cut to drop the trailing separator. For example, checked codes 3
        // and 7 give "3^7", and labels Fan and Light give "Fan,Light".
        activity.selectedView.setText(si.substring(0, si.length() - 1));
        activity.selectedValues = sb.substring(0, sb.length() - 1);
    }
}
