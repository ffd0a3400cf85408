package app.complaint.listeners;

import android.view.View;

import in.cdac.emms.activities.RVA;

import app.complaint.model.NameValueItem;
import app.network.ReportDownloadTask;
import app.network.ValidationUtils;

public class FetchDetailsListener implements View.OnClickListener {
    public final NameValueItem item;
    public final RVA serviceActivity;

    public FetchDetailsListener(RVA serviceActivity, NameValueItem item) {
        this.serviceActivity = serviceActivity;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        // Rows with an empty name, or with value "0" or "--", do nothing when tapped.
        if (item.name.equals("") || item.value.equals("0") || item.value.equals("--")) {
            return;
        }

        // The report download starts only when the network is available and storage permission is
        // granted. Otherwise the tap is ignored without any message.
        if (ValidationUtils.isNetworkAvailable(serviceActivity) && ValidationUtils.hasStoragePermission(serviceActivity)) {
            new ReportDownloadTask(serviceActivity).execute(new String[]{item.name, item.value});
        }
    }
}
