/*
 * Loads one complaint's details from the complaint service for a given hospital, store and
 * complaint id, and passes the parsed reply to the host activity. onCreate starts a single
 * ComplaintDetailTask from the fragment arguments. Because the fragment is retained, the task
 * keeps running across configuration changes and is not started again. Its results go to whichever
 * ComplaintDetailCallback host is attached when they arrive.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class ComplaintDetailFragment extends Fragment {

    public ComplaintDetailCallback callback;
    public ComplaintDetailTask loadTask;
    public Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ComplaintDetailCallback; otherwise this cast throws
        // when the fragment attaches.
        callback = (ComplaintDetailCallback)activity;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle args = getArguments();
        // hcode and store default to 0 when absent, while comp_id may be null.
        loadTask = new ComplaintDetailFragment.ComplaintDetailTask(args.getInt("hcode"), args.getInt("store"), args.getString("comp_id"));
        loadTask.execute();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (ComplaintDetailCallback)context;
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        callback = null;
    }

    public class ComplaintDetailTask extends AsyncTask<Void, Void, String> {
        public int hospitalCode;
        public int storeCode;
        public String complaintId;

        public ComplaintDetailTask(int hospitalCode, int storeCode, String complaintId){
            this.hospitalCode = hospitalCode;
            this.storeCode = storeCode;
            this.complaintId = complaintId;
        }

        @Override
        public String doInBackground(Void... params) {
            String jsonStr = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                postParams.put("hcode", String.valueOf(hospitalCode));
                postParams.put("store", String.valueOf(storeCode));
                postParams.put("id", String.valueOf(complaintId));
                jsonStr = client.sendPost(activity.getString(R.string.service_ip)+"/service/complaint/detail", postParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return jsonStr;
        }

        @Override
        public void onPostExecute(String result) {
            if(callback!=null) {
                JSONObject complaint = null;
                if(result != null){
                    try {
                        complaint = new JSONObject(result);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                callback.showComplaint(complaint);
            }
        }

        @Override
        public void onPreExecute() {
            // Runs on the main thread before the request starts, letting the host show progress.
            super.onPreExecute();
            if(callback!=null) {
                callback.showDetailProgress();
            }
        }

        @Override
        public void onCancelled() {
            loadTask = null;
            if(callback!=null) {
                callback.onDetailLoadCancelled();
            }
        }
    }

    public interface ComplaintDetailCallback {
        void showComplaint(JSONObject comp);
        void showDetailProgress();
        void onDetailLoadCancelled();
    }
}
