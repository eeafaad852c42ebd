/*
 * Carries four optional Integer values that stay null until set, filling them from named
 * properties or a parcel and writing them after the superclass data; the parcel constructor and
 * writeToParcel must keep the order bar, tpr, prc, ccl.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder;
import app.core.StringUtils;
import app.data.model.ParcelUtils;

/**
 * base class for records with integer-based values
 */
public abstract class IntegerStatsRecord extends DeviceItemBuilder
{

	public Integer bar = null;

	public Integer tpr = null;

	public Integer prc = null;

	public Integer ccl = null;

	/**
	 * A record built this way has all four values null until applyProperty sets them.
	 */
	protected IntegerStatsRecord( int deviceSerialNo, int forecastRowId )
	{
		super( deviceSerialNo, forecastRowId );
	}

	protected IntegerStatsRecord( Parcel source )
	{
		super( source );

		this.bar = ParcelUtils.readNullableInt( source );
		this.tpr = ParcelUtils.readNullableInt( source );
		this.prc = ParcelUtils.readNullableInt( source );
		this.ccl = ParcelUtils.readNullableInt( source );
	}

	/**
	 * Names match ignoring case, so TPR sets tpr; names the superclass also declined return false,
	 * and parseInteger's result is stored as returned.
	 */
	@Override
	protected final boolean applyProperty( String attrName, String value )
	{
		if ( super.applyProperty( attrName, value ) ) {
			return true;
		}

		if ( attrName.equalsIgnoreCase( "bar" ) ) {
			this.bar = StringUtils.parseInteger( value );
		}
		else if ( attrName.equalsIgnoreCase( "tpr" ) ) {
			this.tpr = StringUtils.parseInteger( value );
		}
		else if ( attrName.equalsIgnoreCase( "prc" ) ) {
			this.prc = StringUtils.parseInteger( value );
		}
		else if ( attrName.equalsIgnoreCase( "ccl" ) ) {
			this.ccl = StringUtils.parseInteger( value );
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

		ParcelUtils.writeNullableInt( dest, this.bar );
		ParcelUtils.writeNullableInt( dest, this.tpr );
		ParcelUtils.writeNullableInt( dest, this.prc );
		ParcelUtils.writeNullableInt( dest, this.ccl );
	}
}
