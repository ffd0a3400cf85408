/*
 * Click handler tied to one SubstituteItem row of a ServiceDetailAdapter that sends the row's code
 * and substitute document name to the static startFetch. Unlike RequestDocOpenListener, a document
 * name of "0" still passes the check; only "--" blocks it.
 */
package app.adapters;

import android.view.View;

import app.complaint.model.SubstituteItem;

public class SubstituteDocOpenListener implements View.OnClickListener {

    public final SubstituteItem item;
    public final ServiceDetailAdapter host;

    public SubstituteDocOpenListener(ServiceDetailAdapter host, SubstituteItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Ignored when code is empty or "0", or when the document name is "--". code is passed
        // before the name.
        if(!item.code.equals("") && !item.code.equals("0") && !item.substituteDoc.equals("--")){
            ServiceDetailAdapter.startFetch(host, item.code, item.substituteDoc);
        }
    }
}
