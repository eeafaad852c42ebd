/*
 * Parcelable group of profile entries with a header page, label, title, index and a list of
 * integer pairs. ProfileEntry is a Parcelable pair of key and device kind. Each Parcel constructor
 * reads fields in the order its writeToParcel writes them, and the group rebuilds its entries
 * through the Creator it receives.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.core.StringUtils;
import app.data.model.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class ProfileGroup<Dvc extends ProfileGroup.ProfileEntry>implements Parcelable{

	protected final PageBase header;
	protected final String label;
	protected final String title;
	protected final int index;
	protected final ArrayList<Dvc> entries;
	protected final List<IntPair> tags;

	/**
	 * The title is read as stored; only the other constructor normalizes it.
	 */
	protected ProfileGroup(Parcel in, Creator<Dvc> entryBuilder){
		header = PageBase.readPage(in);
		label = ParcelUtils.readNullableString(in);
		title = ParcelUtils.readNullableString(in);
		index = ParcelUtils.readInt(in);
		entries = ParcelUtils.readTypedArrayList(in, entryBuilder);
		tags = IntPair.readList(in);
	}

	/**
	 * The labels argument is stored as tags.
	 */
	protected ProfileGroup(PageBase header, String label, String title, int index, ArrayList<Dvc> entries, List<IntPair> labels){
		this.header = header;
		this.label = label;
		this.title = StringUtils.normalize(title);
		this.index = index;
		this.entries = entries;
		this.tags = labels;
	}
	
	@Override
	public final int describeContents(){
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags){
		PageBase.writePage(dest, header);
		ParcelUtils.writeString(dest, label);
		ParcelUtils.writeString(dest, title);
		ParcelUtils.writeInt(dest, index);
		ParcelUtils.writeTypedList(dest, entries);
		IntPair.writeList(dest, tags);
	}

	public static abstract class ProfileEntry implements Parcelable{

		protected final String key;
		protected final DeviceKind state;

		protected ProfileEntry(Parcel in){
			// Key is read before kind, matching writeToParcel.
			key = ParcelUtils.readString(in);
			state = DeviceKind.readDeviceKind(in);
		}

		protected ProfileEntry(String key, DeviceKind state){
			this.key = key;
			this.state = state;
		}

		@Override
		public final int describeContents(){
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags){
			ParcelUtils.writeString(dest, key);
			DeviceKind.writeDeviceKind(dest, state);
		}
	}
}
