/*
 * Provides an abstract base for list entries with a title, a subtitle and a SystemStatus, which
 * can be sent through a Parcel. writeToParcel writes the title, then the subtitle, then the status
 * enum, and the Parcel constructor reads them back in that same order. When reading, the status is
 * obtained through readEnumOrDefault with SystemStatus.defaultStatus as its default.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.device.model.SystemStatus;

public abstract class ParcelableEntry
	implements Parcelable
{
	/*
		필드들
	*/
	protected final
	String		 title;
	protected final
	String		 subtitle;
	protected final
	SystemStatus metadata;
	
	/*
		생성자
	*/
	protected ParcelableEntry(String title, String subtitle, SystemStatus metadata) {
		this.title=title;
		this.subtitle=subtitle;
		this.metadata=metadata;
	}
	
	protected ParcelableEntry(Parcel data) {
		title=ParcelUtils.readNullableString(data);
		subtitle=ParcelUtils.readNullableString(data);
		metadata=ParcelUtils.readEnumOrDefault(data,SystemStatus.defaultStatus);
	}
	
	/*
		Parcelable 지원
	*/
	@Override
	public final int describeContents() {
		return 0;
	}
	
	@Override
	public final void writeToParcel(Parcel data, int flags) {
		ParcelUtils.writeStringValue(data,title);
		ParcelUtils.writeStringValue(data,subtitle);
		ParcelUtils.writeEnum(data,metadata);
	}
}
