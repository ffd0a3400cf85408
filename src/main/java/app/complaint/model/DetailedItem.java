/*
 * Parcelable option with a code, label, mobile, email, office and remarks; toString returns the
 * label for display. The parcel layout has seven string slots, and the sixth is always written as
 * null and skipped on read.
 */
package app.complaint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DetailedItem implements Parcelable {

	public static final Creator<DetailedItem> CREATOR = new Creator<DetailedItem>() {
		@Override
		public DetailedItem createFromParcel(Parcel parcel) {
			return new DetailedItem(parcel);
		}

		@Override
		public DetailedItem[] newArray(int i) {
			return new DetailedItem[i];
		}
	};
	public String code;
	public String label;
	public String mobile;
	public String email;
	public String office;
	public String remarks;

	/**
	 * Reads must follow writeToParcel's order slot for slot; without the discarded read, remarks
	 * would take the sixth slot's null instead of its own value. A null parcel leaves every field
	 * null.
	 */
	public DetailedItem(Parcel in) {
		if (in != null) {
			this.code = in.readString();
			this.label = in.readString();
			this.mobile = in.readString();
			this.email = in.readString();
			this.office = in.readString();
			// Unused slot, read and discarded
			in.readString();
			this.remarks = in.readString();
		}
	}

	/**
	 * Only code and label are set here; mobile, email, office and remarks stay null.
	 */
	public DetailedItem(String value, String label) {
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
		dest.writeString(this.code);
		dest.writeString(this.label);
		dest.writeString(this.mobile);
		dest.writeString(this.email);
		dest.writeString(this.office);
		dest.writeString(null);
		dest.writeString(this.remarks);
	}
}
