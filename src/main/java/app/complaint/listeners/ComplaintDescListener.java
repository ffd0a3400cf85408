/*
 * Click handler that shows a message dialog titled with the complaint_desc_title string. The
 * dialog body is the description of the activity's current complaint, read at click time.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.RDA;

import app.util.AppUtils;

public class ComplaintDescListener implements View.OnClickListener {
    public final RDA activity;

    public ComplaintDescListener(RDA activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.showMessageDialog(activity, activity.getString(R.string.complaint_desc_title),
                activity.complaint.description);
    }
}
