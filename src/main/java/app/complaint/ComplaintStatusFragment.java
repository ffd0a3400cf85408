/*
 * Builds the list of complaint-status choices for a host activity that must implement
 * StatusListener. onCreate starts StatusLoadTask once. The task reports that loading started,
 * reads the stored status-list hash but sends no request, and returns a fixed marker string unless
 * an exception occurs. onPostExecute then builds eight NumberedLabel entries from matching integer
 * and string resources and hands them to the listener. The listener is set in onAttach and cleared
 * in onDetach, and every callback checks it for null, so results that arrive while detached are
 * dropped.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import app.complaint.model.NumberedLabel;
import in.cdac.eUpkaran.R;

public class ComplaintStatusFragment extends Fragment {

    public StatusListener listener;
    public Activity activity;
    public StatusLoadTask loadTask;

    public ComplaintStatusFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement StatusListener, so
        // every host must implement it.
        listener = (StatusListener) activity;
        this.activity = activity;
    }

    /**
     * Sets the same two fields as the Activity overload, so the outcome is the same whichever one
     * the framework calls.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (StatusListener) context;
        this.activity = (Activity) context;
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
        // A retained instance survives configuration changes, so onCreate, and with it the load,
        // runs once rather than on every rotation.
        setRetainInstance(true);

        //Start LOADING DATA ...
        loadTask = new StatusLoadTask();
        loadTask.execute();

    }

    public class StatusLoadTask extends AsyncTask<Void, Void, String> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onStatusLoadStarted();
            }
        }

        @Override
        public String doInBackground(Void... params) {
            String result = null;
            try {
                HashMap<String, String> data = new HashMap<>();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                data.put("hash", sp.getString("complaint.status.list.hash", "0"));
                // no request is sent; the status list is built from resources
                activity.getString(R.string.service_ip);
                // Any non-null value makes onPostExecute build the list; a null left by an
                // exception above makes it deliver nothing.
                result= "hardCoded";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onCancelled() {
            // Dropping the reference shows that no task is running; the field is otherwise set
            // only in onCreate.
            loadTask = null;
            if (listener != null) {
                listener.onStatusLoadCancelled();
            }
        }

        @Override
        public void onPostExecute(String response) {
            if (listener != null) {
                ArrayList<NumberedLabel> status = new ArrayList<>();
                // On a null response the listener gets no callback at all, whereas the other list
                // fragments still deliver a placeholder with an error flag.
                if (response != null) {
                    Resources res = activity.getResources();
                    // Entries reach the listener in this order, with "ALL" first; each entry's
                    // code comes from the integer resource with the same name as its label.
                    status.add(new NumberedLabel(res.getInteger(R.integer.ALL), res.getString(R.string.ALL)));
                    status.add(new NumberedLabel(res.getInteger(R.integer.RAACKNOLEDGE), res.getString(R.string.RAACKNOLEDGE)));
                    status.add(new NumberedLabel(res.getInteger(R.integer.REOPEN), res.getString(R.string.REOPEN)));
                    status.add(new NumberedLabel(res.getInteger(R.integer.SCHEDULE), res.getString(R.string.SCHEDULE)));
                    status.add(new NumberedLabel(res.getInteger(R.integer.RE_SECHULE), res.getString(R.string.RE_SECHULE)));
                    status.add(new NumberedLabel(res.getInteger(R.integer.ATTEND), res.getString(R.string.ATTEND)));
                    status.add(new NumberedLabel(res.getInteger(R.integer.ENGG_CLOSE), res.getString(R.string.ENGG_CLOSE)));
                    status.add(new NumberedLabel(res.getInteger(R.integer.FINAL_CLOSE), res.getString(R.string.FINAL_CLOSE)));
                    listener.onStatusListLoaded(status);
                }
            }
        }
    }

    public interface StatusListener {
        void onStatusLoadStarted();

        void onStatusListLoaded(ArrayList<NumberedLabel> status);

        void onStatusLoadCancelled();
    }
}
