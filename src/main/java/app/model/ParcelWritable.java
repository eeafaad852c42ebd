/*
 * Writes objects into a Parcel in order. writeAll writes the first item, then each extra item in
 * argument order, and skips a null varargs array.
 */
package app.model;

import android.os.Parcel;

public interface ParcelWritable {

	void writeToParcel2(Parcel dest);

	final static class ParcelWriters {

		public static final void writeAll(Parcel parcel, ParcelWritable first, ParcelWritable... more){
			first.writeToParcel2(parcel);
			if(more != null){
				for(ParcelWritable item : more){
					item.writeToParcel2(parcel);
				}
			}
		}

	}

}
