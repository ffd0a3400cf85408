/*
 * Robolectric tests that drive the RDA complaint detail screen against a stub server, the way a
 * desk user reaches it. Each test logs into a desk and loads GLA's complaint list. It finds the
 * row whose comp_id matches, clicks one of that row's buttons, and builds RDA from the intent the
 * click started. The test then fills or submits RDA's forms and checks the result in two places:
 * the screen, and the stub's data store, which StubServer.ensureStarted().data shares and changes
 * for every step within a test. Later steps in a test depend on what earlier saves wrote, so their
 * order matters.
 */
package in.cdac.emms.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import in.cdac.eUpkaran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;

import stub.Endpoints;
import stub.StubData;
import stub.StubServer;

import testing.ScreenTest;
import testing.Screens;

/**
 * Runs under RobolectricTestRunner, so activities, dialogs and the main looper are simulated on
 * the JVM and must be advanced explicitly with waitFor, Screens.settle or the looper shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class ComplaintDetailTest extends ScreenTest {

    /** RDA as the service desk's row opens it with the row's button. */
    static RDA openFromServiceDesk(String id, int button) throws Exception {
        // Uses the fixed engineer login and the service engineer desk layout, so the id must
        // belong to a complaint that this desk lists.
        return openFromDesk("engineer", "Engg@123", R.id.service_engg_layout, id, button);
    }

    /** RDA as a desk's row opens it with the row's button. */
    static RDA openFromDesk(String user, String password, int desk, String id, int button) throws Exception {
        // setup() takes RDA through create, start and resume, but its detail may still be loading
        // when it returns, so callers wait for views such as cdtl_main before reading them.
        return Robolectric.buildActivity(RDA.class, fromDesk(user, password, desk, id, button)).setup().get();
    }

    /** The intent a desk's row starts RDA with, on its button. */
    static Intent fromDesk(String user, String password, int desk, String id, int button) throws Exception {
        // GLA starts with the intent Screens.openDesk builds for this login and desk, and loads
        // its complaint list in the background.
        GLA gla = Robolectric.buildActivity(GLA.class, Screens.openDesk(user, password, desk)).setup().get();
        RecyclerView list = gla.findViewById(R.id.complaint_list);
        // Waits until the adapter exists and holds at least one row; a desk with no complaints
        // would keep this waiting instead of failing fast.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // Robolectric does not lay out views by itself, so the RecyclerView is measured and then
        // laid out 720 wide by 20000 tall to make it bind child views for its rows.
        list.measure(0, 0);
        // Only rows that fit in this 20000-pixel height become children, so a row placed further
        // down would not be found and the search would end in the AssertionError.
        list.layout(0, 0, 720, 20000);
        // Walks the attached child views, not adapter positions, because only bound views have a
        // comp_id text to compare.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The id must match the row's displayed text exactly, with no trimming.
            if (((TextView) row.findViewById(R.id.comp_id)).getText().toString().equals(id)) {
                // The button id picks the action, for example comp_button_view_1 on the service
                // desk opens the schedule form, comp_button_view_3 the approval form and
                // comp_button_view_4 the allocation form.
                row.findViewById(button).performClick();
                // The click must start an activity for result; if it starts none,
                // getNextStartedActivityForResult returns null and reading its intent throws.
                return shadowOf(gla).getNextStartedActivityForResult().intent;
            }
        }
        // Reached only when no laid-out row carries the requested id.
        throw new AssertionError("no row " + id);
    }

    @Test
    public void aDetailClosedWhileItLoadsHearsNoMore() throws Exception {
        // The intent is built before tasks are held, so the desk list can load normally.
        Intent intent = fromDesk("engineer", "Engg@123", R.id.service_engg_layout, "100000000001", R.id.comp_button_view_1);
        // From here the background work started by RDA stays blocked until the returned latch is
        // counted down.
        CountDownLatch held = Screens.holdTasks();
        ActivityController<RDA> detail = Robolectric.buildActivity(RDA.class, intent).setup();
        // The activity is fully destroyed while its detail load is still held.
        detail.pause().stop().destroy();
        // Releasing the load only after destroy makes its result arrive at a dead activity; settle
        // then lets that late result run.
        held.countDown();
        Screens.settle();
        // The main detail must stay hidden, which shows a result arriving after destroy is not
        // applied to the views.
        assertFalse(detail.get().findViewById(R.id.cdtl_main).getVisibility() == View.VISIBLE);
    }

    @Test
    public void detailLoadsAndOpensTheReportScreen() throws Exception {
        // The pause is written into the stub's complaint before RDA opens, so the detail load
        // reads it; 99999 hours is longer than the complaint can have been open.
        StubServer.ensureStarted().data.find("complaints", "id", "100000000001").addProperty("pauseDuration", "99999:00:00");
        RDA rda = openFromServiceDesk("100000000001", R.id.comp_button_view_1);      // Schedule
        assertEquals("0:0:0", ((TextView) rda.findViewById(R.id.close_downtime)).getText().toString());  // paused longer than open
        // The detail fields below are read only after the load has made cdtl_main shown.
        waitFor(() -> rda.findViewById(R.id.cdtl_main).isShown());
        assertEquals("02-Dec-2026 10:15", ((TextView) rda.findViewById(R.id.cdtl_req_date)).getText().toString());
        assertEquals("Open", ((TextView) rda.findViewById(R.id.cdtl_status)).getText().toString());
        assertEquals("Display does not power on", ((TextView) rda.findViewById(R.id.cdtl_desc)).getText().toString());
        // Button 1 on an open complaint shows the schedule form, and the action bar title names
        // the action.
        assertTrue(rda.findViewById(R.id.complaint_detail_schedule).isShown());
        assertEquals("Schedule Request", rda.getSupportActionBar().getTitle().toString());

        rda.findViewById(R.id.req_details).performClick();
        // req_details starts its report screen for result; the intent is checked to target RRA and
        // then reused to build it.
        Intent report = shadowOf(rda).getNextStartedActivityForResult().intent;
        assertEquals(RRA.class.getName(), report.getComponent().getClassName());

        // the track report's groups come from the stub; a group opens to show its rows
        RRA rra = Robolectric.buildActivity(RRA.class, report).setup().get();
        ExpandableListView groups = rra.findViewById(R.id.lvExp);
        // The report always shows eight groups; waiting on that count also waits for the stub's
        // answer to fill the adapter.
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 8);
        assertTrue(groups.expandGroup(0));
        // getChildView is called directly with a null convertView to inflate group 0's first row
        // without laying out the list.
        View request = groups.getExpandableListAdapter().getChildView(0, 0, true, null, groups);
        assertEquals("Request Id : 100000000001", ((TextView) request.findViewById(R.id.req_req_id)).getText().toString());
        assertTrue(((TextView) request.findViewById(R.id.req_hosp)).getText().toString().endsWith("JP District Hospital"));
        // Group 6 holds the warranty rows, with end date and supplier name as suffixes of their
        // labels.
        View warranty = groups.getExpandableListAdapter().getChildView(6, 0, true, null, groups);
        assertTrue(((TextView) warranty.findViewById(R.id.wEnDt_)).getText().toString().endsWith("31-Mar-2028"));
        assertTrue(((TextView) warranty.findViewById(R.id.supName)).getText().toString().endsWith("BPL Medical Technologies"));

        // its document downloads from the stub and opens through the app's FileProvider
        shadowOf(rra.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        request.findViewById(R.id.req_doc).performClick();
        // Screens.openedDocument returns the intent RRA started to view the downloaded document.
        Intent open = Screens.openedDocument(rra);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("content", open.getData().getScheme());
        assertTrue(open.getData().getPath().endsWith("/ecg-fault.pdf"));
        File saved = new File(Environment.getExternalStorageDirectory(), "emms/pdf/ecg-fault.pdf");
        // The saved copy under emms/pdf must start with the standard %PDF header, proving the
        // stub's bytes were written to disk.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII).startsWith("%PDF"));
    }

    @Test
    public void scheduleAVisitMovesTheComplaintToScheduled() throws Exception {
        RDA rda = openFromServiceDesk("100000000004", R.id.comp_button_view_1);      // Schedule
        waitFor(() -> rda.findViewById(R.id.cdtl_main).isShown());
        Spinner engineers = rda.findViewById(R.id.schedule_service_engg);
        // Exactly two entries are expected, so selection index 1 below is the second entry.
        waitFor(() -> engineers.getAdapter() != null && engineers.getAdapter().getCount() == 2);
        // Lets pending main-looper work finish before the test overwrites the form fields.
        Screens.settle();

        ((TextView) rda.findViewById(R.id.schedule_intimation_date)).setText("20-Dec-2030");
        ((TextView) rda.findViewById(R.id.schedule_intimation_time)).setText("10:00");
        ((TextView) rda.findViewById(R.id.schedule_visit_date)).setText("19-Dec-2030");
        ((TextView) rda.findViewById(R.id.schedule_visit_time)).setText("11:00");
        // Selecting an engineer fills ser_contact_no asynchronously, which the next wait observes.
        engineers.setSelection(1);                                                   // Arun Das
        waitFor(() -> ((TextView) rda.findViewById(R.id.ser_contact_no)).getText().toString().equals("9823456789"));
        // The visit on 19-Dec comes before the 20-Dec intimation, so save stops at validation and
        // sends nothing to the stub.
        rda.findViewById(R.id.schedule_save).performClick();                         // visit before intimation
        // Screens.messageDialog returns the text of the message shown, checked with contains
        // because it may carry more than this one string.
        assertTrue(Screens.messageDialog(rda).contains(rda.getString(R.string.visit_greater_intimation)));

        ((TextView) rda.findViewById(R.id.schedule_visit_date)).setText("21-Dec-2030");
        // Adding a path to the stub's failing set makes that endpoint fail while the path stays in
        // the set.
        StubServer.ensureStarted().failing.add("/service/complaint/schedule");       // the service fails: nothing saved
        rda.findViewById(R.id.schedule_save).performClick();
        // The failure comes back asynchronously, so the test waits for the fragment tagged
        // message.dialog before reading it.
        waitFor(() -> rda.getSupportFragmentManager().findFragmentByTag("message.dialog") != null);
        assertEquals(rda.getString(R.string.unable_to_save), Screens.messageDialog(rda));
        // Clearing the set lets the retry reach the working endpoint.
        StubServer.ensureStarted().failing.clear();
        rda.findViewById(R.id.schedule_save).performClick();
        // A successful save shows an AlertDialog, not the message fragment used for errors.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        JsonObject complaint = StubServer.ensureStarted().data.find("complaints", "id", "100000000004");
        // Scheduling sets statusCode 15; a reschedule sets 16 instead.
        assertEquals("15", complaint.get("statusCode").getAsString());
        JsonObject visit = complaint.getAsJsonArray("schedules").get(0).getAsJsonObject();
        // The stub stores the visit date under the key spelled sheduleVisitDate, and it holds the
        // corrected 21-Dec date.
        assertEquals("21-Dec-2030", visit.get("sheduleVisitDate").getAsString());
        // 3009 is the service engineer id stored for the engineer chosen at index 1.
        assertEquals("3009", visit.get("serviceEnggId").getAsString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the positive button's click handler, which sets RDA's
        // result.
        shadowOf(Looper.getMainLooper()).idle();
        // RDA hands back result code 987 to the screen that started it after a successful
        // schedule.
        assertEquals(987, shadowOf(rda).getResultCode());
    }

    @Test
    public void allocateAndDeallocateAnEngineerFromTheAdminDesk() throws Exception {
        // The admin desk's fourth row button opens the allocation form for a complaint with no
        // engineer yet.
        RDA rda = openFromDesk("admin", "Admin@123", R.id.service_engg_layout_admin, "100000000004", R.id.comp_button_view_4);
        waitFor(() -> rda.findViewById(R.id.complaint_detail_allocate).isShown());
        Spinner engineers = rda.findViewById(R.id.allocate_service_engg);
        // The allocation spinner lists three entries, and index 1 is the engineer whose number the
        // wait below expects.
        waitFor(() -> engineers.getAdapter() != null && engineers.getAdapter().getCount() == 3);
        Screens.settle();
        engineers.setSelection(1);                                                   // Sunil Rao
        waitFor(() -> ((TextView) rda.findViewById(R.id.alloc_engg_no_in)).getText().toString().equals("9812345678"));
        rda.findViewById(R.id.allocate_save).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        StubData data = StubServer.ensureStarted().data;
        JsonObject complaint = data.find("complaints", "id", "100000000004");
        // allocationStatus becomes 1 on allocation and 2 after de-allocation.
        assertEquals("1", complaint.get("allocationStatus").getAsString());
        assertEquals(1, Endpoints.allocatedCount(data, "1004"));           // Sunil Rao's user id

        // Reopening the same complaint now shows the de-allocate form, because the stub's state
        // changed with the save above.
        RDA again = openFromDesk("admin", "Admin@123", R.id.service_engg_layout_admin, "100000000004", R.id.comp_button_view_4);
        waitFor(() -> again.findViewById(R.id.complaint_detail_de_allocate).isShown());
        // With empty remarks, save shows the dealloc_rem message and sends nothing.
        again.findViewById(R.id.de_allocate_save).performClick();                    // remark is mandatory
        assertTrue(Screens.messageDialog(again).contains(again.getString(R.string.dealloc_rem)));
        ((TextView) again.findViewById(R.id.de_allocate_remarks)).setText("Engineer on leave");
        again.findViewById(R.id.de_allocate_save).performClick();
        // The de-allocation is confirmed by polling the stub's data rather than the screen.
        waitFor(() -> "2".equals(data.find("complaints", "id", "100000000004").get("allocationStatus").getAsString()));
        // The de-allocation removes the engineer's allocation, so the count drops back from 1 to
        // 0.
        assertEquals(0, Endpoints.allocatedCount(data, "1004"));

        // one allocated before any history was kept shows its de-allocation in the track report
        RDA earlier = openFromDesk("admin", "Admin@123", R.id.service_engg_layout_admin, "100000000002", R.id.comp_button_view_4);
        waitFor(() -> earlier.findViewById(R.id.complaint_detail_de_allocate).isShown());
        ((TextView) earlier.findViewById(R.id.de_allocate_remarks)).setText("Moved to the OT store");
        earlier.findViewById(R.id.de_allocate_save).performClick();
        waitFor(() -> "2".equals(data.find("complaints", "id", "100000000002").get("allocationStatus").getAsString()));
        // The report is opened from the same RDA after the de-allocation, so it reads the updated
        // allocation.
        earlier.findViewById(R.id.req_details).performClick();
        RRA rra = Robolectric.buildActivity(RRA.class, shadowOf(earlier).getNextStartedActivityForResult().intent).setup().get();
        ExpandableListView groups = rra.findViewById(R.id.lvExp);
        waitFor(() -> groups.getExpandableListAdapter() != null && groups.getExpandableListAdapter().getGroupCount() == 8);
        // The group title carries the number of allocation entries in brackets, here one.
        assertEquals("Allocation Details[1]", groups.getExpandableListAdapter().getGroup(2));
        // The first child of group 2 shows the de-allocated engineer with the remark just saved.
        View allocation = groups.getExpandableListAdapter().getChildView(2, 0, true, null, groups);
        assertTrue(((TextView) allocation.findViewById(R.id.enggName)).getText().toString().endsWith("Sunil Rao"));
        assertTrue(((TextView) allocation.findViewById(R.id.allocRemarks)).getText().toString().endsWith("Moved to the OT store"));
    }

    @Test
    public void rescheduleAfterCancelMovesTheComplaintToRescheduled() throws Exception {
        // For this complaint the first row button opens a re-schedule, and the schedule form shows
        // with the detail.
        RDA rda = openFromServiceDesk("100000000002", R.id.comp_button_view_1);      // Re-Schedule
        View form = rda.findViewById(R.id.complaint_detail_schedule);
        waitFor(() -> rda.findViewById(R.id.cdtl_main).isShown() && form.isShown());
        // Cancel hides the form and shows cdtl_btn_reschedule, which brings the same form back.
        rda.findViewById(R.id.schedule_cancel).performClick();
        assertFalse(form.isShown());
        assertTrue(rda.findViewById(R.id.cdtl_btn_reschedule).isShown());
        rda.findViewById(R.id.cdtl_btn_reschedule).performClick();
        assertTrue(form.isShown());

        Spinner engineers = rda.findViewById(R.id.schedule_service_engg);
        // The spinner is only waited on after the form is shown again, with the same two entries
        // as a first schedule.
        waitFor(() -> engineers.getAdapter() != null && engineers.getAdapter().getCount() == 2);
        Screens.settle();
        ((TextView) rda.findViewById(R.id.schedule_intimation_date)).setText("20-Dec-2030");
        ((TextView) rda.findViewById(R.id.schedule_visit_date)).setText("22-Dec-2030");
        engineers.setSelection(1);
        // Only the length of the contact number is checked, ten digits, not a particular number.
        waitFor(() -> ((TextView) rda.findViewById(R.id.ser_contact_no)).getText().length() == 10);
        // The visit on 22-Dec falls after the 20-Dec intimation, so validation passes and the save
        // goes to the stub.
        rda.findViewById(R.id.schedule_save).performClick();
        StubData data = StubServer.ensureStarted().data;
        // A reschedule sets statusCode 16, where a first schedule sets 15.
        waitFor(() -> "16".equals(data.find("complaints", "id", "100000000002").get("statusCode").getAsString()));
    }

    @Test
    public void approveOrRefuseAndDiscardASubstituteFromTheApprovalDesk() throws Exception {
        // The approver's third row button opens the substitute approval form.
        RDA rda = openFromDesk("approver", "Approve@123", R.id.complaint_approval_layout, "100000000005", R.id.comp_button_view_3);
        waitFor(() -> rda.findViewById(R.id.complaint_detail_approve).isShown());
        // Choosing no makes a remark mandatory, so the first save stops with the
        // final_close_remarks message.
        rda.findViewById(R.id.substitute_approval_no).performClick();
        rda.findViewById(R.id.substi_approval_save).performClick();                  // no needs a remark
        assertTrue(Screens.messageDialog(rda).contains(rda.getString(R.string.final_close_remarks)));
        ((TextView) rda.findViewById(R.id.substi_approval_remarks)).setText("Model does not match");
        rda.findViewById(R.id.substi_approval_save).performClick();
        StubData data = StubServer.ensureStarted().data;
        // A refusal sets approvalStatus 2; a discard sets -1, and a freshly provided substitute is
        // 0.
        waitFor(() -> "2".equals(data.find("complaints", "id", "100000000005").get("approvalStatus").getAsString()));
        JsonObject verdict = data.find("complaints", "id", "100000000005").getAsJsonArray("substitutes").get(0).getAsJsonObject();
        assertEquals("Model does not match", verdict.get("remarks").getAsString());
        // verifiedBy records the name the stub holds for the logged-in approver, on the first
        // substitute entry.
        assertEquals("Meena Joshi", verdict.get("verifiedBy").getAsString());

        RDA discard = openFromDesk("approver", "Approve@123", R.id.complaint_approval_layout, "100000000006", R.id.comp_button_view_3);
        waitFor(() -> discard.findViewById(R.id.complaint_detail_approve).isShown());
        // For this complaint the yes option is hidden, and saving discards the substitute once a
        // reason is given.
        assertFalse(discard.findViewById(R.id.substitute_approval_yes).isShown());
        discard.findViewById(R.id.substi_approval_save).performClick();              // the reason is mandatory
        assertTrue(Screens.messageDialog(discard).contains(discard.getString(R.string.discard_reason)));
        ((TextView) discard.findViewById(R.id.substi_approval_remarks)).setText("Original repaired");
        discard.findViewById(R.id.substi_approval_save).performClick();
        waitFor(() -> "-1".equals(data.find("complaints", "id", "100000000006").get("approvalStatus").getAsString()));
    }

    @Test
    public void provideASubstituteWithItsDocumentThenTheApprovalDeskOffersItsApproval() throws Exception {
        // The service desk's second row button opens the substitute form.
        RDA rda = openFromServiceDesk("100000000007", R.id.comp_button_view_2);      // Substitute
        View form = rda.findViewById(R.id.complaint_detail_substitute);
        waitFor(() -> rda.findViewById(R.id.cdtl_main).isShown() && form.isShown());
        ((EditText) rda.findViewById(R.id.substitute_serial)).setText("SP<7>");
        // With only an invalid serial entered, one save reports every problem together: missing
        // name, missing report and the serial's validation message.
        rda.findViewById(R.id.substitute_save).performClick();
        String missing = Screens.messageDialog(rda);
        assertTrue(missing.contains(rda.getString(R.string.substitute_name_ph)));
        assertTrue(missing.contains(rda.getString(R.string.substitute_report_ph)));
        // Serial errors are prefixed with the field's label, so the check builds the whole
        // expected phrase.
        assertTrue(missing.contains("Substitute serial number: " + rda.getString(R.string.script_validation_msg)));
        ((EditText) rda.findViewById(R.id.substitute_serial)).setText("SP/7");                // '/' is no allowed character
        rda.findViewById(R.id.substitute_save).performClick();
        assertTrue(Screens.messageDialog(rda).contains("Substitute serial number: " + rda.getString(R.string.script_validation_msg)));
        ((EditText) rda.findViewById(R.id.substitute_name)).setText("X-Ray Unit");
        ((EditText) rda.findViewById(R.id.substitute_model)).setText("Allengers spare");
        ((EditText) rda.findViewById(R.id.substitute_serial)).setText("SP-7");

        // a camera that leaves no picture attaches nothing, and the camera can be tried again
        shadowOf(rda.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // With invalid image data disallowed, Robolectric's BitmapFactory returns no bitmap for
        // bytes it cannot decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);                              // an empty file decodes to no picture
        rda.findViewById(R.id.sub_report_add_camera).performClick();
        // RESULT_OK with null data stands for a camera that saved no picture.
        shadowOf(rda).receiveResult(shadowOf(rda).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertFalse(rda.findViewById(R.id.sub_report_file_name_123).isShown());
        // After the failed capture no file name shows and the camera button stays enabled for
        // another try.
        assertTrue(rda.findViewById(R.id.sub_report_add_camera).isEnabled());

        // a gallery image asks for read storage, opens once it is granted, and can be removed
        rda.findViewById(R.id.sub_report_add_gal).performClick();
        // The gallery click first requests READ_EXTERNAL_STORAGE rather than opening a picker.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(rda).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(rda.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Robolectric answers no permission dialogs, so the grant is applied to the app and then
        // delivered by hand with request code 101.
        rda.onRequestPermissionsResult(101, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult gallery = shadowOf(rda).getNextStartedActivityForResult();
        // A picker returning OK with no data gives the err_file toast and attaches nothing.
        shadowOf(rda).receiveResult(gallery.intent, Activity.RESULT_OK, null);               // a picker that answers nothing
        assertEquals(rda.getString(R.string.err_file), ShadowToast.getTextOfLatestToast());
        // With the permission now held, the click goes straight to the picker, started with
        // request code 2.
        rda.findViewById(R.id.sub_report_add_gal).performClick();
        gallery = shadowOf(rda).getNextStartedActivityForResult();
        assertEquals(2, gallery.requestCode);
        // Screens.jpeg writes an image into RDA's cache directory, and its file Uri is returned as
        // the picked image.
        File photo = Screens.jpeg(new File(rda.getCacheDir(), "substitute.jpg"));
        shadowOf(rda).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        TextView fileName = rda.findViewById(R.id.sub_report_file_name_123);
        assertEquals("substitute.jpg", fileName.getText().toString());
        // Deleting the attachment hides the file name again.
        rda.findViewById(R.id.sub_report_delete).performClick();
        assertFalse(fileName.isShown());

        // a PDF that can't be read attaches nothing, even with only the system's picker to offer it
        Robolectric.setupContentProvider(Screens.UnsizedFiles.class, "com.example.files.documents");
        rda.findViewById(R.id.sub_report_add_pdf).performClick();
        shadowOf(rda).receiveResult(shadowOf(rda).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.files.documents/gone.pdf")));
        assertFalse(fileName.isShown());

        // a PDF from a files app goes with the save, under its own name and type
        Screens.installFilesApp(rda);
        rda.findViewById(R.id.sub_report_add_pdf).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(rda).getNextStartedActivityForResult();
        assertEquals(3, picker.requestCode);
        File pdf = Screens.pdf(rda, "substitute.pdf");
        shadowOf(rda).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        // Only the prefix of the shown text is checked, so anything shown after the name does not
        // matter.
        assertTrue(fileName.getText().toString().startsWith("substitute.pdf"));
        rda.findViewById(R.id.substitute_save).performClick();
        StubData data = StubServer.ensureStarted().data;
        // Saving the substitute sets approvalStatus 0, waiting for approval.
        waitFor(() -> "0".equals(data.find("complaints", "id", "100000000007").get("approvalStatus").getAsString()));
        JsonObject sub = data.find("complaints", "id", "100000000007").getAsJsonArray("substitutes").get(0).getAsJsonObject();
        assertEquals("SP-7", sub.get("serialNo").getAsString());
        // The attachment is stored as its own record in the stub's files collection, linked by the
        // substitute's fileId.
        JsonObject file = data.find("files", "id", sub.get("fileId").getAsString());
        assertEquals("substitute.pdf", file.get("name").getAsString());
        assertEquals("pdf", file.get("type").getAsString());
        // The stub keeps the bytes as Base64; the MIME decoder accepts line breaks, and the
        // decoded bytes must start with %PDF.
        assertTrue(new String(Base64.getMimeDecoder().decode(file.get("bytes").getAsString()), StandardCharsets.US_ASCII).startsWith("%PDF"));

        // the approval desk now offers its approval; after 48 hours (50 here) "no" is hidden
        RDA approval = openFromDesk("approver", "Approve@123", R.id.complaint_approval_layout, "100000000007", R.id.comp_button_view_3);
        waitFor(() -> approval.findViewById(R.id.complaint_detail_approve).isShown());
        assertTrue(approval.findViewById(R.id.substitute_approval_yes).isShown());
        // Yes is shown and preselected while no is hidden, since the substitute is older than 48
        // hours.
        assertTrue(((RadioButton) approval.findViewById(R.id.substitute_approval_yes)).isChecked());
        assertFalse(approval.findViewById(R.id.substitute_approval_no).isShown());
    }
}
