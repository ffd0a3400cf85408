/*
 * Robolectric tests that drive the complaint list screens GLA and ECA, and the home screen HSA,
 * against the stub server. They cover paging as rows are laid out, search and the status filter,
 * refresh, row buttons by status, and results that reload the list. They also cover the important
 * list and screens closed mid-load or opened without codes. Expected counts come from the stub's
 * complaints table, and waitFor polls until background loads settle.
 */
package in.cdac.emms.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.choose;
import static testing.Screens.waitFor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.network.AppConstants;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import in.cdac.eUpkaran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.util.concurrent.CountDownLatch;

import stub.StubServer;
import testing.ScreenTest;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class ComplaintDeskTest extends ScreenTest {

    /**
     * Desk list for store 1001: 10 rows at first and further pages as the last row is laid out,
     * with a total label showing the store's count. The test then covers the filter, refresh, row
     * buttons and a returned result.
     */
    @Test
    public void serviceDeskListsTheStoresComplaintsFromTheService() throws Exception {
        // setup() runs create, start and resume, so the first list load starts here.
        GLA gla = Robolectric.buildActivity(GLA.class,
                Screens.openDesk("desk", "Desk@123", R.id.service_engg_layout)).setup().get();

        int inStore = 0;
        // Store 1001 complaints are the ones this desk lists; their count is the length the list
        // must reach once every page is in.
        for (JsonElement c : StubServer.ensureStarted().data.table("complaints")) {
            inStore += c.getAsJsonObject().get("store").getAsInt() == 1001 ? 1 : 0;
        }
        int expected = inStore;
        RecyclerView list = gla.findViewById(R.id.complaint_list);
        // The first page is 10 rows; waitFor polls because the load runs in the background.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        gla.searchView.setQuery("10000000001", false);         // 100000000010 and 13 on this page, 11 and 12 on the next
        // Only the two loaded matches show; the other two are on a page not yet fetched.
        assertEquals(2, list.getAdapter().getItemCount());
        // Measuring and laying out make the list bind rows; without this no row is shown and no
        // further page is asked for.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);                          // both rows shown: the last asks for the next page
        // The next page adds the other two matches while the query is still applied, giving 4.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        // Clearing the query and scrolling to row 9 keeps pages coming until every store complaint
        // is in.
        gla.searchView.setQuery("", false);
        list.scrollToPosition(9);
        waitFor(() -> list.getAdapter().getItemCount() == expected);
        // The label is the total_record_complaint format filled with that full count.
        assertEquals(String.format(gla.getString(R.string.total_record_complaint), expected),
                ((TextView) gla.findViewById(R.id.total_records)).getText().toString());

        // the filter card toggles, the search box keeps the matching rows, refresh reloads
        View filterCard = gla.findViewById(R.id.complaint_status_cv);
        // Only a change is asserted, so the test works whichever visibility the card starts with.
        int shown = filterCard.getVisibility();
        gla.findViewById(R.id.statusFilterId).performClick();
        assertNotEquals(shown, filterCard.getVisibility());
        // Called directly, as the search box would call it; "Suction" matches one complaint.
        gla.onQueryTextChange("Suction");
        assertEquals(1, list.getAdapter().getItemCount());
        gla.onQueryTextChange("");
        assertEquals(expected, list.getAdapter().getItemCount());
        // Refresh drops the loaded pages, so the count falls back to the first page's 10.
        gla.onOptionsItemSelected(new RoboMenuItem(R.id.menu_refresh));
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        // the open complaint's row offers schedule, substitute and attend; schedule opens RDA's form
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        // Row 0 must be complaint 100000000001 for the button checks below to apply.
        View row = list.getChildAt(0);
        assertTrue(((TextView) row.findViewById(R.id.comp_id)).getText().toString().contains("100000000001"));
        assertEquals("Schedule", ((TextView) row.findViewById(R.id.comp_button_view_1)).getText().toString());
        assertEquals("Substitute", ((TextView) row.findViewById(R.id.comp_button_view_2)).getText().toString());
        assertEquals("Attend", ((TextView) row.findViewById(R.id.comp_button_view_3)).getText().toString());
        row.findViewById(R.id.comp_button_view_1).performClick();
        // getNextStartedActivityForResult also gives the intent that receiveResult needs below.
        Intent detail = shadowOf(gla).getNextStartedActivityForResult().intent;
        assertEquals(RDA.class.getName(), detail.getComponent().getClassName());
        assertEquals(AppConstants.FormType.SCHEDULE_FORM, detail.getSerializableExtra("Form_Code"));

        // a saved form sends its result back, and the list reloads
        waitFor(() -> gla.getSupportFragmentManager().findFragmentByTag("complaint.fetch.fragment") == null);
        RecyclerView.Adapter<?> before = list.getAdapter();
        // The returned intent carries complaint.view.result set to true, paired with the intent
        // that started RDA.
        shadowOf(gla).receiveResult(detail, 987, new Intent().putExtra("complaint.view.result", true));
        // A different adapter instance, not only new rows, shows the list was rebuilt.
        waitFor(() -> list.getAdapter() != null && list.getAdapter() != before && list.getAdapter().getItemCount() >= 10);

        // rows reused while scrolling down the list and back show the buttons of their own status
        list.measure(0, 0);
        // At 1600 pixels high only some rows fit, so scrolling reuses row views across complaints
        // of different statuses.
        list.layout(0, 0, 720, 1600);
        // 50000 pixels overshoots the end, and the same distance back returns to the top.
        list.scrollBy(0, 50000);
        assertEquals("", buttons(list, "100000000010"));                    // final closed: no service
        list.scrollBy(0, -50000);
        // The reused view must show the open complaint's three buttons again after holding a
        // closed one's state.
        assertEquals("[Schedule][Substitute][Attend]", buttons(list, "100000000001"));
    }

    /**
     * Closes the desk while its list request is held back, then lets the request finish and checks
     * that the closed screen received no adapter.
     */
    @Test
    public void aDeskClosedWhileItsListLoadsHearsNoMore() throws Exception {
        Intent intent = Screens.openDesk("desk", "Desk@123", R.id.service_engg_layout);
        // Each holdTasks latch keeps background tasks waiting until it is counted down; this first
        // one holds the status load that setup starts.
        CountDownLatch statuses = Screens.holdTasks();
        ActivityController<GLA> desk = Robolectric.buildActivity(GLA.class, intent).setup();
        CountDownLatch held = Screens.holdTasks();                          // after the statuses, before the list
        // Releasing the statuses lets the list fetch start, which then waits on the second latch.
        statuses.countDown();
        // The fetch fragment being present shows the list request has begun before the screen is
        // torn down.
        waitFor(() -> desk.get().getSupportFragmentManager().findFragmentByTag("complaint.fetch.fragment") != null);
        // The whole pause, stop and destroy sequence runs while the fetch is still held.
        desk.pause().stop().destroy();
        // Released only after destroy, so any reply reaches a screen that is gone.
        held.countDown();
        Screens.settle();
        // A null adapter shows the late reply was dropped.
        assertNull(((RecyclerView) desk.get().findViewById(R.id.complaint_list)).getAdapter());
    }

    /** The texts of the shown buttons 1 to 3 of the complaint's row on the screen. */
    private static String buttons(RecyclerView list, String id) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The id must match exactly, unlike the contains checks in the tests.
            if (((TextView) row.findViewById(R.id.comp_id)).getText().toString().equals(id)) {
                String shown = "";
                for (int button : new int[]{R.id.comp_button_view_1, R.id.comp_button_view_2, R.id.comp_button_view_3}) {
                    TextView view = row.findViewById(button);
                    // Only VISIBLE buttons add their text, so a row showing none gives "" and a
                    // full one "[Schedule][Substitute][Attend]".
                    shown += view.getVisibility() == View.VISIBLE ? "[" + view.getText() + "]" : "";
                }
                return shown;
            }
        }
        throw new AssertionError("no row " + id + " on the screen");
    }

    /**
     * The home search checks empty text first, then a missing criterion, then a complaint number
     * of the wrong length. A valid 12-digit number opens ECA listing the one matching complaint.
     */
    @Test
    public void searchByComplaintNumberOrBarcodeListsWhatTheServiceFinds() throws Exception {
        HSA home = Screens.login("desk", "Desk@123").get();
        choose(home.findViewById(R.id.dist), 3, 1);
        Screens.settle();
        home.findViewById(R.id.search_button).performClick();
        EditText text = home.findViewById(R.id.search_text);
        View search = home.findViewById(R.id.search_search_button);
        // With empty text the error comes before the criterion is looked at.
        search.performClick();
        assertEquals(home.getString(R.string.error_search_string), Screens.messageDialog(home));
        text.setText("100000000001");
        search.performClick();
        // With text but no criterion chosen, the mandatory message names the search criterion.
        assertEquals(String.format(home.getString(R.string.msg_mandatory), home.getString(R.string.search_criterion)), Screens.messageDialog(home));
        home.findViewById(R.id.search_criterion_c_no).performClick();
        text.setText("12345");
        search.performClick();
        // Five digits break the length rule; only the message's opening, up to "must be 12", is
        // compared.
        assertTrue(Screens.messageDialog(home).startsWith(home.getString(R.string.search_complaint_no) + " must be 12"));

        text.setText("100000000001");
        search.performClick();
        // Robolectric records started intents without launching them, so the found list is built
        // from that intent by hand.
        ECA found = Robolectric.buildActivity(ECA.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = found.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.comp_id)).getText().toString().contains("100000000001"));
        list.getChildAt(0).findViewById(R.id.comp_button_view_3).performClick();          // View Details
        Intent view = shadowOf(found).getNextStartedActivityForResult().intent;
        assertEquals(RVA.class.getName(), view.getComponent().getClassName());

        // a result that asks for a reload shows the list afresh, with no row twice
        shadowOf(found).receiveResult(view, 987, new Intent().putExtra("complaint.view.result", true));
        shadowOf(Looper.getMainLooper()).idle();
        // Waits for the fragment tagged login.fragment to be gone before counting rows.
        waitFor(() -> found.getSupportFragmentManager().findFragmentByTag("login.fragment") == null);
        // Still one row: the reload replaced the rows rather than appending a second copy.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /**
     * Stub data is changed before the admin desk opens, giving 100000000005 a long description and
     * 100000000006 an allocationStatus of -1.
     */
    @Test
    public void aReusedAdminRowShowsOnlyItsOwnButtonAndDescription() throws Exception {
        StubServer.ensureStarted().data.find("complaints", "id", "100000000005")
                .addProperty("description", "Alarm keeps ringing after every restart, even with the sensor replaced");
        StubServer.ensureStarted().data.find("complaints", "id", "100000000006").addProperty("allocationStatus", "-1");
        GLA gla = Robolectric.buildActivity(GLA.class,
                Screens.openDesk("admin", "Admin@123", R.id.service_engg_layout_admin)).setup().get();
        RecyclerView list = gla.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        Screens.settle();
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder is created by hand and bound to two positions in turn, the way a RecyclerView
        // reuses a row view.
        RecyclerView.ViewHolder row = rows.createViewHolder(list, rows.getItemViewType(3));
        rows.bindViewHolder(row, 3);                                   // 100000000005: to allocate, long description
        assertEquals(View.VISIBLE, row.itemView.findViewById(R.id.comp_button_view_4).getVisibility());
        rows.bindViewHolder(row, 4);                                   // 100000000006: neither, short description
        // Rebinding must hide button 4 again; a VISIBLE left over from position 3 would fail here.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.comp_button_view_4).getVisibility());
        // The holder last showed a long description; tapping the short one now bound must open
        // nothing.
        row.itemView.findViewById(R.id.comp_desc_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // No fragment under "message.dialog", the tag showMessageDialog uses, means no dialog
        // appeared.
        assertNull(gla.getSupportFragmentManager().findFragmentByTag("message.dialog"));
    }

    /**
     * GLA given only saved.mode and ECA given only a complaint type both report
     * error_no_hospital_store.
     */
    @Test
    public void aDeskOrListOpenedWithoutItsCodesSaysSo() {
        GLA gla = Robolectric.buildActivity(GLA.class, new Intent().putExtra("saved.mode", 1)).setup().get();
        assertEquals(gla.getString(R.string.error_no_hospital_store), Screens.messageDialog(gla));
        ActivityController<ECA> list = Robolectric.buildActivity(ECA.class, new Intent()
                .putExtra("saved.complaint.type", AppConstants.ComplaintTab.IMPORTANT_MARKED)).setup();
        assertEquals(gla.getString(R.string.error_no_hospital_store), Screens.messageDialog(list.get()));
        // After the error the screen must still save its state and stop without throwing.
        list.pause().saveInstanceState(new Bundle()).stop();          // the user leaves the screen
    }

    /**
     * Marks every store 1001 complaint important through preferences and checks that the important
     * list fetches past its first 10 rows.
     */
    @Test
    public void theImportantListShowsItsNextPageToo() throws Exception {
        JsonArray important = new JsonArray();
        for (JsonElement c : StubServer.ensureStarted().data.table("complaints")) {
            if (c.getAsJsonObject().get("store").getAsInt() == 1001) {
                important.add(c.getAsJsonObject().get("id").getAsString());
            }
        }
        HSA home = Screens.openStore("desk", "Desk@123");
        // The preference complaint.mark.important holds a JSON array of ids; commit writes at
        // once, so it is in place before the button is clicked.
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("complaint.mark.important", important.toString()).commit();
        home.findViewById(R.id.imp_button).performClick();
        ECA marked = Robolectric.buildActivity(ECA.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = marked.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        list.measure(0, 0);
        list.layout(0, 0, 720, 20000);                     // the last row shown asks for the next page
        waitFor(() -> list.getAdapter().getItemCount() == important.size());
    }

    /**
     * The track desk for a date range lists four complaints, the first being 100000000005 with
     * View Details as its third button.
     */
    @Test
    public void trackDeskListsTheComplaintsRaisedWithinTheDateRange() throws Exception {
        GLA gla = Screens.openTrackDesk("desk", "Desk@123", 1, "09-Dec-2026", "12-Dec-2026");
        RecyclerView list = gla.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // Settling and checking again makes sure no extra page follows the four.
        Screens.settle();
        assertEquals(4, list.getAdapter().getItemCount());
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.comp_id)).getText().toString().contains("100000000005"));
        assertEquals("View Details", ((TextView) list.getChildAt(0).findViewById(R.id.comp_button_view_3)).getText().toString());
    }

    /**
     * A long press marks a desk row important; the important list opened from a fresh home screen
     * then shows only that complaint.
     */
    @Test
    public void aLongPressedRowShowsInTheImportantList() throws Exception {
        GLA gla = Robolectric.buildActivity(GLA.class,
                Screens.openDesk("desk", "Desk@123", R.id.service_engg_layout)).setup().get();
        RecyclerView list = gla.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1);
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);
        list.getChildAt(1).performLongClick();                                      // the row itself

        HSA home = Screens.openStore("desk", "Desk@123");
        home.findViewById(R.id.imp_button).performClick();
        ECA important = Robolectric.buildActivity(ECA.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView marked = important.findViewById(R.id.complaint_list);
        // Exactly one row: only the pressed complaint was marked.
        waitFor(() -> marked.getAdapter() != null && marked.getAdapter().getItemCount() == 1);
        marked.measure(0, 0);
        marked.layout(0, 0, 720, 2000);
        // Row 1 of the desk list is 100000000002, so that id must appear here.
        assertTrue(((TextView) marked.getChildAt(0).findViewById(R.id.comp_id)).getText().toString().contains("100000000002"));
    }

    /**
     * The pending refresh on the home screen counts store 1001 complaints whose statusCode is not
     * 20. The pending list shows exactly those in full, and search filters it.
     */
    @Test
    public void pendingRefreshCountsTheStoresOpenComplaintsAndThePendingListShowsThem() throws Exception {
        int open = 0;
        for (JsonElement c : StubServer.ensureStarted().data.table("complaints")) {
            open += c.getAsJsonObject().get("store").getAsInt() == 1001
                    && c.getAsJsonObject().get("statusCode").getAsInt() != 20 ? 1 : 0;
        }
        int expected = open;
        HSA home = Screens.openStore("desk", "Desk@123");
        home.findViewById(R.id.pending_refresh_button).performClick();
        TextView records = home.findViewById(R.id.pending_records);
        String total = String.format(home.getString(R.string.total_record_complaint), expected);
        // The total appears once the refresh reply has been applied.
        waitFor(() -> records.getText().toString().equals(total));

        home.findViewById(R.id.pending_view_button).performClick();
        ECA pending = Robolectric.buildActivity(ECA.class, shadowOf(home).getNextStartedActivity()).setup().get();
        RecyclerView list = pending.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == expected);
        assertEquals(total, ((TextView) pending.findViewById(R.id.total_records)).getText().toString());

        // the whole list shown asks for no further page: no other rows, no "no record" message
        list.measure(0, 0);
        list.layout(0, 0, 720, 20000);
        Screens.settle();
        assertEquals(expected, list.getAdapter().getItemCount());
        assertFalse(pending.findViewById(R.id.msg).isShown());

        // typing in the search box filters the list
        SearchView search = (SearchView) ((Toolbar) pending.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.menu_search).getActionView();
        search.setQuery("Suction", false);
        assertEquals(1, list.getAdapter().getItemCount());
    }
}
