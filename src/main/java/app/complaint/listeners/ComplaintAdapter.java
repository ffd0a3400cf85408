/*
 * Binds a list of Complaint objects to complaint_item rows in a RecyclerView and wires each row's
 * four buttons to listeners for that row's complaint. The constructor loads the set of complaint
 * ids marked important from default shared preferences. A long press on a row toggles its id and
 * writes the set back. onBindViewHolder fills the text fields, then picks button labels and
 * visibility from actionType together with the complaint's status, approval and allocation codes.
 * Rows slide in the first time they appear, and binding the last row asks the Callback for more
 * complaints, so callback must be set before the list is shown.
 */
package app.complaint.listeners;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import in.cdac.eUpkaran.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

import app.complaint.model.Complaint;
import app.network.AppConstants;

public class ComplaintAdapter extends RecyclerView.Adapter<ComplaintAdapter.ViewHolder> {

    /**
     * Rows shown in adapter order. A null list counts as empty in getItemCount.
     */
    public ArrayList<Complaint> items;
    /**
     * JSON copy of importantIds as last read or saved. It is replaced whole on each long-press
     * toggle.
     */
    public JSONArray importantJson;
    /**
     * Ids marked important, filled from the stored preference in the constructor and changed by
     * long presses.
     */
    public HashSet<String> importantIds;
    /**
     * Must be assigned before the last row binds, because onBindViewHolder calls it with no null
     * check.
     */
    public ComplaintAdapter.Callback callback;
    public Activity activity;
    /**
     * Fixed for the whole adapter, so PENDING_COMPLAINTS turns the id red on every row.
     */
    public AppConstants.ComplaintTab listType;
    /**
     * Picks one of four button layouts in onBindViewHolder. Any other value leaves the buttons as
     * inflated, or as a reused row last had them.
     */
    public AppConstants.UserAction actionType;
    /**
     * One field for the whole adapter, overwritten on each bind in approval and admin modes. It
     * holds the choice made for the most recently bound row, not one per row.
     */
    public AppConstants.FormType actionForm;
    // Highest position that has been animated so far
    public int lastAnimatedPosition = -1;

    public ComplaintAdapter(ArrayList<Complaint> items, boolean isForService, Activity activity,
                            AppConstants.ComplaintTab listType, AppConstants.UserAction actionType,
                            HashSet<String> importantIds) {
        this.items = items;

        this.importantIds = new HashSet<>();
        this.activity = activity;
        this.listType = listType;
        this.actionType = actionType;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

        try {
            // A missing key falls back to an empty JSON array, so a first run starts with no
            // important ids. A parse failure is printed and keeps any ids added before it.
            importantJson = new JSONArray(sp.getString("complaint.mark.important", new JSONArray().toString()));

            for (int i = 0; i < importantJson.length(); i++) {
                this.importantIds.add(importantJson.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        ViewHolder uiComponent = holder;
        // RecyclerView only binds positions below getItemCount(), so this index is always inside
        // items.
        Complaint compObj = items.get(position);
        uiComponent.itemText.setText(compObj.item);
        uiComponent.brandText.setText(compObj.brand);
        uiComponent.idText.setText(compObj.id);
        uiComponent.dateText.setText(compObj.date);

        uiComponent.barcodeText.setVisibility((compObj.barcode != null && !compObj.barcode.isEmpty()) ? View.VISIBLE : View.GONE);
        // The barcode text is set even when the view is hidden, so a null barcode is formatted in
        // but never shown.
        uiComponent.barcodeText.setText(String.format(activity.getString(R.string.complaint_barcode), compObj.barcode));

        uiComponent.batchNoText.setText(String.format(activity.getString(R.string.complaint_serial_no), compObj.serialNo));

        uiComponent.sourceText.setText(String.format(activity.getString(R.string.complaint_source), compObj.source));
        uiComponent.typeText.setText(String.format(activity.getString(R.string.complaint_type), compObj.type));
        uiComponent.statusText.setText(compObj.status);
        if (listType == AppConstants.ComplaintTab.PENDING_COMPLAINTS) {
            uiComponent.idText.setTextColor(ResourcesCompat.getColor(activity.getResources(), android.R.color.holo_red_dark, null));
        }

        if (compObj.description != null && !compObj.description.isEmpty()) {
            // Descriptions longer than 50 characters are cut to the first 47 and passed to the
            // complaint_desc format. Only these rows get a listener that opens the full text; a
            // reused row with a short one loses it. For example, an 80-character description shows
            // characters 0 to 46.
            if (compObj.description.length() > 50) {
                uiComponent.descText.setText(String.format(activity.getString(R.string.complaint_desc), compObj.description.substring(0, 47)));
                uiComponent.descLayout.setOnClickListener(new ComplaintDescDialogListener(this, compObj));
            } else {
                uiComponent.descText.setText(compObj.description);
                uiComponent.descLayout.setOnClickListener(null);
            }
            uiComponent.descView.setVisibility(View.VISIBLE);
        } else {
            uiComponent.descView.setVisibility(View.GONE);
        }

        // View mode relabels button3 and hides buttons 1 and 2. It leaves button3's visibility as
        // it already was.
        if (actionType == AppConstants.UserAction.VIEW_ACTION) {
            uiComponent.button3.setText("View Details");
            uiComponent.button1.setVisibility(View.GONE);
            uiComponent.button2.setVisibility(View.GONE);
        } else if (actionType == AppConstants.UserAction.APPROVAL_ACTION) {
            // All three buttons are hidden first, so a complaint that matches none of the cases
            // below shows no action button.
            uiComponent.button1.setVisibility(View.GONE);
            uiComponent.button2.setVisibility(View.GONE);
            uiComponent.button3.setVisibility(View.GONE);

            // statusCode, approvalStatus and reopenStatus must be non-null here, since equals is
            // called on them. The checks run in order, so status 19 always wins. Example:
            // statusCode 15 with approvalStatus 0 gets Approve Substitute, while approvalStatus 1
            // with reopenStatus 0 gets Discard Substitute for any status except 19.
            if(compObj.statusCode.equals("19")) {
                actionForm= AppConstants.FormType.FINAL_CLOSE_FORM;
                uiComponent.button3.setVisibility(View.VISIBLE);
                uiComponent.button3.setText("Final Close");
            } else if (compObj.approvalStatus.equals("0") && (compObj.statusCode.equals("13") || compObj.statusCode.equals("14") || compObj.statusCode.equals("15") || compObj.statusCode.equals("16") || compObj.statusCode.equals("17"))) {
                actionForm = AppConstants.FormType.SUBSTITUTE_APPROVAL_FORM;
                uiComponent.button3.setVisibility(View.VISIBLE);
                uiComponent.button3.setText("Approve Substitute");
            }
            else if (compObj.approvalStatus.equals("1") && compObj.reopenStatus.equals("0")) {
                actionForm = AppConstants.FormType.SUBSTITUTE_DISAPPROVAL_FORM;
                uiComponent.button3.setVisibility(View.VISIBLE);
                uiComponent.button3.setText("Discard Substitute");
            }
        } else if (actionType == AppConstants.UserAction.SERVICE_ACTION) {
            // A reused row first shows the three buttons for the statuses in service (13 to 17)
            // and none for the others.
            int serviceButtons = compObj.statusCode.matches("1[3-7]") ? View.VISIBLE : View.GONE;
            uiComponent.button1.setVisibility(serviceButtons);
            uiComponent.button2.setVisibility(serviceButtons);
            uiComponent.button3.setVisibility(serviceButtons);
            // Service mode relabels the buttons for each status. button2 stays visible, as
            // "Substitute", only when approvalStatus is "-1".
            if (compObj.statusCode.equals("13") || compObj.statusCode.equals("14")) {
                if (compObj.approvalStatus.equals("-1")) {
                    uiComponent.button2.setText("Substitute");
                } else {
                    uiComponent.button2.setVisibility(View.GONE);
                }

                uiComponent.button1.setText("Schedule");
                uiComponent.button3.setText("Attend");
            }

            if (compObj.statusCode.equals("17")) {
                uiComponent.button3.setText("Attend");
                uiComponent.button2.setVisibility(View.GONE);
                uiComponent.button1.setVisibility(View.GONE);
            }

            if (compObj.statusCode.equals("15")) {
                uiComponent.button1.setText("Re-Schedule");

                if (compObj.approvalStatus.equals("-1")) {
                    uiComponent.button2.setText("Substitute");
                } else {
                    uiComponent.button2.setVisibility(View.GONE);
                }

                uiComponent.button3.setText("Attend");
            }

            if (compObj.statusCode.equals("16")) {
                uiComponent.button1.setText("Re-Schedule");

                if (compObj.approvalStatus.equals("-1")) {
                    uiComponent.button2.setText("Substitute");
                } else {
                    uiComponent.button2.setVisibility(View.GONE);
                }

                uiComponent.button3.setText("Attend");
            }

            // button4 shows for every complaint in service mode, whatever its status, and its text
            // is not set here.
            uiComponent.button4.setVisibility(View.VISIBLE);
        } else if (actionType == AppConstants.UserAction.SERVICE_ACTION_ADMIN) {
            // Admin mode hides the first three buttons. button4 becomes Allocate for
            // allocationStatus "0" or "2" and De-Allocate for "1". Any other flag hides it.
            uiComponent.button1.setVisibility(View.GONE);
            uiComponent.button2.setVisibility(View.GONE);
            uiComponent.button3.setVisibility(View.GONE);

            // allocationStatus must be non-null here. Example: a flag of "2" gives Allocate and
            // sets actionForm to ALLOCATE_FORM.
            if (compObj.allocationStatus.equals("0") || compObj.allocationStatus.equals("2")) {
                actionForm = AppConstants.FormType.ALLOCATE_FORM;
                uiComponent.button4.setVisibility(View.VISIBLE);
                uiComponent.button4.setText("Allocate");
            } else if (compObj.allocationStatus.equals("1")) {
                actionForm = AppConstants.FormType.DE_ALLOCATE_FORM;
                uiComponent.button4.setVisibility(View.VISIBLE);
                uiComponent.button4.setText("De-Allocate");
            } else {
                uiComponent.button4.setVisibility(View.GONE);
            }
        }

        // New listeners are attached on every bind, to all four buttons whether shown or not. A
        // reused row therefore always acts on the complaint now bound to it.
        uiComponent.button1.setOnClickListener(new ComplaintRescheduleListener(this, compObj));
        uiComponent.button2.setOnClickListener(new ComplaintSubstituteListener(this, compObj));
        uiComponent.button3.setOnClickListener(new ComplaintApprovalListener(this, compObj));
        uiComponent.button4.setOnClickListener(new ComplaintAllocateListener(this, uiComponent, compObj));
        // A long press marks the complaint important, or unmarks it, in the ids the important list
        // sends.
        uiComponent.mainView.setOnLongClickListener(v -> {
            // remove returns false when the id was absent, so one call toggles the mark: present
            // ids are removed and absent ones are added.
            if (!importantIds.remove(compObj.id)) {
                importantIds.add(compObj.id);
            }
            // The whole set is written back under the key the constructor reads, so the mark
            // survives a restart. apply saves in the background.
            importantJson = new JSONArray(importantIds);
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("complaint.mark.important", importantJson.toString()).apply();
            Toast.makeText(activity, importantIds.contains(compObj.id) ? "Marked important" : "Unmarked important", Toast.LENGTH_SHORT).show();
            return true;
        });


        View child = holder.mainView;

        // Example: after rows 0 to 9 have animated, scrolling back to row 4 plays nothing, while
        // row 10 slides in and raises the mark to 10.
        if (position > lastAnimatedPosition) {
            Animation animationSlideIn = AnimationUtils.loadAnimation(activity, R.anim.in_out);
            child.startAnimation(animationSlideIn);
            lastAnimatedPosition = position;
        }

        // Last row bound: let the host load the next page
        if (position == getItemCount() - 1) {
            // Example: with 20 items, binding position 19 calls it. It fires again each time that
            // row is rebound, until items grows.
            callback.fetchComplaints();
            Log.d("ON", "Loading is called...List Size " + getItemCount());
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.complaint_item, parent, false);

        ViewHolder holder = new ViewHolder(v);

        return holder;
    }

    @Override
    public void onViewRecycled(ViewHolder holder) {
        // Stops any slide-in still running, so the view is not mid-animation when it is reused.
        holder.mainView.clearAnimation();
    }


    /**
     * Looks up each child view once when a row is inflated, so binding only sets values.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View mainView;
        public TextView itemText;
        public TextView brandText;
        public TextView idText;
        public TextView dateText;
        public TextView barcodeText;
        public TextView batchNoText;
        public TextView sourceText;
        public TextView typeText;
        public View descView;
        public TextView descText;
        public View descLayout;
        public TextView statusText;
        public TextView button1;
        public TextView button2;
        public TextView button3;
        public TextView button4;

        public ViewHolder(View itemView) {
            super(itemView);

            mainView = itemView.findViewById(R.id.comp_main);
            itemText = itemView.findViewById(R.id.comp_item);
            brandText = itemView.findViewById(R.id.comp_brand);
            idText = itemView.findViewById(R.id.comp_id);
            dateText = itemView.findViewById(R.id.comp_date);
            barcodeText = itemView.findViewById(R.id.comp_barcode);
            batchNoText = itemView.findViewById(R.id.comp_batch_no);
            sourceText = itemView.findViewById(R.id.comp_source);
            typeText = itemView.findViewById(R.id.comp_type);
            descText = itemView.findViewById(R.id.comp_desc);
            descView = itemView.findViewById(R.id.comp_desc_view);
            descLayout = itemView.findViewById(R.id.comp_desc_layout);
            statusText = itemView.findViewById(R.id.comp_status);
            button1 = itemView.findViewById(R.id.comp_button_view_1);
            button2 = itemView.findViewById(R.id.comp_button_view_2);
            button3 = itemView.findViewById(R.id.comp_button_view_3);
            button4 = itemView.findViewById(R.id.comp_button_view_4);
        }
    }

    /**
     * Implemented by the host to load more complaints. It is called whenever the last row binds.
     */
    public interface Callback {
        void fetchComplaints();
    }
}
