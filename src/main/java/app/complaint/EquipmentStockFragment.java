/*
 * Fetches stock entries for one equipment item from the service and hands them to the host as
 * StockItem objects through EquipmentStockListener. onCreate copies the hospital, store,
 * equipment, model and barcode codes from the arguments into EquipmentStockTask. The task posts
 * them as form fields to the equipment stock endpoint, and onPostExecute maps each object of the
 * JSON array reply onto a StockItem. The fragment is retained across configuration changes, with
 * onAttach and onDetach moving listener and activity to whichever host is attached.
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

import app.complaint.model.StockItem;
import app.network.ApiClient;
import in.cdac.eUpkaran.R;

public class EquipmentStockFragment extends Fragment {

    public EquipmentStockListener listener;

    public EquipmentStockTask stockTask;

    public Activity activity;

    public interface EquipmentStockListener {
        void onStockStarted();

        void showStockResult(ArrayList<StockItem> d, boolean isError);

        void onStockCancelled();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        listener = (EquipmentStockListener) activity;
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true); // retain this fragment
        Bundle b = getArguments(); // get the arguments passed in
        // Each code defaults to -1 when its argument is missing, and that -1 is still posted as
        // the string "-1". The equipmentId argument becomes the task's itemId.
        stockTask = new EquipmentStockTask(
                b.getInt("saved.hosital.code", -1),
                b.getInt("saved.store.code", -1),
                b.getInt("equipmentId", -1),
                b.getInt("modelId", -1),
                b.getInt("barcode", -1));
        stockTask.execute(); // execute the async task
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EquipmentStockListener) context;
        activity = (Activity) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        listener = null;
    }

    public class EquipmentStockTask extends AsyncTask<Void, Void, String> {
        /**
         * Fixed at construction and read only by doInBackground, so the values sent are those in
         * the arguments when onCreate ran.
         */
        public int hospitalCode;
        public int storeCode;
        public int itemId;
        public int modelId;
        public int barcode;

        public EquipmentStockTask(int hospitalCode, int storeCode, int itemId, int modelId, int barcode) {
            this.hospitalCode = hospitalCode;
            this.storeCode = storeCode;
            this.itemId = itemId;
            this.modelId = modelId;
            this.barcode = barcode;
        }

        @Override
        public String doInBackground(Void... params) {
            String res = null;
            try {
                ApiClient client = new ApiClient();
                HashMap<String, String> postData = new HashMap<>();
                postData.put("hcode", String.valueOf(hospitalCode));
                postData.put("store", String.valueOf(storeCode));
                postData.put("barcode", String.valueOf(barcode));
                postData.put("itemId", String.valueOf(itemId));
                postData.put("modelId", String.valueOf(modelId));

                String url = activity.getString(R.string.service_ip)+"/service/complaint/equipment/stock";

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
                listener.onStockStarted();
            }
        }

        @Override
        public void onPostExecute(String res) {
            if (listener != null) {
                // Starts true and is cleared only after the whole array parses, so a null reply, a
                // non-array reply or a failure partway through all report an error.
                boolean isError = true;
                ArrayList<StockItem> a = new ArrayList<StockItem>();
                if (res != null) {
                    try {
                        JSONArray array = new JSONArray(res);
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject o = array.getJSONObject(i);

                            // Every field uses an opt getter, so a missing key yields an empty
                            // string, false or 0 instead of an exception; only a non-object
                            // element or a non-array reply reaches the catch.
                            StockItem c = new StockItem();
                            c.name = o.optString("NAME");
                            c.model = o.optString("MODEL");
                            c.barcode = o.optString("BAR");
                            c.batchNo = o.optString("BATCH");
                            c.serialNo = o.optString("SLNO");
                            c.vendorId = o.optString("VENDOR");
                            c.status = o.optString("STATUS");
                            c.complaintRaised = o.optBoolean("IS_RAISED");
                            c.installed = o.optBoolean("IS_INSTALLED");
                            c.verified = o.optBoolean("IS_VERIFIED");
                            c.installDate = o.optString("INSTALL_DATE");
                            c.installLocation = o.optString("LOC");
                            c.doctorInCharge = o.optString("INCHARGE");
                            c.manufacturerName = o.optString("MANUF");
                            // The reply's ITEM key fills equipmentId and BRAND fills modelId, so
                            // these key names differ from the itemId and modelId fields posted in
                            // the request.
                            c.equipmentId = o.optInt("ITEM");
                            c.modelId = o.optInt("BRAND");
                            c.maintenanceSl = o.optString("MSL");
                            c.warrantySl = o.optString("WSL");
                            c.raisedComplaintId = o.optString("CODE");
                            c.raisedComplaintMessage = o.optString("MSG");
                            c.warrantyDetails = o.optString("WARRANTY");

                            a.add(c);
                        }
                        // Reached after the loop, so an empty array gives an empty list with no
                        // error.
                        isError = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                            Toast.makeText(activity,
                                String.format(getString(R.string.error_data_load), getString(R.string.raise_stock_dtl)),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // a failed request
                    isError = true;
                }
                // A null reply shows no toast, unlike a parse failure, but both reach the host
                // with isError true.
                listener.showStockResult(a, isError);
            }
        }

        @Override
        public void onCancelled() {
            // Clears the reference before notifying, so the host finds stockTask null when
            // onStockCancelled runs.
            stockTask = null;
            if (listener != null) {
                listener.onStockCancelled();
            }
        }
    }
}
