/*
 * Click handler tied to one AttendItem row of a ServiceDetailAdapter. When the row's detailCode
 * holds a usable value, it hands that code and the attend report name to the adapter's static
 * startFetch.
 */
package app.adapters;

import android.view.View;

import app.complaint.model.AttendItem;

public class AttendReportOpenListener implements View.OnClickListener {
    public final AttendItem item;
    public final ServiceDetailAdapter host;

    public AttendReportOpenListener(ServiceDetailAdapter host, AttendItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Uses the attend report's pair, not the service report's. Ignored when detailCode is
        // empty, "0" or "--".
        if(!item.detailCode.equals("") && !item.detailCode.equals("0") && !item.detailCode.equals("--")){
            ServiceDetailAdapter.startFetch(host, item.detailCode, item.attendReport);
        }
    }
}
