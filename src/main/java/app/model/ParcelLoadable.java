/*
 * Parcelable objects that fill themselves from a Parcel. LoadableCreator creates an empty instance
 * through newInstance and then lets that instance read its own fields from the parcel.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public interface ParcelLoadable extends Parcelable {

	void readFromParcel(Parcel parcel);

	static abstract class LoadableBase<T extends ParcelLoadable> extends LoadableCreator<T> {
		// base class of a loadable
	}

	static abstract class LoadableCreator<T extends ParcelLoadable> implements Creator {

		protected abstract T newInstance();

		@Override
		public final T createFromParcel(Parcel parcel){
			T instance = newInstance();
			instance.readFromParcel(parcel);
			return instance;
		}

	}

}
