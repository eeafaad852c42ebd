/*
 * Holds a device's numeric settings, most temperatures stored in tenths, and turns them into
 * display strings, detail rows, card rows and picker lists, then maps picker indexes back into
 * stored values. Each isValid* method converts a picker index to a raw value and stores it with
 * setValue, returning that call's result; the matching create* scale builds the picker entries and
 * picks the index for the current value, so each pair must change together. Pairs of values limit
 * each other: mit is kept below mxt, mih below mxh, rcp at or above wmp. Sentinel values (mxt ≥
 * 700, mit ≤ -400, mih ≤ 0, mxh ≥ 100) are shown as the h6 text and as a separate M7 picker entry.
 */
package app.chart.model;

import android.content.Context;
import android.os.Parcel;

import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;

import app.contact.sync.XmlUtils;
import app.core.HexParser;
import app.core.StringUtils;
import app.format.ParamValue;
import app.data.model.ResourceContext;
import app.model.ContextHolder;
import app.device.ConnectionInfo;
import app.device.config.DeviceStatusBase;
import app.format.field.IntRangeField;
import app.format.field.ValueRange;
import app.measure.ConvertedLengthFlagged;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.text.model.IntFormattedText;
import app.ui.subpage.ActionButtonsPage;
import app.ui.subpage.TemperatureHistoryPage;
import app.units.LengthUnit;
import app.widget.range.base.BaseRange;
import app.water.setup.ApplyAware;
import app.water.setup.CategoryType;
import app.water.setup.DetailsShower;
import app.water.setup.DeviceConfig;
import d.a.c.a.h.panel.alarm.AlarmBuilder;
import d.a.c.a.h.panel.alarm.EnvironmentAlarm;

public abstract class BaseUsageSettings<T extends DeviceTimeUtils.DeviceData> extends DeviceStatusBase<T> implements DeviceConfig<T>, DetailsShower, ApplyAware {
    protected BaseUsageSettings(Parcel in, T deviceData) {
        super(in, deviceData);
    }

    @Override
    public final int getCode() {
        return XmlUtils.yesNoLabelRes(false);
    }

    /**
     * cel is held in tenths, so 235 becomes 23.5; formatValue renders it through the temperature
     * converter and temperature label.
     */
    private final float getScaledHeight() {
        return this.cel / 10.0f;
    }

    private final float getScaledTemperature() {
        return this.mit.getValue() / 10.0f;
    }

    private final float getScaledMaximum() {
        return this.mxt.getValue() / 10.0f;
    }

    /**
     * An mxt of 700 or more is the sentinel state: formatScaledValue shows h6, and createStepScale
     * selects the trailing M7 entry.
     */
    private final boolean isAboveThreshold() {
        return this.mxt.getValue() >= 700;
    }

    /**
     * An mit of -400 or less is the sentinel state written by isValidDelta for index 0, and shown
     * as h6.
     */
    private final boolean isBelowThreshold() {
        return this.mit.getValue() <= -400;
    }

    /**
     * First whole degree the upper picker offers, one above the lower value so the upper one stays
     * above it. mit 215 gives 21 + 1 = 22; mit -55 gives (int) -5.5 = -5, so -4, because the cast
     * truncates toward zero.
     */
    private final int getStartOffset() {
        if (isBelowThreshold()) {
            return -30;
        }
        return ((int) getScaledTemperature()) + 1;
    }

    private final String formatValue(Context context, LengthUnit unit) {
        return formatValueWith(context, unit, getScaledHeight());
    }

    /**
     * Converts the value with the unit, prints it with one decimal, then a space and the unit's
     * temperature label.
     */
    static private final String formatValueWith(Context context, LengthUnit unit, float value) {
        String str;
        int labelRes = unit.temperatureLabel();
        StringBuilder sbAppend = new StringBuilder().append(StringUtils.formatNumber(unit.convertTemperature(value, true), 1)).append(' ');
        StringBuilder sbAppend2 = sbAppend;
        str = StringUtils.getString(context, labelRes);
        sbAppend2.append(str);
        return sbAppend.toString();
    }

    private final String formatValueOf(ResourceContext.ContextProvider context) {
        return formatValue(context.getContext(), LengthUnit.of(context));
    }

    /**
     * Static form for callers that already hold a scaled value instead of cel.
     */
    static final String formatValueOfScaled(ResourceContext.ContextProvider context, float value) {
        return formatValueWith(context.getContext(), LengthUnit.of(context), value);
    }

    private final String formatValueFor(ResourceContext resources) {
        return formatValue(resources.getContext(), LengthUnit.of(resources));
    }

    /**
     * Prints the integer, a space and the O1 label; formatCount below produces the same text for
     * bat.
     */
    private static final String formatSecondaryValue(Context context, int hmd) {
        String str;
        StringBuilder sbAppend = new StringBuilder().append(StringUtils.formatInt(hmd)).append(' ');
        StringBuilder sbAppend2 = sbAppend;
        str = StringUtils.getString(context, StringIds.O1);
        sbAppend2.append(str);
        return sbAppend.toString();
    }

    private final String formatSecondary(Context context) {
        return formatSecondaryValue(context, this.hmd);
    }

    private final String formatSecondaryOf(ContextHolder context) {
        return formatSecondaryFor(context, this.hmd);
    }

    static final String formatSecondaryFor(ContextHolder context, int hmd) {
        return formatSecondaryValue(context.getContext(), hmd);
    }

    private static final String formatCount(Context context, int bat) {
        String str;
        StringBuilder sbAppend = new StringBuilder().append(StringUtils.formatInt(bat)).append(' ');
        StringBuilder sbAppend2 = sbAppend;
        str = StringUtils.getString(context, StringIds.O1);
        sbAppend2.append(str);
        return sbAppend.toString();
    }

    private final String formatCountOf(ContextHolder context) {
        return formatCountFor(context, this.bat);
    }

    static final String formatCountFor(ContextHolder context, int bat) {
        return formatCount(context.getContext(), bat);
    }

    private final String formatGoal(Context context) {
        return formatCount(context, this.bat);
    }

    private final int getSelectedColor() {
        return selectedColorFor(this.wtd);
    }

    /**
     * Resource id Tb when true and xc otherwise; it fills the t6 row of both the detail list and
     * the card.
     */
    static final int selectedColorFor(boolean selected) {
        return selected ? StringIds.Tb : StringIds.xc;
    }

    /**
     * Adds the t6, v6, s6 and r6 rows in that order; only the first is a resource id, the other
     * three are ready-made text.
     */
    static final void fillStatRow(ContextHolder context, MenuItem2.MenuItemList container, int resId, String valueText, String subValue, String detailText) {
        container.addTextResource(context, StringIds.t6, resId).addText(context, StringIds.v6, valueText).addText(context, StringIds.s6, subValue).addText(context, StringIds.r6, detailText);
    }

    @Override
    protected final void appendDetails(ResourceContext resources, RowItem.RowBuilder item) {
        Context context = resources.getContext();
        // Rows appear in call order under three sections. v6 shows cel, q6 shows mit (through
        // formatDeltaFor), o6 shows mxt (through formatTemperatureFor), s6 shows bat, m6 mih, k6
        // mxh, and r6 hmd.
        item.addKind(CategoryType.stGeneral).addResourcePair(resources, StringIds.t6, getSelectedColor()).addTextRow(resources, StringIds.v6, formatValueFor(resources)).addTextRow(resources, StringIds.q6, formatDeltaFor(resources)).addTextRow(resources, StringIds.o6, formatTemperatureFor(resources)).addTextRow(resources, StringIds.s6, formatGoal(context)).addTextRow(resources, StringIds.m6, formatMinCount(context)).addTextRow(resources, StringIds.k6, formatMaxCount(context)).addKind(CategoryType.stDevice).addMeasure(StringIds.z3, (DeviceTimeUtils.DeviceData) this.data).addTextRow(resources, StringIds.r6, formatSecondary(context)).addTextRow(resources, StringIds.H3, ((DeviceTimeUtils.DeviceData) this.data).getPrimaryText()).addTextRow(resources, StringIds.C3, ((DeviceTimeUtils.DeviceData) this.data).getSecondaryText()).addCountWithIndex(resources, StringIds.x3, this.apt, StringIds.pg).addKind(CategoryType.stNetwork);
        // The mac row is added only for a non-empty mac; wip and gateway go through
        // addOptionalText instead.
        if (StringUtils.isNotEmpty(this.mac)) {
            item.addTextRow(resources, StringIds.F3, this.mac);
        }
        item.addOptionalText(resources, StringIds.E3, this.wip, true).addOptionalText(resources, StringIds.D3, this.gateway, true);
    }

    @Override
    public final String getName() {
        return this.wfc;
    }

    @Override
    protected final void fillCardData(ResourceContext.ContextProvider resources, MenuItem2.MenuItemList item, boolean mirrored) {
        // Rows are added only when mirrored is true; otherwise the list is left unchanged.
        if (mirrored) {
            fillStatRow(resources, item, getSelectedColor(), formatValueOf(resources), formatCountOf(resources), formatSecondaryOf(resources));
        }
    }

    /**
     * Despite the name, this and formatDeltaFor both format the lower value mit; they differ only
     * in the context type.
     */
    public final String formatDeltaOf(ResourceContext.ContextProvider context) {
        return formatTemperature(context.getContext(), LengthUnit.of(context));
    }

    final String formatDeltaFor(ResourceContext resources) {
        return formatTemperature(resources.getContext(), LengthUnit.of(resources));
    }

    /**
     * Shows h6 for the mit sentinel, else mit / 10 converted to the unit with one decimal and the
     * label.
     */
    private final String formatTemperature(Context context, LengthUnit unit) {
        String str;
        if (isBelowThreshold()) {
            return StringUtils.getString(context, StringIds.h6);
        }
        int labelRes = unit.temperatureLabel();
        StringBuilder sbAppend = new StringBuilder().append(StringUtils.formatNumber(unit.convertTemperature(getScaledTemperature(), true), 1)).append(' ');
        StringBuilder sbAppend2 = sbAppend;
        str = StringUtils.getString(context, labelRes);
        sbAppend2.append(str);
        return sbAppend.toString();
    }

    final String formatTemperatureFor(ResourceContext resources) {
        return formatScaledValue(resources.getContext(), LengthUnit.of(resources));
    }

    public final String formatTemperatureOf(ResourceContext.ContextProvider context) {
        return formatScaledValue(context.getContext(), LengthUnit.of(context));
    }

    /**
     * Same as formatTemperature but for mxt, with its own sentinel of 700 or more.
     */
    final String formatScaledValue(Context context, LengthUnit unit) {
        String str;
        if (isAboveThreshold()) {
            return StringUtils.getString(context, StringIds.h6);
        }
        int labelRes = unit.temperatureLabel();
        StringBuilder sbAppend = new StringBuilder().append(StringUtils.formatNumber(unit.convertTemperature(getScaledMaximum(), true), 1)).append(' ');
        StringBuilder sbAppend2 = sbAppend;
        str = StringUtils.getString(context, labelRes);
        sbAppend2.append(str);
        return sbAppend.toString();
    }

    /**
     * Lowest mxh the secondary picker offers, 5 above mih with a negative mih counted as 0: mih 40
     * gives 45, mih -3 gives 5.
     */
    private final int getMinimum() {
        return Math.max(this.mih.getValue(), 0) + 5;
    }

    /**
     * mih of 0 or less is the sentinel and shows h6.
     */
    public final String formatMinCount(Context context) {
        int value = this.mih.getValue();
        if (value <= 0) {
            return StringUtils.getString(context, StringIds.h6);
        }
        return StringUtils.formatInt(value) + ' ' + StringUtils.getString(context, StringIds.O1);
    }

    /**
     * mxh of 100 or more is the sentinel and shows h6.
     */
    public final String formatMaxCount(Context context) {
        int value = this.mxh.getValue();
        if (value >= 100) {
            return StringUtils.getString(context, StringIds.h6);
        }
        return StringUtils.formatInt(value) + ' ' + StringUtils.getString(context, StringIds.O1);
    }

    public final String formatSeconds(Context context) {
        return DeviceTimeUtils.formatDuration(context, this.ald.getValue());
    }

    /**
     * rcp is formatted in weeks, while ald and wmp use formatDuration.
     */
    public final String formatLimit(Context context) {
        return DeviceTimeUtils.formatWeeksDuration(context, this.rcp.getValue());
    }

    public final String formatDuration(Context context) {
        return DeviceTimeUtils.formatDuration(context, this.wmp.getValue());
    }

    @Override
    public final void apply(Context context, ScreenBase base, boolean b) {
        // The page receives 1 when b is true and 0 otherwise.
        ActionButtonsPage.launch(context, base, b ? 1 : 0);
    }

    @Override
    public final void showDetails(Context context, AlarmItem item) {
        new TemperatureHistoryPage.HistoryPageState(item).showIn(context);
    }

    @Override
    protected final ConnectionInfo createRemedyInfo(Context context, boolean selectMode, String header, String key) {
        // the alarm flags follow the first 'x' in the header
        int x_pos = header.indexOf(120);
        // An 'x' at the very end leaves an empty string, which is treated like a missing 'x': the
        // flags become 0.
        String string = x_pos < 0 ? null : header.substring(x_pos + 1);
        EnumSet<EnvironmentAlarm> alarm = EnvironmentAlarm.fromFlags(StringUtils.isEmpty(string) ? 0 : HexParser.parse(string));
        return AlarmBuilder.buildFromSet(alarm, selectMode, key);
    }

    /**
     * Reverses createStepScale: the index plus startOffset gives whole degrees, stored in tenths.
     * With mit 215 the offset is 22, so index 3 stores 250; index 29 is past the 22..50 range and
     * gives 51, which lands on M7 and stores the 700 sentinel.
     */
    public final boolean isValidTemperature(int value) {
        int value2 = value + getStartOffset();
        int value3 = value2 > 50 ? 700 : value2 * 10;
        return this.mxt.setValue(value3);
    }

    /**
     * Reverses createOffsetScale, where index 0 is M7 (stores -400) and index 1 is -30 degrees. A
     * value not below mxt is pulled one degree (10 tenths) under it, falling back to -400 if that
     * goes under -300. With mxt 250, index 60 gives 290, which becomes 240.
     */
    public final boolean isValidDelta(int value) {
        int value2 = -400;
        if (value > 0) {
            value2 = ((value - 1) - 30) * 10;
            int value3 = this.mxt.getValue();
            if (value2 >= value3) {
                value2 = value3 - 10;
                if (value2 < -300) {
                    value2 = -400;
                }
            }
        }
        return this.mit.setValue(value2);
    }

    /**
     * Reverses createMinuteScale: mih becomes five times the index, clamped to 0 through mxh - 1.
     * With mxh 60, index 20 gives 100, stored as 59.
     */
    public final boolean isValidCount(int value) {
        int value2 = (value * 5) + 0;
        int value3 = this.mxh.getValue();
        if (value2 < 0) {
            value2 = 0;
        } else if (value2 > value3) {
            value2 = Math.max(value3 - 1, 0);
        }
        return this.mih.setValue(value2);
    }

    /**
     * Reverses the 15-entry createTemperatureScale: index 0 or below stores 1, 1 stores 5, 2..4
     * store 10, 20, 30, and 5 upward store (index - 4) * 60 capped at 600, so index 6 stores 120.
     */
    public final boolean isValidShortInterval(int value) {
        int value2 = 1;
        if (value > 0) {
            if (value <= 1) {
                value2 = 5;
            } else if (value <= 4) {
                value2 = (value - 1) * 10;
            } else {
                value2 = Math.min((value - 4) * 60, 600);
            }
        }
        return this.ald.setValue(value2);
    }

    public final boolean isValidLongInterval(int value) {
        int value2;
        // Reverses createSecondaryScale: mih 40 gives base 45, so index 3 stores 60, and any index
        // past 99 reaches the 100 sentinel.
        int value3 = getMinimum() + (value * 5);
        if (value3 > 100) {
            value2 = 100;
        } else {
            value2 = value3;
        }
        return this.mxh.setValue(value2);
    }

    /**
     * Runs the DeviceTimeUtils builders in a fixed order with cur converted to hours, days and
     * weeks. isValidDuration passes null values and only reads maxBound afterwards, while
     * createDurationScale passes a list and subtracts maxBound from its selection, so both must
     * see the same call sequence.
     */
    private static final void addHourlyBuckets(int cur, ParamValue values, AtomicInteger maxBound) {
        float value = cur;
        float hours = value / 3600.0f;
        DeviceTimeUtils.buildSeriesAnchored(values, 1, 1, 1, hours, StringIds.jg, maxBound);
        int resId = StringIds.hg;
        DeviceTimeUtils.buildSeriesAnchored(values, 2, 3, 1, hours, resId, maxBound);
        DeviceTimeUtils.buildSeriesAnchored(values, 6, 12, 6, hours, resId, maxBound);
        float days = value / 86400.0f;
        int dayRes = StringIds.gg;
        DeviceTimeUtils.buildSeriesAnchored(values, 1, 1, 1, days, dayRes, maxBound);
        int weekRes = StringIds.eg;
        DeviceTimeUtils.buildSeriesAnchored(values, 2, 6, 1, days, weekRes, maxBound);
        float weeks = value / 604800.0f;
        int monthRes = StringIds.ug;
        DeviceTimeUtils.buildSeriesAnchored(values, 1, 1, 1, weeks, monthRes, maxBound);
        // When these range series are built, their prefix gets a 1 followed by the ug label.
        BaseRange day_range = DeviceTimeUtils.buildSeriesInRange(values, 8, 1, 1, 1, days, dayRes, maxBound);
        if (day_range != null) {
            day_range.getPrefix().append(new IntFormattedText().withValue(1)).appendSpace().appendResId(monthRes);
        }
        BaseRange week_range = DeviceTimeUtils.buildSeriesInRange(values, 9, 2, 6, 1, days, weekRes, maxBound);
        if (week_range != null) {
            week_range.getPrefix().append(new IntFormattedText().withValue(1)).appendSpace().appendResId(monthRes);
        }
        DeviceTimeUtils.buildSeriesAnchored(values, 2, 2, 1, weeks, StringIds.sg, maxBound);
    }

    /**
     * Integer division truncates here, so 5400 gives 1 hour and 47 hours gives 1 day.
     */
    private static final void addCoarseBuckets(int cur, ParamValue values, AtomicInteger maxBound) {
        int hours = cur / 3600;
        DeviceTimeUtils.buildSeriesReversedAnchored(values, 1, 1, 1, hours, StringIds.jg, maxBound);
        int hourRes = StringIds.hg;
        DeviceTimeUtils.buildSeriesReversedAnchored(values, 2, 2, 1, hours, hourRes, maxBound);
        DeviceTimeUtils.buildSeriesReversedAnchored(values, 3, 12, 3, hours, hourRes, maxBound);
        DeviceTimeUtils.buildSeriesReversedAnchored(values, 16, 20, 4, hours, hourRes, maxBound);
        int days = hours / 24;
        DeviceTimeUtils.buildSeriesReversedAnchored(values, 1, 1, 1, days, StringIds.gg, maxBound);
    }

    /**
     * counted maps to seconds: 0 or below is 3600, 1..2 are 7200 and 10800, 3..4 are 21600 and
     * 43200, 5..18 are whole days capped at 14. Above 18 it falls to 0, and the Math.max then
     * keeps wmp, so rcp never drops below wmp. Example: maxBound 0, index 3 stores 21600.
     */
    public final boolean isValidDuration(int value) {
        int cur = this.wmp.getValue();
        AtomicInteger maxBound = new AtomicInteger(0);
        addHourlyBuckets(cur, null, maxBound);
        int counted = maxBound.get() + value;
        int value2 = 0;
        if (counted <= 0) {
            value2 = 3600;
        } else if (counted <= 2) {
            value2 = (counted + 1) * 3600;
        } else if (counted <= 4) {
            value2 = (counted - 2) * 6 * 3600;
        } else if (counted <= 18) {
            value2 = 86400 * Math.min(counted - 4, 14);
        }
        return this.rcp.setValue(Math.max(value2, cur));
    }

    public final boolean isValidRange(int value) {
        int cur = this.rcp.getValue();
        AtomicInteger maxBound = new AtomicInteger(0);
        addCoarseBuckets(cur, null, maxBound);
        int value2 = cur;
        // The index is remapped only when the bucket pass counted 8 or fewer; otherwise wmp keeps
        // its value.
        if (maxBound.get() <= 8) {
            if (value <= 1) {
                // Index 0 and 1 give 1 and 2 hours, 2..5 give 3, 6, 9, 12 hours, 6..7 give 16 and
                // 20 hours, and 8 or more a full day; the Math.min keeps wmp at or under rcp.
                value2 = 3600 * (value + 1);
            } else if (value <= 5) {
                value2 = 3600 * (value - 1) * 3;
            } else if (value <= 7) {
                value2 = 43200 + ((value - 5) * 4 * 3600);
            } else {
                value2 = 86400;
            }
        }
        return this.wmp.setValue(Math.min(value2, cur));
    }

    public final ParamValue createStepScale(ResourceContext.ContextHolder context) {
        ParamValue step = new ParamValue();
        int startOffset = getStartOffset();
        // Whole degrees from startOffset through 50: with start 22 that is 29 entries, and a start
        // above 50 leaves no range, only M7.
        int count = (50 - startOffset) + 1;
        if (count > 0) {
            LengthUnit unit = LengthUnit.of(context);
            BaseRange cr = ConvertedLengthFlagged.create(unit, startOffset, 1.0f, count, 1, true, true);
            cr.getSuffix().setResId(unit.temperatureLabel());
            step.add(cr);
        }
        step.add(ValueRange.ofValues(StringIds.M7));
        if (isAboveThreshold()) {
            // The sentinel selects M7, which sits just after the count range entries; otherwise
            // the index is the whole-degree max minus start, so mxt 250 with start 22 gives 3.
            step.setIndex(Math.max(count, 0));
        } else {
            step.setIndex(Math.max(((int) getScaledMaximum()) - startOffset, 0));
        }
        return step;
    }

    public final ParamValue createOffsetScale(ResourceContext.ContextHolder context) {
        ParamValue offset = new ParamValue();
        offset.add(ValueRange.ofValues(StringIds.M7));
        // The range runs from -30 up to one degree below the upper value (50 when it is the
        // sentinel): mxt 250 gives bound 54 and 55 entries, -30 through 24.
        int bound = (isAboveThreshold() ? 50 : ((int) getScaledMaximum()) - 1) + 30;
        int count = bound + 1;
        if (count > 0) {
            LengthUnit unit = LengthUnit.of(context);
            BaseRange cr = ConvertedLengthFlagged.create(unit, -30.0f, 1.0f, count, 1, true, true);
            cr.getSuffix().setResId(unit.temperatureLabel());
            offset.add(cr);
        }
        if (!isBelowThreshold()) {
            // The +1 skips the leading M7 entry: mit 215 gives 21 + 30 + 1 = 52, which
            // isValidDelta turns back into 210, since the tenths are truncated.
            offset.setIndex(Math.max(((int) getScaledTemperature()) + 30, 0) + 1);
        } else {
            offset.setIndex(0);
        }
        return offset;
    }

    public final ParamValue createTemperatureScale() {
        ParamValue temp = new ParamValue();
        BaseRange cm = IntRangeField.createIntRangeFlag(1, 1, 1, true);
        cm.getSuffix().setResId(StringIds.qg);
        temp.add(cm);
        BaseRange v5 = IntRangeField.createIntRangeFlag(5, 5, 1, true);
        v5.getSuffix().setResId(StringIds.og);
        temp.add(v5);
        BaseRange v10 = IntRangeField.createIntRangeFlag(10, 30, 10, true);
        v10.getSuffix().setResId(StringIds.og);
        temp.add(v10);
        BaseRange hours = IntRangeField.createIntRangeFlag(1, 1, 1, true);
        hours.getSuffix().setResId(StringIds.mg);
        temp.add(hours);
        BaseRange hArr = IntRangeField.createIntRangeFlag(2, 10, 1, true);
        hArr.getSuffix().setResId(StringIds.kg);
        temp.add(hArr);
        // ald picks one of 15 entries (0..14): 1, 5, 10 to 30, a single mg entry, then 2..10 under
        // kg.
        int raw = this.ald.getValue();
        int idx = 0;
        if (raw <= 1) {
            idx = 0;
        } else if (raw <= 5) {
            idx = 1;
        } else if (raw <= 30) {
            int t = Math.max(raw - 10, 0);
            int t2 = t % 10;
            // Steps of ten from index 2: raw 10 and 15 give 2, raw 20 and 25 give 3, raw 30 gives
            // 4.
            idx = (t - t2 + (t2 != 0 ? 10 - t2 : 0)) / 10 + 2;
        } else if (raw <= 60) {
            idx = 5;
        } else {
            // Above 60, rounded multiples of 60 go from index 5: 120 gives 6 and 600 gives 14, the
            // cap.
            idx = Math.min(Math.round(raw / 60.0f) - 1 + 5, 14);
        }
        temp.setIndex(idx);
        return temp;
    }

    public final ParamValue createSecondaryScale() {
        ParamValue values = new ParamValue();
        int bound = getMinimum();
        // A base above 99 leaves only the M7 entry.
        if (bound <= 99) {
            BaseRange st = IntRangeField.createIntRangeFlag(bound, 99, 5, true);
            st.getSuffix().setResId(StringIds.O1);
            values.add(st);
        }
        values.add(ValueRange.ofValues(StringIds.M7));
        // mih 40 and mxh 60 give (60 - 45) / 5 = 3; the 100 sentinel gives 11, one past the 11
        // range entries 45..95, which is M7.
        values.setIndex(Math.max(this.mxh.getValue() - bound, 0) / 5);
        return values;
    }

    public final ParamValue createMinuteScale() {
        ParamValue minutes = new ParamValue();
        // M7 comes first so that mih 0 selects index 0; the range 5..mxh-1 follows in steps of 5.
        minutes.add(ValueRange.ofValues(StringIds.M7));
        int max = this.mxh.getValue() - 1;
        if (5 <= max) {
            BaseRange st2 = IntRangeField.createIntRangeFlag(5, max, 5, true);
            st2.getSuffix().setResId(StringIds.O1);
            minutes.add(st2);
        }
        minutes.setIndex(this.mih.getValue() / 5);
        return minutes;
    }

    public final ParamValue createDurationScale() {
        ParamValue values = new ParamValue();
        int cur = this.wmp.getValue();
        AtomicInteger maxBound = new AtomicInteger(0);
        addHourlyBuckets(cur, values, maxBound);
        // The larger of rcp and wmp drives the selection, matching the floor isValidDuration
        // applies.
        int cur2 = Math.max(this.rcp.getValue(), cur);
        // When the bucket pass added no entries, a single series built from cur2 is used instead.
        if (values.size() == 0) {
            values.add(DeviceTimeUtils.buildDurationSeries(cur2));
        }
        int sel = 0;
        if (cur2 <= 3600) {
            sel = 0;
        } else if (cur2 <= 86400) {
            int counted = Math.round(cur2 / 3600.0f);
            if (counted <= 3) {
                sel = counted - 1;
            } else if (counted <= 6) {
                sel = 3;
            } else if (counted <= 12) {
                sel = 4;
            } else {
                sel = 5;
            }
        } else {
            // Whole days start after index 4: one day gives index 5 (as does 24 hours above), two
            // days 6, capped at 14 days, index 18.
            sel = 4 + Math.min(Math.round(cur2 / 86400.0f), 14);
        }
        // Selections are counted from the start of the full bucket sequence, so maxBound is
        // subtracted and the result floored at 0.
        values.setIndex(Math.max(sel - maxBound.get(), 0));
        return values;
    }

    public final ParamValue createCoarseScale() {
        ParamValue values = new ParamValue();
        int cur = this.rcp.getValue();
        AtomicInteger maxBound = new AtomicInteger(0);
        addCoarseBuckets(cur, values, maxBound);
        // The smaller of wmp and rcp is shown, matching the Math.min in isValidRange.
        int cur2 = Math.min(this.wmp.getValue(), cur);
        if (values.size() == 0) {
            values.add(DeviceTimeUtils.buildDurationSeries(cur2));
        }
        int hours = Math.max(Math.round(cur2 / 3600.0f), 1);
        int sel = 0;
        if (hours <= 3) {
            sel = hours - 1;
        } else if (hours <= 6) {
            sel = 3;
        } else if (hours <= 9) {
            sel = 4;
        } else if (hours <= 12) {
            sel = 5;
        } else if (hours <= 16) {
            sel = 6;
        } else if (hours <= 20) {
            sel = 7;
        } else {
            sel = 8;
        }
        // The selection is capped at 8 - maxBound, and never below 0. Example: wmp 57600 is 16
        // hours, so sel 6.
        values.setIndex(Math.min(sel, Math.max(8 - maxBound.get(), 0)));
        return values;
    }
}
