/*
 * Shows the complaints of one hospital and store, as picked by the intent extras, and
 * complaintType chooses how the list is filled. Requests run inside fragments that have no view
 * and are added under fixed tags. ComplaintStatusFragment loads the statuses that fill the
 * spinner, and ComplaintListFragment loads pages of complaints. Both report back through callbacks
 * such as onStatusListLoaded and showComplaints, which close the progress dialog and remove their
 * fragment. Static paging fields (fetchStart, totalRecords) and dialog flags are shared with those
 * callbacks, and parseComplaints appends each page to complaints. The session listener shows a
 * one-time timeout dialog that leads to ULA.
 */
package in.cdac.emms.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import app.complaint.listeners.ComplaintAdapter;
import app.complaint.model.Complaint;
import app.complaint.model.NumberedLabel;
import app.complaint.ComplaintListFragment;
import app.complaint.ComplaintStatusFragment;
import app.session.SessionHandler;
import app.session.SessionListener;
import app.session.SessionTimer;
import app.network.ApiClient;
import app.network.AppConstants;
import app.network.AppConstants.ComplaintTab;
import app.network.AppConstants.ReportField;
import in.cdac.eUpkaran.R;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

public class ECA extends AppCompatActivity
		implements ComplaintListFragment.ComplaintListCallback, ComplaintStatusFragment.StatusListener, SearchView.OnQueryTextListener, SessionListener {

	/**
	 * Being static, these values are shared by every instance and outlive a recreated activity in
	 * the same process; onCreate relies on this to show the progress dialog again from loading and
	 * statusDialogShown.
	 */
	public static int hospitalCode;
	public static int storeCode;
	/**
	 * Paging state. totalRecords comes from the TOTAL field of the first row of a first page, and
	 * fetchStart counts the complaint rows parsed so far and is sent as the next start offset.
	 * Example: a first page with the TOTAL 25 row plus 10 rows leaves fetchStart at 10, so the
	 * adapter callback asks for more because 10 < 25.
	 */
	public static int totalRecords;
	public static int fetchStart;
	public static boolean loading;
	public static boolean statusDialogShown;
	/**
	 * Tells user selections apart from ones made in code: the touch listener and
	 * onStatusListLoaded set it, and onItemSelected acts only while it is true and then clears it.
	 */
	public static boolean spinnerTouched;

	/**
	 * Read from the extras in onCreate; loadComplaints, the menu and fetchComplaints branch on it,
	 * and a missing value matches none of their tab branches.
	 */
	public static AppConstants.ComplaintTab complaintType;

	public static AppConstants.UserAction actionType;
	public TextView messageView;
	public TextView totalRecordsView;
	public Toolbar toolbar;
	public FloatingActionButton fab;
	public AppCompatSpinner statusSpinner;
	private final static String complaintStatusSpinnerKey = "visibility_complaintStatusSpinner";
	public FloatingActionButton statusFilterButton;
	public RecyclerView complaintList;
	public LinearLayoutManager layoutManager;
	/**
	 * Every complaint loaded so far, across pages; null after resetList. The adapter may show only
	 * a filtered subset of it.
	 */
	public ArrayList<Complaint> complaints;
	public ComplaintAdapter complaintAdapter;
	/**
	 * One dialog reference shared by list and status loading; whichever hide method runs first
	 * dismisses it and sets it to null.
	 */
	public ProgressDialog progressDialog;
	public Button retryButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// saved data
		Bundle b = getIntent().getExtras();
		// getInt falls back to -1 when the key is absent, which the check below treats as no
		// selection.
		hospitalCode = b.getInt("saved.hosital.code", -1);
		storeCode = b.getInt("saved.store.code", -1);
		complaintType = (AppConstants.ComplaintTab) b
				.getSerializable("saved.complaint.type");
		actionType = (AppConstants.UserAction) b
                .getSerializable("saved.ACTION.type");
		// Without both codes the screen shows its layout and this message, and loads nothing.
		if(hospitalCode == -1 || storeCode == -1) {
			AppUtils.showMessageDialog(this, getString(R.string.label_message),
					getString(R.string.error_no_hospital_store));
		}
		setContentView(R.layout.activity_complaint);
		toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);


		fab = findViewById(R.id.fab);
		statusFilterButton = findViewById(R.id.statusFilterId);
		fab.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// An empty spinner means the statuses are not loaded yet; loading them comes
				// first, because a list fetch on the new-complaints tab reads the selected status.
				// Otherwise the list restarts from offset 0.
				if (statusSpinner.getCount() == 0)
					fetchComplaintStatus();
				else {
					resetList();
					fetchComplaints();
				}

			}
		});

		statusFilterButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the status filter card between shown and gone on each press.
						if (findViewById(R.id.complaint_status_cv).getVisibility() == View.VISIBLE) {
							findViewById(R.id.complaint_status_cv).setVisibility(View.GONE);
						} else {
							findViewById(R.id.complaint_status_cv).setVisibility(View.VISIBLE);
						}
					}
				}
		);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
				this,
				drawer,
				toolbar,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawer.addDrawerListener(toggle);
		toggle.syncState();
		NavigationView navigationView = findViewById(R.id.nav_view);

		String name = b.getString("saved.hosital.name", "");
		String storeName = b.getString("saved.store.name", "");
		((TextView) navigationView.getHeaderView(0).findViewById(R.id.side_bar_text1))
				.setText(name);
		((TextView) navigationView.getHeaderView(0).findViewById(R.id.side_bar_text2))
				.setText(storeName);
		messageView = findViewById(R.id.msg);
		totalRecordsView = findViewById(R.id.total_records);

		retryButton = findViewById(R.id.button_retry);
		// Unlike the fab, retry does not reset the list, so the fetch starts again at the current
		// fetchStart offset and keeps the pages already loaded.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (statusSpinner.getCount() == 0)
					fetchComplaintStatus();
				else {
					fetchComplaints();
				}
			}
		});

		statusSpinner = findViewById(R.id.complaint_status_spinner);
		statusSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> arg0, View v,
											   int arg2, long arg3) {
						if (spinnerTouched) {
							try {
								SharedPreferences pref = PreferenceManager
										.getDefaultSharedPreferences(ECA.this);
								SharedPreferences.Editor editor = pref.edit();
								// Stores the chosen status code so that onStatusListLoaded can
								// select it again the next time the statuses load.
								editor.putInt("complaint.status.saved",
										((NumberedLabel) statusSpinner
												.getSelectedItem()).code);
								editor.apply();
							} catch (Exception e) {
								e.printStackTrace();
							}
							// A new status means a new list, so paging restarts at 0 and the next
							// result carries a TOTAL row.
							resetList();
							fetchComplaints();
							// Cleared so that selection changes made in code, such as the spinner
							// restore, do not start another fetch.
							spinnerTouched = false;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						spinnerTouched = false;
					}
				});
		statusSpinner.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				spinnerTouched = true;
				// Returning false lets the spinner still handle the touch and open its list.
				return false;
			}
		});
		complaintList = findViewById(R.id.complaint_list);
		layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
		complaintList.setLayoutManager(layoutManager);
		// Only a fresh start loads data. After recreation the list comes back through
		// onRestoreInstanceState, and the static flags show the dialog again for a request still
		// marked as running.
		if (savedInstanceState == null) {
			if (hospitalCode != -1 && storeCode != -1)
				loadComplaints();
		} else {
			if (statusDialogShown)
				showProgress(getString(R.string.dialog_complaint_status));
			if (loading)
				showProgress(getString(R.string.loading));
		}
		// Registers for session updates, gives the shared timer the handler, and starts the timer
		// only when it is not already alive.
		SessionHandler sessionHandler = SessionHandler.getInstance();
		sessionHandler.attachListener(this);

		SessionTimer sessionTimer = SessionTimer.getInstance();
		sessionTimer.handler = sessionHandler;
		if (!sessionTimer.isAlive()) {
			sessionTimer.start();
		}
	}

	/**
	 * Set once the timeout dialog is shown, so later updates to this instance do not stack more
	 * dialogs.
	 */
	public boolean sessionExpired;


	@Override
	public void updateUi(final boolean sessionDisplay) {

		// Acts only when the session display flag is set and no timeout dialog has been shown yet.
		if (sessionDisplay && !sessionExpired) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
					this);

			// set title
			alertDialogBuilder.setTitle("Time Out!!!");

			// set dialog message
			alertDialogBuilder.setMessage("Your Session has been expired!!! Login Again")
					.setCancelable(false)
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(
										DialogInterface dialog, int id) {
									Intent i = new Intent(
											getApplicationContext(),
											ULA.class);
									// With FLAG_ACTIVITY_CLEAR_TOP, an ULA instance already in the
									// task is brought forward and the activities above it are
									// closed.
									i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

									startActivity(i);

								}
							});

			// create alert dialog
			alertDialogBuilder.create();

			// show it
			alertDialogBuilder.show();


			sessionExpired = true;

		}


	}

	/**
	 * Fills the list according to the tab. For new complaints only the statuses are fetched here,
	 * and the list fetch follows from the spinner selection. Pending complaints are parsed from
	 * the extras, important ones are fetched directly, and searches send the chosen field and
	 * text.
	 */
	public final void loadComplaints() {
		Bundle b = getIntent().getExtras();
		// Dropping the list, its adapter and both counts makes parseComplaints treat the next
		// result as a first page with a TOTAL row.
		resetList();
		if (complaintType == ComplaintTab.NEW_COMPLAINTS) {
			statusSpinner.setVisibility(View.VISIBLE);
			findViewById(R.id.complaint_status_label)
					.setVisibility(View.VISIBLE);
			fetchComplaintStatus();
		} else if (complaintType == ComplaintTab.PENDING_COMPLAINTS) {
			statusSpinner.setVisibility(View.GONE);
			findViewById(R.id.complaint_status_label).setVisibility(View.GONE);
			try {
				// The default is a single row with TOTAL "0". org.json getInt turns that string
				// into 0, no complaint rows follow, and parseComplaints shows the no-record
				// message.
				JSONArray arr = new JSONArray(b
						.getString("saved.pending.complaint", new JSONArray()
								.put(new JSONObject().put("TOTAL", "0"))
								.toString()));
				parseComplaints(arr);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (complaintType == ComplaintTab.IMPORTANT_MARKED) {
            statusSpinner.setVisibility(View.GONE);
            findViewById(R.id.complaint_status_label).setVisibility(View.GONE);
            fetchComplaints();
        }
        else if (complaintType == ComplaintTab.SEARCH_COMPLAINTS) {
			statusSpinner.setVisibility(View.GONE);
			findViewById(R.id.complaint_status_label).setVisibility(View.GONE);

			ReportField searchCriteria = (ReportField) b.getSerializable("search.complaint.type");
			String crit = "";
			String searchTxt = b.getString("search.complaint.text", "");
			hideMessage();
			retryButton.setVisibility(View.GONE);
			if (!ApiClient.isNetworkAvailable(this)) {
				showMessage(getString(R.string.error_no_network));
				retryButton.setVisibility(View.VISIBLE);
			} else {
				// Maps the search field to the code the request sends: UIN gives "1", complaint
				// number "2" and barcode "3". Any other field leaves crit empty.
				if (searchCriteria == ReportField.UIN)
					crit = "1";
				else if (searchCriteria == ReportField.COMPLAINT_NUMBER)
					crit = "2";
				if (searchCriteria == ReportField.BARCODE)
					crit = "3";
				FragmentManager fm = getSupportFragmentManager();
				// Uses the same tag as fetchComplaints, so a search does not start while a page
				// fetch is in flight, and hideListLoading removes it the same way.
				ComplaintListFragment cmpListFragment = (ComplaintListFragment) fm.findFragmentByTag("login.fragment");
				if (cmpListFragment == null) {
					ComplaintListFragment listFragment = new ComplaintListFragment();
					Bundle arg = new Bundle();
					arg.putInt("hcode", hospitalCode);
					arg.putInt("store", storeCode);
					arg.putInt("status", 0);
					arg.putInt("start", fetchStart);
					arg.putString("crit", crit);
					arg.putString("c_str", searchTxt);
					arg.putInt("start", fetchStart);
					listFragment.setArguments(arg);
					FragmentTransaction ft = fm.beginTransaction();
					ft.add(listFragment, "login.fragment");
					ft.commit();
				}
			}
		}

	}

	/**
	 * Adds the status fragment only if none exists under its tag. Its outcome arrives through
	 * onStatusListLoaded or onStatusLoadCancelled, and both end in hideStatusLoading, which
	 * removes the fragment.
	 */
	public final void fetchComplaintStatus() {
		retryButton.setVisibility(View.GONE);
		if (!ApiClient.isNetworkAvailable(this)) {
			showMessage(getString(R.string.error_no_network));
			retryButton.setVisibility(View.VISIBLE);
		} else {
			FragmentManager fm = getSupportFragmentManager();
			ComplaintStatusFragment statusFragment = (ComplaintStatusFragment) fm
					.findFragmentByTag("complaint.status.fetch.fragment");
			if (statusFragment == null) {
				statusFragment = new ComplaintStatusFragment();
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(statusFragment, "complaint.status.fetch.fragment");
				ft.commit();
			}

		}
	}

	public final void fetchComplaints() {

		hideMessage();
		retryButton.setVisibility(View.GONE);
		if (!ApiClient.isNetworkAvailable(this)) {
			showMessage(getString(R.string.error_no_network));
			retryButton.setVisibility(View.VISIBLE);
		} else {

			FragmentManager fm = getSupportFragmentManager();
			// The tagged fragment marks a request in flight, so a second call while it exists does
			// nothing. hideListLoading removes it under the same tag, and later fetches depend on
			// that removal.
			ComplaintListFragment cmpListFragment = (ComplaintListFragment) fm.findFragmentByTag("login.fragment");
			if (cmpListFragment == null) {
				ComplaintListFragment listFragment = new ComplaintListFragment();
				Bundle arg = new Bundle();
				// Every tab except new complaints sends 99. New complaints send the selected
				// status code, which needs a filled spinner; the fab, retry and refresh handlers
				// call fetchComplaintStatus instead while it is empty.
				int complaintStatus = 99;
				if (complaintType == ComplaintTab.NEW_COMPLAINTS)
					complaintStatus = ((NumberedLabel) statusSpinner.getSelectedItem()).code;
				arg.putInt("hcode", hospitalCode);
				arg.putInt("store", storeCode);
				arg.putInt("status", complaintStatus);
				// 0 after resetList, which asks for a first page; parseComplaints expects such a
				// page to start with the TOTAL row.
				arg.putInt("start", fetchStart);
				listFragment.setArguments(arg);
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(listFragment, "login.fragment");
				ft.commit();
			}
		}
	}

	@Override
	public void onStatusLoadCancelled() {
		hideStatusLoading();
	}

	/**
	 * Dismisses whichever dialog is current and removes the list fragment, so the next
	 * fetchComplaints can add a new one.
	 */
	public final void hideListLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		FragmentManager fm = getSupportFragmentManager();
		ComplaintListFragment listFragment = (ComplaintListFragment) fm.findFragmentByTag("login.fragment");
		if (listFragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(listFragment);
			ft.commit();
		}
	}

	public final void hideStatusLoading() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		// Cleared here so that a recreated activity does not show the status dialog again for a
		// load that has finished.
		statusDialogShown = false;
		FragmentManager fm = getSupportFragmentManager();
		ComplaintStatusFragment statusFragment = (ComplaintStatusFragment) fm
				.findFragmentByTag("complaint.status.fetch.fragment");
		if (statusFragment != null) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(statusFragment);
			ft.commit();
		}
	}

	@Override
	public void onBackPressed() {
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Back closes an open drawer first; only when it is closed does the dispatcher handle the
        // press.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
			drawer.closeDrawer(GravityCompat.START);
		} else {
			getOnBackPressedDispatcher().onBackPressed();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.complaint_menu, menu);
		((SearchView) menu.findItem(R.id.menu_search).getActionView()).setOnQueryTextListener(this);
		// Refresh is shown only on the new-complaints tab and hidden on the pending and search
		// tabs; any other tab keeps the visibility set in the menu resource.
		if (complaintType == ComplaintTab.PENDING_COMPLAINTS) {
			menu.findItem(R.id.menu_refresh)
			.setVisible(false);

		} else if (complaintType == ComplaintTab.NEW_COMPLAINTS) {
			menu
			.findItem(R.id.menu_refresh)
			.setVisible(true);
		} else if (complaintType == ComplaintTab.SEARCH_COMPLAINTS) {
			menu.findItem(R.id.menu_refresh)
			.setVisible(false);

		}

		return true;
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// show the hospital name as toolbar subtitle
		Bundle b = getIntent().getExtras();
		String name = b.getString("saved.hosital.name", "");
		// The toolbar subtitle repeats the hospital name shown in the drawer header.
		toolbar.setSubtitle(name);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.menu_refresh) {
			// Refresh works only on the new-complaints tab, with the same status-first rule as the
			// fab; other items and tabs go to the default handling.
			if (complaintType == ComplaintTab.NEW_COMPLAINTS) {
				if (statusSpinner.getCount() == 0) {
					fetchComplaintStatus();
				} else {
					resetList();
					fetchComplaints();
				}
			}
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Resets the shared AppConstants values; onStart and onResume set debugEnabled back to
		// true.
		AppConstants.debugEnabled = false;
		AppConstants.retryCount = 0;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the attachListener calls made in onCreate and onResume.
		SessionHandler.getInstance().detachListener(this);
		// A dialog still showing when its activity is destroyed is reported as a leaked window, so
		// it is dismissed here.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SessionHandler.getInstance().attachListener(this);
		AppConstants.debugEnabled = true;
	}

	@Override
	public void onStart() {
		super.onStart();
		AppConstants.debugEnabled = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		AppUtils.saveSpinner(outState, statusSpinner,
				R.id.complaint_status_spinner);
		// The fixed string keys here must match the ones onRestoreInstanceState reads, or the
		// restored values come back empty.
		outState.putCharSequence("text2131231309",
				messageView.getText());
		outState.putBoolean("visibility2131231309",
				messageView.getVisibility() == View.VISIBLE
		);
		outState.putCharSequence("text2131231699", totalRecordsView.getText());
		outState.putBoolean("visibility2131231699",
				totalRecordsView.getVisibility() == View.VISIBLE
		);
		outState.putSerializable("2131231027", complaints);
		// Saves the rows the adapter shows, which may be a search-filtered subset, apart from the
		// full complaints list. A restore then shows the same filtered view while paging still
		// works on every loaded row.
		ArrayList<Complaint> displayCmp = new ArrayList<Complaint>();
		if(complaintAdapter != null) {
		    for(int i = 0; i < complaintAdapter.getItemCount(); i++)
		        displayCmp.add(complaintAdapter.items.get(i));
        }
        outState.putSerializable("display2131231027", displayCmp);
        outState.putBoolean("visibility2131231027",
                complaintList.getVisibility() == View.VISIBLE
        );
        if(layoutManager != null) {
            // The layout manager state keeps the scroll position, which is applied after
            // showAdapter on restore.
            outState.putParcelable("layout2131231027", layoutManager.onSaveInstanceState());
        }
		outState.putBoolean(complaintStatusSpinnerKey,
				statusSpinner.getVisibility() == View.VISIBLE
		);
		outState.putBoolean("2131231029",
				findViewById(R.id.complaint_status_label).getVisibility() == View.VISIBLE
		);
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null) {
			// Fills the spinner again from the saved state; onItemSelected fetches only while
			// spinnerTouched is set.
			AppUtils.restoreSpinner(this, savedInstanceState, statusSpinner,
					R.id.complaint_status_spinner,
					R.layout.spinner_item);
			messageView.setText(savedInstanceState
					.getCharSequence("text2131231309"));
			messageView.setVisibility(savedInstanceState
					.getBoolean("visibility2131231309") ? View.VISIBLE : View.GONE
			);
			totalRecordsView
					.setText(savedInstanceState
							.getCharSequence("text2131231699"));
			totalRecordsView
					.setVisibility(savedInstanceState
							.getBoolean("visibility2131231699") ? View.VISIBLE : View.GONE
			);
			complaints = (ArrayList<Complaint>) savedInstanceState.getSerializable("2131231027");
			// Builds a new adapter over the rows that were shown. showAdapter scrolls to the top,
			// so the layout manager state has to be restored after it, or that scroll would
			// replace the saved position.
			showAdapter((ArrayList<Complaint>) savedInstanceState
					.getSerializable("display2131231027"));
			complaintList
					.setVisibility(savedInstanceState
							.getBoolean("visibility2131231027") ? View.VISIBLE : View.GONE
					);
            if(layoutManager != null) {
            layoutManager.onRestoreInstanceState(
                        savedInstanceState.getParcelable("layout2131231027"));
            }
			savedInstanceState.getString("searchString", "");
			statusSpinner.setVisibility(savedInstanceState
					.getBoolean(complaintStatusSpinnerKey) ? View.VISIBLE : View.GONE);
			findViewById(R.id.complaint_status_label).setVisibility(savedInstanceState
					.getBoolean("2131231029") ? View.VISIBLE : View.GONE
			);

		}

	}

	@Override
	public void showListProgress() {
		// The flag is set before the dialog opens, so recreation during the load shows the dialog
		// again in onCreate.
		loading = true;
		showProgress(getString(R.string.loading));
	}

	@Override
	public void onStatusLoadStarted() {
		statusDialogShown = true;
		showProgress(getString(R.string.dialog_complaint_status));
	}

	@Override
	public void onStatusListLoaded(ArrayList<NumberedLabel> statuses) {
		try {
			AppUtils.populateSpinner(this, statuses, statusSpinner,
					R.layout.spinner_item);

			SharedPreferences pref = PreferenceManager
					.getDefaultSharedPreferences(this);
			// -1 is the fallback when no status has been saved yet. If no status code matches the
			// saved one, the spinner keeps the selection populateSpinner left.
			int prevStatusCode = pref.getInt("complaint.status.saved", -1);
			for (int i = 0; i < statuses.size(); i++)
				if (statuses.get(i).code == prevStatusCode) {
					statusSpinner.setSelection(i);
					break;
				}
			// Set after the spinner is filled, so the next onItemSelected, including one the
			// spinner raises for its new items, saves the status and starts the first list fetch.
			spinnerTouched = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Outside the try, so the dialog and the status fragment are cleared even when filling the
		// spinner fails.
		hideStatusLoading();

	}

	@Override
	public void onListLoadCancelled() {
		hideListLoading();
		loading = false;
	}

	/**
	 * Clears the loaded rows and both counters and hides the total and the list; the next parse is
	 * then treated as a first page.
	 */
	public final void resetList() {
		complaints = null;
		complaintAdapter = null;
		fetchStart = 0;
		totalRecords = 0;
		totalRecordsView.setVisibility(View.GONE);
		complaintList.setVisibility(View.GONE);
	}

	public final void hideMessage() {
		messageView.setVisibility(View.GONE);
	}

	@Override
	public void showComplaints(JSONArray result) {

		// Parses before the loading flag is cleared and the fragment is removed, so a new fetch
		// cannot start until this page is in complaints.
		parseComplaints(result);
		loading = false;
		hideListLoading();
	}

	public final void parseComplaints(JSONArray result) {
		try {
			// An empty or null result shows the no-record message and leaves the current list as
			// it is.
			if (result != null && result.length() != 0) {
				int start = 0;
				// Only a first page (fetchStart 0) starts with the TOTAL row, so parsing skips
				// index 0 there and starts at 0 on later pages.
				if (fetchStart == 0) {
					totalRecords = result.getJSONObject(0).getInt("TOTAL");
					totalRecordsView
							.setText(String
									.format(getString(R.string.total_record_complaint),
											totalRecords));
					totalRecordsView.setVisibility(View.VISIBLE);
					start = 1;
				}
				ArrayList<Complaint> page = new ArrayList<Complaint>();
				Complaint c;
				JSONObject r;
				for (int i = start; i < result.length(); i++) {
					// fetchStart counts each parsed row. Example: a first page of TOTAL plus 10
					// rows moves it from 0 to 10, and a second page of 10 rows moves it to 20.
					fetchStart++;
					r = result.getJSONObject(i);
					c = new Complaint();
					c.id = r.getString("ID");
					c.type = r.getString("TYPE");
					c.date = r.getString("DT");
					c.item = r.getString("ITEM");
					c.status = r.getString("ST");
					c.brand = r.getString("BRAND");
					c.billNo = r.getString("B_NO");
					c.receiptState = r.getString("R_STATE");
					c.description = r.getString("DESC");
					// getString throws when a key is missing, so a row without any of these keys
					// ends the parse in the catch with the no-record message.
					r.getString("UIN");
					c.serialNo = r.getString("S_NO");
					c.barcode = r.getString("BAR");
					r.getString("EQUIP_ST");
					if(r.has("DAYS")) {
                        r.getString("DAYS");
                    }
					page.add(c);
				}
				// Both are zero only when a first page reported TOTAL 0 and held no rows, such as
				// the default pending array.
				if (totalRecords == 0 && fetchStart == 0) {
					showMessage(getString(R.string.error_no_record));
					complaintList.setVisibility(View.GONE);
				} else {
					hideMessage();
					if (complaints == null)
						complaints = new ArrayList<>();
					for (int i = 0; i < page.size(); i++) {
						complaints.add(page.get(i));
					}
					// The first page builds the adapter. Later pages only notify the existing
					// adapter, so the list is not scrolled back to the top as showAdapter does.
					if (complaintAdapter == null) {
						showAdapter(complaints);
					} else {
						complaintAdapter.notifyDataSetChanged();
					}
					complaintList.setVisibility(View.VISIBLE);
				}
			} else {
				showMessage(getString(R.string.error_no_record));
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any parse failure ends in the same no-record message as an empty result.
			showMessage(getString(R.string.error_no_record));
		}
	}

	public final void showMessage(String msg) {
		messageView.setText(msg);
		messageView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result for this request code whose view-result extra is true reloads the list
		// from the start.
		if (requestCode == 987)
			if (data != null && data.hasExtra("complaint.view.result")
					&& data.getBooleanExtra("complaint.view.result", false))
				loadComplaints();

	}

	@Override
	public boolean onQueryTextSubmit(String queryByPressingUIS) {
		// Returning false leaves submit to the SearchView's default handling; filtering happens as
		// the text changes.
		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Filters the loaded rows by whether their search text contains the lowercased query, and
		// an empty query keeps every row. Example: 25 rows loaded with 3 matching "pump" sets the
		// total label to 3. totalRecords is not changed, so paging still measures against the full
		// total.
		newText = newText.toLowerCase();
		ArrayList<Complaint> allComplaints = new ArrayList<>();
		for(int i = 0; i < complaints.size(); i++)
			if(complaints.get(i).getSearchText().contains(newText))
			    allComplaints.add(complaints.get(i));
		totalRecordsView
			.setText(String
					.format(getString(R.string.total_record_complaint),
							allComplaints.size()));
		showAdapter(allComplaints);
		return false;
	}

	public final void showAdapter(ArrayList<Complaint> dataSourceAccordingToStatus) {
		// Position 0 counts as "new"; with an empty spinner the position is INVALID_POSITION (-1),
		// so isNew is false.
		boolean isNew = statusSpinner.getSelectedItemPosition() == 0;
		// The set of buttons passed in the extras is handed to the adapter as it is.
		HashSet buttons = (HashSet) getIntent().getExtras()
				.getSerializable("saved.buttons");
		complaintAdapter = new ComplaintAdapter(
				dataSourceAccordingToStatus, isNew, this, complaintType, actionType, buttons);
		// Only the important list pages through fetchComplaints; the search and pending lists come
		// whole, so no next page is asked for once every row of the total is loaded.
		complaintAdapter.callback = () -> {
			if (fetchStart < totalRecords) {
				fetchComplaints();
			}
		};
		complaintList.setAdapter(complaintAdapter);
		// Each new adapter starts at the top of the list.
		complaintList.scrollToPosition(0);
	}

	public final void showProgress(String message) {
		progressDialog = new ProgressDialog(ECA.this);
		progressDialog.setMessage(message);
		progressDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be cancelled by the user, so only hideListLoading, hideStatusLoading
		// or onDestroy close it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

}
