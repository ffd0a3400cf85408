/*
 * Shows the complaint's description in a message dialog titled with the complaint_desc_title
 * string.
 */
package app.complaint.listeners;

import app.util.AppUtils;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.complaint.model.Complaint;
import in.cdac.eUpkaran.R;

public class ComplaintDescDialogListener implements View.OnClickListener {

    public final ComplaintAdapter host;
    public final Complaint complaint;

    public ComplaintDescDialogListener(ComplaintAdapter host, Complaint complaint) {
        this.host = host;
        this.complaint = complaint;
    }

    @Override
    public void onClick(View view) {
        // host.activity is cast to AppCompatActivity, so the adapter must be hosted by one, or the
        // cast throws ClassCastException.
        AppUtils.showMessageDialog((AppCompatActivity) host.activity, host.activity.getString(R.string.complaint_desc_title), complaint.description);
    }
}
