/*
 * Base for chart screens over a scheduled device, holding an IntervalSelector as its settings
 * value and building the text shown on the chart card. Inherited handlers hold an hour, a minute,
 * two work counts and a work unit. isInRange writes the time, and the getters read it back as a
 * Date, a range string, a title and unit-tagged labels. fillCardData adds header rows only in
 * detailed mode.
 */
package app.chart.model;

import android.content.Context;

import java.util.Date;

import app.core.DateFormatter;
import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.device.config.ProcessedSettings;
import app.device.model.HardnessUnit;
import app.menu.items.MenuItem2;
import app.model.ContextHolder;
import app.resources.ids.StringIds;
import app.water.setup.DetailsShower;

public abstract class BaseChartFragment extends ProcessedSettings<DeviceTimeUtils.ScheduledDevice, IntervalSelector> implements DetailsShower {

    /**
     * Joins the formatted integer and the unit's localized label with one space, so 12 with a unit
     * labelled U gives "12 U".
     */
    private static final String buildLabel(Context context, int value, HardnessUnit hardnessUnit) {
        return StringUtils.formatInt(value) + " " + hardnessUnit.getUnitLabel(context);
    }

    static final String buildSummary(ContextHolder contextHolder, int value, HardnessUnit hardnessUnit) {
        return buildLabel(contextHolder.getContext(), value, hardnessUnit);
    }

    static final void putHeaderLabels(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, String title, String subtitle) {
        menuItemList.addText(contextProvider, StringIds.labelHeader, title).addText(contextProvider, StringIds.labelSubheader, subtitle);
    }

    @Override
    protected void fillCardData(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, boolean detailed) {
        if (detailed) {
            // The header takes the title and the subheader takes the label built from
            // outWorkHandler; the inWorkHandler label is not placed on the card here.
            putHeaderLabels(contextProvider, menuItemList, getTitle(contextProvider.getContext()), getSecondLabel(contextProvider.getContext()));
        }
    }

    protected BaseChartFragment(DeviceTimeUtils.ScheduledDevice device) {
        super(device, new IntervalSelector());
    }

    public final Date getStartDate() {
        return DateFormatter.createTime(this.realTimeHandler.getValue(), this.realTimeMode.getValue(), 0);
    }

    public final String getDateRange(Context context) {
        return DateFormatter.formatTime(context, this.realTimeHandler.getValue(), this.realTimeMode.getValue());
    }

    protected final String getTitle(Context context) {
        return this.saltReservoir.formatHoursLabel(context);
    }

    protected final String getFirstLabel(Context context) {
        return buildLabel(context, this.inWorkHandler.getValue(), this.workMode);
    }

    protected final String getSecondLabel(Context context) {
        return buildLabel(context, this.outWorkHandler.getValue(), this.workMode);
    }

    /**
     * Divides by ten in float arithmetic, so a priority of 25 yields 2.5.
     */
    protected final float getScaledValue() {
        return this.priority / 10.0f;
    }

    /**
     * Values are wrapped, so (25, 61) stores hour 1 and minute 1; Java's % keeps the sign, so
     * negative input stays negative. Returns true when either setValue call returned true.
     */
    public final boolean isInRange(int hours, int minutes) {
        // Both values are updated; the hour is handled first.
        boolean hourUpdated = this.realTimeHandler.setValue(hours % 24);
        return this.realTimeMode.setValue(minutes % 60) || hourUpdated;
    }
}
