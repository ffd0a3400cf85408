/*
 * Downloads the request's uploaded document when its row is tapped. Rows with no document are
 * ruled out first; otherwise a ReportDownloadTask is started for the activity with the document id
 * and file name.
 */
package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RVA;

import app.complaint.model.NameValueItem;
import app.network.ReportDownloadTask;
import app.network.ApiClient;
import app.network.ValidationUtils;

public class RequestDocClickListener implements View.OnClickListener {
    public final NameValueItem item;
    public final RVA serviceActivity;

    public RequestDocClickListener(RVA serviceActivity, NameValueItem item) {
        this.serviceActivity = serviceActivity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Rows with an empty document id, or a document name "0" or "--", do nothing when tapped.
        if (item.value.equals("") || item.uploadedDocument.equals("0") || item.uploadedDocument.equals("--")) {
            return;
        }

        // The report download starts only when the network is available and storage permission is
        // granted. Otherwise the tap is ignored without any message.
        if (ApiClient.isNetworkAvailable(serviceActivity) && ValidationUtils.checkWriteStoragePermission(serviceActivity)) {
            // The task gets the id (value) at index 0 and the file name (uploadedDocument) at
            // index 1; every tap starts a fresh task.
            new ReportDownloadTask(serviceActivity).execute(new String[]{item.value, item.uploadedDocument});
        }
    }
}
