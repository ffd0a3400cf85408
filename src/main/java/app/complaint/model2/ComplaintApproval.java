/*
 * Carries an approve or reopen decision for a complaint and serializes it to JSON text in
 * toString. The two booleans always appear as true or false, while string fields left null drop
 * out of the output.
 */
package app.complaint.model2;

import org.json.JSONObject;

public class ComplaintApproval {

    public String complaintId;
    public String complaintType;

    public boolean approved;
    public boolean reopened;

    public String remarks;
    public String barcode;
    public String seatId;

    @Override
    public String toString() {
        JSONObject co = new JSONObject();
        try {
            co.put("complaintId", complaintId);
            co.put("complaintType", complaintType);
            co.put("approved", approved);
            co.put("reopened", reopened);

            // Null puts store nothing, so complaintStatus and aporoveStatus are absent from the
            // text.
            co.put("complaintStatus", null);
            co.put("aporoveStatus", null);
            co.put("barcode", barcode);
            co.put("remarks", this.remarks);
            co.put("seatId", seatId);

        } catch (Exception e) {
            // ignored: return what was built so far
        }
        return co.toString();
    }

}
