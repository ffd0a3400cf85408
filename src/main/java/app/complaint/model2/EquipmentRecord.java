/*
 * Snapshot of one equipment item sent as JSON text from toString. It covers hospital, store,
 * equipment and model codes, batch and serial, working state, the employee reporting it, the
 * complaint description, warranty and maintenance references, and an optional image. String fields
 * left null are omitted from the text.
 */
package app.complaint.model2;

import java.io.Serializable;

import org.json.JSONObject;

public class EquipmentRecord implements Serializable {

    public int hospitalCode;
    public int storeCode;
    public int equipmentId;
    public int modelId;
    public String batchNo;

    public String slno;
    public String status;
    public String barcode;
    public boolean working;
    public String notWorkingDate;
    public String notWorkingTime;
    public String empCode;
    public String empName;
    public String empMob;
    public String empEmail;
    public String compDescCode;
    public String compDescStr;
    public String remarks;
    public String userId;
    public String vendorId;
    public boolean uploaded;

    public String warrantySl;
    public String maintenanceSl;

    public String imageAsString;
    public String fileName;
    public String fileType;

    @Override
    public String toString() {
        JSONObject co = new JSONObject();
        try {
            // The four codes are ints, and working and uploaded are booleans, so these keys always
            // appear. They read 0 or false when never set, so a 0 here cannot be told apart from
            // an unset code.
            co.put("hospitalCode", hospitalCode);
            co.put("storeCode", storeCode);
            co.put("equipmentId", equipmentId);
            co.put("modelId", modelId);
            co.put("batchNo", batchNo);
            co.put("slno", slno);
            co.put("status", status);
            co.put("barcode", barcode);
            co.put("working", working);
            co.put("notWorkingDate", notWorkingDate);
            co.put("notWorkingTime", notWorkingTime);
            co.put("imageAsString", imageAsString);
            // vendorID, warrantySL and maintenanceSL differ in case from their fields, and
            // consumers must match these exact spellings.
            co.put("vendorID", vendorId);
            co.put("empCode", empCode);
            co.put("empName", empName);
            co.put("empMob", empMob);
            co.put("empEmail", empEmail);
            co.put("userId", userId);
            co.put("working", working);
            co.put("compDescCode", compDescCode);
            co.put("compDescStr", compDescStr);

            co.put("warrantySL", warrantySl);
            co.put("maintenanceSL", maintenanceSl);
            co.put("uploaded", uploaded);

            co.put("remarks", remarks);
            co.put("barcode", barcode);

            co.put("fileName", fileName);
            co.put("fileType", fileType);

        } catch (Exception e) {
            // ignored: return what was built so far
        }
        return co.toString();
    }

}
