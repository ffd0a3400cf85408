/*
 * Holds a scheduled engineer visit for a complaint and renders it as JSON text in toString. It
 * carries the visit date and time, the intimation date and time, the assigned engineer's contact
 * details, and the user and employee ids. Every field is a string written under a key of identical
 * name, so any field left null is dropped from the output.
 */
package app.complaint.model2;

import java.io.Serializable;

import org.json.JSONObject;

public class VisitSchedule implements Serializable {

    public String complaintId;
    public String complaintType;
    public String sheduleVisitDate;
    public String sheduleVisitTime;

    public String sheduleIntimationDate;
    public String sheduleIntimationTime;

    public String serviceEnggId;
    public String serviceEnggName;
    public String serviceEnggMob;
    public String serviceEnggEmail;

    public String userId;
    public String empId;
    public String userName;
    public String remarks;

    public String barcode;

    @Override
    public String toString() {
        JSONObject co = new JSONObject();
        try {
            co.put("complaintId", complaintId);
            co.put("complaintType", complaintType);

            // Dates and times travel as separate strings in whatever format the caller set;
            // nothing here parses or checks them.
            co.put("sheduleVisitDate", sheduleVisitDate);
            co.put("sheduleVisitTime", sheduleVisitTime);

            co.put("sheduleIntimationDate", sheduleIntimationDate);
            co.put("sheduleIntimationTime", sheduleIntimationTime);

            co.put("serviceEnggId", serviceEnggId);
            co.put("serviceEnggName", serviceEnggName);
            co.put("serviceEnggMob", serviceEnggMob);
            co.put("serviceEnggEmail", serviceEnggEmail);

            co.put("userName", userName);
            co.put("empId", empId);
            co.put("barcode", barcode);

            co.put("userId", userId);
            co.put("remarks", remarks);
        } catch (Exception e) {
            // ignored: return what was built so far
        }
        return co.toString();
    }

}
