/*
 * Static helpers for Android activities: format checks for phone numbers and email, SHA-1 hex
 * hashing, runtime requests for camera and storage permissions, reading a content Uri into memory,
 * file-extension and Base64 size helpers, comparisons of dates and times typed into TextViews, and
 * a screen for text input. The only shared state is the static currentUser slot. Each method
 * builds its own Pattern or SimpleDateFormat per call. The permission helpers return false while a
 * request is pending, so callers must wait for the Activity's permission callback with the
 * matching request code before retrying the action.
 */
package app.network;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import app.session.UserSession;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidationUtils {

    /**
     * Process-wide user slot, null until some caller assigns it; no method in this class reads or
     * writes it.
     */
    public static UserSession currentUser = null;


    /**
     * Accepts exactly ten digits starting with 7, 8 or 9, so 9876543210 passes and 6876543210
     * fails; phone must not be null.
     */
    public static boolean isValidMobileNumber( String phone ) {

        if( phone.trim().length() !=10 ) {
            return false;

        }

        // The length test uses the trimmed text but this pattern runs on the original, so
        // surrounding spaces still make the result false.
        Pattern pattern = Pattern.compile("^[7-9][0-9]{9}$");
        Matcher matcher = pattern.matcher(phone);
        return matcher.matches();
    }


    public static boolean isValidEmail( String email ) {
        Pattern pattern = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        Matcher matcher = pattern.matcher(email);
        return matcher.matches();
    }

    /**
     * Hashes the platform-default-charset bytes of input with SHA-1 and returns 40 lowercase hex
     * characters; any exception, including a null input, yields an empty string.
     */
    public static String sha1( String input ) {
        try {
            MessageDigest mDigest = MessageDigest.getInstance("SHA1");
            mDigest.update(input.getBytes());
            byte[] result = mDigest.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aResult : result) {
                // Masking with 0xFF maps a negative byte into 0..255, so (byte)-1 becomes ff
                // rather than a sign-extended ffffffff.
                String md5 = Integer.toHexString(aResult & 0xFF);

                // Left-pads single digits, e.g. 0x0A gives a and then 0a, so each byte contributes
                // exactly two characters.
                while( md5.length() < 2 ) {
                    md5= "0"+md5;
                }

                sb.append(md5);
            }
            return sb.toString();
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns true at once below Android 6.0 or when CAMERA is already granted; otherwise it
     * starts a request with code 102 and returns false, and the answer arrives later through the
     * Activity's onRequestPermissionsResult.
     */
    @TargetApi(16)
    public static boolean checkCameraPermission(final Activity handle) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if( ContextCompat.checkSelfPermission(handle, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {

                // When a rationale is due, the request waits until the user taps ENABLE on a long
                // Snackbar over the content view; otherwise the system dialog is requested
                // immediately.
                if (ActivityCompat.shouldShowRequestPermissionRationale(handle, Manifest.permission.CAMERA)) {

                    Snackbar snackbar = Snackbar.make(handle.findViewById(android.R.id.content),
                            "Grant Camera Permission", Snackbar.LENGTH_LONG);

                    snackbar.setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ActivityCompat.requestPermissions(handle,
                                    new String[]{Manifest.permission.CAMERA},
                                    102);

                        }
                    });

                    snackbar.show();

                }
                else {

                    ActivityCompat.requestPermissions(handle,
                            new String[]{Manifest.permission.CAMERA},
                            102);

                }

                return false;

            }
        }

        return true;

    }

    /**
     * Same checks, Snackbar flow and request code 102 as checkCameraPermission, so results from
     * either arrive under the same code.
     */
    @TargetApi(16)
    public static boolean ensureCameraPermission(final Activity handle) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if( ContextCompat.checkSelfPermission(handle, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(handle, Manifest.permission.CAMERA)) {

                    Snackbar snackbar = Snackbar.make(handle.findViewById(android.R.id.content),
                            "Grant Camera Permission", Snackbar.LENGTH_LONG);

                    snackbar.setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ActivityCompat.requestPermissions(handle,
                                    new String[]{Manifest.permission.CAMERA},
                                    102);

                        }
                    });

                    snackbar.show();

                }
                else {

                    ActivityCompat.requestPermissions(handle,
                            new String[]{Manifest.permission.CAMERA},
                            102);

                }

                return false;

            }
        }

        return true;

    }


    /**
     * Variant for READ_EXTERNAL_STORAGE with request code 101: true means granted or pre-6.0,
     * false means a request or Snackbar prompt has been started.
     */
    @TargetApi(16)
    public static boolean checkReadStoragePermission(final Activity handle) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if( ContextCompat.checkSelfPermission(handle, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(handle, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                    Snackbar snackbar = Snackbar.make(handle.findViewById(android.R.id.content),
                            "Grant Storage Permission", Snackbar.LENGTH_LONG);

                    snackbar.setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ActivityCompat.requestPermissions(handle,
                                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                    101);

                        }
                    });

                    snackbar.show();

                }
                else {

                    ActivityCompat.requestPermissions(handle,
                            new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                            101);

                }

                return false;

            }
        }

        return true;

    }


    /**
     * Variant for WRITE_EXTERNAL_STORAGE with request code 103, using the same rationale Snackbar
     * flow and return rule.
     */
    @TargetApi(16)
    public static boolean checkWriteStoragePermission(final Activity handle) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if( ContextCompat.checkSelfPermission(handle, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED ) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(handle, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                    Snackbar snackbar = Snackbar.make(handle.findViewById(android.R.id.content),
                            "Grant Storage Permission", Snackbar.LENGTH_LONG);

                    snackbar.setAction("ENABLE", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            ActivityCompat.requestPermissions(handle,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    103);

                        }
                    });

                    snackbar.show();

                }
                else {

                    ActivityCompat.requestPermissions(handle,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            103);

                }

                return false;

            }
        }

        return true;

    }



    /**
     * Reads the entire content behind the Uri through the ContentResolver into one array, so the
     * whole file is held in memory; read errors reach the caller as IOException.
     */
    public static byte[] readUriBytes(Context handle, Uri uri ) throws IOException{

        // open the stream for the given uri; it is closed however the read ends
        try (InputStream iStream = handle.getContentResolver().openInputStream(uri)) {

            // create the arrays to store the data in
            ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];

            int len;

            // all the data to the buffer
            while ((len = iStream.read(buffer)) != -1) {
                // A read may fill only part of the buffer, so only the first len bytes are copied;
                // -1 marks the end of the stream.
                byteBuffer.write(buffer, 0, len);
            }

            // convert the buffer to bytes
            byte inputData[] = byteBuffer.toByteArray();

            return inputData;
        }

    }


    /**
     * Returns the text after the last dot: photo.jpg gives jpg and archive.tar.gz gives gz. With
     * no dot, or with the only dot at index 0 as in .hidden, it returns an empty string; a
     * trailing dot also gives empty.
     */
    public static String getFileExtension(String url ) {

        if( url.lastIndexOf(".") != -1 && url.lastIndexOf(".") !=0 )

            return url.substring(url.lastIndexOf(".")+1);

        return "";

    }

    /**
     * Size of the Base64 text in whole kilobytes, rounded down. Base64.DEFAULT inserts newlines
     * every 76 characters, so 3000 bytes become 4000 characters plus about 53 newlines, and 4053 /
     * 1024 gives 3.
     */
    public static long getEncodedSizeInKb( byte[] bytes ) {

        String base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        return base64 != null ? base64.length() /1024 : 0L;

    }


    /**
     * Joins the two fields as dd-MMM-yyyy HH:mm, e.g. 05-Mar-2030 14:30, and returns true when
     * that moment is not before now. Month names follow the default locale, and any parse failure
     * returns false.
     */
    public static boolean isFutureDateTime(TextView textDate, TextView textTime ) {

        String from_date = textDate.getText().toString();
        String from_time = textTime.getText().toString();

        SimpleDateFormat input_format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault());
        Date input_date;
        try {
            input_date = input_format.parse(from_date+" "+from_time);
            Date currentDateandTime = new Date();
            Log.d("maxDate",input_date.toString());
            Log.d("minDate",currentDateandTime.toString());

            // Milliseconds from now until the typed moment; a negative value means it has already
            // passed.
            long diff = input_date.getTime() - currentDateandTime.getTime();

            if ( diff >= 0) {
                Log.d("Date", currentDateandTime.toString() + " is less than " + input_date.toString());
                return true;
            }

        } catch (Exception e) {
        }

        return false;

    }


    /**
     * Parses created with the same pattern as the two fields and returns true only when created is
     * strictly later than the typed date and time; equal moments or unparseable text give false.
     */
    public static boolean isDateAfterInput(TextView textDate, TextView textTime, String created) {

        String from_date = textDate.getText().toString();
        String from_time = textTime.getText().toString();

        SimpleDateFormat input_format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault());
        Date input_date,current_date;
        try {
            input_date = input_format.parse(created);
            current_date = input_format.parse(from_date+" "+from_time);
            Log.d("maxDate",current_date.toString());
            Log.d("minDate",input_date.toString());

            if (input_date.after(current_date)) {
                Log.d("Date", input_date.toString() + " is less than " + current_date.toString());
                return true;
            }

        } catch (Exception e) {
        }

        return false;

    }


    /**
     * True only when the second date and time form a moment strictly after the first, e.g.
     * 01-Jan-2030 10:00 then 01-Jan-2030 10:01; equal or unparseable values give false.
     */
    public static boolean isSecondDateAfterFirst(TextView firstDateView, TextView firstTimeView, TextView secondDateView, TextView secondTimeView) {

        String firstDate = firstDateView.getText().toString();
        String firstTime = firstTimeView.getText().toString();
        String secondDate = secondDateView.getText().toString();
        String secondTime = secondTimeView.getText().toString();

        SimpleDateFormat input_format = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault());
        Date secondDateTime,firstDateTime;
        try {
            secondDateTime = input_format.parse(secondDate+" "+secondTime);
            firstDateTime = input_format.parse(firstDate+" "+firstTime);
            Log.d("maxDate",firstDateTime.toString());
            Log.d("minDate",secondDateTime.toString());

            if (secondDateTime.after(firstDateTime)) {
                Log.d("Date", secondDateTime.toString() + " is less than " + firstDateTime.toString());
                return true;
            }

        } catch (Exception e) {
        }

        return false;

    }

    /**
     * Returns true when the text should be rejected, and null counts as rejected. Empty text fits
     * the whitelist, which allows zero characters, and so is accepted.
     */
    public static boolean containsUnsafeInput(String line_one) {

        if(line_one != null) {

            // Whitelist of letters, digits, space and $ * - = + ( ) { } ₹ @ , . only; any other
            // character, such as a quote, colon, newline or angle bracket, rejects the input at
            // once.
            Pattern pattern = Pattern.compile("[a-zA-Z0-9$*\\-=+(){}₹@,. ]*");
            Matcher matcher = pattern.matcher(line_one);

            if (!matcher.matches())
                return true;

            // This and each later check use matches(), which requires the whole string to fit the
            // pattern, so each fires only when the text consists of that construct alone.
            pattern = Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(line_one);

            if (matcher.matches())
                return true;


            // Avoid anything in a src='...' format
            pattern = Pattern.compile("src[\r\n]*=[\r\n]*\\\'(.*?)\\\'", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;


            pattern = Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;


            // Reject any lonesome </script> tag
            pattern = Pattern.compile("</script>", Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;

            // Reject any lonesome <script ... > tag
            pattern = Pattern.compile("<script(.*?)>", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;


            // Avoid eval(...) expressions
            pattern = Pattern.compile("eval\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            // For example eval(1) passes the whitelist and matches here, so it is rejected.
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;


            // Avoid expression(...) expressions
            pattern = Pattern.compile("expression\\((.*?)\\)", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;


            // Avoid javascript:... expressions
            pattern = Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;


            // Avoid vbscript:... expressions
            pattern = Pattern.compile("vbscript:", Pattern.CASE_INSENSITIVE);
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;

            // Avoid onload= attributes
            pattern = Pattern.compile("onload(.*?)=", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL);
            // Matches text that starts with onload and ends with =, such as onload=.
            matcher = pattern.matcher(line_one);
            if (matcher.matches())
                return true;

            // The text passed the whitelist and none of the patterns matched it as a whole.
            return false;

        }else {

            return true;

        }

    }

}
