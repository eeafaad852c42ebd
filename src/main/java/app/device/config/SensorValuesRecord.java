/*
 * Carries four optional values, one Boolean, one Float and two Integers, null until set, filled
 * from named properties or a parcel and written after the superclass data in the order wtd, tm,
 * hmd, bat.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder;
import app.core.StringUtils;
import app.data.model.ParcelUtils;

/**
 * base class for records with sensor values
 */
public abstract class SensorValuesRecord extends DeviceItemBuilder
{
	public Boolean wtd = null;

	public Float tm = null;

	public Integer hmd = null;

	public Integer bat = null;

	protected SensorValuesRecord( int deviceSerialNo, int forecastRowId )
	{
		super( deviceSerialNo, forecastRowId );
	}

	protected SensorValuesRecord( Parcel source )
	{
		super( source );

		// Reads must follow writeToParcel's order exactly, since each value is taken from the next
		// position in the parcel.
		this.wtd = ParcelUtils.readBoolean( source );
		this.tm = ParcelUtils.readNullableFloat( source );
		this.hmd = ParcelUtils.readNullableInt( source );
		this.bat = ParcelUtils.readNullableInt( source );
	}

	@Override
	protected final boolean applyProperty( String attrName, String value )
	{
		if ( super.applyProperty( attrName, value ) ) {
			return true;
		}

		// Matching ignores case; each parser result replaces the current value, and names neither
		// this class nor the superclass knows return false.
		if ( attrName.equalsIgnoreCase( "wtd" ) ) {
			this.wtd = StringUtils.parseBooleanObject( value );
		}
		else if ( attrName.equalsIgnoreCase( "tm" ) ) {
			this.tm = StringUtils.parseFloatObject( value );
		}
		else if ( attrName.equalsIgnoreCase( "hmd" ) ) {
			this.hmd = StringUtils.parseInteger( value );
		}
		else if ( attrName.equalsIgnoreCase( "bat" ) ) {
			this.bat = StringUtils.parseInteger( value );
		}
		else {
			return false;
		}

		return true;
	}

	@Override
	public final void writeToParcel( Parcel dest, int flags )
	{
		super.writeToParcel( dest, flags );

		ParcelUtils.writeBooleanObject( dest, this.wtd );
		ParcelUtils.writeNullableFloat( dest, this.tm );
		ParcelUtils.writeNullableInt( dest, this.hmd );
		ParcelUtils.writeNullableInt( dest, this.bat );
	}
}
