/*
 * Filter phases with explicit codes from -1 to 2, so their order does not affect stored values.
 */
package app.device.model;

import android.os.Parcel;

import app.device.config.setting.IntEnumSetting;
import app.model.CodedEnum;
import app.water.setup.ResultListener;

public enum FilterType implements CodedEnum {
	ftUnknown(-1), ftDeactivated(0), ftInitialFilling(1), ftRefilling(2);

	private final int code;

	private FilterType(int code) {
		this.code = code;
	}

	public static final FilterType fromCode(int code) {
		return CodedEnumUtil.fromCode(values(), code);
	}

	@Override
	public final int getCode() {
		return code;
	}

	/**
	 * Keeps a FilterType in an IntEnumSetting as its explicit code and decodes it through
	 * fromCode. The holder starts from ftUnknown, whose code is -1.
	 */
	public static final class FilterTypeHolder extends IntEnumSetting<FilterType> {

		public FilterTypeHolder(ResultListener listener, Parcel input) {
			super(listener, input, ftUnknown);
		}

		@Override
		protected final int indexOf(FilterType param) {
			return param.getCode();
		}

		@Override
		protected final FilterType enumFromIndex(int index) {
			return fromCode(index);
		}

	}
}
