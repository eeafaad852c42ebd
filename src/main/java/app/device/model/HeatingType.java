/*
 * Heating device kinds. Each kind has an explicit code from -1 to 3, a label resource and an
 * advanced flag. Besides parsing from names and numeric text, a kind builds ParamValue selectors.
 * createSelector picks among kinds, while createResetSelector lists the enabled flush volumes of
 * that kind's FlushType block; getResetType maps a selector position back to the volume. rtEwc
 * uses the Ewc block and every other kind uses the normal block.
 */
package app.device.model;

import android.content.Context;
import android.os.Parcel;

import app.core.StringUtils;
import app.format.ParamValue;
import app.data.model.ResourceContext;
import app.device.config.setting.IntEnumSetting;
import app.format.field.EnumField;
import app.format.field.IntField;
import app.model.CodedEnum;
import app.model.ContextHolder;
import app.model.Identified;
import app.resources.ids.StringIds;
import app.units.LengthUnit;
import app.water.setup.ResultListener;
import app.widget.range.base.BaseRange;

import java.util.List;

public enum HeatingType implements CodedEnum,Identified{
	rtUnknown(-1, StringIds.y1,false),
	rtHwe(0, StringIds.Lb,false),
	rtHve(1, StringIds.Jb,true),
	rtHvePlus(2, StringIds.Kb,true),
	rtEwc(3, StringIds.c0,false);

	private final int code;
	private final int labelId;
	private final boolean advanced;

	private HeatingType(int code, int labelId,boolean advanced) {
		this.code = code;
		this.labelId = labelId;
		this.advanced =advanced;
	}

	/**
	 * The index is -1 when current is not in the list.
	 */
	public final static ParamValue createSelector(List<HeatingType> list, HeatingType current) {
		return new ParamValue().setRange(EnumField.ofEnumList(HeatingType.class, list)).setIndex(list.indexOf(current));
	}

	/**
	 * The match ignores case; unmatched names give rtUnknown and a null name throws
	 * NullPointerException.
	 */
	public final static HeatingType fromName(String name){
		if(name.equalsIgnoreCase("hwe"))
			return rtHwe;
		else if(name.equalsIgnoreCase("hve"))
			return rtHve;
		else if(name.equalsIgnoreCase("hvePlus"))
			return rtHvePlus;
		else if(name.equalsIgnoreCase("ewc"))
			return rtEwc;
		else
			return rtUnknown;
	}

	private final static HeatingType fromCode(int intValue) {
		return CodedEnumUtil.fromCode(HeatingType.values(), intValue);
	}

	/**
	 * Passes rtUnknown's code -1 as the default, so the fallback decodes to rtUnknown.
	 */
	public final static HeatingType parseCode(String text) {
		return fromCode(StringUtils.parseIntOrDefault(text, rtUnknown.code));
	}

	public final static HeatingType parseCodeOrNull(String text) {
		Integer code = StringUtils.parseIntOrNull(text);
		if (code == null) {
			return null;
		}
		return fromCode(code);
	}

	@Override
	public final int getId() {
		return labelId;
	}

	@Override
	public final int getCode() {
		return code;
	}

	// maps a position among the enabled flush types of this heating type back to the type
	public final FlushType getResetType(int spinnerIndex) {
		FlushType[] values = FlushType.values();
		// current counts enabled entries seen so far, starting at -1, so the first enabled entry
		// gets position 0. Setting index to max ends the loop after a match. In the normal block,
		// position 1 skips the disabled rstNormal6Liters and gives rstNormal7Liters. A position
		// past the last enabled entry, or -1, gives rstUnknown.
		int current = -1;
		int min = 0;
		int max = 0;
		FlushType result = FlushType.rstUnknown;
		switch (this) {
		case rtEwc:
			min = FlushType.rstEwc5Liters.ordinal();
			max = FlushType.rstEwc600Liters.ordinal();
			break;
		default:
			min = FlushType.rstNormal4Liters.ordinal();
			max = FlushType.rstNormal30Liters.ordinal();
			break;
		}
		for (int index = min; index <= max; index++) {
			FlushType type = values[index];
			if (type.isEnabled()) {
				current++;
			}
			if (current == spinnerIndex) {
				index = max;
				result = type;
			}
		}
		return result;
	}

	public final ParamValue createResetSelector(ResourceContext.ContextProvider context, FlushType current) {
		FlushType[] values = FlushType.values();
		// The first pass counts the enabled entries and records how many come before current. For
		// the normal block the entries are 4, 7 and 14 litres, so rstNormal14Liters gets position
		// 2. The position stays -1 when current lies outside the block, as rstUnknown does.
		int index = 0;
		int position = -1;
		int min = 0;
		int max = 0;
		switch (this) {
		case rtEwc:
			min = FlushType.rstEwc5Liters.ordinal();
			max = FlushType.rstEwc600Liters.ordinal();
			break;
		default:
			min = FlushType.rstNormal4Liters.ordinal();
			max = FlushType.rstNormal30Liters.ordinal();
			break;
		}
		for (int i = min; i <= max; i++) {
			FlushType flushType = values[i];
			if (current == flushType) {
				position = index;
			}
			if (flushType.isEnabled()) {
				index++;
			}
		}
		// The second pass fills the litre values in the same order as the first pass, so the
		// position indexes this array. Values go through unit.toDisplay only when the unit needs
		// conversion. The Ewc block gives 18 entries.
		int[] ranges = new int[index];
		index = 0;
		LengthUnit unit = LengthUnit.of(context);
		boolean metric = unit.needsConversion();
		for (int i = min; i <= max; i++) {
			FlushType flushType = values[i];
			if (flushType.isEnabled()) {
				int value = flushType.getLiters();
				if (metric) {
					value = unit.toDisplay(value);
				}
				ranges[index] = value;
				index++;
			}
		}
		BaseRange range = IntField.ofInts(ranges);
		range.getSuffix().setResId(unit.getUnitRes());
		ParamValue selector = new ParamValue();
		selector.setRange(range).setIndex(position);
		return selector;
	}

	public final String getLabel(Context context) {
		return StringUtils.getString(context, labelId);
	}

	/**
	 * True only for rtHve and rtHvePlus.
	 */
	public final boolean isAdvanced() {
		return advanced;
	}

	/**
	 * Stores the explicit code, not the ordinal, and decodes it through the private fromCode.
	 */
	public static final class HeatingTypeHolder extends IntEnumSetting<HeatingType> {

		public HeatingTypeHolder(ResultListener listener, Parcel input, HeatingType defaultValue) {
			super(listener, input, defaultValue);
		}

		@Override
		protected final int indexOf(HeatingType param) {
			return param.getCode();
		}

		@Override
		protected final HeatingType enumFromIndex(int index) {
			return fromCode(index);
		}

	}

	public final String getLabelFrom(ContextHolder holder) {
		return StringUtils.getStringFrom(holder.getContext(), labelId);
	}

}
