/*
 * Loads one complaint's details from the server on a background task and hands them to the host
 * activity as lists keyed by section name. onCreate starts the task once. setRetainInstance keeps
 * the fragment and its running task alive across configuration changes, while onAttach and
 * onDetach swap the host callbacks. The request sends the stored hash, and the reply either
 * carries fresh data or says the cached copy is current. Fresh data is cached in default
 * preferences with its new hash; otherwise the cached JSON is parsed instead. Eight parse methods
 * each turn one JSON array into model objects and store the list in the shared results map, and
 * onLoadFinished then delivers that map.
 */
package app.complaint;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.complaint.model2.ComplaintAllocation;
import app.complaint.model.AttendItem;
import app.complaint.model.ComplaintRecord;
import app.complaint.model.ComplaintSummary;
import app.complaint.model.MaintenanceItem;
import app.complaint.model.NameValueItem;
import app.complaint.model.SubstituteItem;
import app.complaint.model.WarrantyItem;
import app.network.ApiClient;
import in.cdac.eUpkaran.R;

/**
 * Headless worker fragment: it builds no view and reports only through ComplaintCallbacks, so the
 * host activity does all display.
 */
public class ComplaintViewFragment extends Fragment {

    /**
     * Host activity, used as the Context for string resources and preferences; onDetach clears
     * callbacks but leaves this set.
     */
    public Activity activity;
    /**
     * Section lists keyed "IVRS", "REQUEST", "SCHEDULE", "SUBSTITUTE", "ATTEND", "MAINTENANCE",
     * "WARRANTY" and "ALLOCATION"; each parse method replaces its own entry, so parsing again
     * overwrites rather than appends.
     */
    public HashMap<String,ArrayList> results;

    /**
     * The current load; onCancelled clears it, onPostExecute leaves it set.
     */
    public ComplaintLoadTask loadTask;
    public ComplaintCallbacks callbacks;

    /**
     * The host activity must implement this; calls arrive on the main thread from the task's
     * onPreExecute, onPostExecute and onCancelled, and each is skipped while callbacks is null.
     */
    public interface ComplaintCallbacks {
        public abstract void onLoadStarted();
        /**
         * data is the results map, passed even when error is true, so it may then hold some, all
         * or none of the sections.
         */
        public abstract void onLoadFinished(HashMap data,boolean error);
        public abstract void onLoadCancelled();
    }

    /**
     * Public no-argument constructor lets the framework create the fragment; its inputs arrive
     * through the arguments Bundle read in onCreate.
     */
    public ComplaintViewFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement ComplaintCallbacks, so
        // hosting this fragment in another activity fails at attach time.
        callbacks=(ComplaintCallbacks)context;
        activity=(Activity)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A host that has gone gets no result; after a configuration change onAttach sets the new one.
        callbacks = null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        callbacks=(ComplaintCallbacks)activity;
        this.activity=activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps results and the running loadTask through rotation instead
        // of starting another request; onCreate therefore runs once per fragment, not once per
        // host activity.
        setRetainInstance(true);

        // getArguments must be non-null; a missing "id" or "batch" falls back to "-1", which is
        // still sent to the server.
        Bundle args=getArguments();
        results = new HashMap<>();
        loadTask=new ComplaintLoadTask(args.getString("id", "-1"), args.getString("batch", "-1"));
        // execute runs doInBackground on a worker thread; onPreExecute, onPostExecute and
        // onCancelled run on the main thread.
        loadTask.execute();
    }

    /**
     * Every parser follows one pattern: get the named array, build one model object per element
     * and store the list in results. optString gives an empty string for a missing key, so absent
     * fields never fail. A missing array or a non-object element throws JSONException, which is
     * caught, and the list stored is then empty or holds only the earlier elements. For example,
     * three elements with a number second store a list of one.
     */
    public ArrayList<MaintenanceItem> parseMaintenance(JSONObject rootObj) {

        ArrayList<MaintenanceItem> results=new ArrayList<>();
        try {
            JSONArray arr = rootObj.getJSONArray("MAINTENANCE");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                MaintenanceItem maintenance = new MaintenanceItem();
                // JSON key names come from string resources, so a renamed server field is changed
                // in the resource, not here.
                maintenance.workOrder = obj.optString(activity.getString(R.string.workONo));
                maintenance.maintenanceType = obj.optString(activity.getString(R.string.mcType));
                maintenance.contractorName = obj.optString(activity.getString(R.string.contName));
                maintenance.contractorMobile = obj.optString(activity.getString(R.string.contMob));
                maintenance.contractorEmail = obj.optString(activity.getString(R.string.contEmail));
                maintenance.startDate = obj.optString(activity.getString(R.string.startDt));
                maintenance.endDate = obj.optString(activity.getString(R.string.endDate));

                Log.d(getString(R.string.data), maintenance.toString());
                results.add(maintenance);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored even when empty, so after this method returns the host finds the key present.
        this.results.put("MAINTENANCE",results);
        return results;
    }

    /**
     * Reads "WARRANTY"; the startDt resource is also the start-date key in parseMaintenance.
     */
    public ArrayList<WarrantyItem> parseWarranty(JSONObject rootObj) {

        ArrayList<WarrantyItem> results=new ArrayList<>();
        try {
            JSONArray arr = rootObj.getJSONArray("WARRANTY");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                WarrantyItem item = new WarrantyItem();
                item.warrantyStartDate = obj.optString(activity.getString(R.string.startDt));
                item.warrantyEndDate = obj.optString(activity.getString(R.string.endDt));
                item.supplierName = obj.optString(activity.getString(R.string.supName));
                item.contactPerson = obj.optString(activity.getString(R.string.supPer));
                item.mobileNo = obj.optString(activity.getString(R.string.priPhoneNo));
                item.phoneNo = obj.optString(activity.getString(R.string.secPhoneNo));
                item.primaryFax = obj.optString(activity.getString(R.string.priFaxNo));
                item.alternativeFax = obj.optString(activity.getString(R.string.secFaxNo));
                item.primaryEmail = obj.optString(activity.getString(R.string.priEmail));
                item.alternativeEmail = obj.optString(activity.getString(R.string.secEmail));
                item.website = obj.optString(activity.getString(R.string.supWebsite));

                Log.d(getString(R.string.data), item.toString());
                results.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.results.put("WARRANTY",results);
        return results;
    }

    /**
     * Fills the generic ComplaintSummary from call keys: name and number from callerName and
     * callerMob, description from agentNo, status from callDur, address from ivrsDur and date from
     * logId.
     */
    public ArrayList<ComplaintSummary> parseIvrs(JSONObject rootObj) {

        ArrayList<ComplaintSummary> results=new ArrayList<>();
        try {
            JSONArray arr = rootObj.getJSONArray("IVRS");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject obj = arr.getJSONObject(i);

                ComplaintSummary callDetail = new ComplaintSummary();
                callDetail.name = obj.optString(activity.getString(R.string.callerName));
                callDetail.number = obj.optString(activity.getString(R.string.callerMob));
                obj.optString(activity.getString(R.string.callDt));
                callDetail.description = obj.optString(activity.getString(R.string.agentNo));
                callDetail.status = obj.optString(activity.getString(R.string.callDur));
                callDetail.address = obj.optString(activity.getString(R.string.ivrsDur));
                callDetail.date = obj.optString(activity.getString(R.string.logId));

                Log.d(getString(R.string.data), callDetail.toString());
                results.add(callDetail);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        this.results.put("IVRS",results);
        return results;
    }

    /**
     * Inner class, so it reads the fragment's current activity and callbacks at each step; after a
     * rotation, the retained fragment's new host receives the result.
     */
    public class ComplaintLoadTask extends AsyncTask<Void, Void, String> {
        /**
         * Sent as the "id" and "batch" POST fields.
         */
        public String complaintId, batchNo;

        public ComplaintLoadTask(String complaintId, String batchNo) {
            this.complaintId=complaintId;
            this.batchNo=batchNo;
            Log.d("Call", complaintId+" : "+batchNo);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Null while detached, so a start during a host change goes unreported.
            if(callbacks!=null)
                callbacks.onLoadStarted();
        }

        @Override
        public void onCancelled() {
            // Runs instead of onPostExecute after cancel(); clearing loadTask marks that no load
            // is in flight.
            loadTask=null;
            if(callbacks!=null)
                callbacks.onLoadCancelled();
        }

        @Override
        public String doInBackground(Void... Void) {
            // Returns null on any failure (preferences, network or client error). onPostExecute
            // then reports the load as finished with an error.
            String result=null;
            try {
                // Default preferences hold the hash of the last fresh reply; "0" goes out when
                // none has been stored.
                SharedPreferences pref=PreferenceManager.getDefaultSharedPreferences(activity);
                ApiClient client = new ApiClient();
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("id", String.valueOf(complaintId));
                postParams.put("batch", String.valueOf(batchNo));
                // The stored hash lets the server answer that the cached copy is still current
                // instead of resending it.
                postParams.put("hash", pref.getString("complaint.view.hash", "0"));

                // The URL is the service_ip resource plus a fixed path; the reply string is
                // returned unparsed and parsed later on the main thread.
                result = client.sendPost(activity.getString(R.string.service_ip) + "/service/complaint/view/", postParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(String result) {
            // Does nothing when no host is attached. A failed request (null) fails the parse below,
            // so the host hears of the error and can close its progress dialog.
            if(callbacks!=null){
                boolean error;
                try {
                    // The reply must have "hashed", and a fresh reply also needs "value" and
                    // "hash"; a missing one throws here and marks error.
                    JSONObject result_json = new JSONObject(result);
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);

                    // "hashed" == 0: the server sent fresh data, otherwise the cached copy is still current
                    if (result_json.getInt("hashed") == 0) {
                        JSONObject data = result_json.getJSONObject("value");
                        SharedPreferences.Editor editor = pref.edit();
                        // Hash and data are saved together with apply, which updates memory at
                        // once and disk in the background, so the next load sends this hash.
                        editor.putString("complaint.view.hash", result_json.getString("hash"));
                        editor.putString("complaint.view", data.toString());
                        editor.apply();
                        // Each parser catches its own JSONException, so a missing section leaves
                        // that list empty without setting error. The eight write distinct keys, so
                        // their order matters only if another exception escapes one, leaving later
                        // sections out of results.
                        parseIvrs(data);
                        parseRequests(data);
                        parseSchedules(data);
                        parseSubstitutes(data);
                        parseAttends(data);
                        parseMaintenance(data);
                        parseWarranty(data);
                        parseAllocations(data);
                    } else {
                        // With nothing cached, the default "{}" parses, every section lookup fails
                        // inside its parser, and the host gets eight empty lists with error false.
                        String cached_data = pref.getString("complaint.view", new JSONObject().toString());
                        JSONObject data_json = new JSONObject(cached_data);
                        parseIvrs(data_json);
                        parseRequests(data_json);
                        parseSchedules(data_json);
                        parseSubstitutes(data_json);
                        parseAttends(data_json);
                        parseMaintenance(data_json);
                        parseWarranty(data_json);
                        parseAllocations(data_json);
                    }
                    // Reached only when the reply and any cached JSON parsed; empty or partial
                    // sections leave this false, since the parsers swallow their own failures.
                    error = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    error = true;
                }
                // The same map instance is delivered on every load, after this load's parsers have
                // replaced their entries.
                callbacks.onLoadFinished(results, error);
            }
        }

        /**
         * Same pattern as the fragment's parsers; here the local list shadows the fragment field,
         * so ComplaintViewFragment.this.results names the shared map.
         */
        public final ArrayList<ComplaintAllocation> parseAllocations(JSONObject rootObj){

            ArrayList<ComplaintAllocation> results=new ArrayList<>();
            try {
                JSONArray arr = rootObj.getJSONArray("ALLOCATION");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    ComplaintAllocation allocation = new ComplaintAllocation();
                    allocation.complaintId = obj.optString(activity.getString(R.string.complaintId));
                    allocation.enggId = obj.optString(activity.getString(R.string.enggId));
                    allocation.enggName = obj.optString(activity.getString(R.string.enggName));
                    allocation.allocationDt = obj.optString(activity.getString(R.string.allocationDt));
                    allocation.deAllocationDt = obj.optString(activity.getString(R.string.deallocationDt));
                    allocation.remarks = obj.optString(activity.getString(R.string.remarks));
                    allocation.allocStatus = obj.optString(activity.getString(R.string.statusVal));
                    allocation.userName = obj.optString(activity.getString(R.string.userName));
                    allocation.userId = obj.optString(activity.getString(R.string.userId));

                    Log.d(ComplaintViewFragment.this.getString(R.string.data), allocation.toString());
                    results.add(allocation);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            ComplaintViewFragment.this.results.put("ALLOCATION",results);
            return results;
        }

        /**
         * Maps schedule keys onto the generic ComplaintRecord: CSRIntiDate into name, CSRVisDate
         * into number, CSRSerEngg into address, CSRSerEnggEmail into date, CSRSerEnggMob into
         * status and CSRRems into description. Unlike the other parsers, it logs nothing.
         */
        public ArrayList<ComplaintRecord> parseSchedules(JSONObject rootObj){

            ArrayList<ComplaintRecord> results=new ArrayList<>();
            try {
                JSONArray arr = rootObj.getJSONArray("SCHEDULE");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    ComplaintRecord record = new ComplaintRecord();
                    record.name = obj.optString(activity.getString(R.string.CSRIntiDate));
                    record.number = obj.optString(activity.getString(R.string.CSRVisDate));
                    record.address = obj.optString(activity.getString(R.string.CSRSerEngg));
                    record.date = obj.optString(activity.getString(R.string.CSRSerEnggEmail));
                    record.status = obj.optString(activity.getString(R.string.CSRSerEnggMob));
                    record.description = obj.optString(activity.getString(R.string.CSRRems));

                    results.add(record);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            ComplaintViewFragment.this.results.put("SCHEDULE",results);
            return results;
        }

        /**
         * Reads "SUBSTITUTE"; code takes the CSSDocId value, substituteDoc the CSSDoc value and
         * remarks the CSVerRem value.
         */
        public ArrayList<SubstituteItem> parseSubstitutes(JSONObject rootObj){

            ArrayList<SubstituteItem> results=new ArrayList<>();
            try {
                JSONArray arr = rootObj.getJSONArray("SUBSTITUTE");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    SubstituteItem substitute = new SubstituteItem();
                    substitute.addedDateTime = obj.optString(activity.getString(R.string.CSDate));
                    substitute.removeDateTime = obj.optString(activity.getString(R.string.CSRemoveDate));
                    substitute.equipmentName = obj.optString(activity.getString(R.string.CSName));
                    substitute.equipmentModelName = obj.optString(activity.getString(R.string.CSModel));
                    substitute.equipmentSerialNo = obj.optString(activity.getString(R.string.CSSerial));
                    substitute.status = obj.optString(activity.getString(R.string.CSStatus));
                    obj.optString(activity.getString(R.string.CSReq));
                    substitute.code = obj.optString(activity.getString(R.string.CSSDocId));
                    substitute.substituteDoc = obj.optString(activity.getString(R.string.CSSDoc));
                    substitute.verifiedDate = obj.optString(activity.getString(R.string.CSVerDate));
                    substitute.verifiedBy = obj.optString(activity.getString(R.string.CSVerBy));
                    substitute.remarks = obj.optString(activity.getString(R.string.CSVerRem));

                    Log.d(ComplaintViewFragment.this.getString(R.string.data), substitute.toString());
                    results.add(substitute);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            ComplaintViewFragment.this.results.put("SUBSTITUTE",results);
            return results;
        }

        /**
         * Reads "ATTEND"; code takes the CASerReportId value beside serviceReport, and detailCode
         * the CAReportId value beside attendReport. All values stay strings, including
         * penaltyAmount, downTime and extraInvoiceCost, so no number parsing can fail here.
         */
        public ArrayList<AttendItem> parseAttends(JSONObject rootObj){

            ArrayList<AttendItem> results=new ArrayList<>();
            try {
                JSONArray arr = rootObj.getJSONArray("ATTEND");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    AttendItem attend = new AttendItem();
                    attend.serialNo = obj.optString(activity.getString(R.string.CASLNo));
                    attend.attendDateTime = obj.optString(activity.getString(R.string.CADate));
                    attend.serviceEngineer = obj.optString(activity.getString(R.string.CAEngg));
                    attend.engineerMobile = obj.optString(activity.getString(R.string.CAEnggMob));
                    attend.engineerEmail = obj.optString(activity.getString(R.string.CAEnggEmail));
                    attend.actualProblem = obj.optString(activity.getString(R.string.CAActualProb));
                    attend.solutionProvided = obj.optString(activity.getString(R.string.CASolPro));
                    attend.attendStatus = obj.optString(activity.getString(R.string.CAStatus));
                    attend.outDateTime = obj.optString(activity.getString(R.string.CAClosDate));
                    attend.downTime = obj.optString(activity.getString(R.string.CADownTime));
                    attend.equipmentWorking = obj.optString(activity.getString(R.string.CAWorking));
                    attend.serviceReport = obj.optString(activity.getString(R.string.CASerReport));
                    attend.code = obj.optString(activity.getString(R.string.CASerReportId));
                    attend.equipmentStatus = obj.optString(activity.getString(R.string.CAEquipStatus));
                    attend.finalStatus = obj.optString(activity.getString(R.string.CAFCStatus));
                    attend.finalClosedDate = obj.optString(activity.getString(R.string.CAFCSDate));
                    attend.consumableListAvailable = obj.optString(activity.getString(R.string.CAConsumeAvail));
                    attend.attendReport = obj.optString(activity.getString(R.string.CAReport));
                    attend.detailCode = obj.optString(activity.getString(R.string.CAReportId));
                    attend.remarks = obj.optString(activity.getString(R.string.CAFCSRem));
                    attend.finalClosedBy = obj.optString(activity.getString(R.string.CAFCBy));
                    attend.isPunchnama = obj.optString(activity.getString(R.string.CAIsPunchanama));
                    attend.punchnamaRemarks = obj.optString(activity.getString(R.string.CAPunchRemarkss));
                    attend.penaltyAmount = obj.optString(activity.getString(R.string.CAPenaltyAmt));
                    attend.partsFile = obj.optString(activity.getString(R.string.CAPartsFile));
                    attend.penaltyApplied = obj.optString(activity.getString(R.string.CAPenaltyApplied));
                    obj.optString(activity.getString(R.string.CAOtherUpload));
                    attend.machineReport = obj.optString(activity.getString(R.string.CAUploadOtherFileName));
                    attend.extraCostCase = obj.optString(activity.getString(R.string.CAIsExtcostoccCase));
                    attend.extraCostInvoiceNo = obj.optString(activity.getString(R.string.CAExtcostInvNo));
                    attend.extraInvoiceCost = obj.optString(activity.getString(R.string.CAExtcostInvCost));
                    obj.optString(activity.getString(R.string.CAPartsFileNo));
                    attend.invoiceFileName = obj.optString(activity.getString(R.string.CAInvoiceFileName));

                    Log.d(ComplaintViewFragment.this.getString(R.string.data), attend.toString());
                    results.add(attend);
                }
            }catch(JSONException e){
                e.printStackTrace();
            }
            ComplaintViewFragment.this.results.put("ATTEND",results);
            return results;
        }

        /**
         * Unlike the other parsers, it rewrites two fields after reading them, so display text
         * rather than raw values reaches the host for those two.
         */
        public ArrayList<NameValueItem> parseRequests(JSONObject rootObj) {

            ArrayList<NameValueItem> results=new ArrayList<>();
            try {
                JSONArray arr = rootObj.getJSONArray("REQUEST");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject obj = arr.getJSONObject(i);

                    NameValueItem item = new NameValueItem();
                    item.requestId = obj.optString(activity.getString(R.string.cId));
                    item.equipmentBarcode = obj.optString(activity.getString(R.string.cBar));
                    item.requestDateTime = obj.optString(activity.getString(R.string.cDate));
                    item.equipmentName = obj.optString(activity.getString(R.string.cEquip));
                    item.equipmentModel = obj.optString(activity.getString(R.string.cMod));
                    obj.optString(activity.getString(R.string.cBatchNo));
                    item.equipmentSerialNo = obj.optString(activity.getString(R.string.cSerialNo));
                    item.requestSource = obj.optString(activity.getString(R.string.cSource));
                    item.requestType = obj.optString(activity.getString(R.string.cType));
                    item.contactPerson = obj.optString(activity.getString(R.string.cPer));
                    item.contactPersonMobile = obj.optString(activity.getString(R.string.cPerMob));
                    item.contactPersonEmail = obj.optString(activity.getString(R.string.cPerEmail));
                    obj.optString(activity.getString(R.string.descCode));
                    item.problemDescription = obj.optString(activity.getString(R.string.strComDesc));
                    obj.optString(activity.getString(R.string.strComDescVal));
                    item.hospitalName = obj.optString(activity.getString(R.string.cHosp));
                    item.departmentName = obj.optString(activity.getString(R.string.cDept));
                    item.supplierName = obj.optString(activity.getString(R.string.cSupp));
                    item.remarks = obj.optString(activity.getString(R.string.cRem));
                    item.uploadedDocument = obj.optString(activity.getString(R.string.cDoc));
                    // value keeps the raw cDocId string.
                    item.value = obj.optString(activity.getString(R.string.cDocId));

                    // Overwrites the uploadedDocument set above. A cDocId of "0", compared
                    // ignoring case, gives the not_uploaded resource text. Any other id, including
                    // an empty one from a missing key, keeps the cDoc value.
                    if (obj.optString(activity.getString(R.string.cDocId)).equalsIgnoreCase("0"))
                        item.uploadedDocument = getString(R.string.not_uploaded);
                    else
                        item.uploadedDocument = obj.optString(activity.getString(R.string.cDoc));

                    // When cWork equals the yes resource text ignoring case, the result is the no
                    // text, then "[ ", the cNotWorkDt value and " ] "; any other value, empty
                    // included, gives the yes text. Example: a matching cWork with no cNotWorkDt
                    // key yields the no text followed by "[  ] ".
                    if (obj.optString(activity.getString(R.string.cWork)).equalsIgnoreCase(activity.getString(R.string.yes)))
                        item.workingCondition = activity.getString(R.string.no)+"[ "+obj.optString(activity.getString(R.string.cNotWorkDt))+" ] ";
                    else
                        item.workingCondition = activity.getString(R.string.yes);

                    Log.d(ComplaintViewFragment.this.getString(R.string.data), item.toString());
                    results.add(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Stored under "REQUEST" like the others, replacing any earlier list.
            ComplaintViewFragment.this.results.put("REQUEST",results);
            return results;
        }
    }
}
