/*
 * Handles the allocate button on a complaint row. For the two service action types it picks an
 * allocation form, updates the row's button4 label and starts RDA with the complaint and the form
 * code, expecting a result. host.actionForm lives on the adapter, so the value set here becomes
 * the Form_Code extra and stays there for later clicks.
 */
package app.complaint.listeners;

import android.content.Intent;
import android.view.View;

import app.network.AppConstants;
import app.complaint.model.Complaint;
import in.cdac.emms.activities.RDA;

public class ComplaintAllocateListener implements View.OnClickListener {

    public final ComplaintAdapter host;
    public final Complaint complaint;
    public final ComplaintAdapter.ViewHolder holder;

    public ComplaintAllocateListener(ComplaintAdapter host, ComplaintAdapter.ViewHolder holder, Complaint complaint) {
        this.host = host;
        this.holder = holder;
        this.complaint = complaint;
    }

    @Override
    public void onClick(View view) {
        Intent intent = null;
        // For SERVICE_ACTION the form is always DE_ALLOCATE_FORM, whatever the complaint's
        // allocation status is.
        if (host.actionType == AppConstants.UserAction.SERVICE_ACTION) {
            intent = new Intent(host.activity, RDA.class);
            host.actionForm = AppConstants.FormType.DE_ALLOCATE_FORM;
            holder.button4.setVisibility(View.VISIBLE);
            holder.button4.setText("De-Allocate");
            intent.putExtra("complaint.info", complaint);
            intent.putExtra("Form_Code", host.actionForm);
            // Request code 987 lets host.activity match RDA's result in its onActivityResult.
            host.activity.startActivityForResult(intent, 987);
        }
        if (host.actionType == AppConstants.UserAction.SERVICE_ACTION_ADMIN) {
            // Status "0" or "2" maps to ALLOCATE_FORM and "1" maps to DE_ALLOCATE_FORM. With any
            // other value, host.actionForm and button4 stay as they were, and RDA is still started
            // with that earlier form code.
            if (complaint.allocationStatus.equals("0") || complaint.allocationStatus.equals("2")) {
                host.actionForm = AppConstants.FormType.ALLOCATE_FORM;
                holder.button4.setVisibility(View.VISIBLE);
                holder.button4.setText("Allocate");
            } else if (complaint.allocationStatus.equals("1")) {
                host.actionForm = AppConstants.FormType.DE_ALLOCATE_FORM;
                holder.button4.setVisibility(View.VISIBLE);
                holder.button4.setText("De-Allocate");
            }
            intent = new Intent(host.activity, RDA.class);
            intent.putExtra("complaint.info", complaint);
            intent.putExtra("Form_Code", host.actionForm);
            host.activity.startActivityForResult(intent, 987);
        }
    }
}
