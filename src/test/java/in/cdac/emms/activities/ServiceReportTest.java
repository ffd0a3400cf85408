/*
 * Drives the engineer's attend/close form and the approver's final-close form under Robolectric,
 * then checks what StubServer's data holds afterwards. openCloseForm opens a complaint from the
 * service desk and waits until the form is usable: engineers and consumables loaded, camera and
 * storage permissions granted, earlier activity starts drained and a PDF picker installed. pick
 * and dialog answer the form's pickers and dialogs as a user would. Each test fills the form,
 * presses save, then polls the stub data until the complaint's status code changes, and only then
 * reads the recorded visit. All waiting goes through Screens.waitFor and Screens.settle, because
 * the screens load and save on background threads.
 */
package in.cdac.emms.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.waitFor;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import in.cdac.eUpkaran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import stub.StubData;
import stub.StubServer;

import testing.ScreenTest;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class ServiceReportTest extends ScreenTest {

    /** The service desk's "Attend" button of a row: RDA's close form, its engineers and consumables loaded. */
    static RDA openCloseForm(String id) throws Exception {
        // The third button of the desk row opens the detail screen; openFromDesk logs in as the
        // given user first.
        RDA rda = ComplaintDetailTest.openFromDesk("engineer", "Engg@123", R.id.service_engg_layout, id,
                R.id.comp_button_view_3);
        // Both the detail layout and the close section must be on screen before its spinners are
        // read.
        waitFor(() -> rda.findViewById(R.id.cdtl_main).isShown() && rda.findViewById(R.id.complaint_detail_close).isShown());
        Spinner engineers = rda.findViewById(R.id.close_service_engg);
        // Two engineer entries and a non-null consumeIds mean both background loads have
        // delivered. The form is not filled before then.
        waitFor(() -> engineers.getAdapter() != null && engineers.getAdapter().getCount() == 2 && rda.consumeIds != null);
        // Lets any task still queued behind those loads finish, so it cannot overwrite a selection
        // made next.
        Screens.settle();
        // Granted before any picker button is pressed, so a button that checks these permissions
        // finds them held.
        shadowOf(rda.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Each call removes one recorded start. The empty loop drains them all, so the next
        // getNextStartedActivityForResult in pick sees only the start made by its own click.
        while (shadowOf(rda).getNextStartedActivity() != null || shadowOf(rda).getNextStartedActivityForResult() != null) {
            // starts left over from the screens before this one
        }
        // Without a resolvable ACTION_GET_CONTENT target for PDFs, the PDF buttons would have
        // nothing to start.
        Screens.installFilesApp(rda);
        return rda;
    }

    /** Answers the picker the button starts with the file, as the gallery or a files app would. */
    static void pick(RDA rda, int button, File file) {
        // The click must start an activity for result. Otherwise the next line gets null and
        // throws.
        rda.findViewById(button).performClick();
        // The result goes back to the intent the click started, with the file's Uri as its data,
        // just as the gallery or a files app returns a choice.
        shadowOf(rda).receiveResult(shadowOf(rda).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
    }

    /** The last AlertDialog shown, once it is up. */
    static AlertDialog dialog() {
        // Waits until the latest dialog is a showing AlertDialog. A dialog that is still being
        // built or already dismissed does not count, and after 20 seconds waitFor fails the test.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void consumablesTheServiceFailsToSendShowAnError() throws Exception {
        // Every request to this path now fails. ScreenTest's @After clears the set, so later tests
        // are not affected.
        StubServer.ensureStarted().failing.add("/service/complaint/consume/list");
        RDA rda = ComplaintDetailTest.openFromDesk("engineer", "Engg@123", R.id.service_engg_layout, "100000000001",
                R.id.comp_button_view_3);
        // The expected toast is built from the same two resource strings the screen formats, so a
        // change of wording does not break the check.
        String error = String.format(rda.getString(R.string.error_data_load), rda.getString(R.string.consume_details_fetch));
        waitFor(() -> ShadowToast.showedToast(error));
    }

    @Test
    public void attendWithoutClosingRecordsTheVisitWithItsConsumables() throws Exception {
        // The form is opened for this complaint.
        RDA rda = openCloseForm("100000000008");
        ((Spinner) rda.findViewById(R.id.close_status)).setSelection(1);                   // Not Closed
        // Idling runs the spinner's selection listener before the next step reads the fields it
        // changes.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) rda.findViewById(R.id.close_service_engg)).setSelection(1);             // Arun Das
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing the engineer fills the contact number field from that engineer's record.
        assertEquals("9823456789", ((TextView) rda.findViewById(R.id.ser_contact_no_close)).getText().toString());

        // the consumables dialog: nothing ticked gives no list; a sixth tick is refused
        CheckBox consumables = rda.findViewById(R.id.is_avail_nc);
        // Ticking the box opens the consumables dialog. Confirming it with nothing chosen must
        // leave the text field empty.
        consumables.performClick();
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("", ((TextView) rda.findViewById(R.id.ext_consume_et)).getText().toString());
        // The box is still ticked from the first round. This click clears it, and the next one
        // ticks it again, which brings the dialog back.
        consumables.performClick();
        consumables.performClick();
        AlertDialog choice = dialog();
        ListView items = choice.getListView();
        // Six list items are clicked in a row. Only five can be held, so the last click must leave
        // item 5 unticked while the count stops at 5.
        for (int i = 0; i < 6; i++) {
            items.performItemClick(items.getChildAt(i), i, i);
        }
        assertFalse(rda.consumeChecked[5]);
        assertEquals(5, rda.selectedCount);
        choice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The names of the five ticked items are joined with commas, in list order.
        assertEquals("Fuse,Battery,Power cable,ECG leads,Air filter",
                ((TextView) rda.findViewById(R.id.ext_consume_et)).getText().toString());

        // a punchnama case needs its remark
        ((TextView) rda.findViewById(R.id.actual_prob_desc)).setText("Gauge needle jammed");
        ((TextView) rda.findViewById(R.id.sol_provided)).setText("Gauge cleaned, part ordered");
        // Ticking punchnama without filling its remark makes the save stop at a message that asks
        // for the remark.
        rda.findViewById(R.id.is_punchnama_case).performClick();
        rda.findViewById(R.id.close_save).performClick();
        assertTrue(Screens.messageDialog(rda).contains(rda.getString(R.string.punchnama_remark)));
        ((TextView) rda.findViewById(R.id.punchnama_case_rem)).setText("Seal broken on arrival");
        // The attend time is read just before the successful save, so the stored visit can be
        // compared with what the form showed.
        String attendTime = ((TextView) rda.findViewById(R.id.close_attend_time)).getText().toString();
        rda.findViewById(R.id.close_save).performClick();

        StubData data = StubServer.ensureStarted().data;
        // The attends array appears only once the save has reached the stub, so this wait comes
        // before any read of it.
        waitFor(() -> data.find("complaints", "id", "100000000008").has("attends"));
        assertEquals("17", data.find("complaints", "id", "100000000008").get("statusCode").getAsString());
        JsonObject visit = data.find("complaints", "id", "100000000008").getAsJsonArray("attends").get(0).getAsJsonObject();
        assertEquals("P", visit.get("attendStatus").getAsString());
        assertEquals(attendTime, visit.get("attendTime").getAsString());
        assertEquals("3009", visit.get("serviceEnggId").getAsString());
        // The expected value is five entries joined by "^", then "$$", then the remark typed
        // above.
        assertEquals("701^702^703^704^705$$Seal broken on arrival", visit.get("extConsumableList").getAsString());
        assertTrue(visit.get("IsPunchnamacase").getAsBoolean());
    }

    @Test
    public void engineerCloseChecksAndStoresEachAttachmentUnderItsOwnName() throws Exception {
        RDA rda = openCloseForm("100000000001");
        ((Spinner) rda.findViewById(R.id.close_service_engg)).setSelection(0);             // Sunil Rao: external cost
        shadowOf(Looper.getMainLooper()).idle();
        // Saving an empty form gathers every missing item into one message dialog.
        rda.findViewById(R.id.close_save).performClick();
        String missing = Screens.messageDialog(rda);
        for (int message : new int[]{R.string.close_report_error, R.string.close_machin_report_error,
                R.string.invoice_no, R.string.invoice_cost, R.string.close_invcopy_report_error,
                R.string.close_partpict_report_error, R.string.actual_prob_desc_m, R.string.sol_provided_m}) {
            // The missing string is used as the assertion message, so a failure names which item
            // was left out.
            assertTrue(rda.getString(message), missing.contains(rda.getString(message)));
        }

        pick(rda, R.id.close_report_add_pdf, Screens.pdf(rda, "service.pdf"));                     // service report
        // The machine report is taken with the camera. The camera intent carries an EXTRA_OUTPUT
        // Uri, and the app expects the photo to be written there.
        rda.findViewById(R.id.close_report_add_camera_other).performClick();               // machine report
        Intent camera = shadowOf(rda).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);                    // the camera writes the file
        // The JPEG is written into the app's external pictures directory under the Uri's last path
        // segment. This is the file the camera would have left.
        Screens.jpeg(new File(rda.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getLastPathSegment()));
        // The result comes back with no data intent, because the photo is already at the output
        // Uri.
        shadowOf(rda).receiveResult(camera, Activity.RESULT_OK, null);
        File invoice = Screens.jpeg(new File(rda.getCacheDir(), "invoice.jpg"));
        pick(rda, R.id.close_report_add_gal_invcopy, invoice);                              // invoice copy
        pick(rda, R.id.close_report_add_pdf_partpict, Screens.pdf(rda, "parts.pdf"));               // part picture
        ((TextView) rda.findViewById(R.id.ext_cost_invoice_no_et)).setText("INV-42");
        ((TextView) rda.findViewById(R.id.ext_cost_invoice_cost_et)).setText("1200");
        ((TextView) rda.findViewById(R.id.actual_prob_desc)).setText("Power board failed");
        ((TextView) rda.findViewById(R.id.sol_provided)).setText("Power board replaced");
        rda.findViewById(R.id.close_save).performClick();

        StubData data = StubServer.ensureStarted().data;
        // Status "19" is polled for before the attends array is read, so the visit is the one from
        // this save.
        waitFor(() -> "19".equals(data.find("complaints", "id", "100000000001").get("statusCode").getAsString()));
        JsonObject visit = data.find("complaints", "id", "100000000001").getAsJsonArray("attends").get(0).getAsJsonObject();
        assertEquals("C", visit.get("attendStatus").getAsString());
        assertEquals("INV-42", visit.get("invoiceNo").getAsString());
        assertFalse(visit.get("downTime").getAsString().isEmpty());
        assertFalse(visit.get("closeTime").getAsString().isEmpty());
        // Each entry holds the visit field that carries a file id, followed by the file name and
        // type the stub must have stored for it.
        String[][] expected = {{"serviceReportId", "service.pdf", "pdf"}, {"invoiceId", "invoice.jpg", "jpg"},
                {"partsId", "parts.pdf", "pdf"}};
        // Each attachment must be stored under its own picked name, which shows the ids were not
        // mixed up between buttons.
        for (String[] file : expected) {
            JsonObject stored = data.find("files", "id", visit.get(file[0]).getAsString());
            assertEquals(file[1], stored.get("name").getAsString());
            assertEquals(file[2], stored.get("type").getAsString());
        }
        // The camera's file name is chosen by the app, so only its type is checked.
        assertEquals("jpg", data.find("files", "id", visit.get("machineReportId").getAsString()).get("type").getAsString());

        // the next complaint's form starts with no attachment; an engineer with no external-cost
        // contract who ticks the extra cost sends its invoice
        RDA next = openCloseForm("100000000004");
        ((Spinner) next.findViewById(R.id.close_service_engg)).setSelection(1);            // Arun Das
        // Idling applies the engineer selection on the fresh form before its attachments are
        // picked.
        shadowOf(Looper.getMainLooper()).idle();
        pick(next, R.id.close_report_add_pdf, Screens.pdf(next, "report.pdf"));
        pick(next, R.id.close_report_add_gal_other, Screens.jpeg(new File(next.getCacheDir(), "machine.jpg")));
        // This engineer needs invoice fields only when the extra-cost box is ticked.
        next.findViewById(R.id.is_ext_cost_occ).performClick();
        pick(next, R.id.close_report_add_pdf_invcopy, Screens.pdf(next, "bill.pdf"));
        ((TextView) next.findViewById(R.id.ext_cost_invoice_no_et)).setText("INV-7");
        ((TextView) next.findViewById(R.id.ext_cost_invoice_cost_et)).setText("300");
        ((TextView) next.findViewById(R.id.actual_prob_desc)).setText("Sensor loose");
        ((TextView) next.findViewById(R.id.sol_provided)).setText("Sensor refitted");
        next.findViewById(R.id.close_save).performClick();
        waitFor(() -> "19".equals(data.find("complaints", "id", "100000000004").get("statusCode").getAsString()));
        JsonObject second = data.find("complaints", "id", "100000000004").getAsJsonArray("attends").get(0).getAsJsonObject();
        assertEquals("INV-7", second.get("invoiceNo").getAsString());
        assertEquals("300", second.get("invoiceCost").getAsString());
        assertEquals("bill.pdf", data.find("files", "id", second.get("invoiceId").getAsString()).get("name").getAsString());
        // No part picture was picked on this form. A "0" id shows that nothing was carried over
        // from the previous complaint's form.
        assertEquals("0", second.get("partsId").getAsString());
    }

    @Test
    public void finalCloseApprovesOrReopensFromTheApprovalDesk() throws Exception {
        // The approver reaches the final-close form through the third button of the approval desk
        // row.
        RDA rda = ComplaintDetailTest.openFromDesk("approver", "Approve@123", R.id.complaint_approval_layout,
                "100000000009", R.id.comp_button_view_3);                                 // Final Close
        waitFor(() -> rda.findViewById(R.id.complaint_detail_final_close).isShown());
        // Answering "no" brings up the reopen section.
        rda.findViewById(R.id.final_close_no).performClick();
        assertTrue(rda.findViewById(R.id.is_reopen_layout).isShown());
        // A "no" answer without remarks stops at a message naming the remarks field.
        rda.findViewById(R.id.final_close_save).performClick();                            // no needs a remark
        assertTrue(Screens.messageDialog(rda).contains(rda.getString(R.string.final_close_remarks)));
        ((TextView) rda.findViewById(R.id.final_close_remarks)).setText("Still no trace on lead II");
        rda.findViewById(R.id.is_reopen).performClick();
        rda.findViewById(R.id.final_close_save).performClick();
        StubData data = StubServer.ensureStarted().data;
        // Status "14" is the one expected after a reopen.
        waitFor(() -> "14".equals(data.find("complaints", "id", "100000000009").get("statusCode").getAsString()));
        JsonObject verdict = data.find("complaints", "id", "100000000009").getAsJsonArray("attends").get(0).getAsJsonObject();
        // The verdict must record who made it.
        assertEquals("Meena Joshi", verdict.get("finalBy").getAsString());

        // a complaint that is not reopenable offers no reopen; approving closes it for good
        RDA approve = ComplaintDetailTest.openFromDesk("approver", "Approve@123", R.id.complaint_approval_layout,
                "100000000013", R.id.comp_button_view_3);
        waitFor(() -> approve.findViewById(R.id.complaint_detail_final_close).isShown());
        approve.findViewById(R.id.final_close_no).performClick();
        // For this complaint the reopen box stays hidden even after "no" is pressed.
        assertFalse(approve.findViewById(R.id.is_reopen).isShown());
        approve.findViewById(R.id.final_close_yes).performClick();
        approve.findViewById(R.id.final_close_save).performClick();
        // "Yes" followed by save must move this complaint to status "20".
        waitFor(() -> "20".equals(data.find("complaints", "id", "100000000013").get("statusCode").getAsString()));
    }
}
