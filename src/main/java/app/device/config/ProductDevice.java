/*
 * Item builder that adds a valve state, an API version and name, and optional wireless hardware
 * info, all filled from key-value properties and carried through a Parcel. applyProperty offers
 * each key to the superclass first, then to the hardware info if there is any, and only then to
 * its own keys. The parcel constructor reads fields in the order writeToParcel writes them.
 */
package app.device.config;

import android.os.Parcel;
import android.os.Parcelable;

import app.chart.model.DeviceTimeUtils.DeviceItemBase;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.device.model.HardnessLevel;
import app.device.model.ValveState;

public abstract class ProductDevice
	extends DeviceItemBase.DeviceItemBuilder
{
	public ValveState
		device = null;
	public Integer
		apiVersion = null;
	public String
		apiName = null;
	public final HardwareInfo
		hardwareInfo;
	protected ProductDevice(int index, int s, boolean isWireless) {
		super(index, s);
		// Only wireless devices get hardware info; for others it stays null, and applyProperty
		// skips that step.
		this.hardwareInfo = isWireless ? new HardwareInfo() : null;
	}
	protected ProductDevice(Parcel src) {
		super(src);
		// This must follow writeToParcel's order: superclass data, valve state, API version, API
		// name, then hardware info.
		this.device = ParcelUtils.readEnum(src, ValveState.class);
		this.apiVersion = ParcelUtils.readNullableInt(src);
		this.apiName = ParcelUtils.readString(src);
		this.hardwareInfo = ParcelUtils.readParcelableOfClass(src, HardwareInfo.class);
	}
	@Override
	protected final boolean applyProperty(String e, String v) {
		if(super.applyProperty(e, v) == false &&
			(this.hardwareInfo == null || this.hardwareInfo.parseHardwareProperty(e, v) == false)) {
			// Keys match ignoring case. vlv goes through DeviceModel.parseVoltage, apv is read as
			// a nullable integer, and apn is stored raw, without cleaning.
			if(e.equalsIgnoreCase("vlv")) this.device = DeviceModel.parseVoltage(v);
			else if(e.equalsIgnoreCase("apv")) this.apiVersion = StringUtils.parseNullableInt(v);
			else if(e.equalsIgnoreCase("apn")) this.apiName = v;
			else return false;
		}
		return true;
	}
	@Override
	public final void writeToParcel(Parcel dst, int flags) {
		super.writeToParcel(dst, flags);
		ParcelUtils.writeNullableEnum(dst, this.device);
		ParcelUtils.writeNullableInt(dst, this.apiVersion);
		ParcelUtils.writeString(dst, this.apiName);
		ParcelUtils.writeParcelable(dst, this.hardwareInfo);
	}
	public static final class HardwareInfo
		implements Parcelable
	{
		public HardnessLevel
			wirelessInfo = null;
		HardwareInfo() { }
		private HardwareInfo(Parcel src) {
			this.wirelessInfo = ParcelUtils.readEnum(src, HardnessLevel.class);
		}
		final boolean parseHardwareProperty(String e, String v) {
			if(e.equalsIgnoreCase("wh")) {
				// The wh value is first parsed as a nullable value and then mapped to a hardness
				// level, so a missing value gives whatever fromNullableHardness returns for null.
				this.wirelessInfo = HardnessLevel.fromNullableHardness(StringUtils.parseNullableValue(v));
			} else return false;
			return true;
		}
		@Override
		public final int describeContents() { return 0; }
		@Override
		public final void writeToParcel(Parcel dst, int flags) {
			ParcelUtils.writeNullableEnum(dst, this.wirelessInfo);
		}
		public static final Parcelable.Creator<HardwareInfo> CREATOR = new Parcelable.Creator<HardwareInfo>() {
			@Override
			public HardwareInfo createFromParcel(Parcel src) { return new HardwareInfo(src); }
			@Override
			public HardwareInfo[] newArray(int size) { return new HardwareInfo[size]; }
		};
	}
}
