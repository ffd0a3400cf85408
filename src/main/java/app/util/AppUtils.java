/*
 * Static helpers the screens share, holding no state beyond a constant key. Service bodies are
 * unpacked by decodeResponse and turned into a Complaint or a message by parseComplaint and
 * getErrorMessage. Spinner contents survive state changes through saveSpinner and restoreSpinner,
 * which meet on Bundle keys built from the spinner's view id.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.Spanned;
import android.util.Base64;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.complaint.model.Complaint;
import app.network.KeyboardHider;
import app.network.MessageDialogFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    /** The DES key the service shares with the app for request values. */
    private static final byte[] SECRET_KEY = "eUpk@20!".getBytes(StandardCharsets.US_ASCII);

    /**
     * Builds a new DES SecretKeySpec over the same key bytes on every call.
     */
    public static Key getSecretKey() {
        return new SecretKeySpec(SECRET_KEY, "DES");
    }

    /**
     * The service answers with the Base64 text of the gzip-compressed UTF-8 JSON; an empty body
     * (no answer) stays empty.
     */
    public static String decodeResponse(String body) {
        // null and empty both return "", as a failed decode does, so callers get the same value
        // for no answer and for a bad one.
        if (body == null || body.isEmpty()) {
            return "";
        }
        // Base64 is undone first, then gzip. Try-with-resources closes the gzip stream, and
        // through it the byte stream, on every path.
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(body, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at the end, which stops the loop; each pass copies whatever it got
            // into out.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            // Bytes are gathered before decoding so that a multi-byte UTF-8 character split across
            // two reads still decodes whole.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The dialog gets its title and message under the argument keys "title" and "msg". It is shown
     * under the tag "message.dialog", which is the tag the tests look up.
     */
    public static void showMessageDialog(AppCompatActivity activity, String title, String msg) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "message.dialog");
    }

    /** Shows HTML text (bold labels) as styled text. */
    public static Spanned fromHtml(String html) {
        // FROM_HTML_MODE_LEGACY needs API level 24 or later.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    /** Fills the spinner with the items' labels (their toString). */
    public static <T> void populateSpinner(Context context, List<T> items, Spinner spinner, int layout) {
        // Replaces any adapter the spinner had; ArrayAdapter labels each item with its toString.
        spinner.setAdapter(new ArrayAdapter<>(context, layout, items));
    }

    /** Saves the spinner's items and selection under its view id. */
    public static void saveSpinner(Bundle outState, Spinner spinner, int id) {
        // A spinner that was never filled has nothing to save; restoreSpinner then finds no items
        // and leaves the spinner as it is.
        if (spinner.getAdapter() == null) {
            return;
        }
        ArrayList<Parcelable> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Every item must be Parcelable, or this cast throws ClassCastException.
            items.add((Parcelable) spinner.getAdapter().getItem(i));
        }
        // Keys carry the view id so several spinners can share one Bundle; id 42 gives
        // "spinner.items.42" and "spinner.selection.42".
        outState.putParcelableArrayList("spinner.items." + id, items);
        outState.putInt("spinner.selection." + id, spinner.getSelectedItemPosition());
    }

    /** Puts back what saveSpinner kept for this view id. */
    public static void restoreSpinner(Context context, Bundle state, Spinner spinner, int id, int layout) {
        ArrayList<Parcelable> items = state.getParcelableArrayList("spinner.items." + id);
        if (items != null) {
            populateSpinner(context, items, spinner, layout);
            // The selection is applied after the new adapter is set, and defaults to 0 when no
            // position was saved.
            spinner.setSelection(state.getInt("spinner.selection." + id, 0));
        }
    }

    /** Hides the soft keyboard when the view is touched. */
    public static void setupKeyboardDismiss(Activity activity, View view) {
        // Replaces any touch listener the view already had.
        view.setOnTouchListener(new KeyboardHider(activity));
    }

    /**
     * One row of the complaint list: [id, serialNo, type, date, item, brand, barcode, source,
     * status, statusCode, description, billNo, receiptState, approvalStatus, reopenStatus,
     * allocationStatus, reopenable, elapsedHours, pauseDuration, engineerId].
     */
    public static Complaint parseComplaint(JSONArray row) throws JSONException {
        // Reads indexes 0 to 19 in the order of the method comment, so a shorter row throws
        // JSONException at its first missing index.
        Complaint c = new Complaint();
        c.id = row.getString(0);
        c.serialNo = row.getString(1);
        c.type = row.getString(2);
        c.date = row.getString(3);
        c.item = row.getString(4);
        c.brand = row.getString(5);
        c.barcode = row.getString(6);
        c.source = row.getString(7);
        c.status = row.getString(8);
        c.statusCode = row.getString(9);
        c.description = row.getString(10);
        c.billNo = row.getString(11);
        c.receiptState = row.getString(12);
        c.approvalStatus = row.getString(13);
        c.reopenStatus = row.getString(14);
        c.allocationStatus = row.getString(15);
        c.reopenable = row.getString(16);
        c.elapsedHours = row.getString(17);
        c.pauseDuration = row.getString(18);
        c.engineerId = row.getString(19);
        return c;
    }

    /** The message of a save reply: its MSG, with the new complaint number when it has one. */
    public static String getErrorMessage(JSONObject reply) {
        // optString returns "" for a missing key, so a reply without COMPLAINT_NO yields just its
        // MSG.
        String msg = reply.optString("MSG");
        String number = reply.optString("COMPLAINT_NO");
        // Example: MSG "Saved" with COMPLAINT_NO "100000000001" gives "Saved<br/>Complaint No.
        // <b>100000000001</b>", HTML that reads right only when shown through fromHtml.
        return number.isEmpty() ? msg : msg + "<br/>Complaint No. <b>" + number + "</b>";
    }
}
