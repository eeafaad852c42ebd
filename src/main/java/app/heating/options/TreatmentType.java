/*
 * Enumerates water treatment types, each holding a label string resource id, and builds a
 * one-wheel selection model from them. The wheel lists the six types after sdwtUndefined in
 * declaration order. toSelectionModel preselects the current type and fromCode maps a chosen wheel
 * index back, while getCode and fromIndex use the ordinal.
 */
package app.heating.options;

import android.content.Context;

import app.core.ArrayUtils;
import app.core.EnumUtil;
import app.core.StringUtils;
import app.format.ParamValue;
import app.format.field.ValueRange;
import app.model.CodedEnum;
import app.resources.ids.StringIds;

import java.util.ArrayList;
import java.util.List;

public enum TreatmentType implements CodedEnum {
    sdwtUndefined(0),
    sdwtDosage(StringIds.water_treatment_dosage),
    sdwtDeferrisation(StringIds.water_treatment_deferrisation),
    sdwtSoftening(StringIds.water_treatment_softening),
    sdwtNone(StringIds.water_treatment_none),
    sdwtOsmosis(StringIds.water_treatment_osmosis),
    sdwtOthers(StringIds.water_treatment_others);

    protected final int labelResId;

    private TreatmentType(int labelResId) {
        this.labelResId = labelResId;
    }

    // Values offered in the picker, in display order.
    private static final TreatmentType[] selectableValues() {
        return EnumUtil.copyOf(new TreatmentType[] { sdwtDosage, sdwtDeferrisation, sdwtSoftening, sdwtNone,
                sdwtOsmosis, sdwtOthers });
    }

    @Override
    public final int getCode() {
        return ordinal();
    }

    public final String getLabel(final Context context) {
        return StringUtils.getString(context, labelResId);
    }

    public static final TreatmentType fromCode(final int code) {
        // code is an index into the wheel list, one below the ordinal: fromCode(3) gives sdwtNone,
        // whose getCode is 4. sdwtUndefined is passed as the default.
        return ArrayUtils.getObjectOrDefault(selectableValues(), code, sdwtUndefined);
    }

    public static final TreatmentType fromIndex(final int index) {
        // Looks up by code, which getCode defines as the ordinal.
        return CodedEnum.CodedEnumUtil.fromCode(values(), index);
    }

    public final ParamValue toSelectionModel() {
        final TreatmentType[] values = selectableValues();
        int offset = ArrayUtils.indexOfObject(values, this);
        // Only sdwtUndefined is missing from the list. It falls back to index 0, so the wheel
        // opens on sdwtDosage.
        if (offset < 0) {
            offset = 0;
        }
        final List<Integer> labelResIds = new ArrayList<>();
        for (final TreatmentType type : values) {
            labelResIds.add(type.labelResId);
        }
        final ParamValue wheel = new ParamValue();
        wheel.setRange(ValueRange.ofList(labelResIds));
        wheel.setIndex(offset);
        return wheel;
    }
}
