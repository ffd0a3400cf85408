/*
 * Loads the complaint descriptions available for one equipment item and gives them to the host
 * activity as Category entries, each carrying its list of solution tags. onCreate starts one
 * DescriptionLoadTask from the equipmentId argument. The fragment is retained so the task survives
 * configuration changes, and results go to whichever DescriptionCallback host is attached when it
 * completes. Failures show a toast and are reported with an error flag alongside whatever entries
 * were built.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import app.complaint.model.Category;
import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class DescriptionFragment extends Fragment {

    public DescriptionCallback callback;
    public DescriptionLoadTask loadTask;
    public Activity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement DescriptionCallback; otherwise this cast throws when
        // the fragment attaches.
        callback = (DescriptionCallback)activity;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        Bundle args = getArguments();
        // A missing equipmentId is posted as "-1".
        loadTask = new DescriptionFragment.DescriptionLoadTask(args.getInt("equipmentId", -1));
        loadTask.execute();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        callback = (DescriptionCallback)context;
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        callback = null;
    }

    public class DescriptionLoadTask extends AsyncTask<Void, Void, String> {
        public int itemId;

        public DescriptionLoadTask(int itemId){
            this.itemId = itemId;
        }

        @Override
        public String doInBackground(Void... params) {
            String jsonStr = null;
            try {
                ApiClient client = new ApiClient();
                Map<String, String> postParams = new HashMap<>();
                postParams.put("itemId", String.valueOf(itemId));
                jsonStr = client.sendPost(activity.getString(R.string.service_ip)+"/service/complaint/description/list", postParams);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return jsonStr;
        }

        @Override
        public void onPostExecute(String result) {
            if(callback!=null) {
                ArrayList<Category> items = new ArrayList<>();
                // Position 0 is always a placeholder with id "-1". A null result (a failed
                // request) yields only this entry, as an error.
                items.add(new Category("-1", getString(R.string.sel_comp_desc)));
                boolean error = false;
                if(result != null){
                    try {
                        // The reply must be a JSON array of objects, each with ID, NAME and an SOL
                        // array. getString and getJSONArray throw when a key is missing, which
                        // ends the loop at that entry.
                        JSONArray descriptions = new JSONArray(result);
                        for (int i = 0; i < descriptions.length(); i++) {
                            JSONObject description = descriptions.getJSONObject(i);
                            Category category = new Category(description.getString("ID"), description.getString("NAME"));
                            JSONArray tags = description.getJSONArray("SOL");
                            ArrayList<String> categoryTags = new ArrayList<>();
                            // Tags keep the order of the SOL array, so ["a","b"] becomes tags a
                            // then b.
                            for(int k=0; k<tags.length(); k++){
                                categoryTags.add(tags.optString(k));
                            }
                            category.tags = categoryTags;
                            items.add(category);
                        }
                    } catch (Exception ex) {
                        // Entries added before the failure stay in the list, which is still passed
                        // to the host with error set.
                        ex.printStackTrace();
                        error = true;
                        Toast.makeText(activity, String.format(getString(R.string.error_data_load), getString(R.string.raise_description)), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    error = true;
                    Toast.makeText(activity, String.format(getString(R.string.error_data_load), getString(R.string.raise_description)), Toast.LENGTH_SHORT).show();
                }
                callback.showDescriptions(items, error);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if(callback!=null) {
                // Runs on the main thread before the request, letting the host show progress.
                callback.showDescriptionProgress();
            }
        }

        @Override
        public void onCancelled() {
            loadTask = null;
            if(callback!=null) {
                callback.onDescriptionLoadCancelled();
            }
        }
    }

    /**
     * showDescriptions always receives the placeholder first, and then any parsed entries.
     */
    public interface DescriptionCallback {
        void showDescriptions(ArrayList<Category> descriptions, boolean error);
        void showDescriptionProgress();
        void onDescriptionLoadCancelled();
    }
}
