/*
 * Binds one of seven report lists to RecyclerView rows, picked by the shared static mode.
 * getItemCount sizes that list, onCreateViewHolder inflates its row layout, RowHolder looks up
 * only that layout's TextViews, and onBindViewHolder fills them with bold-labelled HTML text from
 * the item at the position. The caller assigns the public list and sets mode before rows are
 * requested, and mode must stay the same while holders made under it are bound. Document fields on
 * substitute and attend rows get click listeners given the adapter and item, and submitRequest
 * starts a report download after permission and network checks.
 */
package app.complaint.listeners;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import in.cdac.eUpkaran.R;

import app.complaint.model.AttendItem;
import app.complaint.model.ComplaintRecord;
import app.complaint.model.ComplaintSummary;
import app.complaint.model.MaintenanceItem;
import app.complaint.model.SubstituteItem;
import app.complaint.model.WarrantyItem;
import app.complaint.model2.ComplaintAllocation;
import app.network.ReportDownloadTask;
import app.network.ApiClient;
import app.network.ValidationUtils;
import app.util.AppUtils;
import app.util.text.StringUtils;

import java.util.ArrayList;

/**
 * Uses a single view type: viewType is ignored, so any holder can be rebound to any position of
 * the current mode, which is why the attend rows reset visibility on every bind. Because mode is
 * static, every instance of this adapter shares it, and setting it for one list changes what all
 * of them count, inflate and bind.
 */
public class ReportAdapter extends RecyclerView.Adapter {

    /**
     * Used only by submitRequest, as the context for the permission check, the network check and
     * the download task.
     */
    public Activity activity;
    /**
     * Each list is assigned directly by the caller and read in place; only the one matching mode
     * is used, and a null list counts as empty in getItemCount, so no rows are made for it.
     */
    public ArrayList<ComplaintRecord> visits;
    public ArrayList<MaintenanceItem> maintenances;
    public ArrayList<WarrantyItem> warranties;
    public ArrayList<AttendItem> attends;
    public ArrayList<SubstituteItem> substitutes;
    public ArrayList<ComplaintSummary> ivrsLogs;
    public ArrayList<ComplaintAllocation> allocations;
    // Selects which list and row layout the adapter works with (1 to 7)
    public static int mode = 0;

    /**
     * Takes only the activity; the lists start null, so the adapter shows no rows until a list is
     * assigned and mode selects it.
     */
    public ReportAdapter(Activity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemCount() {

        // Example: with mode 4 and attends holding 3 items the count is 3, whatever the other
        // lists hold; a mode outside 1 to 7 falls through to 0, so RecyclerView has no rows to
        // create or bind.
        switch (mode) {
            case 1:
                return (ivrsLogs != null) ? ivrsLogs.size() : 0;
            case 2:
                return (visits != null) ? visits.size() : 0;
            case 3:
                return (substitutes != null) ? substitutes.size() : 0;
            case 4:
                return (attends != null) ? attends.size() : 0;
            case 5:
                return (maintenances != null) ? maintenances.size() : 0;
            case 6:
                return (warranties != null) ? warranties.size() : 0;
            case 7:
                return (allocations != null) ? allocations.size() : 0;
        }

        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only makes RowHolder instances.
        RowHolder rowHolder = (RowHolder) holder;

        // Each case assumes the holder was built under the same mode, since RowHolder only looks
        // up the TextViews of that mode's layout and leaves the rest null.
        switch (mode) {

            case 1:

                // The summary's fields fill the labels in this order: name as caller name, number
                // as caller number, description as agent number, address as IVRS duration, status
                // as call duration, and date as the call log id.
                ComplaintSummary ivrsLog = ivrsLogs.get(position);

                StringUtils.setFormattedText("<b>Caller Name : </b>%s", new Object[]{ivrsLog.name}, rowHolder.callerName);
                StringUtils.setFormattedText("<b>Caller No : </b>%s", new Object[]{ivrsLog.number}, rowHolder.callerNumber);
                StringUtils.setFormattedText("<b>Agent No : </b>%s", new Object[]{ivrsLog.description}, rowHolder.agentNumber);
                StringUtils.setFormattedText("<b>IVRS Duration : </b>%s", new Object[]{ivrsLog.address}, rowHolder.ivrsDuration);
                StringUtils.setFormattedText("<b>Call Duration : </b>%s", new Object[]{ivrsLog.status}, rowHolder.callDuration);

                // Set through String.format and AppUtils.fromHtml directly; String.format writes a
                // null date as the text null.
                rowHolder.callLogId.setText(AppUtils.fromHtml(String.format("<b>Call Log Id : </b>%s", ivrsLog.date)));

                break;

            case 2:

                // As in mode 1, the record's fields fill labels by position: number is the visit
                // date, name the intimation date, address the engineer, status the mobile, date
                // the email and description the remarks.
                ComplaintRecord visit = visits.get(position);

                StringUtils.setFormattedText("<b>Visit Date : </b>%s", new Object[]{visit.number}, rowHolder.visitDate);
                StringUtils.setFormattedText("<b>Intimation Date : </b>%s", new Object[]{visit.name}, rowHolder.intimationDate);
                StringUtils.setFormattedText("<b>Service Engineer : </b>%s", new Object[]{visit.address}, rowHolder.engineerPerson);
                StringUtils.setFormattedText("<b>Engineer Mobile : </b>%s", new Object[]{visit.status}, rowHolder.engineerMobile);
                StringUtils.setFormattedText("<b>Engineer Email : </b>%s", new Object[]{visit.date}, rowHolder.engineerEmail);

                rowHolder.visitRemarks.setText(AppUtils.fromHtml(String.format("<b>Remarks : </b>%s", visit.description)));

                break;

            case 3:

                SubstituteItem substituteItem = substitutes.get(position);

                StringUtils.setFormattedText("<b>Substitute Added Date : </b>%s", new Object[]{substituteItem.addedDateTime}, rowHolder.substituteAddedDate);
                StringUtils.setFormattedText("<b>Substitute Name : </b>%s", new Object[]{substituteItem.equipmentName}, rowHolder.substituteName);
                StringUtils.setFormattedText("<b>Substitute Model Name : </b>%s", new Object[]{substituteItem.equipmentModelName}, rowHolder.substituteModel);
                StringUtils.setFormattedText("<b>Substitute Serial No : </b>%s", new Object[]{substituteItem.equipmentSerialNo}, rowHolder.substituteSerial);
                StringUtils.setFormattedText("<b>Verify Status : </b>%s", new Object[]{substituteItem.status}, rowHolder.substituteStatus);
                StringUtils.setFormattedText("<b>Substitute Remove Date : </b>%s", new Object[]{substituteItem.removeDateTime}, rowHolder.substituteRemoveDate);
                // The two values are joined with one space before formatting, so verifiedBy "X"
                // and verifiedDate "Y" show as "X Y"; a null part becomes the text null through
                // string concatenation.
                StringUtils.setFormattedText("<b>Verified By & Date: </b>%s", new Object[]{substituteItem.verifiedBy + " " + substituteItem.verifiedDate}, rowHolder.substituteVerifiedBy);
                StringUtils.setFormattedText("<b>Specification Document : </b>%s", new Object[]{substituteItem.substituteDoc}, rowHolder.substituteDocument);
                StringUtils.setFormattedText("<b>Remarks : </b>%s", new Object[]{substituteItem.remarks}, rowHolder.substituteRemarks);

                // A new listener is attached on every bind, replacing the previous one, so a
                // reused row always acts on the substitute now at this position.
                rowHolder.substituteDocument.setOnClickListener(new SubstituteDocClickListener(this, substituteItem));

                break;


            case 4:

                // attendStatus and detailCode, like code, are read below without null checks, so
                // an attend item needs all three non-null to bind.
                AttendItem attendItem = attends.get(position);

                StringUtils.setFormattedText("<b>Attend Serial No : </b>%s", new Object[]{attendItem.serialNo}, rowHolder.attendSerialNo);
                StringUtils.setFormattedText("<b>Service Engg. Name : </b>%s", new Object[]{attendItem.serviceEngineer}, rowHolder.attendEngineer);
                StringUtils.setFormattedText("<b>RequestVO No. : </b>%s", new Object[]{attendItem.engineerMobile}, rowHolder.attendEngineerMobile);
                StringUtils.setFormattedText("<b>Email Id : </b>%s", new Object[]{attendItem.engineerEmail}, rowHolder.attendEngineerEmail);
                StringUtils.setFormattedText("<b>Attend Date : </b>%s", new Object[]{attendItem.attendDateTime}, rowHolder.attendDate);
                StringUtils.setFormattedText("<b>Actual Problem Description: </b>%s", new Object[]{attendItem.actualProblem}, rowHolder.attendProblem);
                StringUtils.setFormattedText("<b>Solution Provided : </b>%s", new Object[]{attendItem.solutionProvided}, rowHolder.attendSolution);
                StringUtils.setFormattedText("<b>Attend Status : </b>%s", new Object[]{attendItem.attendStatus}, rowHolder.attendStatus);
                StringUtils.setFormattedText("<b>Out Date & Time : </b>%s", new Object[]{attendItem.outDateTime}, rowHolder.attendClosedDate);
                StringUtils.setFormattedText("<b>Is Consumable List Available : </b>%s", new Object[]{attendItem.consumableListAvailable}, rowHolder.attendConsumable);
                StringUtils.setFormattedText("<b>Is Equipment Working : </b>%s", new Object[]{attendItem.equipmentWorking}, rowHolder.attendWorking);
                StringUtils.setFormattedText("<b>Remarks : </b>%s", new Object[]{attendItem.remarks}, rowHolder.attendRemarks);
                StringUtils.setFormattedText("<b>Support Document : </b>%s", new Object[]{attendItem.attendReport}, rowHolder.attendSupportDocument);


                // The match ignores case, so "not closed" also hides the five closing fields;
                // their old text stays in place but unseen, since only the else branch writes new
                // text into them.
                if (attendItem.attendStatus.equalsIgnoreCase("Not Closed")) {
                    rowHolder.attendServiceReport.setVisibility(View.GONE);
                    rowHolder.attendEquipmentStatus.setVisibility(View.GONE);
                    rowHolder.attendFinalCloseStatus.setVisibility(View.GONE);
                    rowHolder.attendFinalClosedBy.setVisibility(View.GONE);
                    rowHolder.attendDownTime.setVisibility(View.GONE);
                } else {
                    // A reused row that showed a "Not Closed" attend shows these fields again; the
                    // service report's line follows its file below.
                    rowHolder.attendEquipmentStatus.setVisibility(View.VISIBLE);
                    rowHolder.attendFinalCloseStatus.setVisibility(View.VISIBLE);
                    rowHolder.attendFinalClosedBy.setVisibility(View.VISIBLE);
                    rowHolder.attendDownTime.setVisibility(View.VISIBLE);
                    // The down time is shown as given; no conversion into the HH:MM:SS form named
                    // in the label happens here.
                    StringUtils.setFormattedText("<b>Down Time(HH:MM:SS) : </b>%s", new Object[]{attendItem.downTime}, rowHolder.attendDownTime);
                    StringUtils.setFormattedText("<b>Service Report : </b>%s", new Object[]{attendItem.serviceReport}, rowHolder.attendServiceReport);
                    StringUtils.setFormattedText("<b>Equipment Status : </b>%s", new Object[]{attendItem.equipmentStatus}, rowHolder.attendEquipmentStatus);
                    StringUtils.setFormattedText("<b>Final Close  Status : </b>%s", new Object[]{attendItem.finalStatus}, rowHolder.attendFinalCloseStatus);
                    // Closed-by and closed-date are joined with one space, as for the substitute's
                    // verifier, so a null part shows as the text null.
                    StringUtils.setFormattedText("<b>Final Closed By & Date : </b>%s", new Object[]{attendItem.finalClosedBy + " " + attendItem.finalClosedDate}, rowHolder.attendFinalClosedBy);
                }

                // An empty string, "0" or "--" all mean no service report file, and hide its row.
                // code, that file, must be non-null. This runs after the status check, so an
                // attached file shows the service report row even for a "Not Closed" attend.
                if (!attendItem.code.equals("") && !attendItem.code.equals("0") && !attendItem.code.equals("--")) {
                    rowHolder.attendServiceReport.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.attendServiceReport.setVisibility(View.GONE);
                }

                // Attached even when the row is hidden, replacing any earlier listener so the row
                // acts on the current attend.
                rowHolder.attendServiceReport.setOnClickListener(new ServiceReportClickListener(this, attendItem));

                // The same empty, "0" and "--" rule shows or hides the support document's row.
                if (!attendItem.detailCode.equals("") && !attendItem.detailCode.equals("0") && !attendItem.detailCode.equals("--")) {
                    rowHolder.attendSupportDocument.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.attendSupportDocument.setVisibility(View.GONE);
                }

                // Like the service report's listener, this one gets the adapter and this attend
                // item and is set on each bind whatever the row's visibility.
                rowHolder.attendSupportDocument.setOnClickListener(new AttendReportClickListener(this, attendItem));

                break;

            case 5:

                // Maintenance rows have no visibility changes or click listeners, so binding only
                // rewrites their text.
                MaintenanceItem maintenanceItem = maintenances.get(position);

                StringUtils.setFormattedText("<b>Work Order : </b>%s", new Object[]{maintenanceItem.workOrder}, rowHolder.workOrder);
                StringUtils.setFormattedText("<b>Maintenance Type : </b>%s", new Object[]{maintenanceItem.maintenanceType}, rowHolder.maintenanceType);
                StringUtils.setFormattedText("<b>Maintenance Start Date : </b>%s", new Object[]{maintenanceItem.startDate}, rowHolder.maintenanceStartDate);
                StringUtils.setFormattedText("<b>Maintenance End Date : </b>%s", new Object[]{maintenanceItem.endDate}, rowHolder.maintenanceEndDate);
                StringUtils.setFormattedText("<b>Contractor Name : </b>%s", new Object[]{maintenanceItem.contractorName}, rowHolder.contractorName);
                StringUtils.setFormattedText("<b>Contractor Mobile : </b>%s", new Object[]{maintenanceItem.contractorMobile}, rowHolder.contractorMobile);

                // The last line of modes 1, 2, 5, 6 and 7 is set through String.format and
                // AppUtils.fromHtml; a null email here shows as the text null.
                rowHolder.contractorEmail.setText(AppUtils.fromHtml(String.format("<b>Contractor Email : </b>%s", maintenanceItem.contractorEmail)));


                break;

            case 6:

                WarrantyItem warrantyItem = warranties.get(position);

                StringUtils.setFormattedText("<b>Warranty Start Date : </b>%s", new Object[]{warrantyItem.warrantyStartDate}, rowHolder.warrantyStartDate);
                StringUtils.setFormattedText("<b>Warranty End Date : </b>%s", new Object[]{warrantyItem.warrantyEndDate}, rowHolder.warrantyEndDate);
                StringUtils.setFormattedText("<b>Supplier Name : </b>%s", new Object[]{warrantyItem.supplierName}, rowHolder.supplierName);
                StringUtils.setFormattedText("<b>RequestVO Person : </b>%s", new Object[]{warrantyItem.contactPerson}, rowHolder.contactPerson);
                StringUtils.setFormattedText("<b>Mobile No. : </b>%s", new Object[]{warrantyItem.mobileNo}, rowHolder.contactMobile);
                StringUtils.setFormattedText("<b>Phone No. : </b>%s", new Object[]{warrantyItem.phoneNo}, rowHolder.contactPhone);
                StringUtils.setFormattedText("<b>Primary Email Id : </b>%s", new Object[]{warrantyItem.primaryEmail}, rowHolder.primaryEmail);
                StringUtils.setFormattedText("<b>Alternative Email Id : </b>%s", new Object[]{warrantyItem.alternativeEmail}, rowHolder.alternativeEmail);
                StringUtils.setFormattedText("<b>Primary Fax No. : </b>%s", new Object[]{warrantyItem.primaryFax}, rowHolder.primaryFax);
                StringUtils.setFormattedText("<b>Alternative Fax No. : </b>%s", new Object[]{warrantyItem.alternativeFax}, rowHolder.alternativeFax);

                rowHolder.website.setText(AppUtils.fromHtml(String.format("<b>Website : </b>%s", warrantyItem.website)));

                break;

            case 7:

                ComplaintAllocation allocItem = allocations.get(position);

                StringUtils.setFormattedText("<b>Service Engineer : </b>%s", new Object[]{allocItem.enggName}, rowHolder.engineerName);
                StringUtils.setFormattedText("<b>User Name : </b>%s", new Object[]{allocItem.userName}, rowHolder.userName);
                StringUtils.setFormattedText("<b>Allocation Date : </b>%s", new Object[]{allocItem.allocationDt}, rowHolder.allocationDate);
                StringUtils.setFormattedText("<b>De-Allocation Date : </b>%s", new Object[]{allocItem.deAllocationDt}, rowHolder.deAllocationDate);
                StringUtils.setFormattedText("<b>Allocation  Status : </b>%s", new Object[]{allocItem.allocStatus}, rowHolder.allocationStatus);

                rowHolder.allocationRemarks.setText(AppUtils.fromHtml(String.format("<b>Allocation Remarks : </b>%s", allocItem.remarks)));

                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null if mode is outside 1 to 7, so this method needs mode in that range, which
        // getItemCount returning 0 for other modes keeps RecyclerView from asking for.
        View view = null;

        // Each layout is inflated with attachToRoot false, as RecyclerView adds the row to the
        // parent itself; the parent is still passed so the layout's own layout parameters apply.
        switch (mode) {

            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ivrs_row_view, parent, false);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sch_row_view, parent, false);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sub_row_view, parent, false);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_att_row_view, parent, false);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_maintenance_row_view, parent, false);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warranty_row_view, parent, false);
                break;
            case 7:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_alloc_row_view, parent, false);
                break;
        }

        // The holder reads mode again in its constructor, so the TextViews it looks up match the
        // layout just inflated as long as mode is not changed in between.
        return new RowHolder(view);
    }

    /**
     * Holds every mode's TextViews in one class; only the group for the mode at construction is
     * looked up, and the others stay null for the holder's whole life.
     */
    public class RowHolder extends RecyclerView.ViewHolder {

        public TextView callerName;
        public TextView callerNumber;
        public TextView agentNumber;
        public TextView callDuration;
        public TextView ivrsDuration;
        public TextView callLogId;

        public TextView intimationDate;
        public TextView visitDate;
        public TextView engineerPerson;
        public TextView engineerMobile;
        public TextView engineerEmail;
        public TextView visitRemarks;

        public TextView substituteAddedDate;
        public TextView substituteRemoveDate;
        public TextView substituteName;
        public TextView substituteModel;
        public TextView substituteSerial;
        public TextView substituteVerifiedBy;
        public TextView substituteStatus;
        public TextView substituteDocument;
        public TextView substituteRemarks;

        public TextView attendSerialNo;
        public TextView attendEngineer;
        public TextView attendEngineerMobile;
        public TextView attendEngineerEmail;
        public TextView attendProblem;
        public TextView attendDate;
        public TextView attendSolution;
        public TextView attendStatus;
        public TextView attendClosedDate;
        public TextView attendConsumable;
        public TextView attendWorking;
        public TextView attendServiceReport;
        public TextView attendSupportDocument;
        public TextView attendRemarks;
        public TextView attendFinalClosedBy;
        public TextView attendDownTime;
        public TextView attendFinalCloseStatus;
        public TextView attendEquipmentStatus;

        public TextView workOrder;
        public TextView maintenanceType;
        public TextView maintenanceStartDate;
        public TextView maintenanceEndDate;
        public TextView contractorName;
        public TextView contractorMobile;
        public TextView contractorEmail;

        public TextView warrantyStartDate;
        public TextView warrantyEndDate;
        public TextView supplierName;
        public TextView contactPerson;
        public TextView contactMobile;
        public TextView contactPhone;
        public TextView primaryEmail;
        public TextView alternativeEmail;
        public TextView primaryFax;
        public TextView alternativeFax;
        public TextView website;

        public TextView engineerName;
        public TextView userName;
        public TextView allocationDate;
        public TextView deAllocationDate;
        public TextView allocationStatus;
        public TextView allocationRemarks;

        public RowHolder(View itemView) {

            // RecyclerView's ViewHolder rejects a null itemView with an exception, so a view from
            // an unknown mode fails here.
            super(itemView);

            // findViewById returns null for an id missing from the inflated layout, so each id
            // here has to exist in that mode's row layout or setting text on that field will
            // throw.
            switch (mode) {

                case 1:
                    this.callerName = itemView.findViewById(R.id.callerName);
                    this.callerNumber = itemView.findViewById(R.id.callerNo);
                    this.agentNumber = itemView.findViewById(R.id.agentNo);
                    this.callDuration = itemView.findViewById(R.id.callDur);
                    this.ivrsDuration = itemView.findViewById(R.id.ivrsDur);
                    this.callLogId = itemView.findViewById(R.id.callLogId);
                    break;
                case 2:
                    this.intimationDate = itemView.findViewById(R.id.iDate);
                    this.visitDate = itemView.findViewById(R.id.vDate);
                    this.engineerPerson = itemView.findViewById(R.id.sch_person);
                    this.engineerMobile = itemView.findViewById(R.id.sch_person_mob);
                    this.engineerEmail = itemView.findViewById(R.id.sch_person_email);
                    this.visitRemarks = itemView.findViewById(R.id.sch_remarks);
                    break;
                case 3:
                    this.substituteAddedDate = itemView.findViewById(R.id.sDate);
                    this.substituteRemoveDate = itemView.findViewById(R.id.rDate);
                    this.substituteName = itemView.findViewById(R.id.sName);
                    this.substituteModel = itemView.findViewById(R.id.sModel);
                    this.substituteSerial = itemView.findViewById(R.id.sSerial);
                    this.substituteVerifiedBy = itemView.findViewById(R.id.sVerBy);
                    this.substituteStatus = itemView.findViewById(R.id.sStatus);
                    this.substituteDocument = itemView.findViewById(R.id.sDoc);
                    this.substituteRemarks = itemView.findViewById(R.id.sRemarks);
                    break;
                case 4:
                    // The attend layout has the most fields, including the closing fields that
                    // onBindViewHolder shows or hides by status.
                    this.attendSerialNo = itemView.findViewById(R.id.CASLNo);
                    this.attendEngineer = itemView.findViewById(R.id.CAEngg);
                    this.attendEngineerMobile = itemView.findViewById(R.id.CAEnggMob);
                    this.attendEngineerEmail = itemView.findViewById(R.id.CAEnggEmail);
                    this.attendProblem = itemView.findViewById(R.id.CAActualProb);
                    this.attendDate = itemView.findViewById(R.id.CADate);
                    this.attendSolution = itemView.findViewById(R.id.CASolPro);
                    this.attendStatus = itemView.findViewById(R.id.CAStatus);
                    this.attendClosedDate = itemView.findViewById(R.id.CAClosDate);
                    this.attendDownTime = itemView.findViewById(R.id.CADownTime);
                    this.attendFinalCloseStatus = itemView.findViewById(R.id.f_c_status);
                    this.attendConsumable = itemView.findViewById(R.id.CAConsume);
                    this.attendWorking = itemView.findViewById(R.id.CAWorking);
                    this.attendServiceReport = itemView.findViewById(R.id.CASerReport);
                    this.attendSupportDocument = itemView.findViewById(R.id.CAReport);
                    this.attendRemarks = itemView.findViewById(R.id.CAFCSRem);
                    this.attendFinalClosedBy = itemView.findViewById(R.id.CAFCBy);
                    this.attendDate = itemView.findViewById(R.id.CADate);
                    this.attendEquipmentStatus = itemView.findViewById(R.id.CAEquipStatus);

                    break;
                case 5:
                    this.workOrder = itemView.findViewById(R.id.wOrder);
                    this.maintenanceType = itemView.findViewById(R.id.mtcType);
                    this.maintenanceStartDate = itemView.findViewById(R.id.startDt);
                    this.maintenanceEndDate = itemView.findViewById(R.id.endDt);
                    this.contractorName = itemView.findViewById(R.id.conName);
                    this.contractorMobile = itemView.findViewById(R.id.conMob);
                    this.contractorEmail = itemView.findViewById(R.id.conEmail);
                    break;
                case 6:
                    this.warrantyStartDate = itemView.findViewById(R.id.wStDt_);
                    this.warrantyEndDate = itemView.findViewById(R.id.wEnDt_);
                    this.supplierName = itemView.findViewById(R.id.supName);
                    this.contactPerson = itemView.findViewById(R.id.contPer);
                    this.contactMobile = itemView.findViewById(R.id.contPerMob);
                    this.contactPhone = itemView.findViewById(R.id.contPerPhone);
                    this.primaryEmail = itemView.findViewById(R.id.contPerPriEmail);
                    this.alternativeEmail = itemView.findViewById(R.id.contPerAltEmail);
                    this.primaryFax = itemView.findViewById(R.id.contPerPriFax);
                    this.alternativeFax = itemView.findViewById(R.id.contPerAltFax);
                    this.website = itemView.findViewById(R.id.wWebsite);
                    break;
                case 7:
                    this.engineerName = itemView.findViewById(R.id.enggName);
                    this.userName = itemView.findViewById(R.id.userName);
                    this.allocationDate = itemView.findViewById(R.id.allocDt);
                    this.deAllocationDate = itemView.findViewById(R.id.deAllocDt);
                    this.allocationStatus = itemView.findViewById(R.id.allocStatus);
                    this.allocationRemarks = itemView.findViewById(R.id.allocRemarks);

                    break;
            }

        }
    }

    /**
     * Static and given the adapter explicitly, so it can be called from code holding just an
     * adapter reference; the && stops at the first failed check, so the network is checked only
     * once write-storage permission is granted, and nothing happens if either check fails.
     */
    public static void submitRequest(ReportAdapter reportAdapter, String requestType, String reportUrl) {

        if (ValidationUtils.checkWriteStoragePermission(reportAdapter.activity) && ApiClient.isNetworkAvailable(reportAdapter.activity)) {

            // A new task is made per request and started with the request type and then the URL as
            // its two parameters, in that order.
            ReportDownloadTask actionTask = new ReportDownloadTask(reportAdapter.activity);
            actionTask.execute(requestType, reportUrl);
        }
    }
}
