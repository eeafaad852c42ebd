/*
 * Enumerates freezeproof states, each holding a string resource id for its label, and converts
 * between them and a one-wheel picker model. The picker lists only the four states after
 * sdwgUndefined, so picker indexes and codes differ by one. toPickerModel preselects a state's
 * index and fromValue maps a chosen index back, while getCode and fromId work on the ordinal.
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

public enum FreezeproofState implements CodedEnum {
    sdwgUndefined(0), sdwgFreezeproof(StringIds.freezeproof_state_freezeproof),
    sdwgNotFreezeproof(StringIds.freezeproof_state_not_freezeproof),
    sdwgNotAvailable(StringIds.freezeproof_state_not_available),
    sdwgAvailable(StringIds.freezeproof_state_available);

    protected final int labelResId;

    private FreezeproofState(int labelResId) {
        this.labelResId = labelResId;
    }

    // Values offered in the picker, in display order.
    private static final FreezeproofState[] selectableValues() {
        return EnumUtil
                .copyOf(new FreezeproofState[] { sdwgFreezeproof, sdwgNotFreezeproof, sdwgNotAvailable, sdwgAvailable });
    }

    @Override
    public final int getCode() {
        // The code is the ordinal, so sdwgUndefined is 0 and sdwgAvailable is 4.
        return ordinal();
    }

    public final String getLabel(final Context context) {
        return StringUtils.getString(context, labelResId);
    }

    public static final FreezeproofState fromValue(final int value) {
        // value is a picker index, not a code: fromValue(1) gives sdwgNotFreezeproof, whose code
        // is 2. sdwgUndefined is passed as the default.
        return ArrayUtils.getObjectOrDefault(selectableValues(), value, sdwgUndefined);
    }

    public static final FreezeproofState fromId(final int id) {
        return CodedEnum.CodedEnumUtil.fromCode(values(), id);
    }

    public final ParamValue toPickerModel() {
        final FreezeproofState[] values = selectableValues();
        int offset = ArrayUtils.indexOfObject(values, this);
        // sdwgUndefined is not in the list, so it preselects the first entry, sdwgFreezeproof.
        if (offset < 0) {
            offset = 0;
        }

        final List<Integer> labelResIds = new ArrayList<>();
        for (final FreezeproofState state : values) {
            labelResIds.add(state.labelResId);
        }
        final ParamValue wheel = new ParamValue();
        wheel.setRange(ValueRange.ofList(labelResIds));
        wheel.setIndex(offset);
        return wheel;
    }
}
