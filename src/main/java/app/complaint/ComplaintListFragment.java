/*
 * Requests one page of complaints from the complaint service and hands the resulting array to the
 * host activity. onCreate starts a single ComplaintListTask from the fragment arguments: hospital,
 * store, status, start offset and an optional search criterion. The retained fragment keeps the
 * task alive across configuration changes. The task also sends the list of complaints marked
 * important, read from default shared preferences. Results go to whichever ComplaintListCallback
 * host is attached when the task finishes.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class ComplaintListFragment extends Fragment {

    public ComplaintListCallback callback;
    public ComplaintListTask loadTask;
    public Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement ComplaintListCallback; otherwise this cast throws when
        // the fragment attaches.
        callback = (ComplaintListCallback)activity;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle args = getArguments();
        // Numeric arguments default to 0 when absent. crit and c_str default to null, which leaves
        // the search out of the request.
        loadTask = new ComplaintListFragment.ComplaintListTask(args.getInt("hcode"), args.getInt("store"), args.getInt("status"), args.getInt("start"), args.getString("crit", null), args.getString("c_str", null));
        loadTask.execute();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (ComplaintListCallback)context;
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        callback = null;
    }

    public class ComplaintListTask extends AsyncTask<Void, Void, String> {
        public int hospitalCode;
        public int storeCode;
        public int status;
        public String criteria;
        public String criteriaText;
        public int start;

        public ComplaintListTask(int hospitalCode, int storeCode, int status, int start, String criteria, String criteriaText){
            this.hospitalCode = hospitalCode;
            this.storeCode = storeCode;
            this.status = status;
            this.criteria = criteria;
            this.criteriaText = criteriaText;
            this.start = start;
        }

        @Override
        public String doInBackground(Void... params) {
            String jsonStr = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                postParams.put("hcode", String.valueOf(hospitalCode));
                postParams.put("store", String.valueOf(storeCode));
                postParams.put("status", String.valueOf(status));
                postParams.put("start", String.valueOf(start));
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                JSONArray complaints = new JSONArray();
                try {
                    // An unreadable stored value falls back to the empty array, so imp is always
                    // sent, as "[]" when nothing is marked.
                    complaints = new JSONArray(prefs.getString("complaint.mark.important", new JSONArray().toString()));
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                postParams.put("imp", complaints.toString());
                // The search pair is sent only when a criterion name is set, and its text then
                // defaults to empty. For example, crit "x" with no text posts c_str "".
                if(criteria!=null) {
                    postParams.put("crit", criteria);
                    postParams.put("c_str", criteriaText==null?"":criteriaText);
                }
                jsonStr = client.sendPost(activity.getString(R.string.service_ip)+"/service/complaint/list", postParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return jsonStr;
        }

        @Override
        public void onPostExecute(String result) {
            if(callback!=null) {
                JSONArray complaints = new JSONArray();
                if(result != null){
                    try {
                        complaints = new JSONArray(result);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                callback.showComplaints(complaints);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(callback!=null) {
                // Runs on the main thread before the request starts, so the host can show progress
                // first.
                callback.showListProgress();
            }
        }

        @Override
        public void onCancelled() {
            loadTask = null;
            if(callback!=null) {
                callback.onListLoadCancelled();
            }
        }
    }

    public interface ComplaintListCallback {
        void showComplaints(JSONArray complaints);
        void onListLoadCancelled();
        void showListProgress();
    }
}
