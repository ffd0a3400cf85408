/*
 * Plain holder of one substitute's fields, as strings left null until set.
 */
package app.complaint.model;

/**
 * One substitute provided for the complaint (the SUBSTITUTE section of the complaint view); code is the id of its document, substituteDoc the document's file name.
 */
public class SubstituteItem {
    public String addedDateTime;
    public String removeDateTime;
    public String equipmentName;
    public String equipmentModelName;
    public String equipmentSerialNo;
    public String status;
    /**
     * SubstituteDocClickListener calls equals on this, so it must be non-null; "", "0" and "--"
     * mean there is no document.
     */
    public String code;
    public String substituteDoc;
    public String verifiedDate;
    public String verifiedBy;
    public String remarks;
}
