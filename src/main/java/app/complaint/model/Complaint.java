/*
 * One complaint list row, filled field by field from a JSON array by AppUtils.parseComplaint.
 * Being Serializable lets it travel as an Intent extra, and getSearchText gives the list's search
 * its text.
 */
package app.complaint.model;

import java.io.Serializable;

/**
 * One complaint of a list row, handed to the detail and report screens as "complaint.info".
 */
public class Complaint implements Serializable {

    public String id;
    /** The complaint's batch (item serial) number. */
    public String serialNo;
    public String type;
    /** Request date and time, "dd-MMM-yyyy HH:mm". */
    public String date;
    public String item;
    public String brand;
    public String barcode;
    public String source;
    public String status;
    public String statusCode;
    public String description;
    public String billNo;
    public String receiptState;
    /** Substitute flag: -1 none asked, 0 provided and not approved, 1 approved. */
    public String approvalStatus;
    /** Reopen flag of an approved substitute. */
    public String reopenStatus;
    /** Allocation flag: 0 never, 1 allocated, 2 de-allocated. */
    public String allocationStatus;
    /** "0" when the complaint cannot be reopened at final close. */
    public String reopenable;
    public String elapsedHours;
    public String pauseDuration;
    public String engineerId;

    /** The row's text, in lower case, that the list's search box matches. */
    public String getSearchText() {
        // Seven fields are joined by spaces, so type, source, statusCode and the rest cannot be
        // searched. A null field joins as the text "null". Example: an item of "Suction Pump"
        // contributes "suction pump".
        return (id + " " + serialNo + " " + item + " " + brand + " " + barcode + " " + status + " " + description)
                .toLowerCase();
    }
}
