/*
 * Parcelable pair of an int code and a display label. Its toString yields only the label, which is
 * what list widgets render.
 */
package app.complaint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class NumberedLabel implements Parcelable {

	public static final Creator<NumberedLabel> CREATOR = new Creator<NumberedLabel>() {
		@Override
		public NumberedLabel createFromParcel(Parcel parcel) {
			return new NumberedLabel(parcel);
		}

		@Override
		public NumberedLabel[] newArray(int i) {
			return new NumberedLabel[i];
		}
	};
	public int code;
	public String label;

	/**
	 * The read order, int first and then string, mirrors writeToParcel; a null parcel leaves code
	 * 0 and label null.
	 */
	public NumberedLabel(Parcel in) {
		if (in != null) {
			this.code = in.readInt();
			this.label = in.readString();
		}
	}

	public NumberedLabel(int value, String label) {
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
