/*
 * Runs one background request for the complaint list from a retained fragment with no UI. onCreate
 * copies filter arguments into a ComplaintListTask and starts it. The task posts the filters plus
 * the stored list hash. onPostExecute then either saves the fresh list and its hash in default
 * SharedPreferences or reloads the saved copy. callback is set in onAttach and cleared in
 * onDetach, so results go only to the host attached at that moment and are dropped while none is.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.network.ApiClient;
import in.cdac.eUpkaran.R;

/**
 * Headless fragment that loads the complaint list once and reports to its host activity through
 * ComplaintListCallback.
 */
public class OptimizedListFragment extends Fragment {

    /**
     * Null between onDetach and the next onAttach, which is why every task step checks it before
     * calling.
     */
    public ComplaintListCallback callback;

    /**
     * Context for SharedPreferences and the service_ip string; unlike callback, it is not cleared
     * in onDetach.
     */
    public Activity activity;

    /**
     * The single request started in onCreate; onCancelled sets this to null.
     */
    public ComplaintListTask task;

    public OptimizedListFragment() {
    }

    /**
     * Same binding as onAttach(Context) below; a second call just reassigns the same two fields.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast needs the host activity to implement ComplaintListCallback.
        this.callback = (ComplaintListCallback) activity;
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement ComplaintListCallback and be an Activity, otherwise these casts
        // throw ClassCastException.
        this.callback = (ComplaintListCallback) context;
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        callback = null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so onCreate does not run again after a configuration change and the list is
        // not requested twice; onAttach just rebinds callback and activity to the new host.
        this.setRetainInstance(true);

        // Arguments must be set before the fragment is added, or this throws. Absent ints arrive
        // as 0, absent strings as null.
        Bundle args = getArguments();
        task = new ComplaintListTask(args.getInt("mode"), args.getInt("distId"),
                args.getInt("hospType"), args.getInt("hcode"), args.getInt("store"), args.getInt("status"),
                args.getString("search"), args.getString("start"), args.getString("end"),
                args.getString("userId"), args.getString("seatId"), args.getString("hitCount"));
        // onCreate follows onAttach, so callback is already set when onPreExecute calls
        // onLoadStarted during this execute.
        task.execute();
    }

    /**
     * Call order for the host: onLoadStarted first, then either onListLoaded, whose list may be
     * null, or onLoadCancelled, never both.
     */
    public interface ComplaintListCallback {

        void onListLoaded(JSONArray list);

        void onLoadCancelled();

        void onLoadStarted();

    }

    /**
     * Inner AsyncTask, so it reads the fragment's current callback and activity at each step
     * instead of holding its own host; the filters are copied in by the constructor.
     */
    public class ComplaintListTask extends AsyncTask<Void, Void, String> {

        public int mode;
        public int distId;
        public int hospType;
        public int hcode;
        public int store;
        public int status;
        public String search;
        public String start;
        public String end;
        public String userId;
        public String seatId;
        public String hitCount;

        public ComplaintListTask(int mode, int distId, int hospType, int hcode,
                int store, int status, String search, String start, String end, String userId, String seatId, String hitCount) {
            this.mode = mode;
            this.distId = distId;
            this.hospType = hospType;
            this.hcode = hcode;
            this.store = store;
            this.status = status;
            this.search = search;
            this.start = start;
            this.end = end;
            this.userId = userId;
            this.seatId = seatId;
            this.hitCount = hitCount;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before doInBackground; skipped when no host is attached.
            if (callback != null)
                callback.onLoadStarted();
        }

        @Override
        public String doInBackground(Void... voids) {
            String url;

            try {
                // A new ApiClient per request; the reply string from sendPost goes unchanged to
                // onPostExecute.
                ApiClient client = new ApiClient();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                HashMap<String, String> data = new HashMap<>();
                // The path is appended directly to service_ip, so a base address ending in a slash
                // would give a double slash.
                String ipAddress = activity.getString(R.string.service_ip);
                url = ipAddress + "/service/complaint/optimizedList";

                // Every value is sent as text: mode 2 goes out as "2", and an int missing from the
                // arguments goes out as "0".
                data.put("mode", String.valueOf(mode));
                data.put("distId", String.valueOf(distId));
                data.put("hospType", String.valueOf(hospType));
                data.put("hcode", String.valueOf(hcode));
                data.put("store", String.valueOf(store));
                data.put("status", String.valueOf(status));
                // String.valueOf on a null string sends the literal text "null" for that field.
                data.put("search", String.valueOf(search));
                data.put("start", String.valueOf(start));
                data.put("end", String.valueOf(end));
                data.put("userId", String.valueOf(userId));
                data.put("seatId", String.valueOf(seatId));
                data.put("hitCount", String.valueOf(hitCount));

                // Hash of the cached list, so the server can skip resending an unchanged list
                data.put("hash", sp.getString("complaint.list.hash", "0"));

                // Before any full list has been saved, the hash key is absent and the request
                // above carried "0".
                return client.sendPost(url, data);
            } catch (Exception e) {
                // Exceptions are only printed, so onPostExecute cannot tell a failed request from
                // an empty reply.
                e.printStackTrace();
            }
            // Any failure returns null, which the host gets as a list of no rows.
            return null;
        }

        @Override
        public void onPostExecute(String json) {
            // A null response fails to parse below, and the host gets onListLoaded(null), which
            // ends the load.
            if (callback == null) {
                return;
            }

            // Stays null unless one of the branches below finishes parsing.
            JSONArray data = null;

            try {
                // The reply must be an object with an int "hashed"; a missing key throws into the
                // catch and leaves data null.
                JSONObject object = new JSONObject(json);

                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                // A "hashed" value of 0 means the server sent a full list; the new hash and the
                // list are saved together so they match on the next request.
                if (object.getInt("hashed") == 0) {
                    // With hashed 0, both "value" and "hash" must be present. apply updates the
                    // in-memory preferences at once and writes to disk later.
                    data = object.getJSONArray("value");
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("complaint.list.hash", object.getString("hash"));
                    editor.putString("complaint.list", data.toString());
                    editor.apply();
                } else {
                    // The server reports the cached copy is current; with nothing cached this
                    // falls back to an empty array.
                    String jsonData = sp.getString("complaint.list", new JSONArray().toString());
                    // A stored string that is not a JSON array throws here, leaving data null.
                    data = new JSONArray(jsonData);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Still called after a parse error, in which case data may be null.
            callback.onListLoaded(data);
        }

        @Override
        public void onCancelled() {
            // Drops the fragment's reference to the task; the host is again told only if one is
            // attached.
            task = null;
            if (callback != null) {
                callback.onLoadCancelled();
            }
        }
    }

}
