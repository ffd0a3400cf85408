/*
 * Plain holder of one attend record. Every field is kept as a string with no parsing, defaults or
 * checks, so unset fields are null.
 */
package app.complaint.model;

/**
 * One visit report of the complaint (the ATTEND section of the complaint view); code and detailCode are the ids of the service report and attend report files.
 */
public class AttendItem {
    public String serialNo;
    public String attendDateTime;
    public String serviceEngineer;
    public String engineerMobile;
    public String engineerEmail;
    public String actualProblem;
    public String solutionProvided;
    public String attendStatus;
    public String outDateTime;
    public String downTime;
    public String equipmentWorking;
    public String serviceReport;
    /**
     * ServiceReportClickListener calls equals on this, so it must be non-null when the row is
     * tapped. "", "0" and "--" make the tap do nothing; any other value is sent with serviceReport
     * as the file name.
     */
    public String code;
    public String equipmentStatus;
    public String finalStatus;
    public String finalClosedDate;
    public String consumableListAvailable;
    public String attendReport;
    public String detailCode;
    public String remarks;
    public String finalClosedBy;
    public String isPunchnama;
    public String punchnamaRemarks;
    public String penaltyAmount;
    public String partsFile;
    public String penaltyApplied;
    public String machineReport;
    public String extraCostCase;
    public String extraCostInvoiceNo;
    public String extraInvoiceCost;
    public String invoiceFileName;
}
