/*
 * Requests an attend row's service report when tapped, through ReportAdapter.submitRequest and the
 * adapter it was built with; rows without a usable report id do nothing.
 */
package app.complaint.listeners;

import android.view.View;

import app.complaint.model.AttendItem;

public class ServiceReportClickListener implements View.OnClickListener {
    public final ReportAdapter helper;
    public final AttendItem item;

    public ServiceReportClickListener(ReportAdapter reportAdapter, AttendItem attendItem) {
        this.helper = reportAdapter;
        this.item = attendItem;
    }

    @Override
    public void onClick(View view) {
        // Empty, "0" and "--" report ids are skipped. Otherwise the service report's id is
        // submitted with its file name. code must not be null.
        if (this.item.code.equals("") || this.item.code.equals("0") || this.item.code.equals("--")) {
            return;
        }
        // Arguments go adapter, report id, file name, the same order SubstituteDocClickListener
        // uses.
        ReportAdapter.submitRequest(this.helper, this.item.code, this.item.serviceReport);
    }
}
