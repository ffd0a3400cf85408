/*
 * Shows a filterable, page-by-page list of complaints for one district, hospital and store, which
 * are chosen through extras when the screen opens. Loading runs in two stages through headless
 * fragments found by tag. ComplaintStatusFragment fills the status spinner, then
 * OptimizedListFragment fetches complaints for the selected status and reports back through
 * onLoadStarted, onListLoaded or onLoadCancelled. Each finished stage removes its fragment, which
 * lets the next fetch add a new one. Loaded pages are appended to complaints, while the adapter
 * may show only the subset matching the search box. A shared SessionHandler reports timeouts
 * through updateUi, which sends the user back to ULA.
 */
package in.cdac.emms.activities;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.complaint.ComplaintStatusFragment;
import app.complaint.OptimizedListFragment;
import app.complaint.model.Complaint;
import app.complaint.model.NumberedLabel;
import app.complaint.listeners.BackClickListener;
import app.complaint.listeners.ComplaintAdapter;
import app.complaint.listeners.GlaFilterToggleListener;
import app.complaint.listeners.GlaItemSelectedListener;
import app.complaint.listeners.GlaLoadOrRefreshListener;
import app.complaint.listeners.GlaTouchListener;
import app.session.SessionHandler;
import app.session.SessionListener;
import app.session.SessionTimer;
import app.network.AppConstants;
import app.network.AppConstants.UserAction;
import app.network.ApiClient;
import app.util.AppUtils;

import in.cdac.eUpkaran.R;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;

/**
 * Complaint list screen. Statuses are loaded into the spinner first, then complaints arrive page
 * by page through OptimizedListFragment callbacks and are appended to one list. The filter fields
 * below are static, so they are shared by every instance and outlive activity recreation while the
 * process lives.
 */
public class GLA extends AppCompatActivity implements OptimizedListFragment.ComplaintListCallback, ComplaintStatusFragment.StatusListener, SearchView.OnQueryTextListener, SessionListener {

    /**
     * These values are copied from the launch extras in onCreate, where missing ints become -1 and
     * missing ids "-1", and fetchComplaints puts them into every complaint request it builds.
     */
    public static  int mode;
    public static String userId;
    public static String seatId;
    public static int distCode;
    public static int  hospitalCode;
    public static int  hospitalType;
    public static int storeCode;
    /**
     * This is overwritten from the spinner's selected NumberedLabel each time a complaint request
     * is built, so it only reflects the last request.
     */
    public static int statusCode;
    public static String startDate, endDate;

    /**
     * Both counters grow by the number of records in each page and go back to 0 only in clearData.
     * Being static, they carry over into a new instance unless clearData runs.
     */
    public static int totalRecords;
    public static int loadedCount;
    /**
     * This is sent with each complaint request as its sequence number: 0 for the first request
     * after refresh, then 1, 2 and so on.
     */
    public int hitCount;
    /**
     * This is sent with each complaint request, and it is written only by onRestoreInstanceState,
     * from the saved search box text.
     */
    public static String searchString;
    public static UserAction actionType;

    public TextView messageView, totalRecordsView;
    public FloatingActionButton filterButton;
    public RecyclerView complaintList;
    public Toolbar toolbar;
    public Button retryButton;
    public AppCompatSpinner statusSpinner;

    public LinearLayoutManager layoutManager;
    /**
     * Holds every complaint loaded so far. It is null right after clearData until the next page
     * arrives.
     */
    public ArrayList<Complaint> complaints;
    public ComplaintAdapter adapter;
    public SearchView searchView;
    public Bundle arguments;

    /**
     * Set once the timeout dialog has been shown, so repeated timeout reports don't stack dialogs.
     */
    public boolean sessionExpired;

    /**
     * The timeout dialog is shown only on the first expired report and can't be cancelled. Its Ok
     * button starts ULA with FLAG_ACTIVITY_CLEAR_TOP, so if ULA is already in the task, the
     * activities above it are finished.
     */
    @Override
    public void updateUi(boolean sessionExpired) {
        if(sessionExpired && !this.sessionExpired){
            new AlertDialog.Builder(this)
                    .setTitle("Time Out!!!")
                    .setMessage("Your Session has been expired!!! Login Again")
                    .setCancelable(false)
                    .setPositiveButton("Ok", (dialog, which) -> {
                        Intent intent = new Intent(getApplicationContext(), ULA.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    })
                    .show();
            this.sessionExpired = true;
        }
    }

    /**
     * Starts one page request by adding the headless OptimizedListFragment. The message and retry
     * button are hidden first; with no network, the no-network message and retry button are shown
     * and nothing is requested.
     */
    public final void fetchComplaints() {

        messageView.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        if (!ApiClient.isNetworkAvailable(this)) {
            showMessage(getString(R.string.error_no_network));
            retryButton.setVisibility(View.VISIBLE);
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        // A fragment still under this tag means a request is in flight, so the call does nothing.
        // hideLoading removes the fragment when the page arrives or is cancelled.
        OptimizedListFragment fragment = (OptimizedListFragment) manager.findFragmentByTag("complaint.fetch.fragment");
        if (fragment == null) {
            fragment = new OptimizedListFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("mode", mode);
            bundle.putInt("distId", distCode);
            bundle.putInt("hospType", hospitalType);
            bundle.putInt("hcode", hospitalCode);
            bundle.putInt("store", storeCode);
            // This needs a selected spinner item, so statuses must be loaded before complaints are
            // fetched.
            statusCode = ((NumberedLabel) statusSpinner.getSelectedItem()).code;
            bundle.putInt("status", statusCode);
            bundle.putString("start", startDate);
            bundle.putString("end", endDate);
            bundle.putString("userId", userId);
            bundle.putString("seatId", seatId);
            bundle.putString("search", searchString);
            // Post-increment: the request carries the current count and the next request gets one
            // more.
            bundle.putString("hitCount",  String.valueOf(hitCount++));
            fragment.setArguments(bundle);
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, "complaint.fetch.fragment");
            transaction.commit();
        }
    }

    /**
     * Uses the same network check and tag guard as fetchComplaints, for the status list that fills
     * the spinner.
     */
    public final void fetchStatuses() {
        retryButton.setVisibility(View.GONE);
        if (!ApiClient.isNetworkAvailable(this)) {
            showMessage(getString(R.string.error_no_network));
            retryButton.setVisibility(View.VISIBLE);
            return;
        }
        FragmentManager manager = getSupportFragmentManager();
        ComplaintStatusFragment fragment = (ComplaintStatusFragment) manager.findFragmentByTag("complaint.status.fetch.fragment");
        if (fragment == null) {
            fragment = new ComplaintStatusFragment();
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(fragment, "complaint.status.fetch.fragment");
            transaction.commit();
        }
    }

    /**
     * Hides the wait overlay and removes the list fragment, so the next fetchComplaints call is
     * not blocked by its tag.
     */
    public final void hideLoading() {
        findViewById(R.id.wait).setVisibility(View.GONE);
        FragmentManager manager = getSupportFragmentManager();
        OptimizedListFragment fragment = (OptimizedListFragment) manager.findFragmentByTag("complaint.fetch.fragment");
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Removes the status fragment so that a later fetchStatuses, such as one from refresh when the
     * spinner is empty, can add a new one.
     */
    public final void onStatusFetchDone() {
        FragmentManager manager = getSupportFragmentManager();
        ComplaintStatusFragment fragment = (ComplaintStatusFragment) manager.findFragmentByTag("complaint.status.fetch.fragment");
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.remove(fragment);
            transaction.commit();
        }
    }

    /**
     * Builds a new adapter over the given list on each call, using the button set from the launch
     * extras under "saved.buttons", and scrolls back to the top. Whatever list is passed becomes
     * adapter.items, which onListLoaded compares with complaints.
     */
    public final void setupAdapter(ArrayList<Complaint> complaints) {
        HashSet<String> commands = (HashSet<String>) getIntent().getExtras().getSerializable("saved.buttons");
        adapter = new ComplaintAdapter(
                complaints, false, GLA.this, null, actionType, commands
        );
        complaintList.setAdapter(adapter);
        complaintList.scrollToPosition(0);
        // The adapter's callback runs fetchComplaints, which gives the adapter a way to ask for
        // another page.
        adapter.callback = this::fetchComplaints;
    }

    @Override
    public void onListLoaded(JSONArray array) {
        try {
            // For a null or empty page, a null complaints list (as after clearData) gives the
            // no-record message; otherwise the records_loaded message is shown.
            if (array == null || array.length() == 1) {
                showMessage(complaints == null ? getString(R.string.error_no_record)
                        : getString(R.string.records_loaded));
            }
            else {
                totalRecords += array.length() - 1;
                totalRecordsView.setText(String.format(getString(R.string.total_record_complaint), totalRecords));
                totalRecordsView.setVisibility(View.VISIBLE);
                ArrayList<Complaint> complaints = new ArrayList<>();
                // index 0 of the response is skipped; records start at 1
                for (int i = 0; i < array.length() - 1; i++) {
                    loadedCount++;
                    JSONArray jsonArray = array.getJSONArray(i + 1);
                    Complaint complaint = AppUtils.parseComplaint(jsonArray);
                    complaints.add(complaint);
                }
                complaintList.setVisibility(View.VISIBLE);
                if (totalRecords == 0 && loadedCount == 0) {
                    showMessage(getString(R.string.error_no_record));
                    complaintList.setVisibility(View.GONE);
                } else {
                    messageView.setVisibility(View.GONE);
                    if (this.complaints == null)
                        this.complaints = new ArrayList<>();
                    for (int i = 0; i < complaints.size(); i++)
                        this.complaints.add(complaints.get(i));
                    // This compares references. adapter.items is the same object as complaints
                    // only when setupAdapter was given the full list, and in that case
                    // notifyDataSetChanged is enough.
                    if (adapter == null)
                        setupAdapter(this.complaints);
                    else if (adapter.items != this.complaints)
                        // the adapter shows a search's (or a restored) subset: filter the grown list
                        onQueryTextChange(searchView == null ? "" : searchView.getQuery().toString());
                    else
                        adapter.notifyDataSetChanged();
                    complaintList.setVisibility(View.VISIBLE);
                }
            }
        }
        catch (Exception e) {
            // A failure while parsing shows the no-record message, and none of that page's
            // complaints reach this.complaints, because they are copied only after the loop ends.
            e.printStackTrace();
            showMessage(getString(R.string.error_no_record));
        }
        // This runs on every path, success or failure, so the wait overlay goes away and the fetch
        // fragment is removed.
        hideLoading();
    }

    @Override
    public void onLoadStarted() {
        // Shows the wait overlay, which stays until hideLoading runs.
        findViewById(R.id.wait).setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadCancelled() {
        hideLoading();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic_list_activity);
        arguments = getIntent().getExtras();
        complaints = new ArrayList<>();

        toolbar = findViewById(R.id.toolbar_report);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new BackClickListener(this));
        findViewById(R.id.wait);
        messageView = findViewById(R.id.msg);
        totalRecordsView = findViewById(R.id.total_records);
        filterButton = findViewById(R.id.statusFilterId);
        retryButton = findViewById(R.id.button_retry);
        statusSpinner = findViewById(R.id.complaint_status_spinner);
        complaintList = findViewById(R.id.complaint_list);

        layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        complaintList.setLayoutManager(layoutManager);

        if (arguments.getInt("saved.dist.code", -1) == -1) {
            AppUtils.showMessageDialog(this,
                    getString(R.string.label_message),
                    getString(R.string.error_no_hospital_store)
            );
        } else
            fetchStatuses();

        Bundle bundle = arguments;
        distCode = bundle.getInt("saved.dist.code", -1);
        hospitalType = bundle.getInt("saved.hosp.type.code", -1);
        hospitalCode = bundle.getInt("saved.hosital.code", -1);
        storeCode = bundle.getInt("saved.store.code", -1);

        mode = bundle.getInt("saved.mode", -1);
        userId = bundle.getString("user.id", "-1");
        seatId = bundle.getString("seat.id", "-1");

        // The action type picks the toolbar title. Only VIEW_ACTION also reads the date range,
        // which is shown as the subtitle and sent with each request.
        actionType = (UserAction) bundle.getSerializable("saved.ACTION.type");
        if (actionType == UserAction.VIEW_ACTION) {
            startDate = bundle.getString("start", "-1");
            endDate = bundle.getString("end", "-1");
            getSupportActionBar().setTitle("Request Track Desk");
            getSupportActionBar().setSubtitle(startDate + " To " + endDate);
        }
        if(actionType == UserAction.SERVICE_ACTION_ADMIN)
            getSupportActionBar().setTitle("Request Admin Desk");
        if(actionType == UserAction.SERVICE_ACTION)
            getSupportActionBar().setTitle("Service Engineer Desk");
        if(actionType == UserAction.APPROVAL_ACTION)
            getSupportActionBar().setTitle("Request Approval Desk");
        filterButton.setOnClickListener(new GlaFilterToggleListener(this));
        retryButton.setOnClickListener(new GlaLoadOrRefreshListener(this));
        statusSpinner.setOnItemSelectedListener(new GlaItemSelectedListener(this));
        statusSpinner.setOnTouchListener(new GlaTouchListener(this));
        // The session timer is one shared thread and is started only if it isn't already running.
        // Its handler is pointed at the shared SessionHandler that notifies this activity.
        SessionHandler handler = SessionHandler.getInstance();
        handler.attachListener(this);
        SessionTimer timer = SessionTimer.getInstance();
        timer.handler = handler;
        if(!timer.isAlive()) {
            timer.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.complaint_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_search);
        searchView = (SearchView) item.getActionView();
        if (searchView != null) {
            searchView.setQueryHint("Id,Barcode,Item,Model");
            searchView.setOnQueryTextListener(this);
        }
        if (searchView == null) {
            searchView = (SearchView) item.getActionView();
            if (searchView != null) {
                searchView.setQueryHint("Id,Barcode,Item,Model");
                searchView.setOnQueryTextListener(this);
            }

        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        AppUtils.saveSpinner(outState, statusSpinner, R.id.complaint_status_spinner);
        outState.putCharSequence("msg" + R.id.msg, messageView.getText());
        outState.putBoolean("visibility" + R.id.msg, messageView.getVisibility() == View.VISIBLE);
        outState.putCharSequence("text" + R.id.total_records, totalRecordsView.getText());
        outState.putBoolean("visibility" + R.id.total_records, totalRecordsView.getVisibility() == View.VISIBLE);
        outState.putSerializable("" + R.id.complaint_list, complaints);
        outState.putBundle("mBundle", arguments);
        outState.putInt("store", storeCode);
        outState.putInt("hospital", hospitalCode);
        outState.putInt("mode", mode);
        outState.putInt("status", statusCode);
        outState.putString("searchString", searchString);
        ArrayList<Complaint> items = new ArrayList<>();
        if (adapter != null) {
            for (int i = 0; i < adapter.getItemCount(); i++)
                items.add((Complaint) adapter.items.get(i));
        }
        outState.putSerializable("display" + R.id.complaint_list, items);
        outState.putBoolean("visibility" + R.id.complaint_list, complaintList.getVisibility() == View.VISIBLE);
        if (layoutManager != null)
            outState.putParcelable("layout" + R.id.complaint_list, layoutManager.onSaveInstanceState());
        if (searchView != null)
            outState.putString("searchString", searchView.getQuery().toString());
        outState.putBoolean("visibility_complaintStatusSpinner", statusSpinner.getVisibility() == View.VISIBLE);
        outState.putBoolean("" + R.id.complaint_status_label,
                findViewById(R.id.complaint_status_label).getVisibility() == View.VISIBLE);
    }


    @Override
    public void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state == null)
            return;
        AppUtils.restoreSpinner(this, state, statusSpinner, R.id.complaint_status_spinner, R.layout.spinner_item);
        messageView.setText(state.getCharSequence("msg" + R.id.msg));
        messageView.setVisibility(state.getBoolean("visibility" + R.id.msg) ? View.VISIBLE : View.GONE);
        totalRecordsView.setText(state.getCharSequence("text" + R.id.total_records));
        totalRecordsView.setVisibility(state.getBoolean("visibility" + R.id.total_records) ? View.VISIBLE : View.GONE);
        complaints = (ArrayList<Complaint>) state.getSerializable("" + R.id.complaint_list);
        setupAdapter((ArrayList<Complaint>) state.getSerializable("display" + R.id.complaint_list));
        complaintList.setVisibility(state.getBoolean("visibility" + R.id.complaint_list) ? View.VISIBLE : View.GONE);
        if (layoutManager != null)
            layoutManager.onRestoreInstanceState(state.getParcelable("layout" + R.id.complaint_list));
        searchString = state.getString("searchString", "");
        mode = state.getInt("mode", 0);
        storeCode = state.getInt("store", 0);
        hospitalCode = state.getInt("hospital", 0);
        statusCode = state.getInt("status", 0);
        arguments = state.getBundle("mBundle");
        statusSpinner.setVisibility(state.getBoolean("visibility_complaintStatusSpinner") ? View.VISIBLE : View.GONE);
        findViewById(R.id.complaint_status_label).setVisibility(state.getBoolean("" + R.id.complaint_status_label) ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onStatusLoadStarted() {
    }

    @Override
    public void onStatusListLoaded(ArrayList<NumberedLabel> statuses) {
        try {
            AppUtils.populateSpinner(this, statuses, statusSpinner, R.layout.spinner_item);
            int selectedValue = PreferenceManager.getDefaultSharedPreferences(this).getInt("status", -1);
            for (int i = 0; i < statuses.size(); i++) {
                if (statuses.get(i).code == selectedValue) {
                    statusSpinner.setSelection(i);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        onStatusFetchDone();
    }

    @Override
    public void onStatusLoadCancelled() {
        onStatusFetchDone();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 987 && data != null) {
            if (data.hasExtra("complaint.view.result") && data.getBooleanExtra("complaint.view.result", false)) {
                clearData();
                refresh();
            }
        }
    }

    /**
     * Restarts loading from scratch and sets the hit counter back to 0. With an empty spinner the
     * statuses are fetched first; otherwise the list is cleared and page requests start again.
     */
    public final void refresh() {
        hitCount = 0;
        if (statusSpinner.getCount() == 0)
            fetchStatuses();
        else {
            clearData();
            fetchComplaints();
        }
    }

    /**
     * Nulling the adapter makes the next onListLoaded build a new one, and nulling complaints
     * makes an empty page show the no-record message.
     */
    public final void clearData() {
        complaints = null;
        adapter = null;
        loadedCount = 0;
        totalRecords = 0;
        totalRecordsView.setVisibility(View.GONE);
        complaintList.setVisibility(View.GONE);
    }

    public final void showMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        AppConstants.debugEnabled = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionHandler.getInstance().detachListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionHandler.getInstance().attachListener(this);
        AppConstants.debugEnabled = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        AppConstants.debugEnabled = false;
        AppConstants.retryCount = 0;
    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        newText = newText.toLowerCase();
        if (complaints != null) {
            ArrayList<Complaint> filteredComplaints = new ArrayList<>();
            for (int i = 0; i < this.complaints.size(); i++) {
                if (complaints.get(i).getSearchText().contains(newText))
                    filteredComplaints.add(complaints.get(i));
            }
            totalRecordsView.setText(String.format(getString(R.string.total_record_complaint), filteredComplaints.size()));
            setupAdapter(filteredComplaints);
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_refresh)
            refresh();
        return super.onOptionsItemSelected(item);
    }
}
