/*
 * Requests a substitute's document when its row is tapped. The document id and file name go to
 * ReportAdapter.submitRequest with the adapter given at construction.
 */
package app.complaint.listeners;

import android.view.View;

import app.complaint.model.SubstituteItem;

public class SubstituteDocClickListener implements View.OnClickListener {
    public final ReportAdapter helper;
    public final SubstituteItem substitute;

    public SubstituteDocClickListener(ReportAdapter reportAdapter, SubstituteItem substituteItem) {
        this.helper = reportAdapter;
        this.substitute = substituteItem;
    }

    @Override
    public void onClick(View view) {
        // Blank, "0" and "--" values have nothing to report, so the click is ignored.
        // substitute.code must not be null.
        if (this.substitute.code.equals("") || this.substitute.code.equals("0") || this.substitute.code.equals("--")) {
            return;
        }
        // The call matches ServiceReportClickListener's: adapter first, then id, then file name.
        ReportAdapter.submitRequest(this.helper, this.substitute.code, this.substitute.substituteDoc);
    }
}
