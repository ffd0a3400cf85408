/*
 * Shared helpers for the screen tests. Two timing tools work around the app's AsyncTasks, which
 * run on real threads while Robolectric's main looper only moves when idled. waitFor idles the
 * looper in short steps until a condition holds, and settle queues a marker on AsyncTask's serial
 * executor so that everything queued before it has run. holdTasks blocks that executor so a test
 * can act while a task is pending. The remaining helpers log in, walk the district, hospital and
 * store lists, open desks, read message dialogs and produce small JPEG and PDF files for pickers.
 * UnsizedFiles is a content provider that reports a file's name but a null size.
 */
package testing;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import android.widget.TextView;

import in.cdac.eUpkaran.R;
import app.complaint.RaiseComplaintFragment;

import in.cdac.emms.activities.GLA;
import in.cdac.emms.activities.HSA;
import in.cdac.emms.activities.ULA;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stub.StubServer;

/** Test helpers: the stub service, waiting for the app's background tasks, and logging in. */
public final class Screens {

    private Screens() {
    }

    /** Starts the stub service once, and gives each test class its seed data afresh. */
    public static void startStub() throws Exception {
        StubServer.ensureStarted().data.reset();
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks run on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The 20-second deadline is measured in wall-clock time, because the background work runs
        // on real threads.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The looper is idled before the check, so results posted by background tasks are
            // delivered first.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop and the test.
                fail("timed out waiting");
            }
            try {
                // The short sleep gives the background threads time to make progress between
                // rounds.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Lets the app's queued background tasks finish and deliver their results, so that none of
     * them lands in the next test.
     */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // SERIAL_EXECUTOR runs one task at a time in submission order, so the countdown runs only
        // after every task queued before it.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        // The result of await is not checked. After 20 seconds the method idles the looper and
        // returns regardless.
        done.await(20, TimeUnit.SECONDS);
        // Idling delivers the finished tasks' results on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the app's background tasks back, in their order, until the returned latch is counted down. */
    public static CountDownLatch holdTasks() {
        CountDownLatch release = new CountDownLatch(1);
        // This task occupies the serial executor, so every task queued after it waits in order
        // until release is counted down or 20 seconds pass.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                release.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // The interrupt flag is restored so it is not lost.
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /** Picks a list entry once the list, and every load it started, has arrived. */
    public static void choose(Spinner spinner, int count, int position) throws InterruptedException {
        // The exact count is required, not just a non-null adapter, so a partly loaded list is not
        // used.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
        // Loads started by earlier selections must finish before this selection, or their results
        // could reset the spinner.
        settle();
        spinner.setSelection(position);
    }

    /** Logs in, picks the Main Store (openStore) and opens the desk that the launch button starts. */
    public static Intent openDesk(String username, String password, int launchButton) throws InterruptedException {
        HSA home = openStore(username, password);
        home.findViewById(launchButton).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Logs in and picks Bhopal / District Hospital / JP District Hospital / Main Store (1001). */
    public static HSA openStore(String username, String password) throws InterruptedException {
        return openStore(username, password, 1);
    }

    /**
     * Logs in and picks the district's District Hospital and its Main Store: district 1 is
     * Bhopal's JP District Hospital (store 1001), 2 is Indore's (store 2001).
     */
    public static HSA openStore(String username, String password, int district) throws InterruptedException {
        HSA home = login(username, password).get();
        choose(home.findViewById(R.id.dist), 3, district);
        // Bhopal has three hospital-type and store entries and Indore has two. For example,
        // district 2 waits for 2 hospital types, then 2 hospitals, then 2 stores.
        choose(home.findViewById(R.id.hospital_type), district == 1 ? 3 : 2, 1);
        choose(home.findViewById(R.id.hospital), 2, 1);
        choose(home.findViewById(R.id.store), district == 1 ? 3 : 2, 1);
        settle();
        return home;
    }

    /** The text of the message dialog the screen shows (AppUtils.showMessageDialog), dismissed. */
    public static String messageDialog(FragmentActivity screen) {
        // The first idle lets the dialog fragment attach, so the tag lookup finds it. If no dialog
        // was shown, dialog is null and the dismiss throws.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("message.dialog");
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The text comes from the fragment's arguments, which stay readable after the dismiss.
        return dialog.getArguments().getString("msg");
    }

    /** The ACTION_VIEW intent the screen opened through a chooser, once its download has ended. */
    public static Intent openedDocument(Activity screen) {
        // Starts ahead of the chooser are removed one at a time, and the wait ends only when the
        // chooser is next.
        waitFor(() -> {
            Intent next = shadowOf(screen).peekNextStartedActivity();
            if (next != null && !Intent.ACTION_CHOOSER.equals(next.getAction())) {
                shadowOf(screen).getNextStartedActivity();                      // the screens opened before
            }
            return next != null && Intent.ACTION_CHOOSER.equals(next.getAction());
        });
        // The intent wrapped inside the chooser is the ACTION_VIEW intent the screen built.
        return shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Logs in, picks the district's Main Store and opens the track desk for the dates (as "dd-MMM-yyyy"). */
    public static GLA openTrackDesk(String username, String password, int district, String start, String end)
            throws InterruptedException {
        HSA home = openStore(username, password, district);
        // onDateChosen writes into the field named by the static dateFieldTarget, so the target
        // must be set before each call.
        RaiseComplaintFragment.dateFieldTarget = RaiseComplaintFragment.DateField.START_DATE;
        home.onDateChosen(start);
        RaiseComplaintFragment.dateFieldTarget = RaiseComplaintFragment.DateField.END_DATE;
        home.onDateChosen(end);
        home.findViewById(R.id.trackComplaint).performClick();
        return Robolectric.buildActivity(GLA.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /** Writes a small JPEG to the file, as a camera or the gallery leaves one. */
    public static File jpeg(File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A 40 by 30 bitmap is compressed at quality 90, which yields a real, small JPEG.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** A small PDF under the name in the screen's cache directory, as a files app offers one. */
    public static File pdf(Context screen, String name) throws IOException {
        File pdf = new File(screen.getCacheDir(), name);
        // A few ASCII bytes written to the file are enough to give it a PDF header and end marker.
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.US_ASCII));
        return pdf;
    }

    /** Installs a files app that offers PDFs, so that the app's PDF chooser has a target. */
    public static void installFilesApp(Context screen) {
        ResolveInfo files = new ResolveInfo();
        files.activityInfo = new ActivityInfo();
        files.activityInfo.packageName = "com.example.files";
        files.activityInfo.name = "com.example.files.Picker";
        // The entry matches only an ACTION_GET_CONTENT intent with type application/pdf.
        shadowOf(screen.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_GET_CONTENT).setType("application/pdf"), files);
    }

    /** Fills the login form with the shown captcha and signs in. */
    public static void signIn(ULA ula, String username, String password) {
        ((EditText) ula.findViewById(R.id.username)).setText(username);
        ((EditText) ula.findViewById(R.id.password)).setText(password);
        // The captcha typed in is exactly the text shown on the screen, so the check passes.
        String captcha = ((TextView) ula.findViewById(R.id.captcha_tv)).getText().toString();
        ((EditText) ula.findViewById(R.id.captcha_et)).setText(captcha);
        ula.findViewById(R.id.sign_in_button).performClick();
    }

    /** Logs in through the login screen and opens the home screen it starts. */
    public static ActivityController<HSA> login(String username, String password) {
        // setup() runs the login screen through create, start and resume.
        ULA ula = Robolectric.buildActivity(ULA.class).setup().get();
        // Each call removes one recorded start, so this drains starts made before this login. The
        // wait below then sees only the sign-in's start.
        while (shadowOf(ula).getNextStartedActivity() != null) {
            // starts left over from the screens before this login
        }
        signIn(ula, username, password);
        // peek leaves the start in place, so the next line can still take it.
        waitFor(() -> shadowOf(ula).peekNextStartedActivity() != null);
        Intent home = shadowOf(ula).getNextStartedActivity();
        // A failed sign-in would start something else, or nothing, and the test stops here.
        assertTrue(home.getComponent().getClassName().endsWith("HSA"));
        return Robolectric.buildActivity(HSA.class, home).setup();
    }

    /** A files app's documents (files in the app's cache directory), whose names it knows but not their sizes. */
    public static class UnsizedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The single row gives the Uri's last segment as the display name and null as the
            // size.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE});
            cursor.addRow(new Object[]{uri.getLastPathSegment(), null});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The Uri's last segment names a file in the provider's cache directory, opened
            // read-only. A missing file throws FileNotFoundException.
            return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), uri.getLastPathSegment()),
                    ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri reports PDF as its type, whatever file it names.
            return "application/pdf";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
