/*
 * Parcelable option holding a key, a display label and a list of tags. toString returns the label,
 * so anything that renders it through toString, such as an ArrayAdapter, shows the label.
 */
package app.complaint.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Category implements Parcelable {

	public static final Creator<Category> CREATOR = new Creator<Category>() {
		@Override
		public Category createFromParcel(Parcel parcel) {
			return new Category(parcel);
		}

		@Override
		public Category[] newArray(int i) {
			return new Category[i];
		}
	};
	public String key;
	public String label;
	public ArrayList<String> tags;

	/**
	 * Fields are read in the same order writeToParcel writes them; a null parcel leaves all three
	 * fields null.
	 */
	public Category(Parcel in) {
		if (in != null) {
			this.key = in.readString();
			this.label = in.readString();
			this.tags = in.createStringArrayList();
		}
	}

	public Category(String value, String label) {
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
		dest.writeStringList(this.tags);
	}
}
