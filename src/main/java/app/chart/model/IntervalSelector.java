/*
 * Exposes the first positive entries of thresholds and sensorValues as a level, formats them with
 * count or hour labels, and forwards results to one registered listener.
 */
package app.chart.model;

import android.content.Context;

import app.core.StringUtils;
import app.model.ContextHolder;
import app.device.config.ChannelSettings;
import app.device.config.setting.IntSetting;
import app.resources.ids.StringIds;
import app.water.setup.ResultListener;

public final class IntervalSelector extends ChannelSettings {
    private ResultListener listener = null;

    IntervalSelector() {}

    private static final String formatCountUnit(Context context, int bat) {
        StringBuilder sbAppend = new StringBuilder().append(StringUtils.formatInt(bat)).append(' ');
        // Label Jg only for exactly 1; 0 and every other count take Kg.
        int resId = bat == 1 ? StringIds.Jg : StringIds.Kg;
        return sbAppend.append(StringUtils.getString(context, resId)).toString();
    }

    static final String formatCountUnitFor(ContextHolder context, int bat) {
        return formatCountUnit(context.getContext(), bat);
    }

    public final String formatHoursLabel(Context context) {
        String str;
        StringBuilder sbAppend = new StringBuilder().append(StringUtils.formatInt(firstPositiveValue())).append(' ');
        StringBuilder sbAppend2 = sbAppend;
        str = StringUtils.getString(context, StringIds.Xb);
        sbAppend2.append(str);
        return sbAppend.toString();
    }

    public final String formatCurrent(Context context) {
        return formatCountUnit(context, firstPositiveLevel());
    }

    public final int getCount() {
        return this.resultCode;
    }

    /**
     * Returns the first positive threshold, or 0 when it is 100 or more, or when there is none:
     * {0, 150, 20} gives 0 because 150 comes first.
     */
    private final int firstPositiveLevel() {
        for (int value : this.thresholds) {
            if (value > 0) {
                if (value >= 100) {
                    return 0;
                }
                return value;
            }
        }
        return 0;
    }

    public final int firstPositiveValue() {
        IntSetting[] st = this.sensorValues;
        for (IntSetting intSetting : st) {
            int value = intSetting.getValue();
            if (value > 0) {
                if (value < 100) {
                    return value;
                }
                return 0;
            }
        }
        return 0;
    }

    /**
     * A successful write to the first sensor value returns true without notifying. Otherwise a
     * value differing from the current first positive value notifies the listener and still
     * returns true.
     */
    public final boolean trySetLevel(int value) {
        if (this.sensorValues[0].setValue(value)) {
            return true;
        }
        if (value != firstPositiveValue()) {
            onResult(this);
            return true;
        }
        return false;
    }

    @Override
    public final void onResult(Object request) {
        // The request is ignored and this object is passed on; before register, results are
        // dropped.
        if (this.listener != null) {
            this.listener.onResult(this);
        }
    }

    @Override
    public final void register(ResultListener listener) {
        this.listener = listener;
    }
}
