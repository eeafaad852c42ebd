/*
 * Defines an abstract key/value pair that can be sent through an Android Parcel, plus a Parcelable
 * list type for such pairs. The pair writes its key and then its value as strings. The Parcel
 * constructor reads them back in that same order, so a subclass rebuilt from a Parcel must pass
 * the Parcel to it before reading any fields of its own. ItemList fills itself from a Parcel
 * through a caller-supplied creator and writes itself back as a typed list.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import app.data.model.ParcelUtils;

public abstract
class BaseParcelItem
	implements Parcelable
{
	/*
		생성자
	*/
	protected BaseParcelItem(String key, String value) {
		this.key=key;
		this.value=value;
	}
	
	/**
	 * The read order (key, then value) must mirror writeToParcel; swapping either side would
	 * exchange the two fields on the receiving end.
	 */
	protected BaseParcelItem(Parcel data) {
		key=ParcelUtils.readNullableString(data);
		value=ParcelUtils.readNullableString(data);
	}
	
	/*
		필드들
	*/
	protected final String key,value;
	
	/*
		Parcelable 지원
	*/
	@Override
	public final int describeContents() {
		return 0;
	}
	
	@Override
	public final void writeToParcel(Parcel data, int flags) {
		ParcelUtils.writeStringValue(data,key);
		ParcelUtils.writeStringValue(data,value);
	}
	
	public static abstract
	class ItemList<Item extends BaseParcelItem>
		extends ArrayList<Item>
		implements Parcelable
	{
		/*
			생성자
		*/
		protected ItemList() {}
		
		/**
		 * The creator must build the concrete element subclass, and the list is filled here during
		 * construction, so it already holds the parcelled items when the subclass constructor body
		 * runs.
		 */
		protected ItemList(Parcel data, Parcelable.Creator<Item> creator) {
			ParcelUtils.readTypedListInto(data,this,creator);
		}
		
		/*
			Parcelable 지원
		*/
		@Override
		public final int describeContents() { return 0; }
		@Override
		public final void writeToParcel(Parcel data, int flags) { ParcelUtils.writeTypedList(data,this); }
	}
}
