/*
 * Parcelable priority choice made of an int code and a display label. toString returns the label,
 * so widgets display it instead of the code.
 */
package app.complaint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class PriorityOption implements Parcelable {

	public static final Creator<PriorityOption> CREATOR = new Creator<PriorityOption>() {
		@Override
		public PriorityOption createFromParcel(Parcel parcel) {
			return new PriorityOption(parcel);
		}

		@Override
		public PriorityOption[] newArray(int i) {
			return new PriorityOption[i];
		}
	};
	public int code;
	public String label;

	/**
	 * The code is read before the label, matching writeToParcel; with a null parcel, code stays 0
	 * and label null.
	 */
	public PriorityOption(Parcel in) {
		if (in != null) {
			this.code = in.readInt();
			this.label = in.readString();
		}
	}

	public PriorityOption(int value, String label) {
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
