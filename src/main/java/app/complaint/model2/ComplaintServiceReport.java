/*
 * Records an engineer's attendance and closing of a complaint: timing, problem and solution text,
 * equipment state, flags, invoice data, and up to four image attachments plus one supporting
 * document. Each attachment is a content string with a file name and type. toString emits all of
 * it as JSON text, built fresh from the current field values on each call. The class implements
 * Serializable, so an instance can also be passed whole through Java serialization.
 */
package app.complaint.model2;

import java.io.Serializable;

import org.json.JSONObject;

public class ComplaintServiceReport implements Serializable {

    public String complaintId;
    public String serviceEnggId;
    public String serviceEnggName;
    public String serviceEnggMob;
    public String serviceEnggEmail;

    public String attendDate;
    public String attendTime;

    public String actualProbDesc;
    public String solProvided;
    public String attendStatus;
    public String closeDate;
    public String closeTime;

    public String downTime;

    public String equipStatus;

    public String imageAsString;
    public String barcode;
    public String seatId;
    public String empId;

    public String fileName;
    public String fileType;
    public String suppDocAsString;
    public String extConsumableList;

    public String suppDocFileName;
    public String suppDocFileType;

    /**
     * These five flags always appear in the JSON as true or false and default to false when never
     * set.
     */
    public boolean isExtConsumable;
    public boolean isWorking;
    public boolean isCondemnation;
    public boolean isPunchnamaCase;
    public boolean isExtCostOccCase;

    public String invoiceNo;
    public String invoiceCost;

    /**
     * The second to fourth attachments follow the same content, name and type triple as
     * imageAsString, fileName and fileType, each written under keys ending in the matching digit.
     */
    public String imageAsString2;
    public String fileName2;
    public String fileType2;

    public String imageAsString3;
    public String fileName3;
    public String fileType3;

    public String imageAsString4;
    public String fileName4;
    public String fileType4;

    @Override
    public String toString() {
        JSONObject co = new JSONObject();
        try {
            co.put("complaintId", complaintId);
            co.put("serviceEnggId", serviceEnggId);
            co.put("serviceEnggName", serviceEnggName);
            co.put("serviceEnggMob", serviceEnggMob);
            co.put("serviceEnggEmail", serviceEnggEmail);

            co.put("attendDate", attendDate);
            co.put("attendTime", attendTime);
            co.put("barcode", barcode);

            co.put("actualProbDesc", actualProbDesc);
            co.put("solProvided", solProvided);
            co.put("attendStatus", attendStatus);

            co.put("closeDate", closeDate);
            co.put("closeTime", closeTime);

            co.put("downTime", downTime);
            co.put("empId", empId);

            // These keys, together with approveStatus, remarks, suppDocFileId and Punchnamarem,
            // are put as null. org.json handles a null value by removing the key, so none of them
            // reaches the output.
            co.put("empName", null);
            co.put("closeBy", null);
            co.put("complaintStatus", null);

            co.put("equipStatus", equipStatus);
            co.put("approveStatus", null);
            co.put("remarks", null);
            co.put("seatId", seatId);

            co.put("imageAsString", imageAsString);
            co.put("fileName", fileName);
            co.put("fileType", fileType);
            co.put("extConsumableList", extConsumableList);

            co.put("suppDocFileId", null);
            co.put("suppDocFileName", suppDocFileName);
            co.put("suppDocFileType", suppDocFileType);
            co.put("suppDocAsString", suppDocAsString);

            // isApproved and isReopen are fixed to false here, whatever the object holds.
            co.put("isApproved", false);
            co.put("isReopen", false);

            // The keys IsExtConsumable and IsPunchnamacase start with a capital, and the second
            // also differs in case from its field isPunchnamaCase. JSON keys are case-sensitive,
            // so consumers must use these exact spellings.
            co.put("IsExtConsumable", isExtConsumable);
            co.put("isWorking", isWorking);
            co.put("isCondemnation", isCondemnation);

            co.put("IsPunchnamacase", isPunchnamaCase);
            co.put("Punchnamarem", null);

            co.put("isExtCostOccCase", isExtCostOccCase);

            co.put("invoiceNo", invoiceNo);
            co.put("invoiceCost", invoiceCost);

            co.put("imageAsString2", imageAsString2);
            co.put("fileName2", fileName2);
            co.put("fileType2", fileType2);

            co.put("imageAsString3", imageAsString3);
            co.put("fileName3", fileName3);
            co.put("fileType3", fileType3);

            co.put("imageAsString4", imageAsString4);
            co.put("fileName4", fileName4);
            co.put("fileType4", fileType4);

        } catch (Exception e) {
            // ignored: return what was built so far
        }
        return co.toString();
    }

}
