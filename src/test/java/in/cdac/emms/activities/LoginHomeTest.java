/*
 * Drives the ULA login screen and the HSA home screen against StubServer, through the Screens
 * helpers login, signIn, choose and waitFor. Service replies arrive asynchronously, so most checks
 * poll with waitFor instead of asserting at once. Tests share static state: the server's failing
 * set, AppConstants.retryCount, the SessionHandler singleton, and default SharedPreferences that
 * hold the saved login and the cached district list hash. retryCount is reset after every test so
 * that a forced time-out cannot carry into the next one.
 */
package in.cdac.emms.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.choose;
import static testing.Screens.login;
import static testing.Screens.signIn;
import static testing.Screens.waitFor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.complaint.RaiseComplaintFragment;
import app.complaint.model.Complaint;
import app.network.AppConstants;
import app.session.SessionHandler;
import in.cdac.eUpkaran.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;
import testing.ScreenTest;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class LoginHomeTest extends ScreenTest {

    @After
    public void resetSessionClock() {
        // Tests set this static to force a session time-out, and a static outlives the activity.
        // Without this reset, a leftover value would expire the next test's session as soon as it
        // starts.
        AppConstants.retryCount = 0;
    }

    /**
     * Casts the view with the given id to TextView. An id that is missing, or that is not a
     * TextView, fails the test with an exception instead of an assertion message.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void loginOpensHomeWithTheUsersNameAndRoleCards() {
        HSA home = login("engineer", "Engg@123").get();
        // The user's name is inside the navigation drawer's header view at index 0, not in the
        // activity's content view, so the header has to be fetched first.
        View header = ((com.google.android.material.navigation.NavigationView) home.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("Sunil Rao", ((TextView) header.findViewById(R.id.name_entry)).getText().toString());
        // The role decides which cards appear: the engineer gets the service engineer card and no
        // raise-complaint card.
        assertTrue(home.findViewById(R.id.service_engineer_layout_cv).isShown());
        assertFalse(home.findViewById(R.id.raise_complaint_layout_cv).isShown());

        // A second login, as guest, gets the not-authorised notice in place of the store view.
        HSA guest = login("guest", "Guest@123").get();
        assertTrue(guest.findViewById(R.id.diplay_not_auth).isShown());
        assertFalse(guest.findViewById(R.id.hos_store_view).isShown());
    }

    @Test
    public void loginChecksShowTheirMessages() throws Exception {
        // The screen is built directly instead of through login, so every check below runs in
        // order on this one instance.
        ULA ula = Robolectric.buildActivity(ULA.class).setup().get();
        ((EditText) ula.findViewById(R.id.username)).setText("engineer");
        ((EditText) ula.findViewById(R.id.password)).setText("Engg@123");
        ((EditText) ula.findViewById(R.id.captcha_et)).setText("wrong");
        // The credentials are right but the captcha is not, so only the captcha check can fail
        // here, and it reports on the message line.
        ula.findViewById(R.id.sign_in_button).performClick();
        assertEquals("Captcha Not Matched!!!", text(ula, R.id.error_msg));

        ((EditText) ula.findViewById(R.id.username)).setText("");
        ((EditText) ula.findViewById(R.id.captcha_et)).setText(text(ula, R.id.captcha_tv));
        ula.findViewById(R.id.sign_in_button).performClick();
        assertNotNull(((EditText) ula.findViewById(R.id.username)).getError());

        // From here the check goes to the service, so the message arrives later and waitFor polls
        // until the text matches.
        signIn(ula, "engineer", "wrong");
        String incorrect = ula.getString(R.string.error_incorrect_password);
        waitFor(() -> text(ula, R.id.error_msg).equals(incorrect));

        signIn(ula, "locked", "Locked@123");
        String locked = ula.getString(R.string.login_user_locked);
        waitFor(() -> text(ula, R.id.error_msg).equals(locked));

        StubServer.ensureStarted().failing.add("/service/login/check");        // the service fails: no wrong-password message
        signIn(ula, "engineer", "Engg@123");
        String unreachable = ula.getString(R.string.error_server_conn);
        waitFor(() -> text(ula, R.id.error_msg).equals(unreachable));

        // With no active network, signing in never adds the fragment tagged "login.fragment",
        // which the null check below confirms.
        ConnectivityManager cm = (ConnectivityManager) ula.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        signIn(ula, "engineer", "Engg@123");
        assertNull(ula.getSupportFragmentManager().findFragmentByTag("login.fragment"));
    }

    @Test
    public void captchaRefreshClearAndRememberLogin() {
        ULA ula = Robolectric.buildActivity(ULA.class).setup().get();
        // Refreshing must draw a new captcha that is still five characters long and differs from
        // the one shown before.
        String before = text(ula, R.id.captcha_tv);
        ula.findViewById(R.id.refresh).performClick();
        assertEquals(5, text(ula, R.id.captcha_tv).length());
        assertNotEquals(before, text(ula, R.id.captcha_tv));

        ((EditText) ula.findViewById(R.id.username)).setText("someone");
        ula.findViewById(R.id.clear_button).performClick();
        assertEquals("", text(ula, R.id.username));

        ((CheckBox) ula.findViewById(R.id.save_login)).setChecked(true);
        signIn(ula, "tracker", "Track@123");
        ULA next = Robolectric.buildActivity(ULA.class).setup().get();
        assertEquals("tracker", text(next, R.id.username));
        assertEquals("Track@123", text(next, R.id.password));

        ((CheckBox) next.findViewById(R.id.save_login)).setChecked(false);
        signIn(next, "tracker", "Track@123");
        assertEquals("", text(Robolectric.buildActivity(ULA.class).setup().get(), R.id.username));
    }

    @Test
    public void logoutFromTheDrawerOrWithBackReturnsToLogin() {
        HSA home = login("engineer", "Engg@123").get();
        // The drawer item is handled directly through a RoboMenuItem, so the drawer never has to
        // be opened.
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // dateFieldTarget is static and picks the field that onDateChosen writes. The start date
        // showing the chosen value proves that the screen still works after "No" was pressed.
        RaiseComplaintFragment.dateFieldTarget = RaiseComplaintFragment.DateField.START_DATE;
        home.onDateChosen("10-Dec-2026");                                    // "No" keeps the home screen in use
        assertEquals("10-Dec-2026", text(home, R.id.start_date_comp));
        home.onNavigationItemSelected(new RoboMenuItem(R.id.nav_logout));
        confirmAndExpectLogin(home);

        HSA again = login("engineer", "Engg@123").get();
        // Back on the home screen asks for the same logout confirmation as the drawer item does.
        again.onBackPressed();
        confirmAndExpectLogin(again);
        // The default of true passed here means a missing key would also fail the check, so the
        // flag must be stored as false after logout.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(again)
                .getBoolean(again.getString(R.string.save_login_detail), true));
    }

    /**
     * Expects a showing confirmation dialog and accepts it. Idling the main looper runs the posted
     * work, so the started activity is recorded. The intent must target ULA and carry
     * FLAG_ACTIVITY_CLEAR_TOP, which clears the activities above ULA in the task.
     */
    private static void confirmAndExpectLogin(HSA home) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ULA.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void sessionTimeOutShowsItsDialogAndReturnsToLogin() {
        // The controller is kept so the home screen's lifecycle can be driven by hand below.
        ActivityController<HSA> controller = login("engineer", "Engg@123");
        HSA home = controller.get();
        // a screen opened over the home screen and closed with Back leaves the time-out to the home screen
        Complaint none = new Complaint();
        none.id = "";
        none.serialNo = "";
        // The calls follow Android's order when one screen opens over another: home pauses, RVA is
        // created, home stops. Then RVA is torn down and home restarts and resumes, which should
        // hand the time-out back to home.
        controller.pause();
        ActivityController<RVA> over = Robolectric.buildActivity(RVA.class, new Intent().putExtra("complaint.info", none)).setup();
        controller.stop();
        over.pause().stop().destroy();
        controller.restart().start().resume();
        // Raising retryCount to this value makes the time-out fire. Its dialog is posted later, so
        // the test waits until it is both an AlertDialog and showing.
        AppConstants.retryCount = 600001;
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(home.sessionExpired);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your Session has been expired!!! Login Again",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ULA.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        AppConstants.retryCount = 0;
        ULA ula = Robolectric.buildActivity(ULA.class).setup().get();
        // The dialog captured here lets the wait below tell the login screen's new time-out dialog
        // apart from the home screen's earlier one.
        Dialog before = ShadowDialog.getLatestDialog();
        AppConstants.retryCount = 600001;
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ULA.class.getName(), shadowOf(ula).getNextStartedActivity().getComponent().getClassName());

        // a screen that goes is not kept for the time-out
        Robolectric.buildActivity(ULA.class).setup().pause().stop().destroy();
        assertNull(SessionHandler.getInstance().listener);
    }

    @Test
    public void districtHospitalTypeHospitalAndStoreComeFromTheService() throws Exception {
        HSA home = login("desk", "Desk@123").get();
        Spinner district = home.findViewById(R.id.dist);
        // The district list is loaded from the service, so the test waits until the adapter holds
        // its three entries.
        waitFor(() -> district.getAdapter() != null && district.getAdapter().getCount() == 3);
        home.findViewById(R.id.raise_complaint).performClick();
        // Pressing raise complaint before choosing a district shows the mandatory-district marker.
        assertTrue(home.findViewById(R.id.mand_dist).isShown());

        Spinner type = home.findViewById(R.id.hospital_type);
        Spinner hospital = home.findViewById(R.id.hospital);
        Spinner store = home.findViewById(R.id.store);
        // Each choice feeds the next spinner: district leads to hospital type, then hospital, then
        // store.
        choose(district, 3, 1);                       // Bhopal
        choose(type, 3, 2);                           // Community Health Centre
        assertEquals("Community Health Centre", type.getSelectedItem().toString());
        choose(hospital, 3, 1);                       // Berasia CHC
        // The store list loads only after a hospital is chosen. A list with a single store gets
        // that store selected without a user choice.
        waitFor(() -> store.getAdapter() != null && store.getAdapter().getCount() == 2);
        waitFor(() -> store.getSelectedItemPosition() == 1);   // its one store is selected by itself
        assertEquals("CHC Store", store.getSelectedItem().toString());

        // The hash cached under "dist.list.hash" after the first login must be unchanged after the
        // second login, which shows the same district list.
        String cachedHash = PreferenceManager.getDefaultSharedPreferences(home).getString("dist.list.hash", null);
        HSA again = login("desk", "Desk@123").get();
        Spinner districtAgain = again.findViewById(R.id.dist);
        waitFor(() -> districtAgain.getAdapter() != null && districtAgain.getAdapter().getCount() == 3);
        assertEquals("Indore", districtAgain.getAdapter().getItem(2).toString());
        assertEquals(cachedHash, PreferenceManager.getDefaultSharedPreferences(again).getString("dist.list.hash", null));
    }

    @Test
    public void trackRefusesAReversedOrTooLongDateRange() throws Exception {
        HSA home = login("tracker", "Track@123").get();
        // A district is chosen first so that only the date checks decide the outcome.
        choose(home.findViewById(R.id.dist), 3, 1);
        TextView start = home.findViewById(R.id.start_date_comp);
        TextView end = home.findViewById(R.id.end_date_comp);
        // With no dates chosen, tracking is refused with the select_date_range message.
        home.findViewById(R.id.trackComplaint).performClick();                  // no dates chosen yet
        assertEquals(home.getString(R.string.select_date_range), text(home, R.id.track_complaint_desc));
        // These dates span about five and a half months, which breaks the limit named by
        // beyond_90. The start date is also reset to its prompt text.
        start.setText("01-Jan-2026");
        end.setText("15-Jun-2026");
        home.findViewById(R.id.trackComplaint).performClick();
        assertEquals(home.getString(R.string.beyond_90), text(home, R.id.track_complaint_desc));
        assertEquals(home.getString(R.string.sel_start_date), start.getText().toString());

        // An end date before the start date is refused without opening any activity.
        start.setText("10-Mar-2026");
        end.setText("01-Mar-2026");
        home.findViewById(R.id.trackComplaint).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());

        // A range of 29 days in order is accepted and opens GLA.
        start.setText("01-Mar-2026");
        end.setText("30-Mar-2026");
        home.findViewById(R.id.trackComplaint).performClick();
        assertEquals(GLA.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void allocatedCountComesFromTheService() {
        HSA home = login("admin", "Admin@123").get();
        // The count in this text comes from the service reply, so the test waits for it.
        waitFor(() -> text(home, R.id.textView).equals("Provide Service to Allocated Request: [ Count 2 ]"));
        assertTrue(home.findViewById(R.id.service_engineer_layout_admin_cv).isShown());
    }
}
