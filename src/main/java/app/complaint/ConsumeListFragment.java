/*
 * Loads the list of consume options from the service in the background and gives them to the host
 * as DistrictOption items through ConsumeListListener. onCreate starts ConsumeListTask, which
 * posts an empty form to the consume list endpoint. The JSON array reply is turned into options on
 * the UI thread. The fragment is retained so the load survives configuration changes, and onAttach
 * and onDetach keep listener and activity on the current host.
 */
package app.complaint;

import androidx.fragment.app.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.complaint.model.DistrictOption;
import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class ConsumeListFragment extends Fragment {
    public ConsumeListTask loadTask;
    public ConsumeListListener listener;
    /**
     * Read by the worker thread for the service_ip resource and by the UI thread for toasts;
     * onAttach sets it before onCreate starts the task.
     */
    public Activity activity;
    public interface ConsumeListListener {
        void showConsumeList(ArrayList<DistrictOption> d, boolean isError);
        void onConsumeLoadStarted();
        void onConsumeLoadCancelled();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (ConsumeListListener) activity;
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (ConsumeListListener) context;
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // retain this fragment
        loadTask = new ConsumeListTask();
        loadTask.execute(); // execute the async task
    }

    public class ConsumeListTask extends AsyncTask<Void, Void, String> {

        @Override
        public String doInBackground(Void... params) {
            String res = null;
            try {
                ApiClient client = new ApiClient();
                // Left empty, so the request carries no fields.
                HashMap<String, String> postData = new HashMap<>();

                String url = activity.getString(R.string.service_ip)+"/service/complaint/consume/list";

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
                listener.onConsumeLoadStarted();
            }
        }

        @Override
        public void onPostExecute(String res) {
            if (listener != null) {
                boolean isError = false;
                ArrayList<DistrictOption> a = new ArrayList<DistrictOption>();
                // An empty-string reply skips both branches, giving the host an empty list with
                // isError false and no toast.
                if (res != null && !res.equals("")) {
                    try {
                        JSONArray array = new JSONArray(res);
                        // Each element needs an integer ID and a string NAME. If element 3 of 5
                        // lacks NAME, the catch fires and the host gets the two options already
                        // built, with isError true.
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject o = array.getJSONObject(i);

                            DistrictOption c = new DistrictOption(o.getInt("ID"),
                                    o.getString("NAME"));
                            a.add(c);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                            Toast.makeText(activity,
                                String.format(getString(R.string.error_data_load), getString(R.string.consume_details_fetch)),
                                Toast.LENGTH_SHORT).show();
                        isError = true;
                    }
                } else if (res == null) {
                    // a failed request
                    Toast.makeText(activity,
                            String.format(getString(R.string.error_data_load), getString(R.string.consume_details_fetch)),
                            Toast.LENGTH_SHORT).show();
                    // A null reply gets the same toast as a parse failure, along with an empty
                    // list.
                    isError = true;
                }
                // Reached on every outcome while a host is attached, so the host always gets a
                // non-null list alongside the error flag.
                listener.showConsumeList(a, isError);
            }
        }

        @Override
        public void onCancelled() {
            loadTask = null;
            if (listener != null) {
                listener.onConsumeLoadCancelled();
            }
        }
    }
}
