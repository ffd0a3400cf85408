/*
 * Int code plus label, parcelable so Android can hand it between components and shown through
 * toString as the label. CREATOR rebuilds instances with the Parcel constructor, which reads
 * fields in the order writeToParcel wrote them.
 */
package app.complaint.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusItem implements Parcelable {

    public int code;
    public String label;

    /**
     * Given null, the reads are skipped, so code stays 0 and label null.
     */
    public StatusItem(Parcel in) {
        if (in != null) {
            this.code = in.readInt();
            this.label = in.readString();
        }
    }

    public StatusItem(int code, String role) {
        this.code = code;
        this.label = role;
    }

    public static final Parcelable.Creator<StatusItem> CREATOR = new Parcelable.Creator<StatusItem>() {
        public StatusItem createFromParcel(Parcel in) {
            return new StatusItem(in);
        }

        public StatusItem[] newArray(int size) {
            return new StatusItem[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        // Changing this order without changing the reads in the constructor would swap the values
        // on unparceling.
        out.writeInt(this.code);
        out.writeString(label);
    }

    @Override
    public String toString() {
        return label;
    }
}
