/*
 * Loads the employee choices for a complaint and hands them to a host that implements
 * EmployeeListener. onCreate reads the employee type, mode, id and store code from the arguments
 * and starts EmployeeLoadTask, which posts them together with the cached list hash to the
 * employee-list service. The reply either carries a fresh list and hash, which are saved to shared
 * preferences, or says the cached copy is current, and then the saved list is used. onPostExecute
 * turns the rows into DetailedItem entries after a placeholder chosen by type and reports them
 * with an error flag.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.complaint.model.DetailedItem;
import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class EmployeeListFragment extends Fragment {
    public int employeeType;//1-> Complaint Reffering; 2-> Service Engineer

    public EmployeeListener listener;
    public Activity activity;
    public EmployeeLoadTask loadTask;

    public EmployeeListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host does not implement EmployeeListener.
        listener = (EmployeeListener) activity;
        this.activity = activity;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EmployeeListener) context;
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
        // Retaining the instance keeps onCreate, and so the request, from running again on a
        // configuration change.
        setRetainInstance(true);

        Bundle arguments = getArguments();

        // getArguments() returns null when no arguments were set, and this line would then throw,
        // so callers must pass a Bundle. A missing type gives -1, which later adds neither a
        // prompt row nor the "-2" entry.
        employeeType = arguments.getInt("employee_type", -1);
        String mode = arguments.getString("mode", "0");
        String empNo = arguments.getString("id", "0");
        // Missing values are still sent: the store as "-1", and the id and mode as "0".
        int storeCode = arguments.getInt("store", -1);
        //Start LOADING DATA ...
        loadTask = new EmployeeLoadTask(storeCode, empNo, mode);
        loadTask.execute();

    }

    public class EmployeeLoadTask extends AsyncTask<Void, Void, String> {
        public int storeCode;
        public String employeeId, mode;

        public EmployeeLoadTask(int storeCode, String employeeId, String mode) {
            this.storeCode = storeCode;
            this.employeeId = employeeId;
            this.mode = mode;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (listener != null) {
                listener.onEmployeeLoadStarted();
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
                data.put("store", String.valueOf(storeCode));
                data.put("id", String.valueOf(employeeId));
                data.put("mode", String.valueOf(mode));
                // Until a list has been saved, the hash sent is the default "0".
                data.put("hash", sp.getString("emp.hash", "0"));
                // A failed request leaves result null, which onPostExecute reports as an error.
                result = apiClient.sendPost(activity.getString(R.string.service_ip) + "/service/complaint/emp/list", data);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onCancelled() {
            loadTask = null;
            if (listener != null) {
                listener.onEmployeeLoadCancelled();
            }
        }

        @Override
        public void onPostExecute(String response) {
            if (listener != null) {
                ArrayList<DetailedItem> fetchedUserList= new ArrayList<>();
                boolean hasError = false;
                DetailedItem firstItem;
                // Type 1 starts with a contact-person prompt and type 2 with a service-engineer
                // prompt, both with id "-1"; any other type gets no prompt row.
                if (employeeType == 1) {
                    String contactPersonLabel = getString(R.string.sel_contact_person);
                    firstItem = new DetailedItem("-1", contactPersonLabel);
                    fetchedUserList.add(firstItem);
                } else if (employeeType == 2) {
                    String serviceEngg = getString(R.string.sel_service_engg);
                    firstItem = new DetailedItem("-1", serviceEngg);
                    fetchedUserList.add(firstItem);
                }

                // For an empty response the listener gets only the placeholder, with hasError
                // false; a null one (a failed request) is an error.
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONArray empArr;
                        JSONObject jsonResponse = new JSONObject(response);

                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(activity);

                        // A "hashed" value of 0 means a new list came back, and that list and its
                        // hash replace the cached ones; any other value reuses the saved list. For
                        // example, the first call sends "0", and a reply
                        // {"hashed":0,"hash":"h1","value":[...]} saves "h1". The next call sends
                        // "h1", and a reply with "hashed" 1 uses the saved rows. A missing
                        // "hashed" key throws and is reported as an error.
                        if (jsonResponse.getInt("hashed") == 0) {
                            empArr = jsonResponse.getJSONArray("value");
                            //persist the data in SharedPreferences
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("emp.hash", jsonResponse.getString("hash"));
                            editor.putString("emp.list.1", empArr.toString());
                            // apply() writes to disk in the background but updates the in-memory
                            // preferences at once, so the next read sees the new list.
                            editor.apply();
                        } else {
                            // With nothing saved this falls back to an empty array, giving only
                            // the placeholder, plus the "-2" entry for type 1.
                            String empArrStr = sp.getString("emp.list.1", new JSONArray().toString());
                            empArr = new JSONArray(empArrStr);
                        }

                        for (int i = 0; i < empArr.length(); i++) {
                            JSONObject rowObj = empArr.getJSONObject(i);
                            // optString returns an empty string for a missing field instead of
                            // throwing, so rows with missing fields still become items. Only a
                            // non-object element makes getJSONObject throw and end the loop.
                            String value = rowObj.optString("EMP_NO");
                            String displayName = rowObj.optString("EMP_NAME");
                            DetailedItem empItem = new DetailedItem(value, displayName);
                            empItem.mobile = rowObj.optString("EMP_MOB");
                            empItem.email = rowObj.optString("EMP_EMAIL");
                            empItem.office = rowObj.optString("SEAT_ID");
                            empItem.office = rowObj.optString("USER_ID");
                            empItem.email = rowObj.optString("EMP_EMAIL");
                            // remarks carries the employee's IS_PUNCH value.
                            empItem.remarks = rowObj.optString("IS_PUNCH");
                            Log.i("Is Punch ::","onPostExecute: "+empItem.remarks);
                            Log.i("EMP_EMAIL ::","onPostExecute: "+empItem.email);
                            System.out.println("Is_Punchhhhhhhhh"+empItem.remarks);
                            fetchedUserList.add(empItem);
                        }
                        // For type 1 the "-2" entry is added after every employee, so it comes
                        // last. For example, two employees give the prompt, the two rows and then
                        // "-2", four items in all.
                        if (employeeType == 1) {
                            int size = fetchedUserList.size();
                            String other = getString(R.string.other);
                            fetchedUserList.add(size, new DetailedItem("-2", other));
                        }
                    } catch (Exception e) {
                        // A parse failure shows a toast and sets hasError, but the listener still
                        // gets every item added before the failure, at least the placeholder for
                        // types 1 and 2.
                        e.printStackTrace();
                        String error_msg_template = getString(R.string.error_data_load);
                        String error_msg_param = getString(R.string.raise_emp_details);
                        Toast.makeText(activity, String.format(error_msg_template, error_msg_param), Toast.LENGTH_SHORT).show();
                        hasError = true;
                    }
                } else if (response == null) {
                    Toast.makeText(activity, String.format(getString(R.string.error_data_load), getString(R.string.raise_emp_details)), Toast.LENGTH_SHORT).show();
                    hasError = true;
                }
                // Reached on every completion while attached, whether or not there was an error.
                listener.onEmployeesLoaded(fetchedUserList, hasError);
            }
        }
    }

    public interface EmployeeListener {
        void onEmployeeLoadStarted();

        void onEmployeesLoaded(ArrayList<DetailedItem> employees, boolean hasError);

        void onEmployeeLoadCancelled();
    }
}
