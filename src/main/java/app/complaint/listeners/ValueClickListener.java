package app.complaint.listeners;

import android.view.View;

import app.complaint.model.SubstituteItem;

public class ValueClickListener implements View.OnClickListener {
    public final ReportAdapter helper;
    public final SubstituteItem substitute;

    public ValueClickListener(ReportAdapter reportAdapter, SubstituteItem substituteItem) {
        this.helper = reportAdapter;
        this.substitute = substituteItem;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // Blank, "0" and "--" values have nothing to report, so the click is ignored.
        // substitute.value must not be null.
        if (this.substitute.value.equals("") || this.substitute.value.equals("0") || this.substitute.value.equals("--")) {
            return;
        }
        SubstituteItem substituteItem = this.substitute;
        ReportAdapter.submitRequest(this.helper, substituteItem.value, substituteItem.code);
    }
}
