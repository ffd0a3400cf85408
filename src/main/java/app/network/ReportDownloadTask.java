/*
 * Downloads a service report file on a background thread and opens it in another app. onPreExecute
 * locks the orientation and shows a spinner. doInBackground posts to the report endpoint over
 * HTTPS through TlsSocketFactory with a signed JWT and saves the body under external storage.
 * onPostExecute restores rotation, dismisses the spinner, then launches a chooser or shows a
 * message. fileName and directoryPath are written in doInBackground and read in onPostExecute, and
 * the result "1" is the only success signal.
 */
package app.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import app.util.AppUtils;

import in.cdac.eUpkaran.R;

import io.jsonwebtoken.Jwts;
import io.jsonwebtoken.SignatureAlgorithm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

/**
 * Expects two arguments. params[0] is the name sent to the server, and params[1] is the local file
 * name whose extension is added to that name and also picks the folder.
 */
public class ReportDownloadTask extends AsyncTask<String, Void, String> {
    public String fileName;
    public String directoryPath;
    public Activity activity;
    public ProgressDialog progressDialog;

    public ReportDownloadTask(Activity activity){
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Fixing the current orientation stops a rotation during the download from recreating the
        // activity this task holds and shows dialogs on.
        activity.setRequestedOrientation((activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        progressDialog =new ProgressDialog(activity);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(activity.getString(R.string.fetching_file));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();


    }

    @Override
    protected String doInBackground(String... params) {
        String result="";
        try{
            String jpayload;
            String url= activity.getString(R.string.service_ip)+"/service/complaint/service/report";
            // The file query parameter is params[0], a dot, and whatever
            // ValidationUtils.getFileExtension returns for params[1].
            Uri uri = Uri.parse(url)
                    .buildUpon()
                    .appendQueryParameter("file", params[0]+"."+ ValidationUtils
                            .getFileExtension(params[1]))
                    .build();

            HttpsURLConnection connection = null;
            try {
                URL urlCon = new URL(uri.toString());

                // Subject, claim names, lifetime in milliseconds and signing key all come from
                // resources. payload_hash here is the hashCode of the claim-name string itself,
                // since no request body is written.
                jpayload = Jwts.builder()
                        .setSubject(activity.getString(R.string.subject))
                        .setExpiration(new Date(System.currentTimeMillis() + activity.getResources()
                                .getInteger(R.integer.time_out)))
                        .claim(activity.getString(R.string.user), ValidationUtils.currentUser.user)
                        .claim(activity.getString(R.string.pass), activity.getString(R.string.dummy))
                        .claim(activity.getString(R.string.pay_load_hash), activity.getString(R.string.pay_load_hash).hashCode())
                        .signWith(SignatureAlgorithm.HS256, activity.getString(R.string.secret).getBytes("UTF-8"))
                        .compact();
                // The cast needs an https URL; any other scheme throws ClassCastException, which
                // the catch below reports as a connection error.
                connection = (HttpsURLConnection) urlCon
                        .openConnection();
                // Every socket for this request is created by TlsSocketFactory; if its constructor
                // throws, the catch below reports a connection error.
                connection.setSSLSocketFactory(new TlsSocketFactory());
                connection.setConnectTimeout(30000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoInput(true);
                connection.setDoOutput(true);
                connection.setRequestProperty("Authorization", jpayload);

                // No body is written, so getResponseCode is what actually sends the request.
                if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                {
                    try (InputStream in = connection.getInputStream()) {
                        fileName = params[1];
                        // The file goes in a folder named after its extension under the external
                        // storage root, that is emms/extension/fileName.
                        directoryPath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/emms/"+ValidationUtils
                                .getFileExtension(fileName);
                        File directory = new File(directoryPath);
                        if(!directory.exists())
                        {
                            directory.mkdirs();
                        }
                        File file = new File(directoryPath,fileName);
                        if(file.exists())
                        {
                            // A file with the same name is deleted first so createNewFile can
                            // return true.
                            file.delete();
                        }
                        boolean created = file.createNewFile();
                        if(created)
                        {
                            try (FileOutputStream os = new FileOutputStream(file)) {
                                //Read byte from input stream
                                int len = 0;
                                byte[] buffer = new byte[1024];
                                // Copies in 1024-byte chunks until read returns -1 at end of
                                // stream.
                                while ((len = in.read(buffer)) > 0) {
                                    //Write byte from output stream
                                    os.write(buffer, 0, len);
                                }
                            }
                            // "1" is the value onPostExecute tests for; every other result is a
                            // message that only reaches the log.
                            result = "1";
                        }
                        else{
                            // This early return skips the Log.d at the end, though finally still
                            // disconnects.
                            return "Could not create file";
                        }

                    }catch(Exception e)
                    {
                        e.printStackTrace();
                        result = "Error in Fetching Data";
                    }
                }
                else{
                    result = "Invalid Response from Server.";
                }

            } catch (Exception e) {
                e.printStackTrace();
                result = "Error in Connection";

            } finally {
                if (connection != null)
                    connection.disconnect();
            }
        }catch(Exception e)
        {
            e.printStackTrace();
            result = "Error in Connection";
        }

        Log.d("TAG", result);

        return result;
    }

    @Override
    protected void onPostExecute(String result) {
        // Rotation is handed back to the sensor only when the system auto-rotate setting is on;
        // otherwise the orientation fixed in onPreExecute stays.
        int setting = Settings.System.getInt(
                activity.getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION,
                0);
        if(setting==1){
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        if(progressDialog.isShowing())
            progressDialog.dismiss();
        if(result.equals("1"))
        {
            try {
                File file = new File(directoryPath,fileName);
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
                Log.d("TAG", "Opening FIle "+file.getAbsolutePath());
                // The authority must match a FileProvider declared for the app, otherwise
                // getUriForFile throws and the catch shows the no-application message.
                intent.setDataAndType(FileProvider.getUriForFile(activity, "com.example.android.fileprovider", file),
                        URLConnection.guessContentTypeFromName(fileName));
                // The read grant lets the chosen app open the content URI, and NO_HISTORY keeps
                // the viewer off the back stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Intent choose = Intent.createChooser(intent, "Open Service Report File");
                activity.startActivity(choose);

            }catch(Exception ex)
            {
                ex.printStackTrace();
                // Any failure while building the URI or starting the chooser lands here, not only
                // a missing viewer.
                AppUtils.showMessageDialog((AppCompatActivity)activity,"Info","NO Application Found to Open the Service Report "+fileName+".");
            }

        }
        else{
            // Every result other than "1" gets this same message; the specific text from
            // doInBackground is only logged.
            AppUtils.showMessageDialog((AppCompatActivity)activity,"Info","Unable to Fetch Service Report");
        }

        super.onPostExecute(result);

    }
}
