/*
 * Follows a complaint from a stock row in the CRA finder, opened through
 * StockFinderTest.openFinder, into the ERA form and back, against StubServer. The first test makes
 * the form's two list loads fail. The second fills the form, checks attachment picks by type and
 * size, then saves once into a failing service and once into a working one. It then checks the
 * stored complaint and its file. Finally it passes ERA's result back to CRA so the stock row shows
 * it already has a complaint.
 */
package in.cdac.emms.activities;

import static org.junit.Assert.assertArrayEquals;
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
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;

import in.cdac.eUpkaran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Set;

import stub.StubServer;
import testing.ScreenTest;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class RaiseComplaintTest extends ScreenTest {

    @Test
    public void listsTheServiceFailsToSendShowAnError() throws Exception {
        CRA cra = StockFinderTest.openFinder();
        Screens.choose(cra.findViewById(R.id.equip_barcode_spinner), 8, 2);      // barcode 4000000010
        waitFor(() -> StockFinderTest.rows(cra).length == 1);
        // Both list paths are marked failing before the form opens, so its first loads fail.
        Set<String> failing = StubServer.ensureStarted().failing;
        failing.add("/service/complaint/description/list");
        failing.add("/service/complaint/emp/list");
        ((ViewGroup) cra.findViewById(R.id.stock_dtl)).getChildAt(0).findViewById(R.id.raise_button).performClick();
        // Robolectric only records the activity the raise button starts, so ERA is built here from
        // that recorded intent.
        ERA era = Robolectric.buildActivity(ERA.class, shadowOf(cra).getNextStartedActivityForResult().intent).setup().get();
        // Each failed list gives its own toast, made from error_data_load with that list's name,
        // and both toasts must appear.
        String descriptions = String.format(era.getString(R.string.error_data_load), era.getString(R.string.raise_description));
        String contacts = String.format(era.getString(R.string.error_data_load), era.getString(R.string.raise_emp_details));
        waitFor(() -> ShadowToast.showedToast(descriptions) && ShadowToast.showedToast(contacts));
    }

    @Test
    public void raiseAComplaintWithAnAttachedImageOnAStockRowStoresItInTheService() throws Exception {
        CRA cra = StockFinderTest.openFinder();
        Spinner barcodes = cra.findViewById(R.id.equip_barcode_spinner);
        Screens.choose(barcodes, 8, 7);                          // barcode 4000000016
        waitFor(() -> StockFinderTest.rows(cra).length == 1);
        ((ViewGroup) cra.findViewById(R.id.stock_dtl)).getChildAt(0).findViewById(R.id.raise_button).performClick();
        // The form intent is kept so the result can later be handed back to CRA with the same
        // intent.
        Intent form = shadowOf(cra).getNextStartedActivityForResult().intent;
        ActivityController<ERA> controller = Robolectric.buildActivity(ERA.class, form).setup();
        ERA era = controller.get();

        Spinner descriptions = era.findViewById(R.id.raise_complaint_desc);
        Spinner contacts = era.findViewById(R.id.raise_emp_spinner);
        waitFor(() -> descriptions.getAdapter() != null && descriptions.getAdapter().getCount() == 5);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 4);
        // Lets the remaining posted work finish before the static texts and icons are read.
        Screens.settle();

        assertEquals("Save", ((Button) era.findViewById(R.id.save_btn)).getText().toString());
        assertEquals("Working", ((RadioButton) era.findViewById(R.id.raise_item_working_yes)).getText().toString());
        int[][] icons = {{R.id.raise_complaint_desc_info, R.drawable.attach_info}, {R.id.raise_report_add_camera, R.drawable.attach_camera},
                {R.id.raise_report_add_gal, R.drawable.attach_gallery}, {R.id.raise_report_add_pdf, R.drawable.attach_pdf}};
        // Each icon view is matched to the drawable resource it was created from, not just checked
        // for having an image.
        for (int[] icon : icons) {
            assertEquals(icon[1], shadowOf(((ImageView) era.findViewById(icon[0])).getDrawable()).getCreatedFromResId());
        }
        // Saving with nothing chosen lists the missing fields as numbered lines, and the
        // description comes first.
        era.findViewById(R.id.save_btn).performClick();                  // nothing chosen yet
        assertTrue(Screens.messageDialog(era).contains("1. " + era.getString(R.string.complaint_desc_title)));

        descriptions.setSelection(1);
        contacts.setSelection(1);
        // Picking a contact fills in its number from the service's record, which arrives later.
        waitFor(() -> ((EditText) era.findViewById(R.id.raise_contact_no)).getText().toString().equals("9876543210"));
        ((EditText) era.findViewById(R.id.raise_remarks)).setText("Urgent");

        // with no PDF app but the system's the pick still opens; a .jpeg is no PDF, 6 MB is too big
        shadowOf(era.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File big = Screens.pdf(era, "big.pdf");
        try (RandomAccessFile grown = new RandomAccessFile(big, "rw")) {
            // The file grows to 6 × 1024 × 1024 = 6,291,456 bytes, which is over the 5 MB limit in
            // the refusal toast.
            grown.setLength(6 * 1024 * 1024);
        }
        // Registers a provider under this authority so the content Uri picked last can be
        // resolved.
        Robolectric.setupContentProvider(Screens.UnsizedFiles.class, "com.example.files.documents");
        Screens.pdf(era, "scan.pdf");
        Uri[] picks = {Uri.fromFile(Screens.pdf(era, "scan.jpeg")), Uri.fromFile(big),
                Uri.parse("content://com.example.files.documents/scan.pdf")};
        String[] refusals = {"This file type is Invalid", "File size is more than 5Mb"};
        // The picks go in order. The .jpeg is refused as the wrong type, the large file is refused
        // as too big, and only the content Uri is accepted, so toasts are checked just for the
        // first two.
        for (int i = 0; i < picks.length; i++) {
            era.findViewById(R.id.raise_report_add_pdf).performClick();
            ShadowActivity.IntentForResult pdfPicker = shadowOf(era).getNextStartedActivityForResult();
            // The PDF picker uses request code 3 and the gallery picker uses 2, so a result sent
            // with the wrong code would reach the wrong handler.
            assertEquals(3, pdfPicker.requestCode);
            shadowOf(era).receiveResult(pdfPicker.intent, Activity.RESULT_OK, new Intent().setData(picks[i]));
            if (i < refusals.length) {
                assertEquals(refusals[i], ShadowToast.getTextOfLatestToast());
            }
        }
        assertEquals("scan.pdf", ((TextView) era.findViewById(R.id.raise_report_file_name)).getText().toString());
        // The accepted PDF is removed so that the gallery image is the only attachment at save
        // time.
        era.findViewById(R.id.raise_report_delete).performClick();

        // a gallery image, as the picker returns it; shown, removable (the user's file stays), then attached again
        File photo = Screens.jpeg(new File(era.getCacheDir(), "fault.jpg"));
        byte[] original = Files.readAllBytes(photo.toPath());
        // On the first round the image is shown, then deleted, and the user's file must keep its
        // exact bytes. The second round leaves the image attached.
        for (int attempt = 0; attempt < 2; attempt++) {
            era.findViewById(R.id.raise_report_add_gal).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(era).getNextStartedActivityForResult();
            assertEquals(2, picker.requestCode);
            shadowOf(era).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            assertTrue(era.findViewById(R.id.raise_img_report_view).isShown());
            if (attempt == 0) {
                era.findViewById(R.id.raise_report_delete).performClick();
                assertFalse(era.findViewById(R.id.raise_img_report_view).isShown());
                assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
            }
        }
        // The size before saving is the index the new row will take once a save succeeds.
        int before = StubServer.ensureStarted().data.table("complaints").size();
        StubServer.ensureStarted().failing.add("/service/complaint/save");             // the service fails: an error, no success
        // The save into a failing service must show a message dialog titled with the error string,
        // not the success dialog.
        era.findViewById(R.id.save_btn).performClick();
        waitFor(() -> era.getSupportFragmentManager().findFragmentByTag("message.dialog") != null);
        assertEquals(era.getString(R.string.error),
                era.getSupportFragmentManager().findFragmentByTag("message.dialog").getArguments().getString("title"));
        Screens.messageDialog(era);
        StubServer.ensureStarted().failing.clear();
        // After the failing path is cleared, the same save succeeds and shows an AlertDialog.
        era.findViewById(R.id.save_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        // The row at the old size is the one just stored. Its values show that the chosen barcode,
        // description and remarks reached the service.
        JsonObject saved = StubServer.ensureStarted().data.table("complaints").get(before).getAsJsonObject();
        assertEquals("13", saved.get("statusCode").getAsString());
        assertEquals("4000000016", saved.get("barcode").getAsString());
        assertEquals("Does not power on", saved.get("description").getAsString());
        assertEquals("Urgent", saved.getAsJsonObject("request").get("remarks").getAsString());
        // docId links the complaint to the files table, where the gallery photo is stored under
        // its own name and with content.
        JsonObject file = StubServer.ensureStarted().data.find("files", "id", saved.get("docId").getAsString());
        assertEquals("fault.jpg", file.get("name").getAsString());
        assertTrue(file.get("bytes").getAsString().length() > 0);

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Accepting the dialog closes ERA with result code 986.
        assertEquals(986, shadowOf(era).getResultCode());
        // Handing that result and its intent back to CRA makes its stock row report that a
        // complaint is already raised.
        shadowOf(cra).receiveResult(form, 986, shadowOf(era).getResultIntent());
        waitFor(() -> StockFinderTest.rows(cra).length == 1
                && StockFinderTest.rows(cra)[0].equals("A complaint is already raised on this item"));
    }
}
