/*
 * Builds a complaint home screen that shows one card per role id found in ULA.permissions and lets
 * the user pick a district, hospital type, hospital and store from cascading spinners. Each list
 * task posts the current id fields plus a cached hash, then either saves the returned list and
 * hash in default SharedPreferences or reuses the saved copy, and fills its spinner behind a
 * placeholder entry. Static helpers clear lower cascade levels, mark missing required choices and
 * pack the selections into a Bundle. onAttach must run before onCreateView, because both that
 * method and every task read strings and preferences through the activity field.
 */
package app.complaint;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import in.cdac.eUpkaran.R;
import in.cdac.emms.activities.ULA;

import app.complaint.parcel.ChoiceItem;
import app.complaint.parcel.OptionItem;
import app.complaint.parcel.StatusItem;
import app.complaint.parcel.TypeItem;

import app.network.ApiClient;
import app.network.DatePickerFragment;
import app.network.ValidationUtils;

import app.session.UserSession;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RaiseComplaintFragment extends Fragment {

    /**
     * Inflated once in onCreateView and later used by tasks and helpers to look up result views,
     * such as the pending-count and allocated-count labels.
     */
    public View rootView;
    public AppCompatSpinner hospitalTypeSpinner;
    public AppCompatSpinner hospitalSpinner;
    public AppCompatSpinner storeSpinner;
    public AppCompatSpinner districtSpinner;
    public AppCompatActivity activity;

    public ProgressDialog progressDialog;

    /**
     * Every list task reads these ids when doInBackground runs, not when the task is created, so a
     * caller has to set them before execute; -1 is the value before anything has been chosen.
     */
    public int hospTypeId = -1;
    public int hospitalId = -1;
    public int storeId = -1;
    public int distId = -1;
    public int searchMode = -1;

    public TextView startDateText;
    public TextView endDateText;
    public View raiseComplaintCard;
    public View complaintApprovalCard;
    public View serviceEngineerCard;
    public View serviceEngineerAdminCard;
    public View complaintTrackCard;
    public TextView trackComplaintView;
    public TextView trackComplaintDescView;
    public RadioButton cNoRadio;
    public RadioButton barcodeRadio;
    public TextView searchTitle;
    public EditText searchText;

    public View mandDistrictView;
    public View mandHospitalTypeView;
    public View mandHospitalView;
    public View mandDeptView;

    public CardView hosStoreCard;

    /**
     * Each list keeps a placeholder at index 0 with code -2, so position 0 of a spinner always
     * means nothing has been chosen; showMandatoryMarker relies on that.
     */
    public ArrayList<TypeItem> hospitals;
    public ArrayList<StatusItem> hospitalTypes;
    public ArrayList<OptionItem> stores;

    /**
     * Static, so it is shared across all instances of this fragment; showDatePicker sets it just
     * before opening the dialog to record which of the two date fields the pick is for.
     */
    public static DateField dateFieldTarget;

    /**
     * A one-shot flag used by showMandatoryMarker: while it is true, the next check with a
     * district chosen marks the first empty lower spinner and then clears it.
     */
    public boolean pendingFirstSelection = false;
    /**
     * Becomes true only when role id 15 is present, and from then on onResume refreshes the
     * allocated-request count.
     */
    public boolean hasAllocatedWork = false;
    /**
     * Raw JSON text from PendingListTask, assigned only after its TOTAL field has been read
     * successfully.
     */
    public String pendingComplaints;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.raise_complaint_frag, container, false);
        districtSpinner = rootView.findViewById(R.id.dist);
        hospitalTypeSpinner = rootView.findViewById(R.id.hospital_type);
        hospitalSpinner = rootView.findViewById(R.id.hospital);
        storeSpinner = rootView.findViewById(R.id.store);

        raiseComplaintCard = rootView.findViewById(R.id.raise_complaint_layout_cv);
        complaintApprovalCard = rootView.findViewById(R.id.complaint_approval_layout_cv);
        serviceEngineerCard = rootView.findViewById(R.id.service_engineer_layout_cv);
        serviceEngineerAdminCard = rootView.findViewById(R.id.service_engineer_layout_admin_cv);
        complaintTrackCard = rootView.findViewById(R.id.complaint_track_layout_cv);

        mandDistrictView = rootView.findViewById(R.id.mand_dist);
        mandHospitalTypeView = rootView.findViewById(R.id.mand_hospital_type);
        mandHospitalView = rootView.findViewById(R.id.mand_hospital);
        mandDeptView = rootView.findViewById(R.id.mand_dept);

        startDateText = rootView.findViewById(R.id.start_date_comp);
        endDateText = rootView.findViewById(R.id.end_date_comp);

        trackComplaintView = rootView.findViewById(R.id.trackComplaint);
        trackComplaintDescView = rootView.findViewById(R.id.track_complaint_desc);
        cNoRadio = rootView.findViewById(R.id.search_criterion_c_no);
        barcodeRadio = rootView.findViewById(R.id.search_criterion_barcode);

        searchTitle = rootView.findViewById(R.id.search_title);
        searchText = rootView.findViewById(R.id.search_text);
        hosStoreCard = rootView.findViewById(R.id.hos_store_view);

        // The iterator is taken before the size check, but it is used only in the non-empty
        // branch.
        Iterator<Integer> iter = ULA.permissions.iterator();
        // With no permissions the store card is hidden and the not-authorised view is shown
        // instead, and no district list is requested; the listeners below are still attached in
        // both cases.
        if (ULA.permissions.size() > 0) {
            // Each role id unlocks its own card on the screen
            while (iter.hasNext()) {
                int roleId = iter.next();
                View linkView = null;
                if (roleId == 11) {
                    linkView = raiseComplaintCard;
                } else if (roleId == 12) {
                    linkView = complaintApprovalCard;
                } else if (roleId == 13) {
                    linkView = serviceEngineerCard;
                } else if (roleId == 14) {
                    linkView = complaintTrackCard;
                } else if (roleId == 15) {
                    // Role 15 also shows any allocated count already stored in
                    // ValidationUtils.currentUser, before AllocatedCountTask refreshes it on
                    // resume.
                    hasAllocatedWork = true;
                    linkView = serviceEngineerAdminCard;
                    showAllocatedCount();
                }
                if (linkView != null) {
                    linkView.setVisibility(View.VISIBLE);
                }
            }
            // The lists start with placeholders only, so the lower spinners have matching entries
            // before any server reply arrives; only the district list is requested here.
            hospitalTypes = new ArrayList<>();
            stores = new ArrayList<>();
            hospitals = new ArrayList<>();
            hospitalTypes.add(new StatusItem(-2, activity.getString(R.string.sel_default_hospital_type)));
            hospitals.add(new TypeItem(-2, activity.getString(R.string.sel_default_hospital)));
            stores.add(new OptionItem(-2, activity.getString(R.string.sel_default_store)));
            DistrictListTask districtTask = new DistrictListTask();
            districtTask.execute();
        } else {
            hosStoreCard.setVisibility(View.GONE);
            View authView = rootView.findViewById(R.id.diplay_not_auth);
            authView.setVisibility(View.VISIBLE);
        }

        // Each listener gets this fragment so it can reach the public spinners, id fields, lists
        // and static helpers.
        districtSpinner.setOnTouchListener(new DistrictTouchListener(this));
        districtSpinner.setOnItemSelectedListener(new DistrictSelectListener(this));

        hospitalTypeSpinner.setOnTouchListener(new DropdownHideTouchListener(this));
        hospitalTypeSpinner.setOnItemSelectedListener(new HospitalTypeSelectListener(this));

        hospitalTypeSpinner.setOnTouchListener(new PanelHideTouchListener(this));
        hospitalSpinner.setOnItemSelectedListener(new HospitalSelectListener(this));

        hospitalSpinner.setOnTouchListener(new HidePanelsTouchListener(this));
        storeSpinner.setOnItemSelectedListener(new StoreSelectListener(this));

        storeSpinner.setOnTouchListener(new HideDetailTouchListener(this));

        View pendingRefreshButton = rootView.findViewById(R.id.pending_refresh_button);
        pendingRefreshButton.setOnClickListener(new PendingRefreshListener(this));

        View raiseComplaintScreen = rootView.findViewById(R.id.raise_complaint);
        raiseComplaintScreen.setOnClickListener(new CraLaunchListener(this));

        View launchServiceEnggAdmin = rootView.findViewById(R.id.service_engg_layout_admin);
        launchServiceEnggAdmin.setOnClickListener(new AdminLaunchListener(this));

        View launchServiceEngg = rootView.findViewById(R.id.service_engg_layout);
        launchServiceEngg.setOnClickListener(new ServiceLaunchListener(this));

        View launchComplaintApproval = rootView.findViewById(R.id.complaint_approval_layout);
        launchComplaintApproval.setOnClickListener(new ApprovalClickListener(this));
        // The same Calendar instance is handed to both the start-date and end-date click
        // listeners.
        Calendar calendar = Calendar.getInstance();

        View openStartDateView = rootView.findViewById(R.id.start_date_comp_img);
        openStartDateView.setOnClickListener(new StartDateClickListener(this, calendar));

        View openEndDateView = rootView.findViewById(R.id.end_date_comp_img);
        openEndDateView.setOnClickListener(new EndDateClickListener(this, calendar));

        // The track view is made visible whatever the permissions are.
        trackComplaintView.setVisibility(View.VISIBLE);
        trackComplaintView.setOnClickListener(new NewComplaintClickListener(this));

        View viewPendingButton = rootView.findViewById(R.id.pending_view_button);
        viewPendingButton.setOnClickListener(new PendingComplaintsClickListener(this));

        View importantMarkedButton = rootView.findViewById(R.id.imp_button);
        importantMarkedButton.setOnClickListener(new ImportantMarkedClickListener(this));

        View searchButton = rootView.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new ShowSearchDialogClickListener(this));

        cNoRadio.setOnClickListener(new ComplaintNoModeListener(this));
        barcodeRadio.setOnClickListener(new BarcodeModeListener(this));

        View closeSearchButton = rootView.findViewById(R.id.search_cancel_button);
        closeSearchButton.setOnClickListener(new SearchDialogCloseListener(this));

        View searchSearchButton = rootView.findViewById(R.id.search_search_button);
        searchSearchButton.setOnClickListener(new SearchClickListener(this));

        return rootView;
    }

    /**
     * Clears the cascade at and below the given level and repopulates the affected spinners with
     * only their placeholders. Level 1 resets hospital types, hospitals and stores; level 2 keeps
     * hospital types and resets hospitals and stores; level 3 resets stores only. Any other level
     * changes nothing, and the method returns true in every case. For example, after a new
     * hospital type is picked, level 2 keeps the type list but empties the hospital and store
     * choices.
     */
    public static boolean resetSpinnerData(RaiseComplaintFragment fragment, int level) {
        if (level == 1) {
            // The lists are cleared in place, so the fragment's fields keep the same list objects
            // and the new adapters are built over them.
            fragment.hospitalTypes.clear();
            fragment.hospitals.clear();
            fragment.stores.clear();

            fragment.hospitalTypes.add(new StatusItem(-2, fragment.activity.getString(R.string.sel_default_hospital_type)));
            fragment.hospitals.add(new TypeItem(-2, fragment.activity.getString(R.string.sel_default_hospital)));
            fragment.stores.add(new OptionItem(-2, fragment.activity.getString(R.string.sel_default_store)));

            AppUtils.populateSpinner(fragment.activity, fragment.hospitalTypes, fragment.hospitalTypeSpinner, R.layout.spinner_item);
            AppUtils.populateSpinner(fragment.activity, fragment.hospitals, fragment.hospitalSpinner, R.layout.spinner_item);
            AppUtils.populateSpinner(fragment.activity, fragment.stores, fragment.storeSpinner, R.layout.spinner_item);
        }
        if (level == 2) {
            fragment.hospitals.clear();
            fragment.stores.clear();

            fragment.hospitals.add(new TypeItem(-2, fragment.activity.getString(R.string.sel_default_hospital)));
            fragment.stores.add(new OptionItem(-2, fragment.activity.getString(R.string.sel_default_store)));

            AppUtils.populateSpinner(fragment.activity, fragment.hospitals, fragment.hospitalSpinner, R.layout.spinner_item);
            AppUtils.populateSpinner(fragment.activity, fragment.stores, fragment.storeSpinner, R.layout.spinner_item);
        }
        if (level == 3) {
            fragment.stores.clear();

            fragment.stores.add(new OptionItem(-2, fragment.activity.getString(R.string.sel_default_store)));

            AppUtils.populateSpinner(fragment.activity, fragment.stores, fragment.storeSpinner, R.layout.spinner_item);
        }
        return true;
    }

    /**
     * Returns true only when a district is chosen and either no first-selection check is pending
     * or the hospital type, hospital and store are all past position 0. This method only ever
     * makes markers visible and never hides them. Trace: district at position 3, flag true,
     * hospital type at 0 gives this result: the hospital-type marker is shown, the flag is cleared
     * and false is returned. A second call with the same state returns true, because the flag is
     * now false. With the district at 0 the district marker is shown, false is returned and the
     * flag is left untouched.
     */
    public static boolean showMandatoryMarker(RaiseComplaintFragment fragment) {
        if(fragment.districtSpinner.getSelectedItemPosition()!=0){
            if(fragment.pendingFirstSelection){
                fragment.pendingFirstSelection = false;
                // Only the first empty level in the order type, hospital, store gets its marker on
                // each call.
                if (fragment.hospitalTypeSpinner.getSelectedItemPosition() == 0) {
                    fragment.mandHospitalTypeView.setVisibility(View.VISIBLE);
                } else if (fragment.hospitalSpinner.getSelectedItemPosition() == 0) {
                    fragment.mandHospitalView.setVisibility(View.VISIBLE);
                } else if (fragment.storeSpinner.getSelectedItemPosition() == 0) {
                    fragment.mandDeptView.setVisibility(View.VISIBLE);
                }else{
                    return true;
                }
            }else{
                return true;
            }
            return false;
        }
        fragment.mandDistrictView.setVisibility(View.VISIBLE);
        return false;
    }

    /**
     * Reads each spinner's selected item and copies its code and label into a Bundle together with
     * the search mode, the date texts exactly as displayed, and the user, seat and buttons values
     * from UserSession. The casts assume each adapter holds that item type; the district spinner
     * holds ChoiceItem from DistrictListTask. If the placeholder is still selected, the code sent
     * is -1 for the district and -2 for the others.
     */
    public static Bundle buildSearchArguments(RaiseComplaintFragment fragment){
        ChoiceItem districtItem = (ChoiceItem) fragment.districtSpinner.getSelectedItem();
        StatusItem typeItem = (StatusItem) fragment.hospitalTypeSpinner.getSelectedItem();
        TypeItem hospitalItem = (TypeItem) fragment.hospitalSpinner.getSelectedItem();
        OptionItem storeItem = (OptionItem) fragment.storeSpinner.getSelectedItem();

        Bundle bundle = new Bundle();
        // The key strings are written exactly as the receiving screen reads them, so they must not
        // be changed on one side only.
        bundle.putInt("saved.mode", fragment.searchMode);
        bundle.putInt("saved.dist.code", districtItem.code);
        bundle.putInt("saved.hosp.type.code", typeItem.code);
        bundle.putInt("saved.hosital.code", hospitalItem.code);
        bundle.putInt("saved.store.code", storeItem.code);
        bundle.putString("saved.hosital.name", hospitalItem.label);
        bundle.putString("saved.store.name", storeItem.label);
        bundle.putString("start", fragment.startDateText.getText().toString());
        bundle.putString("end", fragment.endDateText.getText().toString());
        bundle.putString("user.id", UserSession.getInstance().userId);
        bundle.putString("seat.id", UserSession.getInstance().seatId);
        bundle.putSerializable("saved.buttons", UserSession.getInstance().buttons);

        return bundle;
    }

    /**
     * Loads the store list for the chosen district, hospital type and hospital. Unlike the other
     * list tasks it shows no progress dialog.
     */
    public class StoreListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

                postParams.put("userid", UserSession.getInstance().userId);
                postParams.put("distId", String.valueOf(distId));
                postParams.put("hospType", String.valueOf(hospTypeId));
                postParams.put("hospitalId", String.valueOf(hospitalId));
                // The hash saved from the last fresh reply, or "0" when none is saved, lets the
                // server answer with hashed != 0 when the cached list is still current.
                postParams.put("hash", prefs.getString("dept.list.hash", "0"));
                // getResources() needs the fragment to be attached while this runs on the
                // background thread; the other tasks read the same string through activity.
                response = client.sendPost(getResources().getString(R.string.service_ip) + "/service/hospital/store/list", postParams);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            ArrayList<OptionItem> options = new ArrayList<>();
            options.add(new OptionItem(-2, activity.getString(R.string.sel_default_store)));
            if (response != null) {
                try {
                    JSONArray storeArray;
                    JSONObject jsonObject = new JSONObject(response);
                    // "hashed" == 0 means the server sent a fresh list; otherwise the cached one is still valid
                    if (jsonObject.getInt("hashed") == 0) {
                        storeArray = jsonObject.getJSONArray("value");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("dept.list.hash", jsonObject.getString("hash"));
                        editor.putString("dept.list", storeArray.toString());
                        editor.apply();
                    } else {
                        // Falls back to the list saved by an earlier fresh reply, or to an empty
                        // array when none was saved, which leaves only the placeholder.
                        storeArray = new JSONArray(prefs.getString("dept.list", new JSONArray().toString()));
                    }
                    for (int index = 0; index < storeArray.length(); ++index) {
                        JSONObject storeObject = storeArray.getJSONObject(index);
                        options.add(new OptionItem(storeObject.getInt("ID"), storeObject.getString("NAME")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Reached even after a parse failure or a failed request, so stores can hold just the
            // placeholder or a partial list.
            stores = options;
            AppUtils.populateSpinner(activity, stores, storeSpinner, R.layout.spinner_item);
            // The size passed in includes the placeholder, so a single real store gives 2 and is
            // selected automatically.
            selectDefaultItem(RaiseComplaintFragment.this, storeSpinner, stores.size());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    // With only one real entry besides the placeholder, select it automatically
    public static void selectDefaultItem(RaiseComplaintFragment fragment, AppCompatSpinner spinner, int size) {
        // The placeholder counts toward size. With one real entry (size 2) position 1 is selected;
        // with size 1 or 3 and above the current selection is left as it is.
        if (size == 2) {
            spinner.setSelection(1);
        }
    }

    /**
     * Loads hospitals for the current distId and hospType and shows a blocking progress dialog
     * while the request runs.
     */
    public class HospitalListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                postParams.put("userid", UserSession.getInstance().userId);
                postParams.put("distId", String.valueOf(distId));
                postParams.put("hospType", String.valueOf(hospTypeId));
                // The cached hospital list and its hash are stored under one pair of preference
                // keys, whatever the district and type are; a reply with hashed != 0 makes the
                // code reuse that stored list.
                postParams.put("hash", prefs.getString("hosp.list.hash", "0"));
                response = client.sendPost(activity.getString(R.string.service_ip) + "/service/hospital/list", postParams);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            ArrayList<TypeItem> options = new ArrayList<>();
            Map<String, String> departmentMap = new HashMap<>();
            options.add(new TypeItem(-2, activity.getString(R.string.sel_default_hospital)));
            if (response != null) {
                try {
                    JSONArray hospitalArray;
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("hashed") == 0) {
                        hospitalArray = jsonObject.getJSONArray("value");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("hosp.list.hash", jsonObject.getString("hash"));
                        editor.putString("hosp.list", hospitalArray.toString());
                        editor.apply();
                    } else {
                        // When nothing is saved, the empty-array default leaves only the
                        // placeholder in the spinner.
                        hospitalArray = new JSONArray(prefs.getString("hosp.list", new JSONArray().toString()));
                    }
                    for (int index = 0; index < hospitalArray.length(); ++index) {
                        JSONObject hospitalObject = hospitalArray.getJSONObject(index);
                        options.add(new TypeItem(hospitalObject.getInt("ID"), hospitalObject.getString("NAME")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The field is replaced with the new list, so any list cleared earlier by
            // resetSpinnerData is no longer the one held here.
            hospitals = options;
            AppUtils.populateSpinner(activity, hospitals, hospitalSpinner, R.layout.spinner_item);
            // The dialog is closed after the spinner is filled and before the single-entry
            // auto-selection runs.
            dismissProgress();
            selectDefaultItem(RaiseComplaintFragment.this, hospitalSpinner, hospitals.size());
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.fetch_hospital));
            super.onPreExecute();
        }
    }

    /**
     * Loads the district list, the first level of the cascade and the only list fetched from
     * onCreateView; at that point the id fields it posts are still -1.
     */
    public class DistrictListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                postParams.put("userid", UserSession.getInstance().userId);
                postParams.put("distId", String.valueOf(distId));
                postParams.put("hospType", String.valueOf(hospTypeId));
                postParams.put("hospitalId", String.valueOf(hospitalId));
                postParams.put("hash", prefs.getString("dist.list.hash", "0"));
                response = client.sendPost(activity.getString(R.string.service_ip) + "/service/hospital/districts", postParams);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            ArrayList<ChoiceItem> options = new ArrayList<>();
            Map<String, String> departmentMap = new HashMap<>();
            // The district placeholder uses code -1, while the other levels use -2;
            // buildSearchArguments passes that code on unchanged.
            options.add(new ChoiceItem(-1, activity.getString(R.string.sel_default_district)));
            if (response != null) {
                try {
                    JSONArray districtArray;
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("hashed") == 0) {
                        districtArray = jsonObject.getJSONArray("value");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("dist.list.hash", jsonObject.getString("hash"));
                        editor.putString("dist.list", districtArray.toString());
                        editor.apply();
                    } else {
                        districtArray = new JSONArray(prefs.getString("dist.list", new JSONArray().toString()));
                    }
                    for (int index = 0; index < districtArray.length(); ++index) {
                        JSONObject districtObject = districtArray.getJSONObject(index);
                        options.add(new ChoiceItem(districtObject.getInt("ID"), districtObject.getString("NAME")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // The district options are kept only in the spinner's adapter and not in a field, so
            // buildSearchArguments reads the chosen district from the spinner.
            AppUtils.populateSpinner(activity, options, districtSpinner, R.layout.spinner_item);
            dismissProgress();
            selectDefaultItem(RaiseComplaintFragment.this, districtSpinner, options.size());
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.fetch_district));
            super.onPreExecute();
        }
    }

    /**
     * Loads hospital types for the current distId and caches the list under "hosp.type.list" with
     * its hash under "hosp.type.hash".
     */
    public class HospitalTypeListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                postParams.put("userid", UserSession.getInstance().userId);
                postParams.put("distId", String.valueOf(distId));
                postParams.put("hash", prefs.getString("hosp.type.hash", "0"));
                response = client.sendPost(activity.getString(R.string.service_ip) + "/service/hospital/hospTypes", postParams);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            ArrayList<StatusItem> options = new ArrayList<>();
            Map<String, String> departmentMap = new HashMap<>();
            options.add(new StatusItem(-2, activity.getString(R.string.sel_default_hospital_type)));
            if (response != null) {
                try {
                    JSONArray hospitalArray;
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getInt("hashed") == 0) {
                        hospitalArray = jsonObject.getJSONArray("value");
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("hosp.type.hash", jsonObject.getString("hash"));
                        editor.putString("hosp.type.list", hospitalArray.toString());
                        editor.apply();
                    } else {
                        hospitalArray = new JSONArray(prefs.getString("hosp.type.list", new JSONArray().toString()));
                    }
                    for (int index = 0; index < hospitalArray.length(); ++index) {
                        JSONObject hospitalObject = hospitalArray.getJSONObject(index);
                        options.add(new StatusItem(hospitalObject.getInt("ID"), hospitalObject.getString("NAME")));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Same flow as the hospital task: replace the field, fill the spinner, close the
            // dialog, then auto-select a sole entry.
            hospitalTypes = options;
            AppUtils.populateSpinner(activity, hospitalTypes, hospitalTypeSpinner, R.layout.spinner_item);
            dismissProgress();
            selectDefaultItem(RaiseComplaintFragment.this, hospitalTypeSpinner, hospitalTypes.size());
        }

        @Override
        protected void onPreExecute() {
            showProgress(getString(R.string.fetch_hospital_type));
            super.onPreExecute();
        }
    }

    /**
     * Records which field is being edited in the static dateFieldTarget, then opens
     * DatePickerFragment with the field's current text and the allowed range in milliseconds. The
     * argument keys come from string resources, so the picker has to read them through the same
     * resources. It uses the platform fragment manager because DatePickerFragment is an
     * android.app.DialogFragment.
     */
    public static void showDatePicker(RaiseComplaintFragment fragment, DateField field, TextView textView, long minDate, long maxDate) {
        dateFieldTarget = field;
        final DialogFragment dateDialogFragment = new DatePickerFragment();
        Bundle bundle = new Bundle(1);
        bundle.putString(fragment.getString(R.string.date), textView.getText().toString());
        bundle.putLong(fragment.getString(R.string.min_date), minDate);
        bundle.putLong(fragment.getString(R.string.max_date), maxDate);
        dateDialogFragment.setArguments(bundle);
        dateDialogFragment.show(fragment.getActivity().getFragmentManager(), fragment.getString(R.string.date_dialog));
    }

    /**
     * Tells the start-date and end-date fields apart for the one shared date dialog.
     */
    public enum DateField {START_DATE, END_DATE}

    /**
     * Fetches the number of requests allocated to the current user and keeps the raw reply text as
     * the count.
     */
    public class AllocatedCountTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                postParams.put("userId", UserSession.getInstance().userId);
                response = client.sendPost(activity.getString(R.string.service_ip) + "/service/complaint/allocatedCount", postParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            if (response != null) {
                try {
                    // The whole reply body is stored unparsed as the count and shown verbatim by
                    // showAllocatedCount; a null reply leaves the earlier count in place.
                    ValidationUtils.currentUser.count = response;
                    showAllocatedCount();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Fetches the chosen store's pending complaints for the pending tab and shows their count in
     * pending_records. The reply is kept as the JSON text the pending tab parses.
     */
    public class PendingListTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... params) {
            String response = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                // The hospital id is posted under the key "hcode" and the store id under "store";
                // both come from the fields at the moment the task runs.
                postParams.put("hcode", String.valueOf(hospitalId));
                postParams.put("store", String.valueOf(storeId));
                response = client.sendPost(activity.getString(R.string.service_ip) + "/service/complaint/pending", postParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return response;
        }

        @Override
        protected void onPostExecute(String response) {
            try {
                // The total is taken from the first object of the reply array. A null, malformed
                // or empty reply throws here and is caught, so pendingComplaints and the label
                // keep their earlier values.
                int total = new JSONArray(response).getJSONObject(0).getInt("TOTAL");
                pendingComplaints = response;
                ((TextView) rootView.findViewById(R.id.pending_records)).setText(String.format(activity.getString(R.string.total_record_complaint), total));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        Log.d("resume", "called");
        if (hasAllocatedWork) {
            new AllocatedCountTask().execute();
        }
        super.onResume();
    }

    /**
     * Does nothing while the count is null or empty. Otherwise it writes the raw count string into
     * the label, so a count of 4 shows as "[ Count 4 ]".
     */
    public final void showAllocatedCount() {
        if(null!=ValidationUtils.currentUser.count && !ValidationUtils.currentUser.count.equalsIgnoreCase("")) {
            ((TextView) rootView.findViewById(R.id.textView)).setText("Provide Service to Allocated Request: [ Count "+ValidationUtils.currentUser.count+" ]");
        }
    }

    @Override
    public void onAttach(Context context) {
        // The cast fails with ClassCastException unless the host is an AppCompatActivity. The
        // field must be set here because onCreateView and every task use it.
        activity = (AppCompatActivity) context;
        super.onAttach(context);
    }

    /**
     * The null check and the reset to null make repeated calls harmless, for example when
     * StoreListTask finishes, since that task never opens a dialog.
     */
    public void dismissProgress() {
        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Each call assigns a new dialog to progressDialog, and dismissProgress closes only the one
     * currently held. The dialog cannot be cancelled by back or an outside touch, so only
     * dismissProgress removes it.
     */
    public void showProgress(String message) {
        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(message);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
}
