/*
 * Tests the stock finder screen, CRA, reached from the home screen's raise-complaint button once a
 * store is chosen. finderIntent logs in as the raiser, first shows that the button refuses to
 * start the finder while no district is picked, then picks the cascade of district, hospital type,
 * hospital and store, and captures the intent carrying store code 1001. rows reduces each stock
 * row to its warning text, or to "" when the row offers a raise button, so a whole result list can
 * be compared as one array. The tests cover search by barcode, search by equipment and model,
 * failures of each list the screen loads, and a finder destroyed while a load is still queued.
 */
package in.cdac.emms.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testing.Screens.choose;
import static testing.Screens.waitFor;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import in.cdac.eUpkaran.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.concurrent.CountDownLatch;

import stub.StubServer;

import testing.ScreenTest;
import testing.Screens;

@RunWith(RobolectricTestRunner.class)
public class StockFinderTest extends ScreenTest {

    /** Logs in, picks Bhopal / District Hospital / JP District Hospital / Main Store and opens the finder. */
    static CRA openFinder() throws InterruptedException {
        // setup() carries the finder through create, start and resume with the home screen's
        // intent.
        return Robolectric.buildActivity(CRA.class, finderIntent()).setup().get();
    }

    /** The intent the home screen starts the finder with, for the Main Store. */
    static Intent finderIntent() throws InterruptedException {
        HSA home = Screens.login("raiser", "Raise@123").get();
        Spinner district = home.findViewById(R.id.dist);
        // The district list is loaded in the background. Three entries mean it has arrived.
        waitFor(() -> district.getAdapter() != null && district.getAdapter().getCount() == 3);
        home.findViewById(R.id.raise_complaint).performClick();
        // No district has been chosen yet, so the button must start nothing and must show the
        // mandatory-district mark instead.
        assertFalse(shadowOf(home).getNextStartedActivity() != null);
        assertTrue(home.findViewById(R.id.mand_dist).isShown());
        choose(district, 3, 1);
        choose(home.findViewById(R.id.hospital_type), 3, 1);
        choose(home.findViewById(R.id.hospital), 2, 1);
        Spinner store = home.findViewById(R.id.store);
        choose(store, 3, 1);
        Screens.settle();
        // With all four lists chosen, the same button now starts the finder.
        home.findViewById(R.id.raise_complaint).performClick();
        Intent finder = shadowOf(home).getNextStartedActivity();
        // -1 is returned only if the extra is missing, so this checks the finder was told which
        // store it is for.
        assertEquals(1001, finder.getIntExtra("saved.store.code", -1));
        return finder;
    }

    /** The warning (or "" with the raise button shown) of each stock row on the screen. */
    static String[] rows(CRA cra) {
        // Rows are read fresh on every call, so waitFor can compare them while the list is being
        // rebuilt.
        ViewGroup rows = cra.findViewById(R.id.stock_dtl);
        String[] out = new String[rows.getChildCount()];
        for (int i = 0; i < out.length; i++) {
            View row = rows.getChildAt(i);
            TextView warning = row.findViewById(R.id.raise_complaint_already_raised);
            // A row whose raise button is visible maps to "". Any other row maps to the text
            // explaining why it cannot be raised.
            out[i] = row.findViewById(R.id.raise_button).getVisibility() == View.VISIBLE ? ""
                    : warning.getText().toString();
        }
        return out;
    }

    @Test
    public void findStockByBarcodeShowsTheRowWithItsRaiseButton() throws InterruptedException {
        CRA cra = openFinder();
        Spinner barcodes = cra.findViewById(R.id.equip_barcode_spinner);
        waitFor(() -> barcodes.getAdapter() != null);
        // The empty-state text is shown before any search is made.
        assertEquals("No stock found", ((TextView) cra.findViewById(R.id.stock_no_stock)).getText().toString());
        assertTrue(cra.findViewById(R.id.stock_no_stock).isShown());
        // The barcode list must hold 8 entries before entry 2 is chosen, and that entry must be
        // the expected barcode.
        choose(barcodes, 8, 2);
        assertTrue(barcodes.getSelectedItem().toString().startsWith("4000000010"));
        waitFor(() -> rows(cra).length == 1);
        // The load count appears in a Material snackbar, not a toast.
        TextView loaded = cra.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals("1 Stock(s) Loaded", loaded.getText().toString());
        assertEquals("", rows(cra)[0]);
        TextView barcode = ((ViewGroup) cra.findViewById(R.id.stock_dtl)).getChildAt(0).findViewById(R.id.stock_equip_barcode);
        assertTrue(barcode.getText().toString().contains("4000000010"));
    }

    @Test
    public void listsTheServiceFailsToSendShowAnError() throws Exception {
        Set<String> failing = StubServer.ensureStarted().failing;
        // The barcode list is the first load the finder makes, so this failure shows up as soon as
        // the finder opens.
        failing.add("/service/complaint/barcode/listStatus");
        CRA cra = openFinder();
        String names = String.format(cra.getString(R.string.error_data_load), cra.getString(R.string.raise_equip_name));
        waitFor(() -> names.equals(ShadowToast.getTextOfLatestToast()));            // the barcodes
        // Resetting the toast record ensures the next wait sees a new toast, not the one already
        // shown.
        ShadowToast.reset();
        failing.add("/service/complaint/equipment/list");
        ViewGroup modes = cra.findViewById(R.id.radios);
        // Radio 1 switches to search by equipment, which loads the equipment names that now fail.
        modes.getChildAt(1).performClick();
        waitFor(() -> names.equals(ShadowToast.getTextOfLatestToast()));            // the equipment names
        // The names are allowed to load again, so that a model list is requested and can fail in
        // its turn.
        failing.clear();
        failing.add("/service/complaint/equipment/model/list");
        // Switching back to barcode and then to equipment again reloads the names, now
        // successfully.
        modes.getChildAt(0).performClick();
        modes.getChildAt(1).performClick();
        touchAndChoose(cra.findViewById(R.id.equip_name), 5, 1);
        String models = String.format(cra.getString(R.string.error_data_load), cra.getString(R.string.raise_equip_model));
        waitFor(() -> models.equals(ShadowToast.getTextOfLatestToast()));
        failing.clear();
        failing.add("/service/complaint/equipment/stock");
        modes.getChildAt(0).performClick();
        choose(cra.findViewById(R.id.equip_barcode_spinner), 8, 2);
        String stock = String.format(cra.getString(R.string.error_data_load), cra.getString(R.string.raise_stock_dtl));
        // A stock failure is shown in the snackbar. The wait first checks the snackbar exists,
        // then compares its text.
        waitFor(() -> cra.findViewById(com.google.android.material.R.id.snackbar_text) != null
                && stock.equals(((TextView) cra.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString()));
    }

    @Test
    public void aFinderClosedWhileItsListLoadsHearsNoMore() throws Exception {
        // The controller is kept so the finder can be destroyed partway through a load.
        ActivityController<CRA> finder = Robolectric.buildActivity(CRA.class, finderIntent()).setup();
        Screens.settle();
        // From here on, the app's background tasks queue behind a blocked one.
        CountDownLatch held = Screens.holdTasks();
        ((ViewGroup) finder.get().findViewById(R.id.radios)).getChildAt(1).performClick();     // the equipment names
        // The click's task is now queued but cannot run, because the blocking task holds the
        // serial executor.
        shadowOf(Looper.getMainLooper()).idle();
        finder.pause().stop().destroy();
        // Released only after destroy, so the load finishes and delivers to a screen that no
        // longer exists. The test passes if nothing is thrown while it settles.
        held.countDown();
        Screens.settle();
    }

    /**
     * Like Screens.choose, but a touch-down reaches the spinner before the selection, as happens
     * when a user picks from it.
     */
    private static void touchAndChoose(Spinner spinner, int count, int position) throws InterruptedException {
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
        Screens.settle();
        // The event has down and event times 0 and is placed at (1, 1) with no meta state.
        spinner.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.setSelection(position);
    }

    @Test
    public void findStockByEquipmentAndModelShowsWhyARowCannotBeRaised() throws InterruptedException {
        CRA cra = openFinder();
        // The earlier barcode result must be replaced once equipment and model are chosen.
        choose(cra.findViewById(R.id.equip_barcode_spinner), 8, 2);           // an earlier barcode search
        waitFor(() -> rows(cra).length == 1);
        ((ViewGroup) cra.findViewById(R.id.radios)).getChildAt(1).performClick();
        assertTrue(cra.findViewById(R.id.equip_layout).isShown());
        // Each row of the array holds the expected warnings for the equipment at the same index,
        // one entry per stock row, with "" for a row that can be raised.
        String[][] expected = {
                {"A complaint is already raised on this item", cra.getString(R.string.no_ktpl_barcode)},
                {cra.getString(R.string.no_installation), cra.getString(R.string.not_verified)},
                {cra.getString(R.string.no_warranty_maintenance)},
                {"Complaint 100000000001 is pending for this item", ""}};
        String[] equipment = {"Pulse Oximeter", "Suction Machine", "Infusion Pump", "ECG Machine"};
        for (int e = 0; e < equipment.length; e++) {
            Spinner names = cra.findViewById(R.id.equip_name);
            waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 5);
            int position = 1;
            // The loop searches from position 1 for the entry with this equipment name, so the
            // test does not depend on the list's order.
            while (!names.getAdapter().getItem(position).toString().equals(equipment[e])) {
                position++;
            }
            touchAndChoose(names, 5, position);
            Spinner models = cra.findViewById(R.id.equip_model);
            // The ECG Machine's model list has three entries and the others have two. Entry 1 is
            // chosen in each case.
            touchAndChoose(models, equipment[e].equals("ECG Machine") ? 3 : 2, 1);
            String[] want = expected[e];
            waitFor(() -> java.util.Arrays.equals(rows(cra), want));
        }

        // after a raise the refreshed finder shows the chosen model's rows again
        ((ViewGroup) cra.findViewById(R.id.stock_dtl)).getChildAt(1).findViewById(R.id.raise_button).performClick();
        Intent form = shadowOf(cra).getNextStartedActivityForResult().intent;
        // The raise form is answered with result code 986 and the extra set to true.
        shadowOf(cra).receiveResult(form, 986, new Intent().putExtra("complaint.raise.result", true));
        Screens.settle();
        // After the answer the finder reloads, and it must show the same chosen model's rows as
        // before the raise.
        assertEquals(java.util.Arrays.asList(expected[3]), java.util.Arrays.asList(rows(cra)));
    }
}
