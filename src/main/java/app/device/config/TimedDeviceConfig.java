/*
 * Extends a device item builder with a time value, two optional flags and an optional pressure.
 * These are set from key/value properties and sent through a Parcel after the parent's fields.
 * Keys are matched case-insensitively, and unmatched keys are left for the caller. The boxed
 * fields stay null when their key never appears. The Parcel constructor reads them in exactly the
 * order writeToParcel writes them: time, fd1, fd2, then pressure.
 */
package app.device.config;

import android.os.Parcel;

import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.chart.model.DeviceTimeUtils.DeviceItemBase.DeviceItemBuilder;

public abstract
class TimedDeviceConfig
	extends DeviceItemBuilder
{
	public float	 timeSeconds  =0;
	
	public Boolean   fd1Flag      =null;
	public Boolean   fd2Flag      =null;
	public Integer   barPressure  =null;
	
	/*
		생성자
	*/
	protected
	TimedDeviceConfig(int type, int subtype) {
		super(type,subtype);
	}
	
	protected
	TimedDeviceConfig(Parcel data) {
		// The parent's fields come first in the Parcel, so super(data) must run before these
		// reads.
		super(data);
		timeSeconds  =ParcelUtils.readFloat(data);
		fd1Flag      =ParcelUtils.readBoolean(data);
		fd2Flag      =ParcelUtils.readBoolean(data);
		barPressure  =ParcelUtils.readNullableInt(data);
	}
	
	/*
		독해
	*/
	@Override
	protected final boolean applyProperty(String key, String value) {
		// A key the parent accepts never reaches the checks below.
		if (super.applyProperty(key,value))               return true;
		if (key.equalsIgnoreCase("tm"))   timeSeconds=StringUtils.parseFloat(value);
		else if (key.equalsIgnoreCase("fd1"))  fd1Flag=StringUtils.parseBooleanOrNull(value);
		else if (key.equalsIgnoreCase("fd2"))  fd2Flag=StringUtils.parseBooleanOrNull(value);
		else if (key.equalsIgnoreCase("bap"))  barPressure=StringUtils.parseIntOrNull(value);
		else return false;
		return true;
	}
	
	/*
		Parcelable 지원
	*/
	@Override
	public final void writeToParcel(Parcel data, int flags) {
		// Marked final, so subclasses cannot add parcelled fields after these.
		super.writeToParcel(data,flags);
		ParcelUtils.writeFloat(data,timeSeconds);
		
		ParcelUtils.writeBooleanObject(data,fd1Flag);
		ParcelUtils.writeBooleanObject(data,fd2Flag);
		ParcelUtils.writeNullableInt(data,barPressure);
	}
}
