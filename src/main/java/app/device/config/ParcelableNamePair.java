/*
 * An immutable label and value pair that travels through an Android Parcel.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;

public abstract class ParcelableNamePair implements Parcelable
	{
	/**
	 * ======================================================================
	 * internal Data
	 * ======================================================================  
	 */
	
	protected final String label;
	/**
	 * Set once in either constructor and never changed.
	 */
	protected final String value;
	
	/**
	 * ======================================================================
	 * construction / destruction
	 * ======================================================================  
	 */
	
	protected ParcelableNamePair(String cLabel, String cValue)
		{
		label = cLabel;
		value = cValue;
		}
	
	protected ParcelableNamePair(Parcel inParcel)
		{
		// Read in the same order writeToParcel writes them, label then value; changing either side
		// alone would swap the two strings.
		label = ParcelUtils.readNullableString(inParcel);
		value = ParcelUtils.readNullableString(inParcel);
		}
		
	@Override
	public final int describeContents()
		{
		// Zero, since the pair holds only strings and no file descriptors.
		return(0);
		}

	@Override
	public final void writeToParcel(Parcel outParcel, int nFlags)
		{
		ParcelUtils.writeString(outParcel, label);
		ParcelUtils.writeString(outParcel, value);
		}
	}
