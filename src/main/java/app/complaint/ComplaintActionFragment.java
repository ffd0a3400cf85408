/*
 * Runs one POST in the background for its host and reports the outcome through PostDataListener.
 * onCreate reads url, data and running_state from the arguments and starts PostDataTask at once.
 * The task sends data under the field name data, then parses a STATUS/MSG JSON reply on the UI
 * thread. Because the fragment is retained, the task is created only once across configuration
 * changes, while onAttach and onDetach move the listener to whichever host is attached.
 */
package app.complaint;

import androidx.fragment.app.Fragment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;

import org.json.JSONObject;

import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class ComplaintActionFragment extends Fragment {

    /**
     * Null while detached; every callback checks it, so a result that arrives with no host is
     * dropped.
     */
    public PostDataListener listener;

    public PostDataTask postTask;

    public interface PostDataListener {
        void showPostResult(boolean isSuccess, String msg);

        void onPostCancelled();

        void onPostStarted();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Both onAttach overloads cast the host, so an activity that does not implement
        // PostDataListener fails here with ClassCastException.
        listener = (PostDataListener) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // retain this fragment
        Bundle b = getArguments(); // get the arguments passed in
        postTask = new PostDataTask();
        // Runs after onAttach, so onPreExecute already finds listener set; the arguments must be
        // present and hold these keys.
        postTask.execute(b.getString("url"), b.getString("data"), String.valueOf(b.getInt("running_state"))); // execute the async task
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (PostDataListener) context;
        Activity activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        listener = null;
    }

    public class PostDataTask extends AsyncTask<String, Void, String> {

        public PostDataTask() {
        }

        @Override
        public String doInBackground(String... params) {
            String res = null;
            try {
                Integer.parseInt(params[2]);
                String data = params[1];
                Log.i("data1","doInBackground: "+data);
                ApiClient client = new ApiClient();
                HashMap<String, String> postData = new HashMap<>();
                postData.put("data", data);

                // Any exception, including a failed request, leaves res null, which onPostExecute
                // reports as a failure.
                res = client.sendPost(params[0], postData);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return res;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();

            if (listener != null) {
                listener.onPostStarted();
            }
        }

        @Override
        public void onPostExecute(String res) {
            if (listener != null) {
                boolean isSuccess;
                String msg;
                try {
                    // A null or non-JSON reply, or one missing STATUS or MSG, throws into the
                    // catch and is reported as unsuccessful with the unable_to_save text;
                    // {"STATUS":true,"MSG":"ok"} gives showPostResult(true, "ok").
                    JSONObject o = new JSONObject(res);
                    isSuccess = o.getBoolean("STATUS");
                    msg = o.getString("MSG");
                } catch (Exception e) {
                    msg = getString(R.string.unable_to_save);
                    e.printStackTrace();
                    isSuccess = false;
                }
                listener.showPostResult(isSuccess, msg);
            }
        }

        @Override
        public void onCancelled() {
            postTask = null;

            if (listener != null) {
                listener.onPostCancelled();
            }
        }
    }
}
