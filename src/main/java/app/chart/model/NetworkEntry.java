package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The project and device a device registration was made for, handed to the search page: the
 * project name finds the contact, the device name is the entry selected in it.
 */
public final class NetworkEntry implements Parcelable {

	public static final Parcelable.Creator<NetworkEntry> CREATOR = new Parcelable.Creator<NetworkEntry>() {
		@Override
		public final NetworkEntry createFromParcel(Parcel source) {
			return new NetworkEntry(source.readString(), source.readString());
		}

		@Override
		public final NetworkEntry[] newArray(int size) {
			return new NetworkEntry[size];
		}
	};

	private final String name;
	private final String selection;

	public NetworkEntry(String name, String selection) {
		this.name = name;
		this.selection = selection;
	}

	/**
	 * The project name.
	 */
	public final String getName() {
		return name;
	}

	/**
	 * The device name.
	 */
	public final String getSelection() {
		return selection;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(selection);
	}

}
