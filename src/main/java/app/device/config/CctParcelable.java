/*
 * Adds an optional HeatingType to a device item builder, filled either from a parcel or from a
 * property named cct, and written back after the superclass's parcel data.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.DeviceTimeUtils.DeviceItemBase;
import app.data.model.ParcelUtils;
import app.device.model.HeatingType;

public abstract class CctParcelable extends DeviceItemBase.DeviceItemBuilder 
	{
	public HeatingType cct = null;
	
	/**
	 * ======================================================================
	 * construction / destruction
	 * ======================================================================  
	 */
	
	protected CctParcelable(int icon, int color)
        {
        super(icon, color);
        }

	/**
	 * Reads cct after the superclass fields, the same order writeToParcel writes them, so the two
	 * sides must change together.
	 */
	protected CctParcelable(Parcel inParcel)
        {
        super(inParcel);
        cct = ParcelUtils.readEnum(inParcel, HeatingType.class);
        }

	@Override
	protected final boolean applyProperty(String pNode, String pValue)
        {
        if(super.applyProperty(pNode, pValue))
            return(true);
        if(pNode.equalsIgnoreCase("cct"))
            {
            // The name match ignores case, and the parsed code may be null, which is the same as
            // an unset field.
            cct = HeatingType.parseCodeOrNull(pValue);             
            return(true);
            }
        return(false);
        }

	@Override
	public final void writeToParcel(Parcel outParcel, int nFlags)
        {
        super.writeToParcel(outParcel, nFlags);
        ParcelUtils.writeNullableEnum(outParcel, cct);
        }


	}
