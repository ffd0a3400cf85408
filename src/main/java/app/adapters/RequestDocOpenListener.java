/*
 * Click handler tied to one NameValueItem row of a ServiceDetailAdapter. It forwards the row's
 * value and uploaded document name to the adapter's static startFetch. It guards both fields,
 * where the report listeners check only a single code.
 */
package app.adapters;

import android.view.View;

import app.complaint.model.NameValueItem;

public class RequestDocOpenListener implements View.OnClickListener {

    public final NameValueItem item;
    public final ServiceDetailAdapter host;

    public RequestDocOpenListener(ServiceDetailAdapter host, NameValueItem item) {
        this.host = host;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored when value is empty or the document name is "0" or "--". value is
        // passed before the name.
        if(!item.value.equals("") && !item.uploadedDocument.equals("0") && !item.uploadedDocument.equals("--")){
            ServiceDetailAdapter.startFetch(host, item.value, item.uploadedDocument);
        }
    }
}
