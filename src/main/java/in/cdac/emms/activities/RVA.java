/*
 * Shows one complaint's details, taken from the Complaint in the launching intent, as seven
 * sections that expand and collapse. onCreate adds a ComplaintViewFragment under the tag
 * "complaint.view.fetch.fragment" to load the data, wires one click listener per section header,
 * and registers with the shared SessionHandler and SessionTimer. The ComplaintCallbacks methods
 * onLoadStarted and onLoadFinished bracket the load: the second removes the fragment and passes
 * the result map to bindData, which stores the lists and then hides sections through
 * updateEmptyViews. Each header click calls populateList, which builds a new ReportAdapter for
 * that section's list and sets the class-wide ReportAdapter.mode. Session expiry arrives through
 * updateUi, which shows a blocking dialog at most once.
 */
package in.cdac.emms.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import app.complaint.ComplaintViewFragment;
import app.complaint.listeners.ReportAdapter;
import app.complaint.listeners.RequestDocClickListener;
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

public class RVA extends AppCompatActivity
        implements ComplaintViewFragment.ComplaintCallbacks, SessionListener
{
    /**
     * Section lists are assigned only by bindData, from the result map under keys REQUEST,
     * SCHEDULE, SUBSTITUTE, ATTEND, IVRS, MAINTENANCE, WARRANTY and ALLOCATION. They stay null
     * until then, which is why every toggle checks for null before it checks the size.
     */
    public ArrayList<NameValueItem> requestList;
    public ArrayList<ComplaintRecord> scheduleList;
    public ArrayList<SubstituteItem> substituteList;
    public ArrayList<AttendItem> attendList;
    public ArrayList<ComplaintSummary> ivrsList;
    public ArrayList<MaintenanceItem> maintenanceList;
    public ArrayList<WarrantyItem> warrantyList;
    public ArrayList<ComplaintAllocation> allocationList;
    /**
     * Null means no loading dialog is open. onLoadStarted creates one only while this is null, so
     * a repeated start does not stack a second dialog.
     */
    public ProgressDialog progressDialog;
    public TextView scheduleToggle, substituteToggle, attendToggle;
    public TextView ivrsToggle, maintenanceToggle, warrantyToggle;
    public TextView allocationToggle;
    public TextView ivrsEmptyView, scheduleEmptyView, substituteEmptyView, attendEmptyView, maintenanceEmptyView, warrantyEmptyView;
    public TextView allocationEmptyView;

    /**
     * Shared by all seven toggles and reassigned on each click to the RecyclerView of the clicked
     * section, so it always refers to the most recently clicked section.
     */
    public RecyclerView listRecycler;
    /**
     * Replaced on every populateList call, so only the adapter of the last expanded section is
     * kept here.
     */
    public ReportAdapter listAdapter;
    /**
     * Copied from the Complaint's id and serialNo and passed to the fetch fragment as the "id" and
     * "batch" arguments.
     */
    public String complaintId, batchId;
    /**
     * All flags start false, so the first click on a header expands it and the next one collapses
     * it.
     */
    public boolean scheduleExpanded, substituteExpanded, attendExpanded;
    public boolean ivrsExpanded, maintenanceExpanded, warrantyExpanded, allocationExpanded;
    /**
     * Static and resolved in onCreate; collapsing a section puts this color back as the header
     * background.
     */
    public static int primaryColor;
    /**
     * Set in bindData when the first request item's source equals R.string.ivrs, ignoring case.
     * When it is false, updateEmptyViews removes the IVRS section whatever ivrsList holds.
     */
    public boolean isIvrs;
    /**
     * Makes updateUi show the expiry dialog only once for this activity instance, even if the
     * handler reports invalid repeatedly.
     */
    public boolean sessionExpiredShown = false;
    /**
     * Index order matches the toggles: 0 schedule, 1 substitute, 2 attend, 3 IVRS, 4 maintenance,
     * 5 warranty, 6 allocation. Each click handler copies its own expanded flag into its slot.
     */
    public boolean[] toggleStates = new boolean[7];

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complaint_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Resolved before the listeners are set up, because the collapse branches rely on it.
        primaryColor = ContextCompat.getColor(this, R.color.colorPrimary);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Snackbar.make(view, getString(R.string.action_performed), Snackbar.LENGTH_LONG)
                        .setAction(getString(R.string.action), null).show();
            }
        });

        Intent intent = getIntent();
        // The launching intent must carry a Complaint under "complaint.info" whose id and
        // serialNo are non-null. A missing extra or null field throws here or at the equals check
        // below.
        Complaint complaintInfo = (Complaint) intent.getSerializableExtra("complaint.info");
        complaintId = complaintInfo.id;
        batchId = complaintInfo.serialNo;
        // The fetch fragment is added only when both id and serial number are non-empty. Otherwise
        // no load runs, the lists stay null, and every section shows its empty view when opened.
        if (!complaintId.equals("") && !batchId.equals(""))
        {
            androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
            androidx.fragment.app.Fragment fragment = fragmentManager.findFragmentByTag("complaint.view.fetch.fragment");
            // After a recreation the fragment manager may still hold the earlier fetch fragment,
            // so a new one is added only when none is found under the tag. This keeps a second
            // load from starting.
            if (fragment == null)
            {
                ComplaintViewFragment viewFragment = new ComplaintViewFragment();
                Bundle args = new Bundle(2);
                args.putString("id", complaintId);
                args.putString("batch", batchId);
                viewFragment.setArguments(args);

                androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
                // Container id 0 adds the fragment without placing it in any view, so it does its
                // work without a visible UI.
                transaction.add(0, viewFragment, "complaint.view.fetch.fragment");
                transaction.commit();
            }
        }

        // The empty-state views are looked up once here and reused by the click handlers and by
        // updateEmptyViews.
        ivrsEmptyView = findViewById(R.id.ivrs_no_data);
        scheduleEmptyView = findViewById(R.id.schedule_no_data);
        substituteEmptyView = findViewById(R.id.substitute_no_data);
        attendEmptyView = findViewById(R.id.and);
        maintenanceEmptyView = findViewById(R.id.mtc_no_data);
        warrantyEmptyView = findViewById(R.id.wrt_no_data);
        allocationEmptyView = findViewById(R.id.alloc_no_data);

        // Example: if scheduleList holds 3 records, the first click calls populateList with which
        // 1, so mode becomes 2 and the recycler is shown. If the list is null or empty, the red
        // empty view appears instead. Either way the header turns black on gray, and the next
        // click hides both views and restores white on primaryColor.
        scheduleToggle = findViewById(R.id.schedule_view);
        scheduleToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listRecycler = findViewById(R.id.recycler_schedule_view);
                if (!scheduleExpanded)
                {
                    if ((scheduleList != null) && (scheduleList.size() > 0))
                    {
                        populateList(RVA.this, listRecycler, 1);
                        scheduleEmptyView.setVisibility(View.GONE);
                        listRecycler.setVisibility(View.VISIBLE);
                    } else
                    {
                        listRecycler.setVisibility(View.GONE);
                        scheduleEmptyView.setVisibility(View.VISIBLE);
                        scheduleEmptyView.setTextColor(Color.RED);
                    }
                    // Set whether or not there was data, so the next click always collapses the
                    // section, including one that shows only the empty view.
                    scheduleExpanded = true;
                    scheduleToggle.setTextColor(Color.BLACK);
                    scheduleToggle.setBackgroundColor(Color.GRAY);
                } else
                {
                    scheduleExpanded = false;
                    listRecycler.setVisibility(View.GONE);
                    scheduleEmptyView.setVisibility(View.GONE);
                    scheduleToggle.setTextColor(Color.WHITE);
                    scheduleToggle.setBackgroundColor(primaryColor);
                }
                toggleStates[0] = scheduleExpanded;
                updateToggleStates();
            }
        });

        // Same expand and collapse pattern for substitutes: which 2 puts ReportAdapter into mode
        // 3.
        substituteToggle = findViewById(R.id.substitute_view);
        substituteToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listRecycler = findViewById(R.id.recycler_substitute_view);
                if (!substituteExpanded)
                {
                    if ((substituteList != null) && (substituteList.size() > 0))
                    {
                        substituteEmptyView.setVisibility(View.GONE);
                        listRecycler.setVisibility(View.VISIBLE);
                        populateList(RVA.this, listRecycler, 2);
                    } else
                    {
                        substituteEmptyView.setVisibility(View.VISIBLE);
                        listRecycler.setVisibility(View.GONE);
                        substituteEmptyView.setTextColor(Color.RED);
                    }
                    substituteExpanded = true;
                    substituteToggle.setTextColor(Color.BLACK);
                    substituteToggle.setBackgroundColor(Color.GRAY);
                } else
                {
                    substituteExpanded = false;
                    substituteEmptyView.setVisibility(View.GONE);
                    listRecycler.setVisibility(View.GONE);
                    substituteToggle.setTextColor(Color.WHITE);
                    substituteToggle.setBackgroundColor(primaryColor);
                }
                toggleStates[1] = substituteExpanded;
                updateToggleStates();
            }
        });

        // Same pattern for attend records: which 3 puts ReportAdapter into mode 4.
        attendToggle = findViewById(R.id.av);
        attendToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listRecycler = findViewById(R.id.rav);
                if (!attendExpanded)
                {
                    if ((attendList != null) && (attendList.size() > 0))
                    {
                        attendEmptyView.setVisibility(View.GONE);
                        listRecycler.setVisibility(View.VISIBLE);
                        populateList(RVA.this, listRecycler, 3);
                    } else
                    {
                        attendEmptyView.setVisibility(View.VISIBLE);
                        listRecycler.setVisibility(View.GONE);
                        attendEmptyView.setTextColor(Color.RED);
                    }
                    attendExpanded = true;
                    attendToggle.setTextColor(Color.BLACK);
                    attendToggle.setBackgroundColor(Color.GRAY);
                } else
                {
                    attendExpanded = false;
                    listRecycler.setVisibility(View.GONE);
                    attendEmptyView.setVisibility(View.GONE);
                    attendToggle.setTextColor(Color.WHITE);
                    attendToggle.setBackgroundColor(primaryColor);
                }
                toggleStates[2] = attendExpanded;
                updateToggleStates();
            }
        });

        // Same pattern for IVRS entries: which 4 puts ReportAdapter into mode 1.
        ivrsToggle = findViewById(R.id.ivrs_view);
        ivrsToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listRecycler = findViewById(R.id.recycler_ivrs_view);
                if (!ivrsExpanded)
                {
                    if ((ivrsList != null) && (ivrsList.size() > 0))
                    {
                        populateList(RVA.this, listRecycler, 4);
                        ivrsEmptyView.setVisibility(View.GONE);
                        listRecycler.setVisibility(View.VISIBLE);
                    } else
                    {
                        listRecycler.setVisibility(View.GONE);
                        ivrsEmptyView.setVisibility(View.VISIBLE);
                        ivrsEmptyView.setTextColor(Color.RED);
                    }
                    ivrsExpanded = true;
                    ivrsToggle.setTextColor(Color.BLACK);
                    ivrsToggle.setBackgroundColor(Color.GRAY);
                } else
                {
                    ivrsExpanded = false;
                    listRecycler.setVisibility(View.GONE);
                    ivrsEmptyView.setVisibility(View.GONE);
                    ivrsToggle.setTextColor(Color.WHITE);
                    ivrsToggle.setBackgroundColor(primaryColor);
                }
                toggleStates[3] = ivrsExpanded;
                updateToggleStates();
            }
        });

        // Same pattern for maintenance: which 5 gives mode 5.
        maintenanceToggle = findViewById(R.id.mtc_view);
        maintenanceToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listRecycler = findViewById(R.id.recycler_mtc_view);
                if (!maintenanceExpanded)
                {
                    if ((maintenanceList != null) && (maintenanceList.size() > 0))
                    {
                        maintenanceEmptyView.setVisibility(View.GONE);
                        listRecycler.setVisibility(View.VISIBLE);
                        populateList(RVA.this, listRecycler, 5);
                    } else
                    {
                        maintenanceEmptyView.setVisibility(View.VISIBLE);
                        listRecycler.setVisibility(View.GONE);
                        maintenanceEmptyView.setTextColor(Color.RED);
                    }
                    maintenanceExpanded = true;
                    maintenanceToggle.setTextColor(Color.BLACK);
                    maintenanceToggle.setBackgroundColor(Color.GRAY);
                } else
                {
                    maintenanceExpanded = false;
                    maintenanceEmptyView.setVisibility(View.GONE);
                    listRecycler.setVisibility(View.GONE);
                    maintenanceToggle.setTextColor(Color.WHITE);
                    maintenanceToggle.setBackgroundColor(primaryColor);
                }
                toggleStates[4] = maintenanceExpanded;
                updateToggleStates();
            }
        });

        // Same pattern for warranty: which 6 gives mode 6.
        warrantyToggle = findViewById(R.id.wrt_view);
        warrantyToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listRecycler = findViewById(R.id.recycler_wrt_view);
                if (!warrantyExpanded)
                {
                    if ((warrantyList != null) && (warrantyList.size() > 0))
                    {
                        warrantyEmptyView.setVisibility(View.GONE);
                        listRecycler.setVisibility(View.VISIBLE);
                        populateList(RVA.this, listRecycler, 6);
                    } else
                    {
                        warrantyEmptyView.setVisibility(View.VISIBLE);
                        listRecycler.setVisibility(View.GONE);
                        warrantyEmptyView.setTextColor(Color.RED);
                    }
                    warrantyExpanded = true;
                    warrantyToggle.setTextColor(Color.BLACK);
                    warrantyToggle.setBackgroundColor(Color.GRAY);
                } else
                {
                    warrantyExpanded = false;
                    listRecycler.setVisibility(View.GONE);
                    warrantyEmptyView.setVisibility(View.GONE);
                    warrantyToggle.setTextColor(Color.WHITE);
                    warrantyToggle.setBackgroundColor(primaryColor);
                }
                toggleStates[5] = warrantyExpanded;
                updateToggleStates();
            }
        });

        // Same pattern for allocations: which 7 gives mode 7.
        allocationToggle = findViewById(R.id.alloc_view);
        allocationToggle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                listRecycler = findViewById(R.id.recycler_alloc_view);
                if (!allocationExpanded)
                {
                    if ((allocationList != null) && (allocationList.size() > 0))
                    {
                        allocationEmptyView.setVisibility(View.GONE);
                        listRecycler.setVisibility(View.VISIBLE);
                        populateList(RVA.this, listRecycler, 7);
                    } else
                    {
                        allocationEmptyView.setVisibility(View.VISIBLE);
                        listRecycler.setVisibility(View.GONE);
                        allocationEmptyView.setTextColor(Color.RED);
                    }
                    allocationExpanded = true;
                    allocationToggle.setTextColor(Color.BLACK);
                    allocationToggle.setBackgroundColor(Color.GRAY);
                } else
                {
                    allocationExpanded = false;
                    listRecycler.setVisibility(View.GONE);
                    allocationEmptyView.setVisibility(View.GONE);
                    allocationToggle.setTextColor(Color.WHITE);
                    allocationToggle.setBackgroundColor(primaryColor);
                }
                toggleStates[6] = allocationExpanded;
                updateToggleStates();
            }
        });

        // Both session objects come from getInstance and are shared. The timer is given the
        // handler, then started only when isAlive reports false, so a timer that is already
        // running is not started a second time.
        SessionHandler handler = SessionHandler.getInstance();
        handler.attachListener(this);
        SessionTimer timer = SessionTimer.getInstance();
        timer.handler = handler;
        if (!timer.isAlive())
            timer.start();
    }

    public final void updateToggleStates() {
        for (int i = 0; i < toggleStates.length; i++) {
        }
    }

    // Hides sections that have nothing to show for this complaint.
    public final void updateEmptyViews() {
        // Runs inside bindData's try block, so maintenanceList, warrantyList or ivrsList being
        // null throws there and is reported by that catch. For an empty list all three views of
        // the section (empty text, header and recycler) go to GONE, so the section disappears
        // instead of showing the red no-data text.
        if (maintenanceList.size() == 0)
        {

            findViewById(R.id.mtc_no_data).setVisibility(View.GONE);
            findViewById(R.id.mtc_view).setVisibility(View.GONE);
            findViewById(R.id.recycler_mtc_view).setVisibility(View.GONE);
        }

        if (warrantyList.size() == 0)
        {

            findViewById(R.id.wrt_no_data).setVisibility(View.GONE);
            findViewById(R.id.wrt_view).setVisibility(View.GONE);
            findViewById(R.id.recycler_wrt_view).setVisibility(View.GONE);
        }
        ivrsList.size();

        // The IVRS section is hidden based on the request source, not on the size of ivrsList.
        if (isIvrs==false){

                findViewById(R.id.ivrs_no_data).setVisibility(View.GONE);
                findViewById(R.id.ivrs_view).setVisibility(View.GONE);
                findViewById(R.id.recycler_ivrs_view).setVisibility(View.GONE);
        }

    }

    /**
     * The map is raw, so the casts check only that each value is an ArrayList, not the element
     * types. A missing key gives null, and a value of another type throws ClassCastException,
     * which the catch below handles.
     */
    public final void bindData(HashMap data)
    {
        try
        {
            requestList = (ArrayList<NameValueItem>) data.get("REQUEST");
            scheduleList = (ArrayList<ComplaintRecord>) data.get("SCHEDULE");
            substituteList = (ArrayList<SubstituteItem>) data.get("SUBSTITUTE");
            attendList = (ArrayList<AttendItem>) data.get("ATTEND");
            ivrsList = (ArrayList<ComplaintSummary>) data.get("IVRS");
            maintenanceList = (ArrayList<MaintenanceItem>) data.get("MAINTENANCE");
            warrantyList = (ArrayList<WarrantyItem>) data.get("WARRANTY");
            allocationList = (ArrayList<ComplaintAllocation>) data.get("ALLOCATION");

            // REQUEST must hold at least one item, since an empty list throws here and skips the
            // rest of the binding, which the catch reports.
            NameValueItem reqItem = requestList.get(0);
            // A null requestSource throws here, which the catch reports. isIvrs must be set before
            // updateEmptyViews runs, because that method reads it.
            isIvrs = reqItem.requestSource.equalsIgnoreCase(getString(R.string.ivrs));

            TextView viewText = findViewById(R.id.com_hosp);
            // The com_hosp text becomes clickable only after a successful bind, with the first
            // request item handed to the click listener.
            viewText.setOnClickListener(new RequestDocClickListener(this, reqItem));

            updateEmptyViews();

        } catch (Exception ex)
        {
            // Lists already assigned before the failure are kept. The snackbar formats
            // R.string.error_data_load with R.string.error_req_data.
            ex.printStackTrace();
            Snackbar.make(findViewById(R.id.activity_main), String.format(getString(R.string.error_data_load), getString(R.string.error_req_data)), Snackbar.LENGTH_SHORT).show();
        }
    }

    /**
     * Static, so the activity is passed in explicitly and receives the new adapter in its
     * listAdapter field. A which value outside 1 to 7 leaves the adapter without a list and leaves
     * ReportAdapter.mode at whatever the previous call set.
     */
    public static void populateList(RVA viewActivity,
                             androidx.recyclerview.widget.RecyclerView reportRecycler,
                             int which)
    {
        viewActivity.listAdapter = new ReportAdapter(viewActivity);
        // mode is written through the class name, so each call changes it for every ReportAdapter
        // instance, including adapters already attached to other expanded sections.
        switch (which)
        {
            case 1:
                viewActivity.listAdapter.visits = viewActivity.scheduleList;
                ReportAdapter.mode = 2;
                break;
            case 2:
                viewActivity.listAdapter.substitutes = viewActivity.substituteList;
                ReportAdapter.mode = 3;
                break;
            case 3:
                viewActivity.listAdapter.attends = viewActivity.attendList;
                ReportAdapter.mode = 4;
                break;
            case 4:
                viewActivity.listAdapter.ivrsLogs = viewActivity.ivrsList;
                ReportAdapter.mode = 1;
                break;
            case 5:
                viewActivity.listAdapter.maintenances = viewActivity.maintenanceList;
                ReportAdapter.mode = 5;
                break;
            case 6:
                viewActivity.listAdapter.warranties = viewActivity.warrantyList;
                ReportAdapter.mode = 6;
                break;
            case 7:
                viewActivity.listAdapter.allocations = viewActivity.allocationList;
                ReportAdapter.mode = 7;
                break;
            default:
                break;
        }
        // A new vertical, non-reversed LinearLayoutManager and the new adapter replace the
        // previous ones on every expand.
        reportRecycler.setLayoutManager(new LinearLayoutManager(viewActivity, RecyclerView.VERTICAL, false));
        reportRecycler.setAdapter(viewActivity.listAdapter);

    }

    @Override
    public void onLoadStarted()
    {
        // The dialog cannot be cancelled by a touch outside it or by the back key, so it stays
        // until onLoadFinished dismisses it.
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading Complaints...");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    @Override
    public void onLoadFinished(HashMap data, boolean error)
    {
        // The dialog is dismissed before anything else, so neither an error nor a bind failure
        // leaves it on screen.
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
        androidx.fragment.app.FragmentManager fragmentManager = getSupportFragmentManager();
        ComplaintViewFragment viewFragment = (ComplaintViewFragment) fragmentManager.findFragmentByTag("complaint.view.fetch.fragment");
        // Removing the fetch fragment means a later recreation of the activity finds no fragment
        // under the tag, and onCreate starts a new load.
        if (viewFragment != null)
        {
            androidx.fragment.app.FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(viewFragment);
            transaction.commit();
        }
        if (error)
        {
            // On error the lists are left as they were, so sections that have never been loaded
            // keep showing their empty views. The message uses R.string.raise_emp_details.
            Snackbar.make(findViewById(R.id.activity_main), String.format(getString(R.string.error_data_load), getString(R.string.raise_emp_details)), Snackbar.LENGTH_SHORT).show();
        } else
        {
            try
            {
                // bindData catches its own exceptions, so this outer catch only sees anything that
                // escapes it.
                bindData(data);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onLoadCancelled()
    {

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Detaching here stops the handler from calling updateUi on an activity that has been
        // destroyed.
        SessionHandler.getInstance().detachListener(this);
        // A dialog still showing when the activity goes away would leak its window, so it is
        // dismissed here.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The listener is attached on every resume as well as in onCreate, and it is detached only
        // in onDestroy.
        SessionHandler.getInstance().attachListener(this);
        // debugEnabled is true from onStart or onResume until onPause clears it and resets
        // retryCount to 0.
        AppConstants.debugEnabled = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        AppConstants.debugEnabled = true;
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Cleared when the activity leaves the foreground, together with the retry counter that
        // onResume does not reset.
        AppConstants.debugEnabled = false;
        AppConstants.retryCount = 0;
    }

    @Override
    public void updateUi(boolean invalid)
    {
        // The dialog appears only when the handler reports an invalid session and it has not been
        // shown yet. The flag is set after show, so any later call does nothing.
        if ((invalid) && (!sessionExpiredShown))
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle("Time Out!!!");
            dialog.setMessage("Your Session has been expired!!! Login Again");
            // Not cancelable, so pressing Ok is the only way to dismiss it.
            dialog.setCancelable(false);
            dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialogInterface, int i)
                {
                    // Starts ULA with FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above
                    // an existing ULA instance in the task. This activity is not finished
                    // explicitly here.
                    Intent intent = new Intent(getApplicationContext(), ULA.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
            dialog.create();
            dialog.show();
            sessionExpiredShown = true;
        }
    }
}
