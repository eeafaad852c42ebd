/*
 * Flush volumes in litres, split into a normal block and an Ewc block. HeatingType walks each
 * block by ordinal range.
 */
package app.device.model;

import android.os.Parcel;

import app.device.config.setting.IntEnumSetting;
import app.model.CodedEnum;
import app.water.setup.ResultListener;

public enum FlushType implements CodedEnum {
	/**
	 * Constants built with false, here and on rstNormal6Liters and rstNormal30Liters, are left out
	 * of the selection lists that HeatingType builds. The one-argument constructor marks a volume
	 * as enabled.
	 */
	rstUnknown(0, false),
	rstNormal4Liters(4),
	rstNormal6Liters(6,false),
	rstNormal7Liters(7),
	rstNormal14Liters(14),
	rstNormal30Liters(30,false),
	rstEwc5Liters(5),
	rstEwc10Liters(10),
	rstEwc14Liters(14),
	rstEwc18Liters(18),
    rstEwc20Liters(20),
    rstEwc23Liters(23),
	rstEwc30Liters(30),
	rstEwc40Liters(40),
	rstEwc50Liters(50),
	rstEwc60Liters(60),
	rstEwc70Liters(70),
	rstEwc80Liters(80),
    rstEwc120Liters(120),
	rstEwc140Liters(140),
	rstEwc180Liters(180),
	rstEwc250Liters(250),
	rstEwc400Liters(400),
	rstEwc600Liters(600);

	private final int liters;
	private final boolean enabled;

	private FlushType(int liters) {
		this(liters, true);
	}

	private FlushType(int liters, boolean enabled) {
		this.liters = liters;
		this.enabled = enabled;
	}

	public final static FlushType fromCode(int code) {
		return CodedEnumUtil.fromCode(values(), code);
	}

	public final int getLiters() {
		return liters;
	}

	/**
	 * The code is the ordinal, not the litre count. For example, rstNormal14Liters has code 4 and
	 * rstEwc14Liters has code 8, although both hold 14 litres. A new constant must stay inside its
	 * block, or the ordinal ranges in HeatingType shift.
	 */
	@Override
	public final int getCode() {
		return ordinal();
	}

	public final boolean isEnabled() {
		return enabled;
	}

	/**
	 * Stores the ordinal code and starts from rstUnknown. resetToUnknown assigns rstUnknown
	 * through assignAndMarkSaved.
	 */
	public static final class FlushTypeHolder extends IntEnumSetting<FlushType> {

		public FlushTypeHolder(ResultListener listener, Parcel input) {
			super(listener, input, rstUnknown);
		}

		@Override
		protected final int indexOf(FlushType param) {
			return param.getCode();
		}

		@Override
		protected final FlushType enumFromIndex(int index) {
			return fromCode(index);
		}

		public final void resetToUnknown() {
			assignAndMarkSaved(rstUnknown);
		}
	}
}
