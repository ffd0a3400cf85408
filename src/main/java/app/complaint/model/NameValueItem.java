/*
 * Plain holder of the request section's fields, all strings and null until set.
 */
package app.complaint.model;

/**
 * The complaint's request (the REQUEST section of the complaint view); value is the id of the uploaded document, uploadedDocument its file name.
 */
public class NameValueItem {
    public String requestId;
    public String equipmentBarcode;
    public String requestDateTime;
    public String equipmentName;
    public String equipmentModel;
    public String equipmentSerialNo;
    public String requestSource;
    public String requestType;
    public String contactPerson;
    public String contactPersonMobile;
    public String contactPersonEmail;
    public String problemDescription;
    public String hospitalName;
    public String departmentName;
    public String supplierName;
    public String remarks;
    public String uploadedDocument;
    /**
     * RequestDocClickListener calls equals on this and on uploadedDocument, so both must be
     * non-null for a tap; an empty value means the row has no document.
     */
    public String value;
    public String workingCondition;
}
