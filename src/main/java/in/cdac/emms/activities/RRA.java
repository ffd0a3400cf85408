/*
 * Shows the tracking report for one complaint as an expandable list of eight titled groups.
 * onCreate reads the Complaint from the launching intent and adds a view-less
 * ComplaintViewFragment under a fixed tag, passing it the complaint id and serial number. Results
 * come back through the ComplaintCallbacks methods: onLoadStarted opens a progress dialog, and
 * onLoadFinished casts each keyed list out of the result map, builds the groups and installs a
 * fresh adapter. Separately, the activity registers with the shared SessionHandler and shows a
 * one-time dialog that sends the user to ULA when the session expires.
 */
package in.cdac.emms.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;

import app.adapters.ServiceDetailAdapter;
import app.complaint.ComplaintViewFragment;
import app.complaint.model.AttendItem;
import app.complaint.model.Complaint;
import app.complaint.model.ComplaintRecord;
import app.complaint.model.ComplaintSummary;
import app.complaint.model.MaintenanceItem;
import app.complaint.model.NameValueItem;
import app.complaint.model.SubstituteItem;
import app.complaint.model.WarrantyItem;
import app.complaint.model2.ComplaintAllocation;
import app.network.AppConstants;
import app.session.SessionHandler;
import app.session.SessionListener;
import app.session.SessionTimer;

import in.cdac.eUpkaran.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Serves as session listener, complaint-load callback target and group-click listener, so the
 * fragment, the session handler and the list all call back into this one instance.
 */
public class RRA extends AppCompatActivity implements
        SessionListener, ComplaintViewFragment.ComplaintCallbacks, ExpandableListView.OnGroupClickListener{
    public Complaint complaint;
    /**
     * Stays true once the expiry dialog has been shown, so repeated expiry notices do not open
     * more dialogs.
     */
    public boolean sessionExpiredShown;

    public Toolbar toolbar;
    /**
     * Non-null only while a load dialog is up, because onLoadFinished sets it back to null after
     * dismissing it.
     */
    public ProgressDialog progressDialog;
    public String requestId;
    public String batch;

    public ExpandableListView expandableListView;
    public List<String> groupTitles;
    /**
     * Keyed by the exact group title, count suffix included, so titles and children must come from
     * the same buildGroups call.
     */
    public HashMap<String, ArrayList> groupChildren;
    public ArrayList<NameValueItem> requestItems;
    public ArrayList<ComplaintRecord> scheduleItems;
    public ArrayList<SubstituteItem> substituteItems;
    public ArrayList<AttendItem> attendItems;
    public ArrayList<WarrantyItem> warrantyItems;
    public ArrayList<MaintenanceItem> maintenanceItems;
    public ArrayList<ComplaintSummary> ivrsItems;
    public ArrayList<ComplaintAllocation> allocationItems;
    /**
     * Stays null until the first successful load creates it.
     */
    public ServiceDetailAdapter adapter;

    @Override
    public void onBackPressed() {

        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expandable_activity);

        toolbar = findViewById(R.id.toolbar_report);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if(getSupportActionBar()!=null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        expandableListView = findViewById(R.id.lvExp);
        Intent intent = getIntent();
        complaint = (Complaint) intent.getSerializableExtra("complaint.info");
        requestId = complaint.id;
        batch = complaint.serialNo;
        // Only when both the id and the serial number are non-empty is the title set and the fetch
        // fragment added, otherwise the list stays empty.
        if(!requestId.equals("") && !batch.equals("")) {
            toolbar.setTitle("Track Report " + "[" + requestId + "]");
            final FragmentManager fm = getSupportFragmentManager();
            // Looking the fragment up by tag first means one already held by the fragment manager,
            // for example after recreation, is reused instead of a second fetch being added.
            ComplaintViewFragment mDataFragment =
                    (ComplaintViewFragment) fm.findFragmentByTag("complaint.view.fetch.fragment");
            if (mDataFragment == null) {
                mDataFragment = new ComplaintViewFragment();
                Bundle bundle = new Bundle(2);
                bundle.putString("id", requestId);
                bundle.putString("batch", batch);

                mDataFragment.setArguments(bundle);
                final FragmentTransaction ft = fm.beginTransaction();
                // Added with a tag but no container, so the fragment has no view and exists only
                // to do the fetch and call back.
                ft.add(mDataFragment, "complaint.view.fetch.fragment");
                ft.commit();
            }

            expandableListView.setAdapter(adapter);
            expandableListView.setOnGroupClickListener(this);
        }

        // Both the session handler and the timer are shared instances. The timer is given the
        // handler and started only when it is not already alive, so later screens reuse the
        // running timer.
        SessionHandler sessionHandler = SessionHandler.getInstance();
        sessionHandler.attachListener(this);
        SessionTimer timer = SessionTimer.getInstance();
        timer.handler = sessionHandler;
        if(!timer.isAlive())
            timer.start();
    }

    @Override
    public void updateUi(boolean sessionExpired) {

        // The dialog cannot be cancelled, so the user can leave it only by pressing Ok.
        if(sessionExpired && !sessionExpiredShown) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Time Out!!!");
            builder.setMessage("Your Session has been expired!!! Login Again");
            builder.setCancelable(false);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getApplicationContext(), ULA.class);
                    // With CLEAR_TOP, if ULA is already in the task, the activities above it, this
                    // one included, are finished.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            builder.create();
            builder.show();

            sessionExpiredShown = true;
        }
    }

    @Override
    public void onLoadStarted() {
        // The null check keeps a second load start from stacking another dialog.
        if(progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading Request Report...");
            progressDialog.setCanceledOnTouchOutside(true);
            // Cancelling only hides the dialog; nothing here stops the fragment's load.
            progressDialog.setCancelable(true);
            progressDialog.show();
        }
    }


    @Override
    public void onLoadFinished(HashMap result, boolean mErrorFlag) {

        // On the error flag the previous data and adapter are left as they were, and only the
        // dialog is dismissed below.
        if(!mErrorFlag) {
            try {
                // The casts are unchecked. A missing ALLOCATION, SCHEDULE, SUBSTITUTE, ATTEND,
                // WARRANTY or MAINTENANCE entry yields null, and buildGroups then throws on
                // size(), which the catch turns into the error snackbar.
                requestItems = (ArrayList<NameValueItem>) result.get("REQUEST");
                scheduleItems = (ArrayList<ComplaintRecord>) result.get("SCHEDULE");
                substituteItems = (ArrayList<SubstituteItem>) result.get("SUBSTITUTE");
                attendItems = (ArrayList<AttendItem>) result.get("ATTEND");
                warrantyItems = (ArrayList<WarrantyItem>) result.get("WARRANTY");
                maintenanceItems = (ArrayList<MaintenanceItem>) result.get("MAINTENANCE");
                ivrsItems = (ArrayList<ComplaintSummary>) result.get("IVRS");
                allocationItems = (ArrayList<ComplaintAllocation>) result.get("ALLOCATION");

                buildGroups();
                // Each finished load replaces the adapter rather than updating the old one.
                adapter = new ServiceDetailAdapter(this, groupTitles, groupChildren);
                expandableListView.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
                    // The message is the error_data_load format string with error_req_data
                    // inserted into it.
                    Snackbar snackbar = Snackbar
                            .make(findViewById(R.id.activity_main), String.format(getString(R.string
                                    .error_data_load), getString(R.string.error_req_data)), Snackbar.LENGTH_SHORT);

                    snackbar.show();
            }
        }

        // This runs on success, caught failure and error flag alike, so the dialog never outlives
        // a finished load.
        if(progressDialog != null){
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onLoadCancelled() {
        // Shows the same message as a failed load, but leaves any progress dialog as it is.
        Snackbar snackbar = Snackbar
                .make(findViewById(R.id.activity_main), String.format(getString(R.string
                        .error_data_load), getString(R.string.error_req_data)), Snackbar.LENGTH_SHORT);
        snackbar.show();

    }

    /*
     * For Group Click of Expandable
     */
    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        Objects.requireNonNull(adapter);
        Log.d("onClickExpand", "onClickExpand");

        // Returning true for an expanded group consumes the click, so an open group does not
        // collapse. A collapsed group returns false and expands normally. requireNonNull throws if
        // the adapter is still null.
        return parent.isGroupExpanded(groupPosition);
    }

    /**
     * Must run after onLoadFinished has filled the lists. The first two titles carry no count and
     * the other six append their list size, so three schedule records give "Schedule Details[3]".
     */
    public final void buildGroups() {
        groupTitles = new ArrayList<>();
        groupChildren = new HashMap<>();

        groupTitles.add("Request Details");
        groupTitles.add("IVRS Details");
        groupTitles.add("Allocation Details" + "[" + allocationItems.size() + "]");
        groupTitles.add("Schedule Details" + "[" + scheduleItems.size() + "]");
        groupTitles.add("Substitute Details" + "[" + substituteItems.size() + "]");
        groupTitles.add("Attend Details" + "[" + attendItems.size() + "]");
        groupTitles.add("Warranty Details" + "[" + warrantyItems.size() + "]");
        groupTitles.add("Maintenance Details" + "[" + maintenanceItems.size() + "]");

        // Indexes 0 to 7 follow the order the titles were added above, pairing each title with its
        // list.
        groupChildren.put(groupTitles.get(0), requestItems);
        groupChildren.put(groupTitles.get(1), ivrsItems);
        groupChildren.put(groupTitles.get(2), allocationItems);
        groupChildren.put(groupTitles.get(3), scheduleItems);
        groupChildren.put(groupTitles.get(4), substituteItems);
        groupChildren.put(groupTitles.get(5), attendItems);
        groupChildren.put(groupTitles.get(6), warrantyItems);
        groupChildren.put(groupTitles.get(7), maintenanceItems);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with the attachListener calls in onCreate and onResume.
        SessionHandler.getInstance().detachListener(this);
        // A report still loading when the screen goes (a rotation, say) leaves no dialog behind.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onPause() {
        super.onPause();

        // These shared flags are reset whenever the screen pauses. onStart and onResume set
        // debugEnabled back to true, so it is true only while this screen is started.
        AppConstants.debugEnabled = false;
        AppConstants.retryCount = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onRestoreInstanceState reads these same three keys back.
        outState.putSerializable("mComplaintVo", complaint);
        outState.putString("itemSLNo", batch);
        outState.putString("requestID", requestId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null) {
            // Android calls this after onStart, so these restored values overwrite what onCreate
            // read from the intent.
            complaint =  (Complaint) savedInstanceState.getSerializable("mComplaintVo");
            // A missing string falls back to "0".
            batch = savedInstanceState.getString("itemSLNo", "0");
            requestId = savedInstanceState.getString("requestID", "0");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        AppConstants.debugEnabled = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        SessionHandler.getInstance().attachListener(this);
        // Registering again here covers a return to the screen.
        AppConstants.debugEnabled = true;
    }
}
