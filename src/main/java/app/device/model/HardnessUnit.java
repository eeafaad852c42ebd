/*
 * Water hardness units with two numberings: code, and altCode for a second scheme in which several
 * units have no number (-1). The holder stores and decodes a unit in whichever numbering it was
 * built with. Conversion and labels are handed to the paired HardnessDisplay.
 */
package app.device.model;

import android.content.Context;
import android.os.Parcel;

import app.core.StringUtils;
import app.device.config.setting.IntEnumSetting;
import app.water.common.units.display.HardnessDisplay;
import app.water.setup.ResultListener;

public enum HardnessUnit {
	whUnknown(-1, -1, HardnessDisplay.whUnconverted),
	whDh(0, 0, HardnessDisplay.whDh),
	whFh(1, 2, HardnessDisplay.whFh),
	whE(2, 1, HardnessDisplay.whE),
	whMgCaCo3PerL(3, -1, HardnessDisplay.whMgCaCo3PerL),
	whPpm(4, 3, HardnessDisplay.whPpm),
	whMmolPerL(5, -1, HardnessDisplay.whMmolPerL),
	whMvalPerL(6, -1, HardnessDisplay.whMvalPerL);

	public static final HardnessUnit DEFAULT = whDh;

	private final int code;
	private final int altCode;
	private final HardnessDisplay display;

	private HardnessUnit(int code, int altCode, HardnessDisplay display) {
		this.code = code;
		this.altCode = altCode;
		this.display = display;
	}

	/**
	 * The match ignores case and recognises only dH and e; any other name gives DEFAULT (whDh),
	 * not whUnknown. A null name throws NullPointerException.
	 */
	public final static HardnessUnit fromName(String name){
		if(name.equalsIgnoreCase("dH"))
			return whDh;
		else if (name.equalsIgnoreCase("e"))
			return whE;
		else
			return DEFAULT;
	}

	public final static HardnessUnit fromNullable(Integer code) {
		return fromNullableCode(code, false);
	}

	public final static HardnessUnit fromNullableCode(Integer code, boolean alt) {
		return code == null ? null : fromCode(code, alt);
	}

	// alt selects the alternative code numbering
	public final static HardnessUnit fromCode(int code, boolean alt) {
		// Negative codes are rejected before the search, so a -1 altCode never matches a unit and
		// the result is whUnknown. For example, fromCode(1, true) gives whE, while fromCode(1,
		// false) gives whFh.
		if (code >= 0) {
			for (HardnessUnit unit : HardnessUnit.values()) {
				if (alt) {
					if (unit.altCode == code) {
						return unit;
					}
				}
				else {
					if (unit.code == code) {
						return unit;
					}
				}
			}
		}
		return whUnknown;
	}

	/**
	 * A null target unit is passed on as a null display.
	 */
	public final double convert(double value, HardnessUnit unit) {
		return display.convert(value, unit == null ? null : unit.display);
	}

	/**
	 * A null value gives null; otherwise the result is the formatted number, a space and the unit
	 * label.
	 */
	public final String formatValue(Context context, Integer value) {
		if (value == null) {
			return null;
		}
		return StringUtils.formatNumber(value) + " " + getUnitLabel(context);
	}

	public final String getUnitLabel(Context context) {
		return display.getLabel(context);
	}

	public final int getDecimals() {
		return display.getDecimals();
	}

	public final int getCode(boolean alt) {
		return alt ? altCode : code;
	}

	public static final class HardnessUnitHolder extends IntEnumSetting<HardnessUnit> {

		private final boolean alternative;

		public HardnessUnitHolder(ResultListener listener, Parcel input, HardnessUnit defaultValue) {
			this(listener, input, defaultValue, false);
		}

		public HardnessUnitHolder(ResultListener listener, Parcel input, HardnessUnit defaultValue, boolean alternative) {
			super(listener, input, defaultValue);
			this.alternative = alternative;
		}

		/**
		 * Encoding and decoding use the same alternative flag. A unit without an alternative code,
		 * such as whMgCaCo3PerL, is stored as -1 and reads back as whUnknown.
		 */
		@Override
		protected final int indexOf(HardnessUnit param) {
			return param.getCode(alternative);
		}

		@Override
		protected final HardnessUnit enumFromIndex(int index) {
			return fromCode(index, alternative);
		}

	}

}
