/*
 * Derives display values from a schedule settings record: day labels, a two-part split of the last
 * value against the current cycle day, a date range, and duration, average and weight texts.
 * getPhase classifies the record, and isReady copies its values into a ReportPhaseState, each
 * floored at 1.
 */
package app.chart.model;

import android.content.Context;

import app.device.config.ScheduleSettings;
import app.water.setup.SlpPhase;
import app.units.LengthUnit;
import app.resources.ids.StringIds;
import app.core.DateFormatter;
import app.core.StringUtils;
import app.format.ParamValue;
import app.format.field.IntRangeField;
import app.core.storage.DateFormat2;
import app.data.model.ResourceContext;

import java.util.ArrayList;
import java.util.List;

public final class CycleInfoItem extends ScheduleSettings {
    public static final ParamValue create(int i) {
        ParamValue paramValue = new ParamValue();
        IntRangeField field = IntRangeField.createIntRange(7, 28, 1);
        field.getSuffix().setResId(StringIds.unitDays);
        paramValue.add(field);
        paramValue.setIndex(field.indexFor(i, 1));
        return paramValue;
    }

    /**
     * Negative input is clamped to 0 before adding 7, so -3 gives 7 and 5 gives 12; 7 is also the
     * first argument given to createIntRange in create.
     */
    public static final int cycleLengthOrDefault(int i) {
        return Math.max(i, 0) + 7;
    }

    /**
     * Only exactly 1 takes the singular unit; 0 and negative values read as plural, e.g. 0 gives
     * "0" plus the plural days string.
     */
    public static final String formatDayLabel(Context context, int i) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.formatInt(i));
        sb.append(" ");
        sb.append(StringUtils.getString(context, i == 1 ? StringIds.unitDay : StringIds.unitDays));
        return sb.toString();
    }

    /**
     * timeType is divided by 60 and rounded half up: 150 gives 2.5 and so 3, and 89 gives 1.
     */
    private int getAverageDays() {
        return Math.round(((float) this.timeType) / 60.0f);
    }

    private boolean hasValidCycle() {
        return getScheduleHandler().isValid(true);
    }

    /**
     * Two entries: first the part of minutes beyond the cycle day, floored at 0, then the cycle
     * day itself. Minutes 28 and day 5 give 23 and 5.
     */
    public final List<c.a.a.a.d.q> getListItems() {
        List<c.a.a.a.d.q> arrayList = new ArrayList<>();
        int i = this.minutes;
        int cycleDay = sleepPlan.getValue();
        arrayList.add(new c.a.a.a.d.q(Math.max(0, i - cycleDay)));
        arrayList.add(new c.a.a.a.d.q(cycleDay));
        return arrayList;
    }

    public final String getDateRange(Context context) {
        // Both dates are needed; if either is missing, the fixed no-range string is returned
        // instead of a half-filled format.
        if (this.startDate == null || this.endDate == null) {
            return StringUtils.getString(context, StringIds.noDateRange);
        }
        DateFormat2 dateFormat2 = DateFormat2.dfShort;
        return StringUtils.replace(StringUtils.getString(context, StringIds.dateRangeFormat), "%@", DateFormatter.format(this.startDate, dateFormat2), "%@", DateFormatter.format(this.endDate, dateFormat2));
    }

    public final String getCycleLabel(Context context) {
        return formatDayLabel(context, sleepPlan.getValue());
    }

    public final String getLastLabel(Context context) {
        return formatDayLabel(context, this.minutes);
    }

    public final String getDurationText(Context context, boolean atLeastOne) {
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.formatInt(atLeastOne ? Math.max(1, this.flags) : this.flags));
        sb.append(" ");
        sb.append(StringUtils.getString(context, StringIds.flagsUnit));
        return sb.toString();
    }

    public final String getAverageText(Context context, boolean atLeastOne) {
        int averageDays = getAverageDays();
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.formatInt(atLeastOne ? Math.max(1, averageDays) : averageDays));
        sb.append(" ");
        sb.append(StringUtils.getString(context, StringIds.averageUnit));
        return sb.toString();
    }

    public final String getWeightText(ResourceContext.ContextProvider contextProvider, boolean atLeastOne) {
        LengthUnit unit = LengthUnit.of(contextProvider);
        return StringUtils.formatDecimal(unit.convertSecondary((atLeastOne ? Math.max(1, this.levelValue) : this.levelValue) * 1.0f), 1, true) + " " + StringUtils.getProviderString(contextProvider.getContext(), unit.getUnitRes());
    }

    /**
     * A positive cycle day wins before the other fields are checked. With day 0, phase one needs
     * levelValue, timeType and flags all at 0, and any non-zero one gives phase three.
     */
    public final SlpPhase getPhase() {
        if (sleepPlan.getValue() > 0) {
            return SlpPhase.slpPhaseTwo;
        } else if (this.levelValue == 0 && this.timeType == 0 && this.flags == 0) {
            return SlpPhase.slpPhaseOne;
        } else {
            return SlpPhase.slpPhaseThree;
        }
    }

    public final boolean applyCycleLength(int i) {
        return sleepPlan.setValue(i);
    }

    /**
     * Every setter runs even after an earlier one reports a change, so all four values are
     * applied. A valid cycle then returns true; otherwise the result is whether anything changed.
     */
    public final boolean isReady(ReportPhaseState timerItem) {
        boolean changed = timerItem.applyEnabled(true);
        if (timerItem.setStepRaw(Math.max(1, this.levelValue))) {
            changed = true;
        }
        if (timerItem.setMinutesRaw(Math.max(1, getAverageDays()))) {
            changed = true;
        }
        if (timerItem.setSecondsRaw(Math.max(1, this.flags))) {
            changed = true;
        }
        return !hasValidCycle() ? changed : true;
    }
}
