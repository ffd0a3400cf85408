/*
 * Parcelable district choice pairing an int code with a display label. toString returns the label,
 * so list widgets show the name rather than the code.
 */
package app.complaint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DistrictOption implements Parcelable {

	public static final Creator<DistrictOption> CREATOR = new Creator<DistrictOption>() {
		@Override
		public DistrictOption createFromParcel(Parcel parcel) {
			return new DistrictOption(parcel);
		}

		@Override
		public DistrictOption[] newArray(int i) {
			return new DistrictOption[i];
		}
	};
	public int code;
	public String label;

	/**
	 * The int is read before the string to match writeToParcel; a null parcel leaves code at 0 and
	 * label null.
	 */
	public DistrictOption(Parcel in) {
		if (in != null) {
			this.code = in.readInt();
			this.label = in.readString();
		}
	}

	public DistrictOption(int value, String label) {
		this.code = value;
		this.label = label;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		return this.label;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.code);
		dest.writeString(this.label);
	}
}
