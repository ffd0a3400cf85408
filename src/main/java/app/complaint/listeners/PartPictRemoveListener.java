/*
 * Click handler that removes the PARTPICT attachment through RDA.removeAttachment. It uses the
 * same set-then-call order as the other remove listeners in this package.
 */
package app.complaint.listeners;

import android.view.View;

import app.network.AppConstants;
import in.cdac.emms.activities.RDA;

public class PartPictRemoveListener implements View.OnClickListener {

    public final RDA host;

    public PartPictRemoveListener(RDA host) {
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        // Set the static complaintAction first so the following call sees PARTPICT.
        RDA.complaintAction = AppConstants.ComplaintAction.PARTPICT;
        RDA.removeAttachment(host);
    }
}
