/*
 * Carries one stock row between screens, either parcelled or serialized. A Parcel holds no field
 * names, so the Parcel constructor and writeToParcel must handle the same fields in the same order
 * and with the same types. The three booleans travel as ints, and CREATOR is what Android calls to
 * rebuild an instance from a Parcel.
 */
package app.complaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One stock row of a hospital store, as the stock finder lists it and the raise form receives it.
 */
public class StockItem implements Parcelable, Serializable {

    public String name;
    public String model;
    public String barcode;
    public String batchNo;
    public String serialNo;
    public String vendorId;
    public String status;
    public boolean complaintRaised;
    public boolean installed;
    public boolean verified;
    public String installDate;
    public String installLocation;
    public String doctorInCharge;
    public String manufacturerName;
    public int equipmentId;
    public int modelId;
    public String maintenanceSl;
    public String warrantySl;
    public String warrantyDetails;
    public String raisedComplaintId;
    public String raisedComplaintMessage;
    public int hospitalCode;
    public String hospitalName;
    public int storeCode;
    public String storeName;
    public int departmentCode;
    public String departmentName;

    /**
     * For filling fields one by one; strings start null, booleans false and ints 0.
     */
    public StockItem() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. A field added to one method must go to the
     * same position in the other, or every later field is read misaligned.
     */
    protected StockItem(Parcel in) {
        name = in.readString();
        model = in.readString();
        barcode = in.readString();
        batchNo = in.readString();
        serialNo = in.readString();
        vendorId = in.readString();
        status = in.readString();
        // Only 1 reads back as true; writeToParcel writes 1 for true and 0 for false.
        complaintRaised = in.readInt() == 1;
        installed = in.readInt() == 1;
        verified = in.readInt() == 1;
        installDate = in.readString();
        installLocation = in.readString();
        doctorInCharge = in.readString();
        manufacturerName = in.readString();
        // The int fields cannot hold a missing value, so an unset id travels as 0.
        equipmentId = in.readInt();
        modelId = in.readInt();
        maintenanceSl = in.readString();
        warrantySl = in.readString();
        warrantyDetails = in.readString();
        raisedComplaintId = in.readString();
        raisedComplaintMessage = in.readString();
        hospitalCode = in.readInt();
        hospitalName = in.readString();
        storeCode = in.readInt();
        storeName = in.readString();
        departmentCode = in.readInt();
        departmentName = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(model);
        dest.writeString(barcode);
        dest.writeString(batchNo);
        dest.writeString(serialNo);
        dest.writeString(vendorId);
        dest.writeString(status);
        dest.writeInt(complaintRaised ? 1 : 0);
        dest.writeInt(installed ? 1 : 0);
        dest.writeInt(verified ? 1 : 0);
        dest.writeString(installDate);
        dest.writeString(installLocation);
        dest.writeString(doctorInCharge);
        dest.writeString(manufacturerName);
        dest.writeInt(equipmentId);
        dest.writeInt(modelId);
        dest.writeString(maintenanceSl);
        dest.writeString(warrantySl);
        dest.writeString(warrantyDetails);
        dest.writeString(raisedComplaintId);
        dest.writeString(raisedComplaintMessage);
        dest.writeInt(hospitalCode);
        dest.writeString(hospitalName);
        dest.writeInt(storeCode);
        dest.writeString(storeName);
        dest.writeInt(departmentCode);
        dest.writeString(departmentName);
    }

    @Override
    public int describeContents() {
        // 0 declares that the parcel holds no special objects such as file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by name when unparcelling, so it must keep this
     * name and type.
     */
    public static final Creator<StockItem> CREATOR = new Creator<StockItem>() {
        @Override
        public StockItem createFromParcel(Parcel in) {
            return new StockItem(in);
        }

        @Override
        public StockItem[] newArray(int size) {
            // Returns an array of nulls of the requested size, as the Creator contract expects.
            return new StockItem[size];
        }
    };
}
