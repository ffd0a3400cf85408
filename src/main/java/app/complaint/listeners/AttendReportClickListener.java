/*
 * Click handler tied to one AttendItem of a ReportAdapter. After the guard it hands the item's
 * detailCode and attendReport to the adapter's static submitRequest. It filters the same way as
 * AttendReportOpenListener but calls submitRequest instead of startFetch.
 */
package app.complaint.listeners;

import android.view.View;

import app.complaint.model.AttendItem;

public class AttendReportClickListener implements View.OnClickListener {
    public final ReportAdapter helper;
    public final AttendItem item;

    public AttendReportClickListener(ReportAdapter reportAdapter, AttendItem attendItem) {
        this.helper = reportAdapter;
        this.item = attendItem;
    }

    @Override
    public void onClick(View view) {
        // Same guard as the service report listener, but for the attend report: its id is sent with
        // its file name.
        if (this.item.detailCode.equals("") || this.item.detailCode.equals("0") || this.item.detailCode.equals("--")) {
            return;
        }
        ReportAdapter.submitRequest(this.helper, this.item.detailCode, this.item.attendReport);
    }
}
