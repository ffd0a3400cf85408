/*
 * Home screen reached after login, built around a navigation drawer whose header shows the user's
 * display name and id. At start it opens the complaint desk fragment in content_frame and keeps it
 * in contentFragment. onDateChosen uses that reference to write picked dates into the fragment's
 * date fields. Logout, from the drawer or the back button, goes through a confirmation dialog that
 * clears the saved-login flag and returns to ULA. The screen registers with the shared
 * SessionHandler and starts the SessionTimer thread if it isn't running.
 */
package in.cdac.emms.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;

import app.complaint.RaiseComplaintFragment;
import app.session.SessionHandler;
import app.session.SessionListener;
import app.session.SessionTimer;
import app.network.AppConstants;
import app.network.DatePickerFragment;

import in.cdac.eUpkaran.R;

import java.util.Objects;

public class HSA extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DatePickerFragment.OnDateChosenListener, SessionListener {

    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * Holds the fragment that selectDrawerItem most recently put into content_frame; onDateChosen
     * casts it to RaiseComplaintFragment.
     */
    public Fragment contentFragment;
    public ActionBarDrawerToggle drawerToggle;
    public Toolbar toolbar;
    /**
     * Set once the timeout dialog has been shown, so later reports don't open another.
     */
    public boolean sessionExpired;
    public String userId, userName, displayName;

    /**
     * The dialog is shown only on the first expired report and can't be cancelled. Its Ok button
     * starts ULA with FLAG_ACTIVITY_CLEAR_TOP.
     */
    @Override
    public void updateUi(boolean sessionExpired) {
        if(sessionExpired && !this.sessionExpired){
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setTitle("Time Out!!!")
                    .setMessage("Your Session has been expired!!! Login Again")
                    .setCancelable(false)
                    .setPositiveButton("Ok", (dialog,which) -> {
                                Intent intent = new Intent(getApplicationContext(), ULA.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                    );
            builder.create();
            builder.show();
            this.sessionExpired = true;
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        selectDrawerItem(item.getItemId());
        return true;
    }

    public final void selectDrawerItem(int itemId) {
        // Only the complaint desk replaces contentFragment; logout or an unknown item keeps it.
        Fragment fragment = null;
        switch (itemId) {
            case R.id.nav_complaint_desk:
                fragment = contentFragment = new RaiseComplaintFragment();
                toolbar.setSubtitle("Complaint Management");
                break;
            case R.id.nav_logout:
                confirmLogout();
                break;
        }
        if (fragment != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction manager = fragmentManager.beginTransaction();
            manager.replace(R.id.content_frame, fragment);
            manager.commit();
        }
        // The drawer closes for every item, including logout, whose dialog stays on screen.
        drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
    }

    /**
     * Yes turns off the saved-login preference and then starts ULA with FLAG_ACTIVITY_CLEAR_TOP;
     * No only closes the dialog.
     */
    public void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Logout").setMessage("Are you sure you want to Logout ?");
        builder.setIcon(R.drawable.icon_logout);
        builder.setPositiveButton(getString(R.string.yes), (dialog, id) -> {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = pref.edit();
            editor.putBoolean(getString(R.string.save_login_detail), false);
            editor.apply();
            Intent intent = new Intent(getApplicationContext(), ULA.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        });
        builder.setNegativeButton(getString(R.string.no), (dialog, id) -> {
            dialog.cancel();
        });
        AlertDialog dlg = builder.create();
        dlg.show();
    }


    /**
     * Needs non-null extras carrying displayname, username and userid. The header shows
     * displayname and userid, and a snackbar greets the user. The complaint desk opens right away,
     * so contentFragment is set before any date can be chosen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        Bundle bundle = getIntent().getExtras();
        displayName = bundle.getString("displayname");
        userName = bundle.getString("username");
        userId = bundle.getString("userid");


        View navView = ((NavigationView) findViewById(R.id.nav_view)).getHeaderView(0);
        ((TextView) navView.findViewById(R.id.name_entry)).setText(displayName);
        ((TextView) navView.findViewById(R.id.number_entry)).setText(userId);

        Snackbar.make(getWindow().getDecorView().getRootView(),
                String.format(getString(R.string.login_success), displayName),
                Snackbar.LENGTH_LONG).show();

        selectDrawerItem(R.id.nav_complaint_desk);
        SessionHandler handler = SessionHandler.getInstance();
        handler.attachListener(this);
        SessionTimer timer = SessionTimer.getInstance();
        timer.handler = handler;
        if(!timer.isAlive()) {
            timer.start();
        }
    }

    /**
     * debugEnabled stays off while the screen is paused, and the shared retry count restarts from
     * 0; onStart and onResume switch debugEnabled back on.
     */
    @Override
    public void onPause() {
        super.onPause();
        AppConstants.debugEnabled = false;
        AppConstants.retryCount = 0;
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

    /**
     * Writes the picked date into the field chosen by RaiseComplaintFragment.dateFieldTarget.
     * contentFragment must be a RaiseComplaintFragment: a null value fails at requireNonNull, and
     * any other fragment fails at the cast.
     */
    @Override
    public void onDateChosen(String date) {
        RaiseComplaintFragment fragment = (RaiseComplaintFragment) contentFragment;
        Objects.requireNonNull(fragment);
        // 0 targets the start date field, 1 the end date field
        switch (RaiseComplaintFragment.dateFieldTarget.ordinal()) {
            case 0:
                fragment.startDateText.setText(date);
                // Picking a start date also resets the description text and turns it black.
                fragment.trackComplaintDescView.setText(fragment.getResources().getText(R.string.select_date_range));
                fragment.trackComplaintDescView.setTextColor(Color.BLACK);
                break;
            case 1:
                fragment.endDateText.setText(date);
                break;
        }
    }

    /**
     * A touch outside the focused EditText's visible bounds clears its focus and hides the
     * keyboard. The event is always passed on, so the touched view still receives it.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        View v = getCurrentFocus();
        if (v instanceof EditText) {
            // Get all visible bounds
            Rect outRect = new Rect();
            v.getGlobalVisibleRect(outRect);
            // check if touch point is in bounds
            if (!outRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                // if not in bounds, clear focus and hide keyboard
                v.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * These keys match the launch extras' keys, and onRestoreInstanceState reads them back.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putCharSequence("userid", userId);
        outState.putCharSequence("username", userName);
        outState.putCharSequence("displayname", displayName);
    }

    @Override
    public void onRestart() {
        super.onRestart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionHandler.getInstance().detachListener(this);
    }

    /**
     * onCreate has already read these strings from the intent extras, so the saved values
     * overwrite them.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            userId = savedInstanceState.getString("userid");
            userName = savedInstanceState.getString("username");
            displayName = savedInstanceState.getString("displayname");
        }
    }

    /**
     * Back never leaves the screen directly; it asks for logout confirmation instead.
     */
    @Override
    public void onBackPressed() {
       confirmLogout();
    }

}
