/*
 * Parcelable option pairing a string key with a display label. toString returns the label, so list
 * widgets show the label rather than the key.
 */
package app.complaint.model;

import android.os.Parcel;
import android.os.Parcelable;

public class KeyedOption implements Parcelable {

	public static final Creator<KeyedOption> CREATOR = new Creator<KeyedOption>() {
		@Override
		public KeyedOption createFromParcel(Parcel parcel) {
			return new KeyedOption(parcel);
		}

		@Override
		public KeyedOption[] newArray(int i) {
			return new KeyedOption[i];
		}
	};
	public String key;
	public String label;

	/**
	 * Key then label are read in writeToParcel's order; a null parcel leaves both null.
	 */
	public KeyedOption(Parcel in) {
		if (in != null) {
			this.key = in.readString();
			this.label = in.readString();
		}
	}

	public KeyedOption(String value, String label) {
		this.key = value;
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
		dest.writeString(this.key);
		dest.writeString(this.label);
	}
}
