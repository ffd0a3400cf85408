/*
 * Holds one engineer allocation of a complaint as public string fields, and toString renders them
 * as JSON text rather than a readable summary. Each field goes out under a key of the same name.
 */
package app.complaint.model2;

import org.json.JSONObject;

public class ComplaintAllocation {

    public String complaintId;
    public String allocationDt;
    public String allocStatus;
    public String deAllocationDt;
    public String barcode;
    public String enggId;
    public String enggName;
    public String enggMob;
    public String enggEmail;
    public String remarks;
    public String seatId;

    public String userId;
    public String userName;

    @Override
    public String toString() {
        JSONObject co = new JSONObject();
        try {
            co.put("complaintId", complaintId);
            co.put("allocationDt", allocationDt);
            co.put("allocStatus", allocStatus);
            co.put("deAllocationDt", deAllocationDt);
            // JSONObject.put with a null value removes the key rather than storing JSON null, so
            // allocationSl never appears, and any field left null is likewise left out of the
            // text.
            co.put("allocationSl", null);

            co.put("barcode", barcode);
            co.put("enggId", enggId);
            co.put("barcode", barcode);

            co.put("enggName", enggName);
            co.put("enggMob", enggMob);
            co.put("enggEmail", enggEmail);

            co.put("remarks", remarks);
            co.put("seatId", seatId);

            co.put("userId", userId);
            co.put("userName", userName);

        } catch (Exception e) {
            // ignored: return what was built so far
        }
        return co.toString();
    }

}
