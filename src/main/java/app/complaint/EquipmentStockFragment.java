package app.complaint;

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

public class EquipmentStockFragment extends b.m.b.w {

    public static final int DEFAULT_CODE = 0;
    public EquipmentStockListener listener;

    public EquipmentStockTask stockTask;

    public Activity activity;

    public interface EquipmentStockListener {
        void onStockStarted();

        void showStockResult(ArrayList<StockItem> d, boolean isError);

        void onStockCancelled();
    }

    @Override
    public void C(Activity activity) {
        G = true;
        listener = (EquipmentStockListener) activity;
        this.activity = activity;
    }

    @Override
    public void G(Bundle savedInstanceState) {
        super.G(savedInstanceState);

        j0(true); // retain this fragment
        Bundle b = i; // get the arguments passed in
        stockTask = new EquipmentStockTask(
                b.getInt("saved.hosital.code", -1),
                b.getInt("saved.store.code", -1),
                b.getInt("equipmentId", -1),
                b.getInt("modelId", -1),
                b.getInt("barcode", -1));
        stockTask.execute(); // execute the async task
    }

    @Override
    public void D(Context context) {
        super.D(context);
        listener = (EquipmentStockListener) context;
        activity = (Activity) context;
    }

    public class EquipmentStockTask extends AsyncTask<Void, Void, String> {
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
                boolean isError = true;
                ArrayList<StockItem> a = new ArrayList<StockItem>();
                if (res != null) {
                    try {
                        JSONArray array = new JSONArray(res);
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject o = array.getJSONObject(i);

                            StockItem c = new StockItem();
                            c.name = o.optString("NAME");
                            c.model = o.optString("MODEL");
                            c.barcode = o.optString("BAR");
                            c.batch = o.optString("BATCH");
                            c.serialNo = o.optString("SLNO");
                            c.vendor = o.optString("VENDOR");
                            c.status = o.optString("STATUS");
                            c.isRaised = o.optBoolean("IS_RAISED");
                            c.isInstalled = o.optBoolean("IS_INSTALLED");
                            c.isVerified = o.optBoolean("IS_VERIFIED");
                            c.installDate = o.optString("INSTALL_DATE");
                            c.location = o.optString("LOC");
                            c.incharge = o.optString("INCHARGE");
                            c.manufacturer = o.optString("MANUF");
                            c.itemId = o.optInt("ITEM");
                            c.brandId = o.optInt("BRAND");
                            c.msl = o.optInt("MSL");
                            c.wsl = o.optInt("WSL");
                            c.code = o.optString("CODE");
                            c.message = o.optString("MSG");

                            a.add(c);
                        }
                        isError = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                            Toast.makeText(activity,
                                String.format(u(R.string.error_data_load), u(R.string.raise_stock_dtl)),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    isError = false;
                }
                listener.showStockResult(a, isError);
            }
        }

        @Override
        public void onCancelled() {
            stockTask = null;
            if (listener != null) {
                listener.onStockCancelled();
            }
        }
    }
}
