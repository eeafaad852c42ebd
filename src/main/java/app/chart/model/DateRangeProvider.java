/*
 * Backs a device schedule screen with a two-column date wheel for a start and end day and three
 * numeric wheels for a count and two limits. The date pair lives in the inherited hs* and he*
 * IntSettings as a year modulo 100, a month one above what splitDate yields, and a day of at least
 * 1. getCellValue turns those settings into wheel positions, while setCellValue and isValidAt
 * write chosen dates back through isSelectable. getBindings compares the two stored dates to pick
 * its state, and appendDetails lists the current values as text rows.
 */
package app.chart.model;

import android.content.Context;

import app.units.LengthUnit;
import app.device.config.ScheduleSettings2;
import app.device.config.setting.IntSetting;
import app.water.setup.ApplyAware;
import app.water.setup.Binding;
import app.water.setup.DetailsShower;
import d.a.c.a.h.panel.alarm.AlarmBuilder;
import d.a.c.a.h.panel.alarm.SaltAlarm;
import app.water.setup.ScreenPanel;
import app.ui.subpage.DetailPage;
import app.ui.subpage.DeviceDescriptionPage;
import app.device.ConnectionInfo;
import app.menu.items.RowItem;
import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;
import app.data.model.ResourceContext;
import app.core.DateFormatter;
import app.core.HexParser;
import app.core.wheel.WheelResult;
import app.format.ParamValue;
import app.format.field.DateField;
import app.format.field.IntRangeField;
import app.widget.range.base.BaseRange;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DateRangeProvider extends ScheduleSettings2<CycleDetailsItem> implements ApplyAware, DetailsShower, ScreenPanel.SelectablePanel.InfoPanel {
    DateRangeProvider(DeviceTimeUtils.ScheduledDevice session) {
        super(session, new CycleDetailsItem());
    }

    /**
     * Writes tomorrow, shifted by the device's time context, into both the hs* and he* settings.
     * startSelectable is computed first, so both writes run before the ||, and the result is true
     * if either returns true.
     */
    private final boolean isNextDayAvailable() {
        Calendar newCalendar = DateFormatter.newCalendar();
        newCalendar.setTime(new Date());
        newCalendar.add(Calendar.DAY_OF_YEAR, 1);
        Date adjustedDate = DeviceTimeUtils.adjustDateForTimezone(newCalendar.getTime(), false, this.data.getTimeContext());
        AtomicInteger atomicInteger = new AtomicInteger();
        AtomicInteger atomicInteger2 = new AtomicInteger();
        AtomicInteger atomicInteger3 = new AtomicInteger();
        DateFormatter.splitDate(adjustedDate, atomicInteger, atomicInteger2, atomicInteger3, null, null, null, null);
        boolean startSelectable = isWithinMinDate(atomicInteger.get(), atomicInteger2.get(), atomicInteger3.get());
        return isWithinMaxDate(atomicInteger.get(), atomicInteger2.get(), atomicInteger3.get()) || startSelectable;
    }

    /**
     * Writes the year, month and day taken from splitDate into the he* settings; isWithinMinDate
     * does the same for the hs* settings.
     */
    private final boolean isWithinMaxDate(int i, int i2, int i3) {
        return isSelectable(this.heySetting, this.hemSetting, this.hedSetting, i, i2, i3);
    }

    private final boolean isWithinMinDate(int i, int i2, int i3) {
        return isSelectable(this.hsySetting, this.hsmSetting, this.hsdSetting, i, i2, i3);
    }

    /**
     * The value is clamped to 0..i2, and because the range starts at 0 it serves directly as the
     * selected index; getStartRange passes 99, so a stored 150 selects index 99.
     */
    private static final ParamValue buildStartRange(int i, int i2) {
        ParamValue paramValue;
        paramValue = new ParamValue();
        i = HexParser.clamp(i, 0, i2) - 0;
        BaseRange createSpanFlag = IntRangeField.createSpanFlag(0, 1, i2 - 0 + 1, true);
        createSpanFlag.getSuffix().setResId(StringIds.startOffsetUnit);
        paramValue.add(createSpanFlag);
        paramValue.setIndex(i);
        return paramValue;
    }

    /**
     * The lowest value is 1 when z is false and 0 when true, and the index is the value minus that
     * bound. On the low wheel a stored 50 gives index 49 and a stored 0 is raised to 1, giving
     * index 0; on the high wheel 50 gives index 50.
     */
    private static final ParamValue buildRangeWithOffset(int i, boolean z) {
        ParamValue paramValue;
        paramValue = new ParamValue();
        int i2 = !z ? 1 : 0;
        i = HexParser.clamp(i, i2, 100) - i2;
        BaseRange createSpanFlag = IntRangeField.createSpanFlag(i2, 1, 100 - i2 + 1, true);
        createSpanFlag.getSuffix().setResId(StringIds.limitUnit);
        paramValue.add(createSpanFlag);
        paramValue.setIndex(i);
        return paramValue;
    }

    /**
     * The stored month is one-based and turned back by subtracting one; Math.max stops a stored
     * zero from giving month -1 or day 0.
     */
    private static final Date toDate(int i, int i2, int i3) {
        return DateFormatter.createDate(resolveYear(i), Math.max(0, i2 - 1), Math.max(1, i3), 0, 0, 0, 0);
    }

    /**
     * Builds a Date from the he* settings; getCellValue uses it to place the end column, and
     * getBindings uses it as the second bound.
     */
    private final Date minDate() {
        return toDate(this.heySetting.getValue(), this.hemSetting.getValue(), this.hedSetting.getValue());
    }

    /**
     * Builds a Date from the hs* settings, used for the start column and as the first bound in
     * getBindings.
     */
    private final Date maxDate() {
        return toDate(this.hsySetting.getValue(), this.hsmSetting.getValue(), this.hsdSetting.getValue());
    }

    // Places a two-digit year into the current century.
    private static final int resolveYear(int i) {
        AtomicInteger atomicInteger = new AtomicInteger();
        DateFormatter.splitDate(new Date(), atomicInteger, null, null, null, null, null, null);
        // Subtracting the current year modulo 100 gives the first year of the current century, and
        // the stored value is added to that.
        return (atomicInteger.get() - (atomicInteger.get() % 100)) + i;
    }

    private final int maxOffset() {
        return 99;
    }

    /**
     * Turns a wheel index back into a value for isDayAvailable; the range starts at 0, so the
     * index is the value, bounded by 0 and i2 + 1.
     */
    private static final int clampToRange(int i, int i2) {
        return 0 + HexParser.clamp(i, 0, i2 - 0 + 1);
    }

    /**
     * Undoes the index step of buildRangeWithOffset by adding the lower bound (1 when z is false,
     * 0 when true) back to the clamped index, so index 0 means 1 on the low wheel and 0 on the
     * high wheel.
     */
    private static final int clampOffset(int i, boolean z) {
        int i2 = !z ? 1 : 0;
        return i2 + HexParser.clamp(i, 0, 100 - i2 + 1);
    }

    /**
     * True only when the two bounds differ and the device-adjusted current time in millis passes
     * HexParser.isWithin for them; equal bounds skip the time lookup.
     */
    private final boolean hasDateChanged(long j, long j2) {
        if (isDifferent(j, j2)) {
            return HexParser.isWithin(DateFormatter.toMillis(DeviceTimeUtils.adjustDateForTimezone(new Date(), false, this.data.getTimeContext())), j, j2);
        }
        return false;
    }

    private static final boolean isDifferent(long j, long j2) {
        return j != j2;
    }

    /**
     * Each setValue call runs every time, since each sits to the left of its ||. The year is
     * stored modulo 100 and the month plus one, so a splitDate month of 0 is stored as 1, and a
     * day of 0 is stored as 1. The result is true if any call returned true.
     */
    private static final boolean isSelectable(IntSetting intSetting, IntSetting intSetting2, IntSetting intSetting3, int i, int i2, int i3) {
        boolean value = intSetting.setValue(i % 100);
        int i4 = intSetting2.setValue(i2 + 1) || value ? 1 : 0;
        return intSetting3.setValue(Math.max(1, i3)) || i4 != 0;
    }

    // The earlier date is checked against the start setting, the later one against the end setting.
    private final boolean isRangeSelectable(Date date, Date date2) {
        Date later;
        Date earlier;
        if (date2.getTime() < date.getTime()) {
            later = date;
            earlier = date2;
        } else {
            earlier = date;
            later = date2;
        }
        AtomicInteger atomicInteger = new AtomicInteger();
        AtomicInteger atomicInteger2 = new AtomicInteger();
        AtomicInteger atomicInteger3 = new AtomicInteger();
        DateFormatter.splitDate(earlier, atomicInteger, atomicInteger2, atomicInteger3, null, null, null, null);
        // The hs* settings are written before the he* settings, and both writes happen whatever
        // the first one returns.
        boolean startSelectable = isWithinMinDate(atomicInteger.get(), atomicInteger2.get(), atomicInteger3.get());
        atomicInteger3.set(0);
        atomicInteger2.set(0);
        atomicInteger.set(0);
        DateFormatter.splitDate(later, atomicInteger, atomicInteger2, atomicInteger3, null, null, null, null);
        return isWithinMaxDate(atomicInteger.get(), atomicInteger2.get(), atomicInteger3.get()) || startSelectable;
    }

    @Override
    public final WheelResult getCellValue(int i, int i2) {
        // Only cell (0, 1) has a wheel; every other cell gets null.
        if (i != 0 || i2 != 1) {
            return null;
        }
        WheelResult configurableWheelResult = new WheelResult();
        configurableWheelResult.setCircular(true);
        ParamValue addParam = configurableWheelResult.addParam();
        ParamValue addParam2 = configurableWheelResult.addParam();
        addParam.getLabel().setResId(StringIds.startDateLabel);
        addParam2.getLabel().setResId(StringIds.endDateLabel);
        // Both columns count days from the device's local now; the stored hs* date positions the
        // first column and the stored he* date the second.
        Date startDate = this.data.getLocalNow();
        DateField startField = DateField.create(startDate, 1, false, Integer.MAX_VALUE);
        DateField endField = DateField.create(startDate, 1, false, Integer.MAX_VALUE);
        addParam.add(startField);
        addParam2.add(endField);
        addParam.setIndex(startField.daysBetween(maxDate()));
        addParam2.setIndex(endField.daysBetween(minDate()));
        return configurableWheelResult;
    }

    /**
     * The offset is clamped before it is offered to the reservoir level.
     */
    public final boolean isDayAvailable(int i) {
        // i is a wheel index; with maxOffset 99, clampToRange bounds it by 0 and 100 before
        // trySetLevel, whose result is returned.
        return this.saltReservoir.trySetLevel(clampToRange(i, maxOffset()));
    }

    public final boolean isStartAvailable(int i) {
        // i is an index on the getLowRange wheel, so index 0 stores 1.
        return this.inWorkHandler.setValue(clampOffset(i, false));
    }

    public final boolean isEndAvailable(int i) {
        // i is an index on the getHighRange wheel, whose values start at 0, so the clamped index
        // is stored as it is.
        return this.outWorkHandler.setValue(clampOffset(i, true));
    }

    @Override
    protected final ConnectionInfo createRemedyInfo(Context context, boolean z, String str, String str2) {
        // str picks the salt alarm by its alternate code; z and str2 are passed on to the builder.
        return AlarmBuilder.buildAlarm(SaltAlarm.fromAltCode(str), z, str2);
    }

    @Override
    public final void apply(Context context, ScreenBase screenBase, boolean z) {
        DetailPage.launch(context, screenBase);
    }

    @Override
    public final void showDetails(Context context, AlarmItem deviceInfo) {
        new DeviceDescriptionPage.Builder(deviceInfo).showIn(context);
    }

    @Override
    public final List<Binding<?>> getBindings() {
        List<Binding<?>> list = new ArrayList(1);
        long millis = DateFormatter.toMillis(maxDate());
        long millis2 = DateFormatter.toMillis(minDate());
        // The last builder argument is 1 only when the bounds differ and now falls within them.
        Binding.BindingBuilder bindingBuilder = new Binding.BindingBuilder(0, this, false, DrawableIds.defaultIcon, hasDateChanged(millis, millis2) ? 1 : 0);
        // The list always holds one binding, and withValues(1) is applied whenever the start and
        // end dates differ.
        list.add(isDifferent(millis, millis2) ? bindingBuilder.withValues(1) : bindingBuilder);
        return list;
    }

    @Override
    protected final void appendDetails(ResourceContext resourceContext, RowItem.RowBuilder rowBuilder) {
        LengthUnit fromContext = LengthUnit.of(resourceContext);
        // The same unit resource serves both as the count's digit argument and as the formatted
        // value's unit code.
        int code = fromContext.getUnitRes();
        int defaultDigits = fromContext.getUnitRes();
        Context context = resourceContext.getContext();
        // Rows follow a fixed order: a settings block with the reservoir count converted to
        // display units and two reservoir texts, then a config block with the device texts, raw
        // value, state, labels, the scaled value in secondary units, and the title.
        rowBuilder.addResource(StringIds.settingsHeader).addCountWithIndex(resourceContext, StringIds.startValueRow, fromContext.toDisplay(this.saltReservoir.getCount()), defaultDigits).addTextRow(resourceContext, StringIds.startLabelRow, this.saltReservoir.formatHoursLabel(context)).addTextRow(resourceContext, StringIds.startSuffixRow, this.saltReservoir.formatCurrent(context)).addResource(StringIds.configHeader).addTextRow(resourceContext, StringIds.titleRow, this.data.getPrimaryText()).addTextRow(resourceContext, StringIds.configSecondLabelRow, this.data.getSecondaryText()).addResourcePair(resourceContext, StringIds.latestValueRow, this.data.getRawValue()).addResourcePair(resourceContext, StringIds.unitSettingsRow, this.data.getDeviceState().getTextId()).addTextRow(resourceContext, StringIds.firstLabelRow, getFirstLabel(context)).addTextRow(resourceContext, StringIds.secondLabelRow, getSecondLabel(context)).addFormattedValue(resourceContext, StringIds.endValueRow, fromContext.convertSecondary(getScaledValue()), code, 1).addTextRow(resourceContext, StringIds.headingRow, getTitle(context));
        int unitValue = this.resetHandler.getValue();
        // The unit resource for the reset count is chosen by DeviceTimeUtils from the count
        // itself.
        rowBuilder.addCountWithIndex(resourceContext, StringIds.unitValueRow, unitValue, DeviceTimeUtils.getDayUnitResId(unitValue));
        // Admin rows come last, after the reset count.
        this.adminInfos.addDetailRows(resourceContext, this.data, rowBuilder);
    }

    @Override
    public final boolean isValidAt(int i, int i2) {
        // Only cell (0, 0) is checked, and the check itself writes tomorrow into the stored dates.
        if (i == 0 && i2 == 0) {
            return isNextDayAvailable();
        }
        return false;
    }

    @Override
    public final boolean setCellValue(int i, int i2, WheelResult wheelResult) {
        if (i != 0 || i2 != 1) {
            return false;
        }
        ParamValue param = wheelResult.getParam(0);
        ParamValue param2 = wheelResult.getParam(1);
        BaseRange rangeAt = param.getItem(param.getIndex());
        // Both columns must hold a DateField at their selected positions; otherwise nothing is
        // written and false is returned.
        if (rangeAt instanceof DateField) {
            DateField dateField = (DateField) rangeAt;
            BaseRange rangeAt2 = param2.getItem(param2.getIndex());
            if (rangeAt2 instanceof DateField) {
                DateField dateField2 = (DateField) rangeAt2;
                // Each position is turned back into a date by its own field; isRangeSelectable
                // orders the two dates, so a start after the end is swapped before storing.
                return isRangeSelectable(dateField.dateFromPosition(param.getIndex()), dateField2.dateFromPosition(param2.getIndex()));
            }
            return false;
        }
        return false;
    }

    public final ParamValue getStartRange() {
        // The count wheel's index comes from the reservoir's first positive value, capped at 99.
        return buildStartRange(getStartValue(), maxOffset());
    }

    public final ParamValue getLowRange() {
        return buildRangeWithOffset(this.inWorkHandler.getValue(), false);
    }

    public final ParamValue getHighRange() {
        return buildRangeWithOffset(this.outWorkHandler.getValue(), true);
    }

    public final int getStartValue() {
        return this.saltReservoir.firstPositiveValue();
    }

    public final int getLowValue() {
        return this.inWorkHandler.getValue();
    }

    public final int getHighValue() {
        return this.outWorkHandler.getValue();
    }
}
