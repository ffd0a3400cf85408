/*
 * Tests the RRA track report, the RVA complaint view and the ECA search list against StubServer
 * data. The report helper opens a listed complaint's details from GLA and waits for all eight
 * groups to load. openedFile reads the file name of the last document a screen opened. complaint
 * builds the "complaint.info" extra that the screens read. Some tests change the server's stored
 * data, hold background tasks, or fail one path, to check rebinding, error text and clean-up while
 * loading.
 */
package in.cdac.emms.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.choose;
import static testing.Screens.waitFor;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.complaint.model.Complaint;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import in.cdac.eUpkaran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.CountDownLatch;

import stub.StubServer;

import testing.ScreenTest;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class ReportTest extends ScreenTest {

    /** The track report a row's "View Details" opens, with its eight groups loaded. */
    static ExpandableListView report(GLA gla, RecyclerView list, String id) {
        // Only rows already laid out are children, so the caller must measure and lay out the list
        // before calling this.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (((TextView) row.findViewById(R.id.comp_id)).getText().toString().equals(id)) {
                row.findViewById(R.id.comp_button_view_3).performClick();
                // View Details starts RRA for a result, and the report is built here from that
                // recorded intent.
                RRA rra = Robolectric.buildActivity(RRA.class, shadowOf(gla).getNextStartedActivityForResult().intent)
                        .setup().get();
                assertEquals("Track Report [" + id + "]", rra.getSupportActionBar().getTitle().toString());
                // Storage permissions are granted so opening documents needs no permission
                // request.
                shadowOf(rra.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                ExpandableListView groups = rra.findViewById(R.id.lvExp);
                waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 8);
                return groups;
            }
        }
        // A complaint id not among the laid-out rows fails the test.
        throw new AssertionError("no row " + id);
    }

    static String openedFile(View screen) {
        // The view's context is taken as the activity. The last path segment of the opened
        // document's Uri is its file name.
        return Screens.openedDocument((android.app.Activity) screen.getContext()).getData().getLastPathSegment();
    }

    @Test
    public void trackReportShowsVisitsAndSubstitutesAndOpensTheirDocuments() throws Exception {
        GLA gla = Screens.openTrackDesk("tracker", "Track@123", 1, "10-Dec-2026", "13-Dec-2026");
        RecyclerView list = gla.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 4);
        // RecyclerView only creates views for rows inside its bounds, so the list is made tall
        // enough for all four rows to be children.
        list.measure(0, 0);
        list.layout(0, 0, 720, 4000);

        ExpandableListView visits = report(gla, list, "100000000009");
        // Group 5's title carries the number of visits in brackets.
        assertEquals("Attend Details[1]", visits.getExpandableListAdapter().getGroup(5));
        assertTrue(visits.expandGroup(5));
        // Passing no view to reuse makes the adapter build the child fresh.
        View attend = visits.getExpandableListAdapter().getChildView(5, 0, true, null, visits);
        assertTrue(((TextView) attend.findViewById(R.id.CAEngg)).getText().toString().endsWith("Sunil Rao"));
        assertEquals(View.GONE, attend.findViewById(R.id.no_attend_data).getVisibility());
        assertTrue(((TextView) attend.findViewById(R.id.CAReport)).getText().toString().endsWith("attend-report.pdf"));
        assertTrue(((TextView) attend.findViewById(R.id.CAPenaltyAmt)).getText().toString().startsWith("Penalty Amount : "));
        assertTrue(attend.findViewById(R.id.CASerReport).getVisibility() == View.VISIBLE);
        // Each document line opens its own file, so the service report and the visit report are
        // checked in turn.
        attend.findViewById(R.id.CASerReport).performClick();
        assertEquals("service-report.pdf", openedFile(visits));
        attend.findViewById(R.id.CAReport).performClick();
        assertEquals("attend-report.pdf", openedFile(visits));

        // A second report is opened from the same list for another complaint, whose substitutes
        // group is group 4.
        ExpandableListView substitutes = report(gla, list, "100000000006");
        assertTrue(substitutes.expandGroup(4));
        View substitute = substitutes.getExpandableListAdapter().getChildView(4, 0, true, null, substitutes);
        assertTrue(((TextView) substitute.findViewById(R.id.sName)).getText().toString().endsWith("Monitor"));
        assertTrue(((TextView) substitute.findViewById(R.id.sVerBy)).getText().toString().endsWith("Meena Joshi"));
        substitute.findViewById(R.id.sDoc).performClick();
        assertEquals("substitute-monitor.pdf", openedFile(substitutes));
    }

    /** A complaint of the list rows, as the views receive it. */
    static Intent complaint(String id, String serialNo) {
        Complaint complaint = new Complaint();
        complaint.id = id;
        complaint.serialNo = serialNo;
        return new Intent().putExtra("complaint.info", complaint);
    }

    @Test
    public void aReusedVisitRowShowsItsOwnClosingLinesAndDocuments() throws Exception {
        // The stored complaint is edited in place, so the view receives one closed and one open
        // visit.
        JsonObject complaint = StubServer.ensureStarted().data.find("complaints", "id", "100000000012");
        JsonObject closed = StubServer.ensureStarted().data.find("complaints", "id", "100000000009")
                .getAsJsonArray("attends").get(0).getAsJsonObject();
        // deepCopy keeps the edits to the open visit from changing the closed one that it is
        // copied from.
        JsonObject open = closed.deepCopy();
        open.addProperty("attendStatus", "P");
        open.addProperty("serviceReportId", "0");
        open.addProperty("attendReportId", "0");
        JsonArray visits = new JsonArray();
        visits.add(closed.deepCopy());
        visits.add(open);
        complaint.add("attends", visits);
        Screens.login("tracker", "Track@123");
        RVA rva = Robolectric.buildActivity(RVA.class, complaint("100000000012", "1")).setup().get();
        waitFor(() -> rva.attendList != null);
        rva.findViewById(R.id.av).performClick();
        RecyclerView list = rva.findViewById(R.id.rav);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> attends = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        // One holder is created and then bound twice, as a recycled row would be, to check that
        // each bind sets every closing line both ways.
        RecyclerView.ViewHolder row = attends.createViewHolder(list, attends.getItemViewType(1));
        int[] closing = {R.id.CADownTime, R.id.CAEquipStatus, R.id.f_c_status, R.id.CAFCBy, R.id.CASerReport, R.id.CAReport};
        attends.bindViewHolder(row, 1);                                    // not closed, no documents
        for (int line : closing) {
            assertEquals(View.GONE, row.itemView.findViewById(line).getVisibility());
        }
        // Binding the closed visit into the row that last held the open one must show every line
        // again.
        attends.bindViewHolder(row, 0);                                    // the closed visit in the same row
        for (int line : closing) {
            assertEquals(View.VISIBLE, row.itemView.findViewById(line).getVisibility());
        }
    }

    @Test
    public void aViewWithoutItsRequestSaysSo() {
        Screens.login("tracker", "Track@123");
        // This id has no request in the data, so the view should name the request in a snackbar
        // made from error_data_load.
        RVA rva = Robolectric.buildActivity(RVA.class, complaint("100000000099", "1")).setup().get();
        String error = String.format(rva.getString(R.string.error_data_load), rva.getString(R.string.error_req_data));
        waitFor(() -> {
            TextView shown = rva.findViewById(com.google.android.material.R.id.snackbar_text);
            return shown != null && error.equals(shown.getText().toString());
        });
    }

    @Test
    public void aViewTheServiceFailsToSendEndsItsWait() throws Exception {
        Screens.login("tracker", "Track@123");
        // When the view path fails, the wait must still end, which shows as the progress dialog
        // being cleared.
        StubServer.ensureStarted().failing.add("/service/complaint/view/");
        RVA rva = Robolectric.buildActivity(RVA.class, complaint("100000000009", "1")).setup().get();
        waitFor(() -> rva.progressDialog == null);
    }

    @Test
    public void aReportClosedWhileItLoadsLeavesNoDialog() throws Exception {
        // The latch holds background tasks, so the loading dialog is still showing when the report
        // is destroyed.
        CountDownLatch held = Screens.holdTasks();
        ActivityController<RRA> report = Robolectric.buildActivity(RRA.class, complaint("100000000009", "1")).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        report.pause().stop().destroy();
        // Tasks are released only after destroy, then settle lets them finish. The dialog must not
        // remain showing afterwards.
        held.countDown();
        Screens.settle();
        assertFalse(loading.isShowing());
    }

    @Test
    public void trackReportOfAnotherDistrictShowsItsHospitalAndTheWarrantyOfItsStockRow() throws Exception {
        GLA gla = Screens.openTrackDesk("tracker", "Track@123", 2, "05-Dec-2026", "07-Dec-2026");
        RecyclerView list = gla.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        // Laid out with enough height for the single row to become a child.
        list.layout(0, 0, 720, 2000);
        ExpandableListView report = report(gla, list, "100000000003");
        // Group 0 holds the request details and group 6 holds the warranty, each read from its
        // first child.
        View request = report.getExpandableListAdapter().getChildView(0, 0, true, null, report);
        assertTrue(((TextView) request.findViewById(R.id.req_hosp)).getText().toString().endsWith("Indore District Hospital"));
        assertTrue(((TextView) request.findViewById(R.id.req_dept)).getText().toString().endsWith("CSSD"));
        View warranty = report.getExpandableListAdapter().getChildView(6, 0, true, null, report);
        assertTrue(((TextView) warranty.findViewById(R.id.wEnDt_)).getText().toString().endsWith("30-Sep-2027"));
        assertTrue(((TextView) warranty.findViewById(R.id.supName)).getText().toString().endsWith("Equitron Medica"));
        assertTrue(((TextView) warranty.findViewById(R.id.contPerMob)).getText().toString().endsWith("0731-4000902"));
    }

    @Test
    public void complaintViewFromTheSearchListOpensAndClosesItsSections() throws Exception {
        HSA home = Screens.login("desk", "Desk@123").get();
        choose(home.findViewById(R.id.dist), 3, 1);
        Screens.settle();
        // Searching by complaint number opens ECA. Its navigation menu is empty.
        home.findViewById(R.id.search_button).performClick();
        home.findViewById(R.id.search_criterion_c_no).performClick();
        ((EditText) home.findViewById(R.id.search_text)).setText("100000000009");
        home.findViewById(R.id.search_search_button).performClick();
        ECA found = Robolectric.buildActivity(ECA.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals(0, ((NavigationView) found.findViewById(R.id.nav_view)).getMenu().size());
        RecyclerView list = found.findViewById(R.id.complaint_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        list.measure(0, 0);
        list.layout(0, 0, 720, 2000);
        list.getChildAt(0).findViewById(R.id.comp_button_view_3).performClick();          // View Details
        Intent view = shadowOf(found).getNextStartedActivityForResult().intent;
        RVA rva = Robolectric.buildActivity(RVA.class, view).setup().get();
        waitFor(() -> rva.attendList != null);
        // Once the visits are loaded, the progress dialog must already be gone.
        assertNull(rva.progressDialog);
        shadowOf(rva.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // each section is named; its empty text shows only while a section with no rows is open
        assertEquals("Open the request document", ((TextView) rva.findViewById(R.id.com_hosp)).getText().toString());
        TextView schedules = rva.findViewById(R.id.schedule_view);
        assertEquals("Schedule Details", schedules.getText().toString());
        assertEquals("No data", ((TextView) rva.findViewById(R.id.and)).getText().toString());
        assertFalse(rva.findViewById(R.id.schedule_no_data).isShown());
        // The schedules section has no rows, so opening it shows its empty text and a second click
        // hides it again.
        schedules.performClick();
        assertTrue(rva.findViewById(R.id.schedule_no_data).isShown());
        schedules.performClick();
        assertFalse(rva.findViewById(R.id.schedule_no_data).isShown());

        // the visit report's section shows its row, whose service report opens
        rva.findViewById(R.id.av).performClick();
        RecyclerView attends = rva.findViewById(R.id.rav);
        assertTrue(attends.isShown());
        attends.measure(0, 0);
        attends.layout(0, 0, 720, 4000);
        assertEquals(1, attends.getChildCount());
        attends.getChildAt(0).findViewById(R.id.CASerReport).performClick();
        assertEquals("service-report.pdf", Screens.openedDocument(rva).getData().getLastPathSegment());
        rva.findViewById(R.id.av).performClick();
        assertFalse(attends.isShown());
    }
}
