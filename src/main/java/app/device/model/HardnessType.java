/*
 * Hardness scale choices. Each constant pairs an explicit code with a ChannelRange, and every
 * method hands the work to that range. A fixed variant and its plain twin share one range, for
 * example whtDFix (code 0) and whtD (code 4) both use whviD, so they differ only in their code.
 */
package app.device.model;

import app.model.CodedEnum;
import app.widget.range.base.BaseRange;

public enum HardnessType implements CodedEnum {
	whtUnkown(-1, ChannelRange.whviUnknown),
	whtDFix(0, ChannelRange.whviD),
	whtGbFix(1, ChannelRange.whviGb),
	whtFFix(2, ChannelRange.whviF),
	whtUsFix(3, ChannelRange.whviUs),
	whtD(4, ChannelRange.whviD),
	whtGb(5, ChannelRange.whviGb),
	whtF(6, ChannelRange.whviF),
	whtUs(7, ChannelRange.whviUs);

	private final int code;
	private final ChannelRange scale;

	private HardnessType(int code, ChannelRange scale) {
		this.code = code;
		this.scale = scale;
	}

	public final BaseRange getTitle() {
		return scale.buildHighRange();
	}

	public final BaseRange getSubtitle() {
		return scale.buildLowRange();
	}

	/**
	 * Decodes by the explicit code from -1 to 7, not by ordinal.
	 */
	public final static HardnessType fromCode(int code) {
		return CodedEnumUtil.fromCode(HardnessType.values(), code);
	}

	public final int toDisplayValue(int value) {
		return scale.toHighIndex(value);
	}

	public final int toAltValue(int value) {
		return scale.toLowIndex(value);
	}

	public final int toScaleValue(int value) {
		return scale.clampHighValue(value);
	}

	public final int toUnitValue(int value) {
		return scale.clampLowValue(value);
	}

	@Override
	public final int getCode() {
		return code;
	}

	public final String getName() {
		return scale.getMaskCommand();
	}

	public final String getShortName() {
		return scale.getRangeCommand();
	}

	/**
	 * The HardnessUnit is taken from the paired range, so the fixed and plain variants of a scale
	 * report the same unit.
	 */
	public final HardnessUnit getHardnessUnit() {
		return scale.getSetting();
	}

}
