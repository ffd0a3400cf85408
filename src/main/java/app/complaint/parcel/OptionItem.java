/*
 * Code and label pair that travels between Android components as a Parcel and displays as its
 * label. writeToParcel and the Parcel constructor must keep the same int-then-string order, and
 * CREATOR uses that constructor to unparcel.
 */
package app.complaint.parcel;

import android.os.Parcel;
import android.os.Parcelable;

public class OptionItem implements Parcelable {

    public int code;
    public String label;

    /**
     * If the parcel is null, nothing is read and the item keeps code 0 and a null label.
     */
    public OptionItem(Parcel in) {
        if (in != null) {
            this.code = in.readInt();
            this.label = in.readString();
        }
    }

    public OptionItem(int code, String role) {
        this.code = code;
        this.label = role;
    }

    public static final Parcelable.Creator<OptionItem> CREATOR = new Parcelable.Creator<OptionItem>() {
        public OptionItem createFromParcel(Parcel in) {
            return new OptionItem(in);
        }

        public OptionItem[] newArray(int size) {
            return new OptionItem[size];
        }
    };


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel out, int flags) {
        out.writeInt(this.code);
        out.writeString(label);
    }

    @Override
    public String toString() {
        return label;
    }
}
