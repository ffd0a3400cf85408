/*
 * Describes equipment tied to a complaint, with an optional attached file carried as a string plus
 * its name and type, and turns it into JSON text in toString. Every value is a string, so any
 * field left unset is missing from the output.
 */
package app.complaint.model2;

import org.json.JSONObject;

public class ComplaintEquipment {

    public String complaintId;
    public String complaintType;
    public String name;
    public String model;
    public String serialNo;
    public String addedDate;
    public String imageAsString;
    public String seatId;
    public String approveStatus;

    public String remarks;
    public String barcode;
    public String fileType;
    public String fileName;

    @Override
    public String toString() {
        JSONObject co = new JSONObject();
        try {
            co.put("complaintId", complaintId);
            co.put("complaintType", complaintType);
            co.put("name", name);
            co.put("model", model);
            co.put("serialNo", serialNo);
            co.put("addedDate", addedDate);
            // removeDate, mobile, email, requirements and uploadId are put as null, which org.json
            // treats as removal, so none of these keys is ever emitted.
            co.put("removeDate", null);

            co.put("mobile", null);
            co.put("email", null);

            // The key is aporoveStatus while the field is approveStatus; readers of the JSON must
            // match the key as written.
            co.put("aporoveStatus", approveStatus);
            co.put("requirements", null);
            co.put("uploadId", null);

            co.put("imageAsString", imageAsString);
            co.put("fileName", fileName);
            co.put("fileType", fileType);

            co.put("barcode", barcode);
            co.put("remarks", remarks);
            co.put("seatId", seatId);
        } catch (Exception e) {
            // ignored: return what was built so far
        }
        return co.toString();
    }

}
