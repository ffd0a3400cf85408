/*
 * Parcelable status choice holding an int code and a display label. toString gives the label, so
 * list widgets show that text.
 */
package app.complaint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class StatusOption implements Parcelable {

	public static final Creator<StatusOption> CREATOR = new Creator<StatusOption>() {
		@Override
		public StatusOption createFromParcel(Parcel parcel) {
			return new StatusOption(parcel);
		}

		@Override
		public StatusOption[] newArray(int i) {
			return new StatusOption[i];
		}
	};
	public int code;
	public String label;

	/**
	 * The int then the string are read in writeToParcel's order; a null parcel leaves code 0 and
	 * label null.
	 */
	public StatusOption(Parcel in) {
		if (in != null) {
			this.code = in.readInt();
			this.label = in.readString();
		}
	}

	public StatusOption(int value, String label) {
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
