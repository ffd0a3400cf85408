/*
 * Builds the expandable detail screen for one service request, with one group per section:
 * request, IVRS calls, allocations, schedule, substitutes, attend records, warranty and
 * maintenance. Each group header is a string from groupKeys, and that group's children are the
 * list stored under the same string in childData. The group's position, 0 to 7, not its title,
 * picks both the row layout and the model class its items are cast to, so the order of groupKeys
 * and the item types must match. getChildView inflates a row, binds the public TextView fields to
 * that row's views, fills them with bold-labelled text and attaches tap listeners that hold the
 * adapter and the item. startFetch starts a ReportDownloadTask once the storage permission checks
 * pass.
 */
package app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import app.complaint.model.AttendItem;
import app.complaint.model.ComplaintRecord;
import app.complaint.model.ComplaintSummary;
import app.complaint.model.MaintenanceItem;
import app.complaint.model.NameValueItem;
import app.complaint.model.SubstituteItem;
import app.complaint.model.WarrantyItem;
import app.complaint.model2.ComplaintAllocation;
import app.network.ReportDownloadTask;
import app.network.ValidationUtils;
import app.util.AppUtils;
import app.util.text.StringUtils;
import in.cdac.eUpkaran.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Reads groupKeys and childData afresh on every callback and keeps no copy of them, so what it
 * shows follows whatever those collections hold when the list asks for a row.
 */
public class ServiceDetailAdapter extends BaseExpandableListAdapter {
    /**
     * Used as the source of the layout inflater in getGroupView and as the context for the
     * permission checks and the download task in startFetch.
     */
    public Activity activity;
    /**
     * Group titles in display order. The index of a title decides which layout and item class
     * getChildView uses: index 0 is the request group and index 7 the maintenance group.
     */
    public List<String> groupKeys;
    /**
     * Holds a raw ArrayList per group title. Every title in groupKeys needs an entry here, because
     * getChild, getChildrenCount and getChildView call methods on the looked-up list without a
     * null check. Items must be of the class that getChildView casts to for that group, or a
     * ClassCastException follows.
     */
    public HashMap<String, ArrayList> childData;

    //request
    public TextView requestId;
    public TextView requestDate; // Date Time
    public TextView hospitalName;
    public TextView departmentName;
    public TextView equipmentName;
    public TextView equipModel;
    public TextView equipSerial;
    public TextView equipBarcode;
    public TextView supplier;
    public TextView contactPerson;
    public TextView contactMobile;
    public TextView contactEmail;
    public TextView requestRemarks;
    public TextView requestDoc;
    public TextView requestType;
    public TextView requestSource;
    public TextView workingCondition;
    public TextView requestDesc;

    //ivrs
    public TextView callerName;
    /**
     * Like every view field here, these are reassigned each time getChildView builds a row of
     * their group, so they refer to the most recently built row only, not to every row on screen.
     */
    public TextView callerNo;
    public TextView agentNo;
    public TextView callDuration;
    public TextView callLogId;
    public TextView ivrsDuration;

    //allocations
    public TextView engineerName;
    /**
     * Allocation row views for group 2, filled from a ComplaintAllocation at the child's own
     * position.
     */
    public TextView userName;
    public TextView allocationDate;
    public TextView deallocationDate;
    public TextView allocationStatus;
    public TextView allocationRemarks;

    //schedule
    public TextView intimationDate;
    /**
     * Schedule row views for group 3; their values come from ComplaintRecord fields whose names
     * differ from the labels shown.
     */
    public TextView visitDate;
    public TextView schedulePerson;
    public TextView scheduleMobile;
    public TextView scheduleEmail;
    public TextView scheduleRemarks;

    //substitute
    public TextView substituteDate;
    /**
     * Substitute row views for group 4. substituteDate shows addedDateTime, and removeDate shows
     * removeDateTime.
     */
    public TextView removeDate; // Date Time
    public TextView substituteName;
    public TextView substituteModel;
    public TextView substituteSerial;
    public TextView verifiedBy;
    public TextView substituteStatus;
    public TextView substituteDoc;
    public TextView substituteRemarks;

    // attend
    public TextView attendEngineer;
    /**
     * Attend row views for group 5, filled from an AttendItem at the child's own position.
     */
    public TextView engineerMobile;
    public TextView engineerEmail;
    public TextView attendDate;
    public TextView actualProblem;
    public TextView attendSolution;
    public TextView attendStatus;
    public TextView outDate;
    /**
     * downTime, serviceReport, equipStatus, finalStatus and finalClosedBy are hidden instead of
     * filled when the attend status is "Not Closed".
     */
    public TextView downTime;
    public TextView consumableList;
    public TextView equipWorking;
    public TextView serviceReport;
    public TextView equipStatus;
    public TextView finalStatus;
    public TextView finalClosedBy;
    public TextView fcsRemarks;
    public TextView attendReport;

    /**
     * These punchnama, penalty, extra-cost and file views are also part of the attend row. Which
     * of them receive text depends on whether isPunchnama is "Yes".
     */
    public TextView isPunchnama;
    public TextView punchRemarks;
    public TextView penaltyApplied;
    public TextView penaltyAmount;
    public TextView supportDocs;
    public TextView machineReport;
    public TextView extraCostCase;
    public TextView extraInvoiceNo;
    public TextView extraInvoiceCost;
    public TextView invoiceFileName;
    public TextView partsFile;
    public TextView partsFileName;

    // warranty
    public TextView warrantyStart;
    /**
     * Warranty row views for group 6, always filled from the first item of the warranty list.
     */
    public TextView warrantyEnd;
    public TextView supplierName;
    public TextView warrantyContact;
    public TextView warrantyMobile;
    public TextView warrantyPhone;
    public TextView warrantyEmail;
    public TextView warrantyAltEmail;
    public TextView warrantyFax;
    public TextView warrantyAltFax;
    public TextView warrantyWebsite;

    //maintenance
    public TextView workOrder;
    /**
     * Maintenance row views for group 7, always filled from the first item of the maintenance
     * list.
     */
    public TextView maintenanceType;
    public TextView maintenanceStart;
    public TextView maintenanceEnd;
    public TextView contractorName;
    public TextView contractorMobile;
    public TextView contractorEmail;

    /**
     * Stores the three references as given. The debug log calls toString on the map, so
     * listChildData must be non-null, and the log contains every item's toString output.
     */
    public ServiceDetailAdapter(Activity activity,
                                List<String> listDataHeader,
                                HashMap<String, ArrayList> listChildData) {
        this.activity = activity;
        this.groupKeys = listDataHeader;
        this.childData = listChildData;
        Log.d("ExpandableListAdapter",
                this.childData.toString());
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Resolves the position to a title, the title to its list, then indexes the list. A
        // childPosition past the end throws IndexOutOfBoundsException.
        return this.childData.get(this.groupKeys.get(groupPosition))
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is only the position within the group, so the same ids repeat in every group;
        // this is consistent with hasStableIds returning false.
        return childPosition;
    }

    /**
     * Works in three passes keyed on groupPosition: inflate the group's layout, look up its
     * TextViews into the shared fields, then fill them from the item. convertView is not used, so
     * each call inflates a fresh row. groupPosition must be 0 to 7; any other value leaves view
     * null, and the first findViewById in the second pass throws NullPointerException.
     */
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // Stays null unless one of the eight cases below matches.
        View view = null;
        int resId = 0;

        switch (groupPosition) {
            case 0:
                resId = R.layout.item_req_row_view;
                // Inflating with the parent and false applies the parent's layout parameters
                // without attaching the row, since the list attaches the returned view itself.
                view = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                break;
            case 1:
                resId = R.layout.item_ivrs_row_view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                break;
            case 2:
                resId = R.layout.item_alloc_row_view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                break;
            case 3:
                resId = R.layout.item_sch_row_view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                break;
            case 4:
                resId = R.layout.item_sub_row_view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                break;
            case 5:
                resId = R.layout.item_attend_row_view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                break;
            case 6:
                resId = R.layout.item_warranty_row_view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                break;
            case 7:
                resId = R.layout.item_maintenance_row_view;
                view = LayoutInflater.from(parent.getContext())
                        .inflate(resId, parent, false);
                break;
        }

        // Rebinds only the fields of this group; fields of other groups keep pointing at rows
        // built on earlier calls.
        switch (groupPosition) {
            case 0:
                requestId = view.findViewById(R.id.req_req_id);
                requestDate = view.findViewById(R.id.req_req_dt);
                hospitalName = view.findViewById(R.id.req_hosp);
                departmentName = view.findViewById(R.id.req_dept);
                requestSource = view.findViewById(R.id.req_source);
                requestType = view.findViewById(R.id.req_type);
                workingCondition = view.findViewById(R.id.isWorking);
                requestDesc = view.findViewById(R.id.req_desc);
                equipmentName = view.findViewById(R.id.equip_name);
                equipModel = view.findViewById(R.id.equip_model);
                equipSerial = view.findViewById(R.id.equip_sl);
                equipBarcode = view.findViewById(R.id.equip_bar);
                supplier = view.findViewById(R.id.equip_supp);
                contactPerson = view.findViewById(R.id.contact_per);
                contactMobile = view.findViewById(R.id.contact_per_mob);
                contactEmail = view.findViewById(R.id.contact_per_email);
                requestRemarks = view.findViewById(R.id.req_remarks);
                requestDoc = view.findViewById(R.id.req_doc);
                break;

            case 1:
                callerName = view.findViewById(R.id.callerName);
                callerNo = view.findViewById(R.id.callerNo);
                agentNo = view.findViewById(R.id.agentNo);
                callDuration = view.findViewById(R.id.callDur);
                ivrsDuration = view.findViewById(R.id.ivrsDur);
                callLogId = view.findViewById(R.id.callLogId);
                break;
            case 2:
                engineerName = view.findViewById(R.id.enggName);
                userName = view.findViewById(R.id.userName);
                allocationDate = view.findViewById(R.id.allocDt);
                deallocationDate = view.findViewById(R.id.deAllocDt);
                allocationStatus = view.findViewById(R.id.allocStatus);
                allocationRemarks = view.findViewById(R.id.allocRemarks);
                break;

            case 3:
                intimationDate = view.findViewById(R.id.iDate);
                visitDate = view.findViewById(R.id.vDate);
                schedulePerson = view.findViewById(R.id.sch_person);
                scheduleMobile = view.findViewById(R.id.sch_person_mob);
                scheduleEmail = view.findViewById(R.id.sch_person_email);
                scheduleRemarks = view.findViewById(R.id.sch_remarks);
                break;

            case 4:
                substituteDate = view.findViewById(R.id.sDate);
                removeDate = view.findViewById(R.id.rDate);
                substituteName = view.findViewById(R.id.sName);
                substituteModel = view.findViewById(R.id.sModel);
                substituteSerial = view.findViewById(R.id.sSerial);
                verifiedBy = view.findViewById(R.id.sVerBy);
                substituteStatus = view.findViewById(R.id.sStatus);
                substituteDoc = view.findViewById(R.id.sDoc);
                substituteRemarks = view.findViewById(R.id.sRemarks);
                break;

            case 5:
                attendEngineer = view.findViewById(R.id.CAEngg);
                engineerMobile = view.findViewById(R.id.CAEnggMob);
                engineerEmail = view.findViewById(R.id.CAEnggEmail);
                actualProblem = view.findViewById(R.id.CAActualProb);
                attendDate = view.findViewById(R.id.CADate);
                attendSolution = view.findViewById(R.id.CASolPro);
                attendStatus = view.findViewById(R.id.CAStatus);
                outDate = view.findViewById(R.id.CAClosDate);
                downTime = view.findViewById(R.id.CADownTime);
                consumableList = view.findViewById(R.id.CAConsume);
                equipWorking = view.findViewById(R.id.CAWorking);
                serviceReport = view.findViewById(R.id.CASerReport);
                equipStatus = view.findViewById(R.id.CAEquipStatus);
                finalStatus = view.findViewById(R.id.f_c_status);
                finalClosedBy = view.findViewById(R.id.CAFCBy);
                fcsRemarks = view.findViewById(R.id.CAFCSRem);
                attendReport = view.findViewById(R.id.CAReport);
                attendDate = view.findViewById(R.id.CADate);
                isPunchnama = view.findViewById(R.id.CAIsPunchanama);
                punchRemarks = view.findViewById(R.id.CAPunchRemarks);
                partsFile = view.findViewById(R.id.CAPartsFile);
                penaltyApplied = view.findViewById(R.id.CAPenaltyApplied);
                penaltyAmount = view.findViewById(R.id.CAPenaltyAmt);
                supportDocs = view.findViewById(R.id.CAOtherUpload);
                machineReport = view.findViewById(R.id.CAUploadOtherFileName);
                extraCostCase = view.findViewById(R.id.CAIsExtcostoccCase);
                extraInvoiceNo = view.findViewById(R.id.CAExtcostInvNo);
                extraInvoiceCost = view.findViewById(R.id.CAExtcostInvCost);
                partsFileName = view.findViewById(R.id.CAPartsFileNo);
                invoiceFileName = view.findViewById(R.id.CAInvoiceFileName);
                break;

            case 6:
                warrantyStart = view.findViewById(R.id.wStDt_);
                warrantyEnd = view.findViewById(R.id.wEnDt_);
                supplierName = view.findViewById(R.id.supName);
                warrantyContact = view.findViewById(R.id.contPer);
                warrantyMobile = view.findViewById(R.id.contPerMob);
                warrantyPhone = view.findViewById(R.id.contPerPhone);
                warrantyEmail = view.findViewById(R.id.contPerPriEmail);
                warrantyAltEmail = view.findViewById(R.id.contPerAltEmail);
                warrantyFax = view.findViewById(R.id.contPerPriFax);
                warrantyAltFax = view.findViewById(R.id.contPerAltFax);
                warrantyWebsite = view.findViewById(R.id.wWebsite);
                break;
            case 7:
                workOrder = view.findViewById(R.id.wOrder);
                maintenanceType = view.findViewById(R.id.mtcType);
                maintenanceStart = view.findViewById(R.id.startDt);
                maintenanceEnd = view.findViewById(R.id.endDt);
                contractorName = view.findViewById(R.id.conName);
                contractorMobile = view.findViewById(R.id.conMob);
                contractorEmail = view.findViewById(R.id.conEmail);
                break;
        }
        // Groups 0, 6 and 7 read item 0 whatever childPosition is, while groups 1 to 5 read the
        // item at childPosition. Each line is a bold label followed by the value.
        switch (groupPosition) {
            case 0:
                // Request details always come from the first item of the request list, so the list
                // needs at least one entry before a row of this group is built.
                NameValueItem valueItem = (NameValueItem) this.childData.get(this.groupKeys.get(groupPosition)).get(0);
                if (valueItem != null) {
                    // Each call hands setFormattedText the labelled format, a one-element argument
                    // array and the target view.
                    StringUtils.setFormattedText("<b>Request Id : </b>%s", new Object[]{valueItem.requestId}, requestId);
                    StringUtils.setFormattedText("<b>Request Date & Time :</b>%s", new Object[]{valueItem.requestDateTime}, requestDate);
                    StringUtils.setFormattedText("<b>Hospital Name :</b>  %s", new Object[]{valueItem.hospitalName}, hospitalName);
                    StringUtils.setFormattedText("<b>Department Name :</b>  %s", new Object[]{valueItem.departmentName}, departmentName);
                    StringUtils.setFormattedText("<b>Equipment Name:</b>  %s", new Object[]{valueItem.equipmentName}, equipmentName);
                    StringUtils.setFormattedText("<b>Equipment Model :</b>  %s", new Object[]{valueItem.equipmentModel}, equipModel);
                    StringUtils.setFormattedText("<b>Equipment Serial No :</b>  %s", new Object[]{valueItem.equipmentSerialNo}, equipSerial);
                    StringUtils.setFormattedText("<b>Equipment Barcode :</b>  %s", new Object[]{valueItem.equipmentBarcode}, equipBarcode);

                    StringUtils.setFormattedText("<b>Contact Person : </b>  %s", new Object[]{valueItem.contactPerson}, contactPerson);
                    StringUtils.setFormattedText("<b>Contact Person Mobile : </b>  %s", new Object[]{valueItem.contactPersonMobile}, contactMobile);
                    StringUtils.setFormattedText("<b>Contact Person Email : </b>  %s", new Object[]{valueItem.contactPersonEmail}, contactEmail);
                    StringUtils.setFormattedText("<b>Remarks : </b>  %s", new Object[]{valueItem.remarks}, requestRemarks);
                    StringUtils.setFormattedText("<b>Working Condition : </b>  %s", new Object[]{valueItem.workingCondition}, workingCondition);
                    StringUtils.setFormattedText("<b>Uploaded Document : </b>  %s", new Object[]{valueItem.uploadedDocument}, requestDoc);
                    StringUtils.setFormattedText("<b>Supplier Name : </b>  %s", new Object[]{valueItem.supplierName}, supplier);
                    StringUtils.setFormattedText("<b>Request Source : </b>  %s", new Object[]{valueItem.requestSource}, requestSource);
                    StringUtils.setFormattedText("<b>Request Type : </b>  %s", new Object[]{valueItem.requestType}, requestType);
                    StringUtils.setFormattedText("<b>Problem Description :</b>  %s", new Object[]{valueItem.problemDescription}, requestDesc);
                    // The break inside the if ends the switch after filling. A null item skips all
                    // filling and falls to the return below, so the row keeps its layout defaults.
                    requestDoc.setOnClickListener(new RequestDocOpenListener(this, valueItem));
                    break;
                }
                // Reached only when the first request item is null.
                return view;

            case 1:
                // Every group from 1 to 6 follows the same shape: fill from the item when the list
                // has entries, otherwise show that layout's no-data label and return at once.
                ArrayList ivrsAll = this.childData.get(this.groupKeys.get(groupPosition));
                if (ivrsAll.size() > 0) {
                    // The items of group 1 must be ComplaintSummary objects.
                    ComplaintSummary ivrsSummary = (ComplaintSummary) ivrsAll.get(childPosition);
                    if (ivrsSummary != null) {
                        // ComplaintSummary fields are shown under other labels: name is the caller
                        // name, number the caller number, description the agent number, address
                        // the IVRS duration, status the call duration and date the call log id.
                        StringUtils.setFormattedText("<b>Caller Name : </b>  %s", new Object[]{ivrsSummary.name}, callerName);
                        StringUtils.setFormattedText("<b>Caller No : </b>  %s", new Object[]{ivrsSummary.number}, callerNo);
                        StringUtils.setFormattedText("<b>Agent No : </b>  %s", new Object[]{ivrsSummary.description}, agentNo);
                        StringUtils.setFormattedText("<b>IVRS Duration : </b>  %s", new Object[]{ivrsSummary.address}, ivrsDuration);
                        StringUtils.setFormattedText("<b>Call Duration : </b>  %s", new Object[]{ivrsSummary.status}, callDuration);
                        // This line calls String.format directly instead of setFormattedText, and
                        // %s turns a null date into the text "null".
                        callLogId.setText(AppUtils.fromHtml(String.format("<b>Call Log Id : </b>  %s",ivrsSummary.date)));
                    }
                } else {
                    // Only the no-data label is made visible; the other TextViews of this row stay
                    // unfilled.
                    view.findViewById(R.id.no_ivrs_data).setVisibility(View.VISIBLE);
                    return view;
                }
                break;
            case 2:
                ArrayList allocateAll = this.childData.get(this.groupKeys.get(groupPosition));
                if (allocateAll.size() > 0) {
                    // The items of group 2 must be ComplaintAllocation objects.
                    ComplaintAllocation allocationSummary = (ComplaintAllocation) allocateAll.get(childPosition);
                    if (allocationSummary != null) {
                        StringUtils.setFormattedText("<b>Service Engineer : </b>  %s", new Object[]{allocationSummary.enggName}, engineerName);
                        StringUtils.setFormattedText("<b>User Name : </b>  %s", new Object[]{allocationSummary.userName}, userName);
                        StringUtils.setFormattedText("<b>Allocation Date & Time : </b>  %s", new Object[]{allocationSummary.allocationDt}, allocationDate);
                        StringUtils.setFormattedText("<b>De-Allocation Date & Time: </b>  %s", new Object[]{allocationSummary.deAllocationDt}, deallocationDate);
                        StringUtils.setFormattedText("<b>Allocation  Status : </b>  %s", new Object[]{allocationSummary.allocStatus}, allocationStatus);
                        // As with the IVRS row, String.format prints a null remarks value as
                        // "null".
                        allocationRemarks.setText(AppUtils.fromHtml(String.format("<b>Allocation Remarks : </b>  %s",allocationSummary.remarks)));
                    }
                } else {
                    view.findViewById(R.id.no_allocation_data).setVisibility(View.VISIBLE);
                    return view;
                }
                break;
            case 3:
                ArrayList schAll = this.childData.get(this.groupKeys.get(groupPosition));
                if (schAll.size() > 0) {
                    // The items of group 3 must be ComplaintRecord objects. number fills the visit
                    // date, name the intimation date, address the engineer, status the mobile
                    // number and date the email.
                    ComplaintRecord schSummary = (ComplaintRecord)schAll.get(childPosition);
                    if (schSummary != null) {
                        StringUtils.setFormattedText("<b>Visit Date : </b>  %s", new Object[]{schSummary.number}, visitDate);
                        StringUtils.setFormattedText("<b>Intimation Date : </b>  %s", new Object[]{schSummary.name}, intimationDate);
                        StringUtils.setFormattedText("<b>Service Engineer : </b>  %s", new Object[]{schSummary.address}, schedulePerson);
                        StringUtils.setFormattedText("<b>Engineer Mobile : </b>  %s", new Object[]{schSummary.status}, scheduleMobile);
                        StringUtils.setFormattedText("<b>Engineer Email :  </b> %s", new Object[]{schSummary.date}, scheduleEmail);
                        // The remarks line takes its value from description; String.format prints
                        // a null value as "null".
                        scheduleRemarks.setText(AppUtils.fromHtml(String.format("<b>Remarks : </b>  %s", schSummary.description)));
                    }
                } else {
                    view.findViewById(R.id.no_schedule_data).setVisibility(View.VISIBLE);
                    return view;
                }
                break;
            case 4:
                ArrayList subAll = this.childData.get(this.groupKeys.get(groupPosition));
                if (subAll.size() > 0) {
                    // The items of group 4 must be SubstituteItem objects.
                    SubstituteItem subs = (SubstituteItem) subAll.get(childPosition);
                    if (subs != null) {
                        StringUtils.setFormattedText("<b>Added Date & Time : </b>  %s", new Object[]{subs.addedDateTime}, substituteDate);
                        StringUtils.setFormattedText("<b>Equipment Name : </b>  %s", new Object[]{subs.equipmentName}, substituteName);
                        StringUtils.setFormattedText("<b>Equipment Model Name : </b>  %s", new Object[]{subs.equipmentModelName}, substituteModel);
                        StringUtils.setFormattedText("<b>Equipment Serial No : </b>  %s", new Object[]{subs.equipmentSerialNo}, substituteSerial);
                        StringUtils.setFormattedText("<b>Status : </b>  %s", new Object[]{subs.status}, substituteStatus);
                        StringUtils.setFormattedText("<b>Remove Date & Time : </b>  %s", new Object[]{subs.removeDateTime}, removeDate);
                        StringUtils.setFormattedText("<b>Verified By : </b>  %s", new Object[]{subs.verifiedBy}, verifiedBy);
                        StringUtils.setFormattedText("<b>Substitute Doc : </b>  %s", new Object[]{subs.substituteDoc}, substituteDoc);
                        StringUtils.setFormattedText("<b>Remarks : </b>  %s", new Object[]{subs.remarks}, substituteRemarks);
                        // The listener keeps the adapter and this SubstituteItem and is attached
                        // whatever substituteDoc holds.
                        substituteDoc.setOnClickListener(new SubstituteDocOpenListener(this, subs));
                    }
                } else {
                    view.findViewById(R.id.no_substitute_data).setVisibility(View.VISIBLE);
                    return view;
                }
                break;
            case 5:
                ArrayList attendAll = this.childData.get(this.groupKeys.get(groupPosition));
                if (attendAll.size() > 0) {
                    // The items of group 5 must be AttendItem objects.
                    AttendItem attend = (AttendItem) attendAll.get(childPosition);
                    if (attend != null) {
                        StringUtils.setFormattedText("<b>Service Engineer : </b>  %s", new Object[]{attend.serviceEngineer}, attendEngineer);
                        StringUtils.setFormattedText("<b>Engineer Mobile : </b>  %s", new Object[]{attend.engineerMobile}, engineerMobile);
                        StringUtils.setFormattedText("<b>Engineer Email : </b>  %s", new Object[]{attend.engineerEmail}, engineerEmail);
                        StringUtils.setFormattedText("<b>Attend Date & Time : </b>  %s", new Object[]{attend.attendDateTime}, attendDate);
                        StringUtils.setFormattedText("<b>Actual Problem : </b>  %s", new Object[]{attend.actualProblem}, actualProblem);
                        StringUtils.setFormattedText("<b>Solution Provided : </b>  %s", new Object[]{attend.solutionProvided}, attendSolution);
                        StringUtils.setFormattedText("<b>Attend Status : </b>  %s", new Object[]{attend.attendStatus}, attendStatus);
                        StringUtils.setFormattedText("<b>Out Date & Time : </b>  %s", new Object[]{attend.outDateTime}, outDate);
                        StringUtils.setFormattedText("<b>Is Consumable List Available : </b>  %s", new Object[]{attend.consumableListAvailable}, consumableList);
                        StringUtils.setFormattedText("<b>Is Equipment Working : </b>  %s", new Object[]{attend.equipmentWorking}, equipWorking);
                        StringUtils.setFormattedText("<b>Remarks : </b>  %s", new Object[]{attend.remarks}, fcsRemarks);
                        StringUtils.setFormattedText("<b>Attend Report : </b>  %s", new Object[]{attend.attendReport}, attendReport);
                        StringUtils.setFormattedText("<b>Penalty Amount : </b>  %s", new Object[]{attend.penaltyAmount}, penaltyAmount);
                        // attendStatus must be non-null, because equalsIgnoreCase is called on it.
                        // The comparison ignores case, so "NOT CLOSED" also hides the five views,
                        // while any other text, such as "Closed", fills them.
                        if (attend.attendStatus.equalsIgnoreCase("Not Closed")) {
                            serviceReport.setVisibility(View.GONE);
                            equipStatus.setVisibility(View.GONE);
                            finalStatus.setVisibility(View.GONE);
                            finalClosedBy.setVisibility(View.GONE);
                            downTime.setVisibility(View.GONE);
                        } else {
                            // Down time, service report, equipment status, final status and final
                            // closed by are filled only for a status other than "Not Closed".
                            StringUtils.setFormattedText("<b>Down Time(HH:MM:SS) : </b>  %s", new Object[]{attend.downTime}, downTime);
                            StringUtils.setFormattedText("<b>Service Report : </b>  %s", new Object[]{attend.serviceReport}, serviceReport);
                            StringUtils.setFormattedText("<b>Equipment Status : </b>  %s", new Object[]{attend.equipmentStatus}, equipStatus);
                            StringUtils.setFormattedText("<b>Final Status : </b>  %s", new Object[]{attend.finalStatus}, finalStatus);
                            StringUtils.setFormattedText("<b>Final Closed By/Date : </b>  %s", new Object[]{attend.finalClosedBy}, finalClosedBy);
                        }
                        // A null isPunchnama is checked first and goes to the else branch, just as
                        // "No" does. Only "Yes" in any case fills the punchnama lines.
                        if (attend.isPunchnama != null && attend.isPunchnama.equalsIgnoreCase("Yes")) {
                            StringUtils.setFormattedText("<b>Is Punchnama : </b>  %s", new Object[]{attend.isPunchnama}, isPunchnama);
                            StringUtils.setFormattedText("<b>Punchnama Remarks : </b>  %s", new Object[]{attend.punchnamaRemarks}, punchRemarks);
                            // The same attend.partsFile value goes to partsFile here and to
                            // partsFileName in the else branch, so only one of the two views gets
                            // text per row.
                            partsFile.setText(AppUtils.fromHtml(String.format("<b>Parts File : </b>  %s", attend.partsFile)));
                        } else {
                            // In the non-punchnama branch the penalty, support document, machine
                            // report, invoice and extra-cost lines are filled, and the punchnama
                            // lines are left as the layout has them.
                            StringUtils.setFormattedText("<b>Penalty Applied : </b>  %s", new Object[]{attend.penaltyApplied}, penaltyApplied);
                            StringUtils.setFormattedText("<b>Support Documents : </b>  %s", new Object[]{attend.attendReport}, supportDocs);
                            StringUtils.setFormattedText("<b>Machine Report : </b>  %s", new Object[]{attend.machineReport}, machineReport);
                            StringUtils.setFormattedText("<b>Invoice File Name : </b>  %s", new Object[]{attend.invoiceFileName}, invoiceFileName);
                            StringUtils.setFormattedText("<b>Extra Cost Occ. Case  : </b>  %s", new Object[]{attend.extraCostCase}, extraCostCase);
                            StringUtils.setFormattedText("<b>Extra Cost Invoice No : </b>  %s", new Object[]{attend.extraCostInvoiceNo}, extraInvoiceNo);
                            StringUtils.setFormattedText("<b>Extra Inv. Cost : </b>  %s", new Object[]{attend.extraInvoiceCost}, extraInvoiceCost);
                            partsFileName.setText(AppUtils.fromHtml(String.format("<b>Parts File Name : </b>  %s", attend.partsFile)));
                        }
                        // This check runs after the status branch, so a service report file that
                        // is present shows the report line again even when the status is "Not
                        // Closed". A file value counts as absent when it is empty, "0" or "--".
                        // code, the service report file, must be non-null, since equals is called
                        // on it.
                        if (!attend.code.equals("") && !attend.code.equals("0") && !attend.code.equals("--")) {
                            serviceReport.setVisibility(View.VISIBLE);
                        }
                        // The listener is attached whether or not the report line ended up
                        // visible.
                        serviceReport.setOnClickListener(new ServiceReportOpenListener(this, attend));
                        // This uses the same absent markers as the service report: empty, "0" or
                        // "--". detailCode, the attend report file, must be non-null.
                        if (!attend.detailCode.equals("") && !attend.detailCode.equals("0") && !attend.detailCode.equals("--")) {
                            attendReport.setVisibility(View.VISIBLE);
                        }
                        // The listener holds the adapter and this AttendItem, matching the one set
                        // on the service report line.
                        attendReport.setOnClickListener(new AttendReportOpenListener(this, attend));
                    }
                } else {
                    view.findViewById(R.id.no_attend_data).setVisibility(View.VISIBLE);
                    return view;
                }
                break;
            case 6:
                ArrayList warrantyAll = this.childData.get(this.groupKeys.get(groupPosition));
                if (warrantyAll.size() > 0) {
                    // Warranty details always come from item 0; a null first item leaves the row
                    // unfilled without the no-data label.
                    WarrantyItem warrantyItem = (WarrantyItem) warrantyAll.get(0);
                    if (warrantyItem != null) {
                        StringUtils.setFormattedText("<b>Warranty Start Date : </b>  %s", new Object[]{warrantyItem.warrantyStartDate}, warrantyStart);
                        StringUtils.setFormattedText("<b>Warranty End Date : </b>  %s", new Object[]{warrantyItem.warrantyEndDate}, warrantyEnd);
                        StringUtils.setFormattedText("<b>Supplier Name : </b>  %s", new Object[]{warrantyItem.supplierName}, supplierName);
                        StringUtils.setFormattedText("<b>Contact Person : </b>  %s", new Object[]{warrantyItem.contactPerson}, warrantyContact);
                        StringUtils.setFormattedText("<b>Mobile No. : </b>  %s", new Object[]{warrantyItem.mobileNo}, warrantyMobile);
                        StringUtils.setFormattedText("<b>Phone No. : </b>  %s", new Object[]{warrantyItem.phoneNo}, warrantyPhone);
                        StringUtils.setFormattedText("<b>Primary Email Id : </b>  %s", new Object[]{warrantyItem.primaryEmail}, warrantyEmail);
                        StringUtils.setFormattedText("<b>Alternative Email Id : </b>  %s", new Object[]{warrantyItem.alternativeEmail}, warrantyAltEmail);
                        StringUtils.setFormattedText("<b>Primary Fax No. : </b>  %s", new Object[]{warrantyItem.primaryFax}, warrantyFax);
                        StringUtils.setFormattedText("<b>Alternative Fax No. : </b>  %s", new Object[]{warrantyItem.alternativeFax}, warrantyAltFax);
                        // A null website prints as "null", because this line uses String.format
                        // directly.
                        warrantyWebsite.setText(AppUtils.fromHtml(String.format("<b>Website : </b>  %s", warrantyItem.website)));
                    }
                } else {
                    view.findViewById(R.id.no_warranty_data).setVisibility(View.VISIBLE);
                    return view;
                }
                break;
            case 7:
                // There is no size check here: get(0) on an empty list throws
                // IndexOutOfBoundsException before the null test. The no-data label shows only
                // when the first item is null.
                MaintenanceItem maintenanceSummary = (MaintenanceItem) this.childData.get(this.groupKeys.get(groupPosition)).get(0);
                if (maintenanceSummary != null) {
                    StringUtils.setFormattedText("<b>Work Order : </b>  %s", new Object[]{maintenanceSummary.workOrder}, workOrder);
                    StringUtils.setFormattedText("<b>Maintenance Type : </b>  %s", new Object[]{maintenanceSummary.maintenanceType}, maintenanceType);
                    StringUtils.setFormattedText("<b>Maintenance Start Date : </b>  %s", new Object[]{maintenanceSummary.startDate}, maintenanceStart);
                    StringUtils.setFormattedText("<b>Maintenance End Date : </b>  %s", new Object[]{maintenanceSummary.endDate}, maintenanceEnd);
                    StringUtils.setFormattedText("<b>Contractor Name : </b>  %s", new Object[]{maintenanceSummary.contractorName}, contractorName);
                    StringUtils.setFormattedText("<b>Contractor Mobile : </b>  %s", new Object[]{maintenanceSummary.contractorMobile}, contractorMobile);
                    // A null contractorEmail prints as "null" through String.format.
                    contractorEmail.setText(AppUtils.fromHtml(String.format("<b>Contractor Email : </b>  %s", maintenanceSummary.contractorEmail)));
                } else {
                    // Unlike groups 1 to 6, this branch runs for a null item, not for an empty
                    // list.
                    view.findViewById(R.id.no_maintenance_data).setVisibility(View.VISIBLE);
                    return view;
                }
                break;
        }
        // Every matched case ends here or at an early return, both of which give back the freshly
        // inflated row.
        return view;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The list size sets how many times the list asks getChildView for rows of this group, and
        // a missing map entry throws NullPointerException.
        return this.childData.get(this.groupKeys.get(groupPosition))
                .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the title string itself, also used as the key into childData.
        return this.groupKeys.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Every title counts as a group, so a title at index 8 or later reaches the unmatched case
        // in getChildView once it is expanded.
        return this.groupKeys.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the group position, in line with hasStableIds returning false.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        String headerTitle = this.groupKeys.get(groupPosition);
        // A recycled header keeps its inflated layout, and only the title and typeface are set
        // again.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) this.activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // No parent is passed, so the header is inflated without a root and its root layout
            // parameters are not taken from a parent.
            convertView = infalInflater.inflate(R.layout.list_group, null);
        }

        TextView lblListHeader = (TextView) convertView
                .findViewById(R.id.lblListHeader);
        // The bold typeface is applied on every bind, for fresh and recycled headers alike.
        lblListHeader.setTypeface(null, Typeface.BOLD);
        lblListHeader.setText(headerTitle);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, not item identities, so they are not declared stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child row reports itself selectable; taps on single text lines are handled by the
        // listeners attached in getChildView.
        return true;
    }

    // Starts the download only when both storage permissions are granted.
    public static void startFetch(ServiceDetailAdapter serviceDetailAdapter, String url, String fileName) {
        // The write check runs first and && skips the read check when it fails. When either check
        // fails, the method returns without starting a task and without telling the caller.
        if (ValidationUtils.checkWriteStoragePermission(serviceDetailAdapter.activity) && ValidationUtils.checkReadStoragePermission(serviceDetailAdapter.activity)) {
            // A new task is built for each call, with the url and the file name passed to execute
            // as its two arguments.
            new ReportDownloadTask(serviceDetailAdapter.activity).execute(url, fileName);
        }
    }
}
