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
        if (activity.tempList == null) {
            activity.tempList = new ArrayList<>();
        } else {
            activity.tempList.clear();
        }

        if (activity.selectedNames == null) {
            activity.selectedNames = new ArrayList<>();
        } else {
            activity.selectedNames.clear();
        }

        // consumeChecked, consumeNames and consumeIds are parallel arrays sharing one index.
        for (int j = 0; j < activity.consumeChecked.length; j++) {
            if (activity.consumeChecked[j]) {
                si.append(activity.consumeNames[j]);
                si.append(",");

                sb.append(activity.consumeIds[j]);
                sb.append("^");
            }
        }

        // The last character is cut to drop the trailing separator. For example, checked codes 3
        // and 7 give "3^7", and labels Fan and Light give "Fan,Light"; nothing ticked gives "".
        activity.extConsumeView.setText(si.length() == 0 ? "" : si.substring(0, si.length() - 1));
        activity.remarkPrefix = sb.length() == 0 ? "" : sb.substring(0, sb.length() - 1);
    }
}
