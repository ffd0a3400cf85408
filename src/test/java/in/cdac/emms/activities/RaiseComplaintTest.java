package in.cdac.emms.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.google.gson.JsonObject;

import in.cdac.eUpkaran.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.StubServer;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class RaiseComplaintTest {

    @BeforeClass
    public static void startStub() throws Exception {
        Screens.startStub();
    }

    @After
    public void settle() throws InterruptedException {
        Screens.settle();
    }

    @Test
    public void raiseAComplaintOnAStockRowStoresItInTheService() throws Exception {
        CRA cra = StockFinderTest.openFinder();
        Spinner barcodes = cra.findViewById(R.id.equip_barcode_spinner);
        StockFinderTest.choose(barcodes, 8, 7);                          // barcode 4000000016
        waitFor(() -> StockFinderTest.rows(cra).length == 1);
        ((ViewGroup) cra.findViewById(R.id.stock_dtl)).getChildAt(0).findViewById(R.id.raise_button).performClick();
        Intent form = shadowOf(cra).getNextStartedActivityForResult().intent;
        ActivityController<ERA> controller = Robolectric.buildActivity(ERA.class, form).setup();
        ERA era = controller.get();

        Spinner descriptions = era.findViewById(R.id.raise_complaint_desc);
        Spinner contacts = era.findViewById(R.id.raise_emp_spinner);
        waitFor(() -> descriptions.getAdapter() != null && descriptions.getAdapter().getCount() == 5);
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 4);
        Screens.settle();

        era.findViewById(R.id.save_btn).performClick();                  // nothing chosen yet
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment warning = (DialogFragment) era.getSupportFragmentManager().findFragmentByTag("message.dialog");
        assertTrue(warning.getArguments().getString("msg").contains("1. " + era.getString(R.string.complaint_desc_title)));
        warning.dismiss();

        descriptions.setSelection(1);
        contacts.setSelection(1);
        waitFor(() -> ((EditText) era.findViewById(R.id.raise_contact_no)).getText().toString().equals("9876543210"));
        ((EditText) era.findViewById(R.id.raise_remarks)).setText("Urgent");
        int before = StubServer.ensureStarted().data.table("complaints").size();
        era.findViewById(R.id.save_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());

        JsonObject saved = StubServer.ensureStarted().data.table("complaints").get(before).getAsJsonObject();
        assertEquals("13", saved.get("statusCode").getAsString());
        assertEquals("4000000016", saved.get("barcode").getAsString());
        assertEquals("Does not power on", saved.get("description").getAsString());
        assertEquals("Urgent", saved.getAsJsonObject("request").get("remarks").getAsString());

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(986, shadowOf(era).getResultCode());
        shadowOf(cra).receiveResult(form, 986, shadowOf(era).getResultIntent());
        waitFor(() -> StockFinderTest.rows(cra).length == 1
                && StockFinderTest.rows(cra)[0].equals("A complaint is already raised on this item"));
    }
}
