/*
 * Fetches the equipment barcode list for a hospital and store from the complaint service and hands
 * it to the host activity as selectable options. onCreate builds and starts one BarcodeLoadTask
 * from the fragment arguments. The task's callbacks run on the main thread and report through
 * whichever BarcodeCallback host is attached at that moment. The list is cached in default shared
 * preferences together with a hash. The hash sent with each request lets the server answer with
 * either a fresh list or a flag to reuse the cached one.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.complaint.model.DistrictOption;
import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class BarcodeListFragment  extends Fragment {

    /**
     * Set when onCreate starts the task and cleared in onCancelled; a task that finishes normally
     * stays referenced here.
     */
    public BarcodeLoadTask loadTask;
    public Activity activity;
    public BarcodeCallback callback;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the host activity to implement BarcodeCallback, or attaching throws
        // ClassCastException.
        callback = (BarcodeCallback)activity;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps the fragment and its running task across configuration
        // changes, and onCreate is not repeated for it, so the request is made once per fragment
        // rather than once per rotation.
        setRetainInstance(true);
        Bundle args = getArguments();
        // A missing hospital or store argument becomes -1 and is posted as "-1".
        loadTask = new BarcodeListFragment.BarcodeLoadTask(args.getInt("saved.hosital.code", -1), args.getInt("saved.store.code", -1));
        loadTask.execute();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        // The androidx super call also reaches the Activity overload above when the host is an
        // activity, so both overloads assign the same two fields.
        super.onAttach(context);
        callback = (BarcodeCallback)context;
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        callback = null;
    }

    public class BarcodeLoadTask extends AsyncTask<Void, Void, String> {
        public int hospitalCode;
        public int storeCode;

        public BarcodeLoadTask(int hospitalCode, int storeCode){
            this.hospitalCode = hospitalCode;
            this.storeCode = storeCode;
        }

        @Override
        public String doInBackground(Void... params) {
            String jsonStr = null;
            try {
                ApiClient client = new ApiClient();

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                Map<String, String> postParams = new HashMap<>();
                postParams.put("hcode", String.valueOf(hospitalCode));
                postParams.put("store", String.valueOf(storeCode));
                // The stored hash, or the text "0" when none is saved yet, tells the server which
                // list the device already holds.
                postParams.put("hash", prefs.getString("equipment.barcode.hash", String.valueOf(0)));
                jsonStr = client.sendPost(activity.getString(R.string.service_ip) + "/service/complaint/barcode/listStatus", postParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return jsonStr;
        }

        @Override
        public void onPostExecute(String result) {
            if(callback!=null) {
                ArrayList<DistrictOption> items = new ArrayList<>();
                // Position 0 is always a placeholder with code -1. A null result (a failed
                // request) yields only this entry, as an error.
                items.add(new DistrictOption(-1, getString(R.string.sel_val)));
                boolean error = false;
                if(result != null){
                    try {
                        JSONObject serverReply = new JSONObject(result);
                        JSONArray codes;
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
                        // A hashed value of 0 means the reply carries a new list, so the list and
                        // its hash are saved for the next request. Any other value means the
                        // cached list is still current, and it is read back, with an empty array
                        // when nothing was saved.
                        if(serverReply.getInt("hashed") == 0){
                            codes = serverReply.getJSONArray("value");
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("equipment.barcode.hash", serverReply.getString("hash"));
                            editor.putString("equipment.barcode.list", codes.toString());
                            editor.apply();
                        }else{
                            String jsonStr = prefs.getString("equipment.barcode.list", new JSONArray().toString());
                            codes = new JSONArray(jsonStr);
                        }
                        for (int i = 0; i < codes.length(); i++) {
                            JSONObject barcode = codes.getJSONObject(i);
                            // NAME is split on "##". A name such as "X##Y" gives two tokens and
                            // shows X with the can-be-logged text; "X##Y##Z" shows X with Z as its
                            // status line.
                            String tokens[] = barcode.optString("NAME").split("##");
                            String logStatusText = tokens.length == 2 ? getString(R.string.can_be_loged) : tokens[2];
                            // optInt yields 0 when ID is absent.
                            int code = barcode.optInt("ID");
                            String name = tokens[0] + "\n" +logStatusText;
                            items.add(new DistrictOption(code, name));
                        }
                    } catch (Exception ex) {
                        // Entries added before the failure stay in the list, which is still passed
                        // to the host below with error set.
                        ex.printStackTrace();
                        error = true;
                        Toast.makeText(activity, String.format(getString(R.string.error_data_load), getString(R.string.raise_equip_name)), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    error = true;
                    Toast.makeText(activity, String.format(getString(R.string.error_data_load), getString(R.string.raise_equip_name)), Toast.LENGTH_SHORT).show();
                }
                callback.showBarcodes(items, error);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(callback!=null) {
                callback.showBarcodeProgress();
            }
        }

        @Override
        public void onCancelled() {
            loadTask = null;
            if(callback!=null) {
                callback.onBarcodeLoadCancelled();
            }
        }
    }

    /**
     * Implemented by the host activity; every method is called on the main thread.
     */
    public interface BarcodeCallback {
        void showBarcodes(ArrayList<DistrictOption> barcodes, boolean error);
        void showBarcodeProgress();
        void onBarcodeLoadCancelled();
    }
}
