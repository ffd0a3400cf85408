/*
 * Click handler tied to one AttendItem row of a ServiceDetailAdapter. It reads the same item type
 * as AttendReportOpenListener, but it keys the fetch on code rather than detailCode and passes
 * serviceReport rather than attendReport.
 */
package app.adapters;

import android.view.View;

import app.complaint.model.AttendItem;

public class ServiceReportOpenListener implements View.OnClickListener {
    public final AttendItem item;
    public final ServiceDetailAdapter host;

    public ServiceReportOpenListener(ServiceDetailAdapter host, AttendItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Ignored when code is empty, "0" or "--". Otherwise the fetch uses code and the service
        // report's name.
        if(!item.code.equals("") && !item.code.equals("0") && !item.code.equals("--")){
            ServiceDetailAdapter.startFetch(host, item.code, item.serviceReport);
        }
    }
}
