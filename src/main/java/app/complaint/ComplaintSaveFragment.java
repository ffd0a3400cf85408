/*
 * Sends a complaint to the service's complaint save endpoint in the background and hands the
 * parsed reply to the host through SaveComplaintListener. onCreate takes the data string from the
 * arguments, and the task builds the URL from the service_ip string resource. The retained
 * fragment keeps the task running across configuration changes, while onAttach and onDetach move
 * listener and activity to the current host.
 */
package app.complaint;

import androidx.fragment.app.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class ComplaintSaveFragment extends Fragment {
    public SaveComplaintListener listener;
    public SaveComplaintTask saveTask;
    /**
     * Read on the worker thread to build the URL and on the UI thread for the error toast; both
     * onAttach overloads keep it on the current host.
     */
    public Activity activity;

    public interface SaveComplaintListener {
        void onSaveStarted();
        void showSaveResult(JSONObject response, boolean isError);
        void onSaveCancelled();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (SaveComplaintListener) activity;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // retain this fragment
        Bundle b = getArguments(); // get the arguments passed in
        String data = b.getString("data");
        saveTask = new SaveComplaintTask();
        saveTask.execute(data); // execute the async task
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (SaveComplaintListener) context;
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        listener = null;
    }

    public class SaveComplaintTask extends AsyncTask<String, Void, String> {

        @Override
        public String doInBackground(String... params) {
            String res = null;
            try {
                ApiClient client = new ApiClient();
                HashMap<String, String> postData = new HashMap<>();
                postData.put("data", params[0]);
                String url = activity.getString(R.string.service_ip)+"/service/complaint/save";
                res = client.sendPost(url, postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onSaveStarted();
            }
        }

        @Override
        public void onPostExecute(String res) {
            if (listener != null) {
                // Starts as an error, so a null reply skips parsing, shows no toast and reaches
                // the host as showSaveResult(null, true).
                boolean isError = true;
                JSONObject response = null;
                if (res != null) {
                    try {
                        response = new JSONObject(res);
                        // A reply without a boolean STATUS throws after response is set, so the
                        // host gets that parsed object with isError true; {"STATUS":true} gives
                        // isError false.
                        isError = !response.getBoolean("STATUS");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(activity, getString(R.string.error_save), Toast.LENGTH_SHORT).show();
                    }
                }
                listener.showSaveResult(response, isError);
            }
        }

        @Override
        public void onCancelled() {
            // Clears the fragment's reference before notifying, so saveTask is already null when
            // onSaveCancelled runs.
            saveTask = null;
            if (listener != null) {
                listener.onSaveCancelled();
            }
        }
    }
}
