/*
 * Loads the equipment names for a hospital and store and delivers them to a host implementing
 * EquipmentListener. onCreate reads both codes from the arguments and starts EquipmentLoadTask,
 * which posts them with the cached equipment hash. A reply whose "hashed" is 0 carries a new list
 * that replaces the cached list and hash; any other value reuses the saved list. onPostExecute
 * puts a -1 "select" entry first, adds one PriorityOption per ID and NAME pair, and reports
 * failures through a toast and the error flag.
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

import app.complaint.model.PriorityOption;
import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class EquipmentListFragment extends Fragment {
    public EquipmentListener listener;
    public Activity activity;
    public EquipmentLoadTask loadTask;

    public EquipmentListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement EquipmentListener.
        listener = (EquipmentListener) activity;
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EquipmentListener) context;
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
        // Retaining the instance keeps onCreate, and so the request, from running again after a
        // configuration change.
        setRetainInstance(true);

        Bundle arguments = getArguments();

        // getArguments() must not be null here. A missing key gives -1, which is still sent to the
        // service as "-1".
        int hospitalCode = arguments.getInt("saved.hosital.code", -1);
        int storeCode = arguments.getInt("saved.store.code", -1);

        //Start LOADING DATA ...
        loadTask = new EquipmentLoadTask(hospitalCode, storeCode);
        loadTask.execute();

    }

    public class EquipmentLoadTask extends AsyncTask<Void, Void, String> {
        public int hospitalCode, storeCode;

        public EquipmentLoadTask(int hospitalCode, int storeCode) {
            this.hospitalCode = hospitalCode;
            this.storeCode = storeCode;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onEquipmentLoadStarted();
            }
        }

        @Override
        public String doInBackground(Void... params) {
            String result = null;
            try {
                ApiClient apiClient;
                apiClient = new ApiClient();
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);
                HashMap<String, String> data = new HashMap<>();
                data.put("hcode", String.valueOf(hospitalCode));
                data.put("store", String.valueOf(storeCode));
                // Until a hash has been saved, the value sent is the default "0".
                data.put("hash", sp.getString("equipment.hash", "0"));
                result = apiClient.sendPost(activity.getString(R.string.service_ip) + "/service/complaint/equipment/list", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onCancelled() {
            loadTask = null;
            if (listener != null) {
                listener.onEquipmentLoadCancelled();
            }
        }

        @Override
        public void onPostExecute(String response) {
            if (listener != null) {
                ArrayList<PriorityOption> equipments = new ArrayList<>();
                boolean hasError = false;
                String title = getString(R.string.sel_val);
                // The -1 entry is always first, so real equipment starts at index 1; for example,
                // a reply with two items yields three entries.
                PriorityOption dummy = new PriorityOption(-1, title);
                equipments.add(dummy);

                if (response != null) {
                    try {
                        JSONArray list;

                        JSONObject jsonResponse = new JSONObject(response);

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                        // A "hashed" of 0 means fresh data, which is saved along with its hash for
                        // the next request; any other value means the cached list is current. A
                        // missing "hashed" key throws and ends up as an error.
                        if (jsonResponse.getInt("hashed") == 0) {
                            list = jsonResponse.getJSONArray("value");
                            //persist the data in SharedPreferences
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("equipment.hash", jsonResponse.getString("hash"));
                            editor.putString("equipment.list", list.toString());
                            editor.apply();
                        } else {
                            // With nothing saved this falls back to an empty array, leaving only
                            // the -1 entry and no error.
                            String jsonString = sp.getString("equipment.list", new JSONArray().toString());
                            list = new JSONArray(jsonString);
                        }


                        for (int i = 0; i < list.length(); i++) {
                            JSONObject json = list.getJSONObject(i);
                            // getInt and getString throw when ID or NAME is missing or cannot be
                            // converted. That ends the loop, but entries already added stay in the
                            // list.
                            int equipmentId = json.getInt("ID");
                            String equipmentName = json.getString("NAME");
                            equipments.add(new PriorityOption(equipmentId, equipmentName));
                        }
                    } catch (Exception e) {
                        // The listener still receives the partial list, with at least the -1
                        // entry, along with hasError true.
                        e.printStackTrace();
                        String error_msg_template = getString(R.string.error_data_load);
                        String error_msg_param = getString(R.string.raise_equip_name);
                        Toast.makeText(activity, String.format(error_msg_template, error_msg_param), Toast.LENGTH_SHORT).show();
                        hasError = true;
                    }
                } else {
                    // a failed request
                    Toast.makeText(activity, String.format(getString(R.string.error_data_load), getString(R.string.raise_equip_name)), Toast.LENGTH_SHORT).show();
                    hasError = true;
                }
                // Reached on every completion while attached. A null response (a failed request)
                // delivers only the placeholder with hasError true.
                listener.onEquipmentsLoaded(equipments, hasError);
            }
        }
    }

    public interface EquipmentListener {
        void onEquipmentLoadStarted();

        void onEquipmentsLoaded(ArrayList<PriorityOption> equipments, boolean hasError);

        void onEquipmentLoadCancelled();
    }
}
