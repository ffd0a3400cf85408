/*
 * Lets a user pick equipment held by one hospital store, either by barcode or by equipment name
 * and model, then lists the matching stock and opens ERA to raise a complaint for an eligible
 * item. Each lookup is started by adding a tagged fragment with no view, and its result arrives
 * through the listener callbacks this activity implements. Those callbacks remove the fragment,
 * fill a spinner or the stock rows, and close the progress dialog. Spinner listeners chain the
 * lookups: a name choice asks for models, and a model or barcode choice asks for stock. Selected
 * positions and loaded lists are kept in fields so that a return from ERA, or a recreation of the
 * activity, can bring the same view back. A shared session handler and timer thread call updateUi,
 * which sends the user to login once the session has expired.
 */
package in.cdac.emms.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.complaint.BarcodeListFragment;
import app.complaint.EquipmentListFragment;
import app.complaint.EquipmentModelListFragment;
import app.complaint.EquipmentStockFragment;
import app.complaint.model.DistrictOption;
import app.complaint.model.PriorityOption;
import app.complaint.model.StatusOption;
import app.complaint.model.StockItem;
import app.network.AppConstants;
import app.session.SessionHandler;
import app.session.SessionListener;
import app.session.SessionTimer;

import app.util.AppUtils;

import com.google.android.material.snackbar.Snackbar;

import in.cdac.eUpkaran.R;

import java.util.ArrayList;

public class CRA extends AppCompatActivity implements EquipmentListFragment.EquipmentListener,
        EquipmentModelListFragment.EquipmentModelListener, EquipmentStockFragment.EquipmentStockListener,
        BarcodeListFragment.BarcodeCallback, SessionListener {

    /**
     * Hospital and store name and code views. The raise button later parses the code views' text
     * back into int codes, so they must keep holding the numbers written in onCreate.
     */
    public TextView hospitalNameText;
    public TextView storeNameText;
    public TextView hospitalCodeText;
    public TextView storeCodeText;
    public TextView noStockText;
    public RadioGroup radioGroup;
    public Spinner equipNameSpinner, equipModelSpinner, barcodeSpinner;
    /**
     * Stock list last passed to showStocks, or null when the rows were cleared. It is saved and
     * restored with the instance state, together with barcodeList.
     */
    public ArrayList<StockItem> stockList;
    public ArrayList<DistrictOption> barcodeList;
    /**
     * Codes from the launch intent. A value of -1 means the extra was missing, and onCreate then
     * stops early.
     */
    public int hospitalCode;
    public int storeCode;
    /**
     * Static, so it is shared by every instance of this class. Each onCreate overwrites it, and
     * every raise forwards it to ERA.
     */
    public static String userId;
    /**
     * Lookup mode: 0 before any mode is set, 1 after barcode mode is chosen or a barcode list
     * loads, and 2 after name mode is chosen or an equipment or model list loads. It is sent to
     * ERA with each raise.
     */
    public int typeFlag = 0;
    /**
     * Set by the touch listeners so that onItemSelected can tell a selection made by finger from
     * one made in code. These flags are static, so all instances share them.
     */
    public static boolean equipNameTouched;
    public static boolean equipModelTouched;
    /**
     * Last selected indexes, recorded in onItemSelected and read by onActivityResult to reselect
     * the same entries. Index 0 is the "Select Value" placeholder.
     */
    public int equipNamePosition;
    public int equipModelPosition;
    public int barcodePosition;
    /**
     * Guards updateUi so the timeout dialog is built at most once for this activity.
     */
    public boolean sessionExpired;
    /**
     * Dialog created by showProgress. dismissProgress sets it back to null, so null means none is
     * tracked.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Get any parameters that were passed to us
        Bundle bd = getIntent().getExtras();
        // These keys must match the ones the launching activity writes. The default of -1 marks a
        // missing value.
        hospitalCode = bd.getInt("saved.hosital.code", -1);
        storeCode = bd.getInt("saved.store.code", -1);

        if (hospitalCode == -1 || storeCode == -1) {
            // Error in initialising. No hospital/store key passed. Return
            AppUtils.showMessageDialog(this, getString(R.string.label_message),
                    getString(R.string.error_no_hospital_store));
            // Returning here skips setContentView, so no view, spinner listener or session
            // listener is set up for this instance.
            return;
        }

        String hospitalName = bd.getString("saved.hosital.name", "");
        String storeName = bd.getString("saved.store.name", "");
        // No default is given, so userId becomes null if the extra is absent.
        userId = bd.getString("user.id");
        setContentView(R.layout.activity_complaint_raise);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's navigation icon behaves like the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        hospitalNameText = findViewById(R.id.hospital_name);
        hospitalNameText.setText(hospitalName);
        storeNameText = findViewById(R.id.store_name);
        storeNameText.setText(storeName);
        hospitalCodeText = findViewById(R.id.hospital_code);
        hospitalCodeText.setText(String.valueOf(hospitalCode));
        storeCodeText = findViewById(R.id.store_code);
        storeCodeText.setText(String.valueOf(storeCode));

        equipNameSpinner = findViewById(R.id.equip_name);
        equipNameSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Only a selection that followed a touch asks for models. Selections made by
                // populateSpinner or setSelection arrive here with the flag false, so only the
                // position is recorded. Example: picking by hand an entry whose code is 17 adds
                // the model fragment for equipment 17. Picking the placeholder (code -1) instead
                // resets both spinners and clears the stock rows.
                if (equipNameTouched) {
                    PriorityOption equip = (PriorityOption) equipNameSpinner.getSelectedItem();
                    int equipId = equip.code;
                    if (equipId != -1) {
                        addModelFragment(hospitalCode, storeCode, equipId);
                    } else {
                        resetSpinners(CRA.this);
                    }
                    // The flag is cleared after use so that the next selection made in code is
                    // ignored.
                    equipNameTouched = false;
                }
                equipNamePosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                equipNameTouched = false;
            }
        });
        equipNameSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                equipNameTouched = true;
                // Returning false leaves the touch unconsumed, so the spinner still handles it and
                // opens its dropdown.
                return false;
            }
        });
        equipModelSpinner = findViewById(R.id.equip_model);
        equipModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Unlike the name spinner, this listener has no touch check, so every model
                // selection fetches stock, including one made in code. Stock is requested by
                // equipment and model with barcode 0. The placeholder code -1 clears the rows
                // instead.
                PriorityOption equip = (PriorityOption) equipNameSpinner.getSelectedItem();
                StatusOption model = (StatusOption) equipModelSpinner.getSelectedItem();
                int modelId = model.code;
                if (modelId == -1){
                    showStocks(null);
                } else {
                    int equipId = equip.code;
                    addStockFragment(hospitalCode, storeCode, equipId, modelId, 0);
                }
                equipModelTouched = false;
                equipModelPosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                equipModelTouched = false;
            }
        });
        equipModelSpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                equipModelTouched = true;
                return false;
            }
        });
        noStockText = findViewById(R.id.stock_no_stock);

        barcodeSpinner = findViewById(R.id.equip_barcode_spinner);
        barcodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A real barcode fetches stock with equipment and model both 0. The placeholder
                // code -1 shows the no-stock text and hides the rows instead of fetching.
                int barcode = ((DistrictOption) barcodeSpinner.getSelectedItem()).code;
                if (barcode == -1){
                    noStockText.setVisibility(View.VISIBLE);
                    findViewById(R.id.stock_dtl).setVisibility(View.GONE);
                }else {
                    addStockFragment(hospitalCode, storeCode, 0, 0, barcode);
                }
                if (equipModelTouched) {
                    equipModelTouched = false;
                }
                barcodePosition = i;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                equipModelTouched = false;
            }
        });

        radioGroup = findViewById(R.id.radios);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The checked id is compared with the barcode radio's id. Any other id is handled
                // as name mode.
                if (checkedId == findViewById(R.id.barcode_wise).getId()) {
                    // Barcode wise clicked
                    findViewById(R.id.barcode_layout).setVisibility(View.VISIBLE);
                    findViewById(R.id.equip_layout).setVisibility(View.GONE);
                    // The placeholder set by resetBarcodeSpinner stays in the spinner until
                    // showBarcodes fills it with the loaded list.
                    addBarcodeFragment(hospitalCode, storeCode);
                    resetBarcodeSpinner();
                    typeFlag = 1;
                } else {
                    // Equipment name wise clicked
                    findViewById(R.id.barcode_layout).setVisibility(View.GONE);
                    findViewById(R.id.equip_layout).setVisibility(View.VISIBLE);
                    // Name mode clears both name and model spinners and the stock rows before
                    // requesting the equipment list.
                    resetSpinners(CRA.this);
                    addNameFragment(hospitalCode, storeCode);
                    typeFlag = 2;
                }
            }
        });

        // This runs only on a fresh start. On recreation the spinners and lists come back through
        // onRestoreInstanceState instead of a new fetch.
        if (savedInstanceState == null) {
            addBarcodeFragment(hospitalCode, storeCode);
            resetBarcodeSpinner();
        }

        // The handler is a shared instance. This activity registers with it to receive updateUi
        // calls.
        SessionHandler handler = SessionHandler.getInstance();
        handler.attachListener(this);
        SessionTimer timerThread = SessionTimer.getInstance();
        timerThread.handler = handler;
        // A Thread can be started only once, so the shared timer is started only when it is not
        // already running. Its handler field is still reassigned on every create.
        if (!timerThread.isAlive()) {
            timerThread.start();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onStart, when the views from onCreate already exist. The spinners and
        // both lists written by onSaveInstanceState are read back, and the stock rows are rebuilt
        // from the list.
        if (savedInstanceState != null) {
            AppUtils.restoreSpinner(this, savedInstanceState, equipNameSpinner, R.id.equip_name,
                    R.layout.spinner_item);
            AppUtils.restoreSpinner(this, savedInstanceState, equipModelSpinner, R.id.equip_model,
                    R.layout.spinner_item);
            AppUtils.restoreSpinner(this, savedInstanceState, barcodeSpinner, R.id.equip_barcode_spinner,
                    R.layout.spinner_item);
            // These are unchecked casts, and the keys must match those written in
            // onSaveInstanceState.
            stockList = (ArrayList<StockItem>) savedInstanceState.getSerializable("stockList");
            barcodeList = (ArrayList<DistrictOption>) savedInstanceState.getSerializable("barcodeList");
            // If the saved stockList was null, this call only leaves the rows cleared.
            showStocks(stockList);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the visible spinners.
        AppUtils.saveSpinner(outState, equipNameSpinner, R.id.equip_name);
        AppUtils.saveSpinner(outState, equipModelSpinner, R.id.equip_model);
        AppUtils.saveSpinner(outState, barcodeSpinner, R.id.equip_barcode_spinner);
        // Save stock list and barcode list
        outState.putSerializable("stockList", stockList);
        outState.putSerializable("barcodeList", barcodeList);
    }

    /**
     * Rebuilds the stock rows from result and stores result in stockList. Null only clears the
     * rows and leaves the no-stock text as it was. An empty list shows the no-stock text. A
     * non-empty list hides that text and adds one inflated row per item.
     */
    public final void showStocks(ArrayList<StockItem> result) {

        LinearLayout stock_dtl = findViewById(R.id.stock_dtl);
        stock_dtl.setVisibility(View.VISIBLE);
        // Old rows are removed first, so repeated calls replace the list instead of appending to
        // it.
        stock_dtl.removeAllViews();
        stockList = result;
        if (result != null && !result.isEmpty()) {
            noStockText.setVisibility(View.GONE);
            LayoutInflater inflater =
                    (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            for (int i = 0; i < result.size(); i++) {
                // The parent is passed so the row gets its layout params, but false keeps it
                // detached until addView at the end of the loop.
                View rowView = inflater.inflate(R.layout.stock_item, stock_dtl, false);
                StockItem stockItem = result.get(i);
                TextView textView = rowView.findViewById(R.id.stock_install_date);
                // Each label resource is a format pattern filled with one item field and passed
                // through AppUtils.fromHtml. Only the serial number line is set as plain formatted
                // text.
                textView.setText(AppUtils.fromHtml(String.format(getString(R.string.stock_install_date), stockItem.installDate)));
                textView = rowView.findViewById(R.id.stock_install_location);
                textView.setText(AppUtils.fromHtml(String.format(getString(R.string.stock_install_location), stockItem.installLocation)));
                textView = rowView.findViewById(R.id.stock_dr_in_charge);
                textView.setText(AppUtils.fromHtml(String.format(getString(R.string.stock_dr_in_charge), stockItem.doctorInCharge)));
                textView = rowView.findViewById(R.id.stock_manuf_name);
                textView.setText(AppUtils.fromHtml(String.format(getString(R.string.stock_manuf_name), stockItem.manufacturerName)));
                textView = rowView.findViewById(R.id.stock_equip_barcode);
                textView.setText(AppUtils.fromHtml(String.format(getString(R.string.raise_barcode), stockItem.barcode)));
                textView = rowView.findViewById(R.id.stock_equip_slno);
                textView.setText(String.format(getString(R.string.raise_slno), stockItem.serialNo));

                // The checks run in a fixed order, and the first that fails decides the message
                // and hides the raise button: complaint raised, no barcode, not installed, not
                // verified, no warranty or maintenance, open complaint id. Example: an item with
                // barcode "0" that is also not installed shows only the barcode message. In this
                // first case the label keeps the text from its layout. Only an item that passes
                // all six checks gets the button.
                if (stockItem.complaintRaised) {
                    // Complaint already raised
                    rowView.findViewById(R.id.raise_complaint_already_raised).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.raise_button).setVisibility(View.GONE);
                } else {
                    // Check if barcode exists as only then complaint can be raised.
                    if (stockItem.barcode.isEmpty() || stockItem.barcode.equals("0")) {
                        // If barcode not to be listed, still display it but without the button
                        TextView warningText = rowView.findViewById(R.id.raise_complaint_already_raised);
                        warningText.setText(getString(R.string.no_ktpl_barcode));
                        rowView.findViewById(R.id.raise_complaint_already_raised).setVisibility(View.VISIBLE);
                        rowView.findViewById(R.id.raise_button).setVisibility(View.GONE);
                    } else {
                        if (!stockItem.installed) {
                            TextView warningText = rowView.findViewById(R.id.raise_complaint_already_raised);
                            warningText.setText(getString(R.string.no_installation));
                            rowView.findViewById(R.id.raise_complaint_already_raised).setVisibility(View.VISIBLE);
                            rowView.findViewById(R.id.raise_button).setVisibility(View.GONE);
                        } else {
                            if (!stockItem.verified) {
                                TextView warningText = rowView.findViewById(R.id.raise_complaint_already_raised);
                                warningText.setText(getString(R.string.not_verified));
                                rowView.findViewById(R.id.raise_complaint_already_raised).setVisibility(View.VISIBLE);
                                rowView.findViewById(R.id.raise_button).setVisibility(View.GONE);
                            } else {
                                // The warranty text is compared, ignoring case, with the same
                                // string resource that is then shown as the message.
                                if (stockItem.warrantyDetails.equalsIgnoreCase(getString(R.string.no_warranty_maintenance))) {
                                    TextView warningText = rowView.findViewById(R.id.raise_complaint_already_raised);
                                    warningText.setText(getString(R.string.no_warranty_maintenance));
                                    rowView.findViewById(R.id.raise_complaint_already_raised).setVisibility(View.VISIBLE);
                                    rowView.findViewById(R.id.raise_button).setVisibility(View.GONE);
                                } else {
                                    // "-1" marks that no complaint is open. Any other id shows the
                                    // item's own complaint message in the label.
                                    if (!stockItem.raisedComplaintId.equalsIgnoreCase("-1")) {
                                        rowView.findViewById(R.id.raise_complaint_already_raised).setVisibility(View.VISIBLE);
                                        TextView warningText = rowView.findViewById(R.id.raise_complaint_already_raised);
                                        warningText.setText(stockItem.raisedComplaintMessage);
                                        rowView.findViewById(R.id.raise_button).setVisibility(View.GONE);
                                    } else {
                                        rowView.findViewById(R.id.raise_complaint_already_raised).setVisibility(View.GONE);
                                        rowView.findViewById(R.id.raise_button).setVisibility(View.VISIBLE);
                                        rowView.findViewById(R.id.raise_button).setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // The codes are parsed back from the text views
                                                // filled in onCreate, so they equal hospitalCode and
                                                // storeCode. The item is changed in place before it
                                                // goes into the bundle.
                                                stockItem.hospitalCode = Integer.parseInt(hospitalCodeText.getText().toString());
                                                stockItem.hospitalName = hospitalNameText.getText().toString();
                                                stockItem.storeCode = Integer.parseInt(storeCodeText.getText().toString());
                                                stockItem.storeName = storeNameText.getText().toString();
                                                stockItem.departmentCode = stockItem.departmentCode;
                                                stockItem.departmentName = stockItem.departmentName;
                                                Bundle bd = new Bundle(2);
                                                bd.putParcelable("stockVO", stockItem);
                                                bd.putString("user.id", userId);
                                                // typeFlag tells ERA which lookup mode produced this
                                                // item.
                                                bd.putInt("typeFlag", typeFlag);
                                                Intent i= new Intent(CRA.this, ERA.class);
                                                // Pass these on to the activity.
                                                i.putExtras(bd);
                                                // Request code 986 is matched in onActivityResult to
                                                // refresh the list after a successful raise.
                                                startActivityForResult(i, 986);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
                // Every row is added, including those with no raise button, so blocked items still
                // show their details and the reason.
                stock_dtl.addView(rowView);
            }
        } else if (result != null && result.isEmpty()) {
            noStockText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adds a view-less fragment tagged "stock.fetch.fragment" that carries the lookup keys as
     * arguments. While a fragment with that tag is still attached, the call does nothing and the
     * new keys are dropped. showStockResult and onStockCancelled remove the fragment, which lets
     * the next call add a fresh one. Callers pass either a barcode with equipment and model 0, or
     * equipment and model with barcode 0.
     */
    public final void addStockFragment(int hospitalCode, int storeCode, int equipNameId, int equipModelId,
                                  int barcode) {
        FragmentManager fm = getSupportFragmentManager();
        EquipmentStockFragment stockFragment = (EquipmentStockFragment) fm
                .findFragmentByTag("stock.fetch.fragment");
        if (stockFragment == null) {
            // List fragment not present. Add it
            stockFragment = new EquipmentStockFragment();
            Bundle b = new Bundle(1);
            b.putInt("saved.hosital.code", hospitalCode);
            b.putInt("saved.store.code", storeCode);
            b.putInt("equipmentId", equipNameId);
            b.putInt("modelId", equipModelId);
            b.putInt("barcode", barcode);
            stockFragment.setArguments(b);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(stockFragment, "stock.fetch.fragment");
            // commit must run before the activity state is saved, or it throws
            // IllegalStateException.
            fragmentTransaction.commit();
        }
    }

    /**
     * Uses the same add-once pattern for the barcode lookup. Its tag is removed again in
     * showBarcodes and onBarcodeLoadCancelled.
     */
    public final void addBarcodeFragment(int hospitalCode, int storeCode) {
        FragmentManager fm = getSupportFragmentManager();
        BarcodeListFragment barcodeListFragment = (BarcodeListFragment) fm
                .findFragmentByTag("equipment.barcode.fetch.fragment");
        if (barcodeListFragment == null) {
            // List fragment not present. Add it
            barcodeListFragment = new BarcodeListFragment();
            Bundle b = new Bundle(2);
            b.putInt("saved.hosital.code", hospitalCode);
            b.putInt("saved.store.code", storeCode);
            barcodeListFragment.setArguments(b);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(barcodeListFragment, "equipment.barcode.fetch.fragment");
            fragmentTransaction.commit();
        }
    }

    /**
     * Static and given the activity explicitly, so the anonymous listeners call it as
     * resetSpinners(CRA.this). Each spinner gets a single placeholder whose code -1 the listeners
     * treat as nothing chosen. The stock rows are then cleared.
     */
    public static void resetSpinners(CRA context) {
        ArrayList<PriorityOption> priorityOptions = new ArrayList<PriorityOption>();
        priorityOptions.add(new PriorityOption(-1, "Select Value"));
        AppUtils.populateSpinner(context, priorityOptions, context.equipNameSpinner, R.layout.spinner_item);
        ArrayList<StatusOption> statusOptions = new ArrayList<>();
        statusOptions.add(new StatusOption(-1, "Select Value"));
        AppUtils.populateSpinner(context, statusOptions, context.equipModelSpinner, R.layout.spinner_item);
        context.showStocks(null);
    }

    /**
     * Gives the barcode spinner a single -1 placeholder and clears the stock rows. It is called
     * whenever barcode mode starts or is reloaded.
     */
    public final void resetBarcodeSpinner() {
        ArrayList<DistrictOption> barcodeOptions = new ArrayList<>();
        barcodeOptions.add(new DistrictOption(-1, "Select Value"));
        AppUtils.populateSpinner(this, barcodeOptions, barcodeSpinner, R.layout.spinner_item);
        showStocks(null);
    }

    @Override
    public void onEquipmentLoadStarted() {
    }

    /**
     * Removes the name fragment first so a later addNameFragment can add a new one. A loaded list
     * starts with a placeholder entry, so the count shown is its size minus one: a list of 4
     * entries reports "3 Equipment(s) Loaded".
     */
    @Override
    public void onEquipmentsLoaded(ArrayList<PriorityOption> result, boolean networkFail) {
        removeNameFragment();
        View view = findViewById(R.id.activity_main);
        String message;
        if (networkFail) {
            message = String.format(getString(R.string.error_data_load),
                    getString(R.string.raise_equip_name));
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            try {
                // Load the spinner with the result.
                AppUtils.populateSpinner(this, result, equipNameSpinner, R.layout.spinner_item);
                message = (result.size() - 1) + " Equipment(s) Loaded";
                Snackbar.make(findViewById(R.id.activity_main), message, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                e.printStackTrace();
                message = String.format(getString(R.string.error_data_load),
                        getString(R.string.raise_equip_name));
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            }
        }
        typeFlag = 2;
        dismissProgress();
        // Exactly two entries means the placeholder plus one equipment, so that equipment is
        // selected. setSelection does not set equipNameTouched, so the name listener will not ask
        // for models, and the model fragment is added here directly.
        if (result.size() == 2) {
            equipNameSpinner.setSelection(1);
            PriorityOption equip = (PriorityOption) equipNameSpinner.getSelectedItem();
            addModelFragment(hospitalCode, storeCode, equip.code);
        }
    }

    /**
     * commitAllowingStateLoss lets the removal go through even when the result arrives after
     * onSaveInstanceState. Any exception is printed and otherwise ignored.
     */
    public final void removeNameFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            EquipmentListFragment equipmentListFragment = (EquipmentListFragment) fm
                    .findFragmentByTag("equipment.name.fetch.fragment");
            if (equipmentListFragment != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(equipmentListFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onEquipmentLoadCancelled() {
        // Cancelling removes the fragment so the name lookup can be started again, and closes any
        // open dialog.
        removeNameFragment();
        dismissProgress();
    }

    /**
     * Uses the same add-once pattern for the equipment list, tagged
     * "equipment.name.fetch.fragment". No progress dialog is shown for this lookup, since
     * onEquipmentLoadStarted does nothing.
     */
    private void addNameFragment(int hospitalCode, int storeCode) {
        FragmentManager fm = getSupportFragmentManager();
        EquipmentListFragment equipmentListFragment = (EquipmentListFragment) fm
                .findFragmentByTag("equipment.name.fetch.fragment");
        if (equipmentListFragment == null) {
            // List fragment not present. Add it
            equipmentListFragment = new EquipmentListFragment();
            Bundle b = new Bundle(2);
            b.putInt("saved.hosital.code", hospitalCode);
            b.putInt("saved.store.code", storeCode);
            equipmentListFragment.setArguments(b);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(equipmentListFragment, "equipment.name.fetch.fragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void showStockResult(ArrayList<StockItem> result, boolean networkFail) {
        removeStockFragment();
        View view = findViewById(R.id.activity_main);
        String message;
        if (networkFail) {
            message = String.format(getString(R.string.error_data_load),
                    getString(R.string.raise_stock_dtl));
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            try {
                message = result.size() + " Stock(s) Loaded";
                Snackbar.make(findViewById(R.id.activity_main), message, Snackbar.LENGTH_SHORT).show();
                showStocks(result);
            } catch (Exception e) {
                e.printStackTrace();
                message = String.format(getString(R.string.error_data_load),
                        getString(R.string.raise_stock_dtl));
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            }
        }
        dismissProgress();
    }

    /**
     * Uses the same removal pattern as removeNameFragment for the stock fragment, with state loss
     * allowed and errors printed.
     */
    public final void removeStockFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            EquipmentStockFragment equipmentStockFragment = (EquipmentStockFragment) fm
                    .findFragmentByTag("stock.fetch.fragment");
            if (equipmentStockFragment != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(equipmentStockFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStockStarted() {
        // The dialog opened here closes in showStockResult or onStockCancelled.
        showProgress(getString(R.string.raise_dialog_stock_list));
    }

    @Override
    public void onStockCancelled() {
        removeStockFragment();
        dismissProgress();
    }

    @Override
    public void onEquipmentModelLoadStarted() {
        // The dialog opened here closes in onModelsLoaded or onEquipmentModelLoadCancelled.
        showProgress(getString(R.string.raise_dialog_equip_model_list));
    }

    /**
     * Model list fetch cancelled.
     */
    @Override
    public void onEquipmentModelLoadCancelled() {
        removeModelFragment();
        dismissProgress();
    }

    /**
     * Removes the model fragment by tag so addModelFragment can add a new one for the next
     * equipment.
     */
    public final void removeModelFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            EquipmentModelListFragment equipmentModelListFragment = (EquipmentModelListFragment) fm
                    .findFragmentByTag("equipment.model.fetch.fragment");
            if (equipmentModelListFragment != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(equipmentModelListFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same add-once pattern, passing the chosen equipment id with the store keys. A new
     * equipment chosen while the previous model lookup is still attached adds nothing.
     */
    public final void addModelFragment(int hospitalCode, int storeCode, int equipmentId) {
        FragmentManager fm = getSupportFragmentManager();
        EquipmentModelListFragment equipmentModelListFragment = (EquipmentModelListFragment) fm
                .findFragmentByTag("equipment.model.fetch.fragment");
        if (equipmentModelListFragment == null) {
            // List fragment not present. Add it
            equipmentModelListFragment = new EquipmentModelListFragment();
            Bundle b = new Bundle(3);
            b.putInt("saved.hosital.code", hospitalCode);
            b.putInt("saved.store.code", storeCode);
            b.putInt("equipmentId", equipmentId);
            equipmentModelListFragment.setArguments(b);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.add(equipmentModelListFragment, "equipment.model.fetch.fragment");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onModelsLoaded(ArrayList<StatusOption> result, boolean networkFail) {
        removeModelFragment();
        View view = findViewById(R.id.activity_main);
        String message;
        if (networkFail) {
            message = String.format(getString(R.string.error_data_load),
                    getString(R.string.raise_equip_model));
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            try {
                // Load the spinner with the result.
                AppUtils.populateSpinner(this, result, equipModelSpinner, R.layout.spinner_item);
                message = (result.size() - 1) + " Equipment(s) Loaded";
                Snackbar.make(findViewById(R.id.activity_main), message, Snackbar.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
                message = String.format(getString(R.string.error_data_load),
                        getString(R.string.raise_equip_model));
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            }
        }
        typeFlag = 2;
        dismissProgress();
        // Two entries means the placeholder plus one model, so that model is selected. The model
        // listener has no touch check, so this selection reaches it and fetches stock for that
        // model.
        if (result.size() == 2) {
            equipModelSpinner.setSelection(1);
            PriorityOption equip = (PriorityOption) equipNameSpinner.getSelectedItem();
            StatusOption stat = (StatusOption) equipModelSpinner.getSelectedItem();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 986) {
            if (data != null) {
                if (data.hasExtra("complaint.raise.result")) {
                    boolean result = data.getBooleanExtra("complaint.raise.result", false);
                    if (result) {
                        // typeFlag is read from this activity's own launch extras, with a default
                        // of 1, not from the returned intent.
                        typeFlag = getIntent().getExtras().getInt("typeFlag", 1);
                        // Position 0 is always the "Select Value" placeholder, so a position above
                        // 0 means a real choice was made. A barcode counts only while its mode is
                        // ticked. Otherwise the name and model are reselected and stock is fetched
                        // for them. With neither chosen, the barcode list is loaded again.
                        if (barcodePosition > 0 && radioGroup.getCheckedRadioButtonId() == R.id.barcode_wise) {
                            // Barcode selected. Assume that barcode level is current mode
                            barcodeSpinner.setSelection(barcodePosition);
                            // Reselecting the saved barcode index fetches stock for that barcode,
                            // with equipment and model 0.
                            DistrictOption barcode = (DistrictOption) barcodeSpinner.getSelectedItem();
                            addStockFragment(hospitalCode, storeCode, 0, 0, barcode.code);
                        } else if (equipModelPosition > 0) {
                            // Equip name / model is set. Assume that I am at equip name / model
                            // level
                            equipNameSpinner.setSelection(equipNamePosition);
                            // The saved name and model indexes are restored, and stock is fetched
                            // for their codes with barcode 0.
                            equipModelSpinner.setSelection(equipModelPosition);
                            PriorityOption equip = (PriorityOption) equipNameSpinner.getSelectedItem();
                            StatusOption stat = (StatusOption) equipModelSpinner.getSelectedItem();
                            addStockFragment(hospitalCode, storeCode, equip.code, stat.code, 0);
                        } else {
                            // With nothing chosen, the barcode list is fetched again and the
                            // spinner and rows are reset.
                            addBarcodeFragment(hospitalCode, storeCode);
                            resetBarcodeSpinner();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // debugEnabled is set true here and in onResume, and cleared in onPause together with
        // retryCount.
        AppConstants.debugEnabled = true;
    }

    @Override
    public void updateUi(boolean expired) {
        if (expired) {
            // Session expired. Show message and redirect to login. Only if not done previously
            if (!sessionExpired) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Time Out!!!");
                builder.setMessage("Your Session has been expired!!! Login Again");
                builder.setCancelable(false);
                builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Redirect to login
                        Intent i = new Intent(getApplicationContext(), ULA.class);
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(i);
                    }
                });
                builder.create();
                builder.show();
                // Set after showing, so later expiry calls skip the dialog.
                sessionExpired = true;
            }
        }
    }

    @Override
    public void showBarcodes(ArrayList<DistrictOption> result, boolean networkFail) {
        removeBarcodeFragment();
        View view = findViewById(R.id.activity_main);
        String message;
        if (networkFail) {
            message = String.format(getString(R.string.error_data_load),
                    getString(R.string.raise_barcode_dtl));
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            try {
                // The list is kept so that onSaveInstanceState can store it across recreation.
                barcodeList = result;
                // Load the spinner with the result.
                AppUtils.populateSpinner(this, result, barcodeSpinner, R.layout.spinner_item);
                // Example: a list of 5 entries reports "4 Barcode(s) Loaded", because the first
                // entry is the placeholder.
                message = (result.size() - 1) + " Barcode(s) Loaded";
                Snackbar.make(findViewById(R.id.activity_main), message, Snackbar.LENGTH_SHORT)
                        .show();
            } catch (Exception e) {
                e.printStackTrace();
                message = String.format(getString(R.string.error_data_load),
                        getString(R.string.raise_stock_dtl));
                Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
            }
        }
        typeFlag = 1;
        // With a single real barcode, index 1 is selected. The barcode listener has no touch
        // check, so this selection fetches stock for that barcode.
        if (result.size() == 2) {
            barcodeSpinner.setSelection(1);
        }
        dismissProgress();
    }

    @Override
    public void onBarcodeLoadCancelled() {
        // Cancelling removes the barcode fragment so it can be added again, and closes any open
        // dialog.
        removeBarcodeFragment();
        dismissProgress();
    }

    /**
     * Uses the same removal pattern as the other fetch fragments, by the tag that
     * addBarcodeFragment uses.
     */
    public final void removeBarcodeFragment() {
        try {
            FragmentManager fm = getSupportFragmentManager();
            BarcodeListFragment barcodeListFragment = (BarcodeListFragment) fm
                    .findFragmentByTag("equipment.barcode.fetch.fragment");
            if (barcodeListFragment != null) {
                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                fragmentTransaction.remove(barcodeListFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog on every call and stores it in progressDialog. Neither the back key nor
     * an outside touch closes it, so it stays until dismissProgress runs from a result or cancel
     * callback.
     */
    public final void showProgress(String text) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(text);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void showBarcodeProgress() {
    }

    public final void dismissProgress() {
        // The null check and the reset to null make repeated calls harmless, since several
        // callbacks each call this.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is detached so the shared handler stops calling into this activity. A
        // dialog still showing is dismissed so its window is not leaked.
        SessionHandler.getInstance().detachListener(this);
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        AppConstants.debugEnabled = false;
        // retryCount is reset to 0 each time the activity leaves the foreground.
        AppConstants.retryCount = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached again on every resume, as well as in onCreate.
        SessionHandler.getInstance().attachListener(this);
        AppConstants.debugEnabled = true;
    }
}
