/*
 * Loads the models of one piece of equipment for a hospital and store and delivers them to a host
 * implementing EquipmentModelListener. onCreate reads the hospital, store and equipment codes from
 * the arguments and starts EquipmentModelLoadTask, which posts them with the cached model hash. A
 * reply whose "hashed" is 0 carries a new list that replaces the cached list and hash; any other
 * value reuses the saved list. onPostExecute puts a -1 "select" entry first, adds one StatusOption
 * per ID and NAME pair, and reports failures through a toast and the error flag. The listener is
 * cleared in onDetach, so a detached host gets nothing.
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

import org.json.JSONArray;
import org.json.JSONObject;

import app.complaint.model.StatusOption;
import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class EquipmentModelListFragment extends Fragment {
    public EquipmentModelListener listener;
    public Activity activity;
    public EquipmentModelLoadTask loadTask;

    public EquipmentModelListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement
        // EquipmentModelListener.
        listener = (EquipmentModelListener) activity;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance means this onCreate, and so the request, runs once rather than
        // after every configuration change.
        setRetainInstance(true);

        Bundle arguments = getArguments();

        int hospitalCode = arguments.getInt("saved.hosital.code", -1);
        int storeCode = arguments.getInt("saved.store.code", -1);
        // Each missing key gives -1, and that value is still sent to the service as "-1".
        int equipmentCode = arguments.getInt("equipmentId", -1);

        //Start LOADING DATA ...
        loadTask = new EquipmentModelLoadTask(hospitalCode, storeCode, equipmentCode);
        loadTask.execute();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets the same two fields as the Activity overload, so the outcome is the same whichever
        // one the framework calls.
        listener = (EquipmentModelListener) context;
        this.activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        listener = null;
    }

    public class EquipmentModelLoadTask extends AsyncTask<Void, Void, String> {
        public int hospitalCode, storeCode, equipmentId;

        public EquipmentModelLoadTask(int hospitalCode, int storeCode, int equipmentId) {
            this.hospitalCode = hospitalCode;
            this.storeCode = storeCode;
            this.equipmentId = equipmentId;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onEquipmentModelLoadStarted();
            }
        }

        @Override
        public String doInBackground(Void... params) {
            String result = null;
            try {
                ApiClient apiClient;
                apiClient = new ApiClient();
                HashMap<String, String> data = new HashMap<>();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                // Until a model hash has been saved, the default "0" is sent.
                data.put("hash", sp.getString("equipment.model.hash", "0"));
                data.put("hcode", String.valueOf(hospitalCode));
                data.put("store", String.valueOf(storeCode));
                data.put("itemId", String.valueOf(equipmentId));
                result = apiClient.sendPost(activity.getString(R.string.service_ip) + "/service/complaint/equipment/model/list", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onCancelled() {
            loadTask = null;
            if (listener != null) {
                listener.onEquipmentModelLoadCancelled();
            }
        }

        @Override
        public void onPostExecute(String response) {
            if (listener != null) {
                ArrayList<StatusOption> models = new ArrayList<>();
                boolean hasError = false;
                String title = getString(R.string.sel_val);
                StatusOption dummy = new StatusOption(-1, title);
                // The -1 entry is always first, so real models start at index 1; for example, a
                // reply with three models yields four entries.
                models.add(dummy);

                if (response != null) {
                    try {
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                        JSONArray list;
                        JSONObject jsonResponse = new JSONObject(response);


                        // A "hashed" of 0 means fresh data: the list and its hash are saved for
                        // the next request. For example, a saved hash "m1" is sent, and a reply
                        // with "hashed" 1 makes the code read the saved list instead of "value". A
                        // missing "hashed" key throws and is handled as an error.
                        if (jsonResponse.getInt("hashed") == 0) {
                            list = jsonResponse.getJSONArray("value");
                            //persist the data in SharedPreferences
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("equipment.model.hash", jsonResponse.getString("hash"));
                            editor.putString("equipment.model.list", list.toString());
                            editor.apply();
                        } else {
                            // With nothing saved this falls back to an empty array, so the
                            // listener gets only the -1 entry and no error.
                            String jsonString = sp.getString("equipment.model.list", new JSONArray().toString());
                            list = new JSONArray(jsonString);
                        }


                        for (int i = 0; i < list.length(); i++) {
                            JSONObject json = list.getJSONObject(i);
                            // getInt and getString throw when ID or NAME is missing or cannot be
                            // converted, which ends the loop; models already added stay in the
                            // list.
                            int code = json.getInt("ID");
                            String name = json.getString("NAME");
                            models.add(new StatusOption(code, name));
                        }
                    } catch (Exception e) {
                        // The listener still receives whatever was added before the failure, at
                        // least the -1 entry, with hasError true.
                        e.printStackTrace();
                        String error_msg_template = getString(R.string.error_data_load);
                        String error_msg_param = getString(R.string.raise_equip_model);
                        Toast.makeText(activity, String.format(error_msg_template, error_msg_param), Toast.LENGTH_SHORT).show();
                        hasError = true;
                    }
                } else {
                    // a failed request
                    Toast.makeText(activity, String.format(getString(R.string.error_data_load), getString(R.string.raise_equip_model)), Toast.LENGTH_SHORT).show();
                    hasError = true;
                }
                // Called on every completion while attached. A null response (a failed request)
                // delivers only the placeholder, with hasError true.
                listener.onModelsLoaded(models, hasError);
            }
        }
    }

    public interface EquipmentModelListener {
        void onEquipmentModelLoadStarted();

        void onModelsLoaded(ArrayList<StatusOption> models, boolean hasError);

        void onEquipmentModelLoadCancelled();
    }
}
