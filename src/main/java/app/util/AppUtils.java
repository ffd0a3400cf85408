package app.util;

import android.os.Bundle;
import android.util.Base64;

import androidx.appcompat.app.AppCompatActivity;

import app.network.MessageDialogFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.util.zip.GZIPInputStream;

import javax.crypto.spec.SecretKeySpec;

public class AppUtils {

    /** The DES key the service shares with the app for request values. */
    private static final byte[] SECRET_KEY = "eUpk@20!".getBytes(StandardCharsets.US_ASCII);

    public static Key getSecretKey() {
        return new SecretKeySpec(SECRET_KEY, "DES");
    }

    /**
     * The service answers with the Base64 text of the gzip-compressed UTF-8 JSON; an empty body
     * (no answer) stays empty.
     */
    public static String decodeResponse(String body) {
        if (body == null || body.isEmpty()) {
            return "";
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.decode(body, Base64.DEFAULT)))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void showMessageDialog(AppCompatActivity activity, String title, String msg) {
        MessageDialogFragment dialog = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("msg", msg);
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "message.dialog");
    }
}
