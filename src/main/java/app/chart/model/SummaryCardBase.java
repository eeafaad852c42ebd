/*
 * Base report card for a scheduled device that lays out its detail rows in general, water
 * treatment, device and network groups. A subclass hook inserts its own rows after the treatment
 * interval. apply opens the profiles page for the given card. The reset handler's value serves as
 * a day count limited to 1 to 4: getYear and the interval row display it, buildYearPager selects
 * its page from it, and isMonthEnabled writes it from a 0-based index.
 */
package app.chart.model;

import android.content.Context;

public abstract class SummaryCardBase extends app.device.config.ReportConfig implements app.water.setup.ApplyAware {

    protected SummaryCardBase(DeviceTimeUtils.ScheduledDevice device) {
        super(device);
    }

    private final float getScaleFactor() {
        // Stored in tenths, so a celsius value of 35 gives 3.5.
        return this.celsius / 10.0f;
    }

    @Override
    public final void apply(Context context, ScreenBase card, boolean isExtra) {
        app.ui.subpage.ProfilesPage.launch(context, card);
    }

    @Override
    protected final void appendDetails(app.data.model.ResourceContext host, app.menu.items.RowItem.RowBuilder builder) {
        // The units come from host, so every converted value and unit label below follows the same
        // unit system.
        app.units.LengthUnit units = app.units.LengthUnit.of(host);
        int primaryUnit = units.primaryUnitRes();
        int secondaryUnit = units.temperatureLabel();
        int amountUnit = units.getUnitRes();
        Context context = host.getContext();

        // Rows appear in the order they are chained, grouped under each addKind() call.
        builder.addKind(app.water.setup.CategoryType.stGeneral).addMeasure(app.resources.ids.StringIds.generalDevice, this.data).addFormattedValue(host, app.resources.ids.StringIds.generalPrimary, units.convertPrimary(getScaledValue()), primaryUnit, 1).addFormattedValue(host, app.resources.ids.StringIds.generalSecondary, units.convertTemperature(getScaleFactor(), false), secondaryUnit, 1).addFormattedFlag(host, app.resources.ids.StringIds.generalSwitch, this.floorSeconds, app.resources.ids.StringIds.generalSwitchHint, 0, true).addKind(app.water.setup.CategoryType.stWaterTreatment).addTextRow(host, app.resources.ids.StringIds.treatmentKind, getFirstLabel(context)).addTextRow(host, app.resources.ids.StringIds.treatmentHeader, getYear(context)).addTextRow(host, app.resources.ids.StringIds.treatmentName, this.saltReservoir.formatHoursLabel(context)).addTextRow(host, app.resources.ids.StringIds.treatmentDescription, this.saltReservoir.formatCurrent(context)).addCountFlag(host, app.resources.ids.StringIds.treatmentAmount, units.toDisplay(this.saltReservoir.getCount()), amountUnit, true).addTextRow(host, app.resources.ids.StringIds.treatmentSummary, getSecondLabel(context));

        // The interval row uses the same day count as getYear, with the unit resource picked from
        // that count.
        int days = this.resetHandler.getValue();
        builder.addCountWithIndex(host, app.resources.ids.StringIds.treatmentInterval, days, DeviceTimeUtils.getDayUnitResId(days));
        // Subclass rows land between the treatment interval and the device group.
        appendKind(host, builder);
        builder.addKind(app.water.setup.CategoryType.stDevice).addTextRow(host, app.resources.ids.StringIds.deviceName, this.data.getPrimaryText()).addTextRow(host, app.resources.ids.StringIds.deviceSerial, this.data.getSecondaryText()).addResourcePair(host, app.resources.ids.StringIds.deviceVersion, this.data.getRawValue()).addKind(app.water.setup.CategoryType.stNetwork).addOptionalText(host, app.resources.ids.StringIds.networkName, this.wip, true).addOptionalText(host, app.resources.ids.StringIds.networkAddress, this.wgw, true).addResourcePair(host, app.resources.ids.StringIds.networkState, app.contact.sync.XmlUtils.yesNoLabelRes(this.mqtt));
    }

    protected abstract void appendKind(app.data.model.ResourceContext host, app.menu.items.RowItem.RowBuilder builder);

    public final app.format.ParamValue buildYearPager() {
        app.widget.range.base.BaseRange intRange = app.format.field.IntRangeField.createIntRange(1, 1, 1);
        app.widget.range.base.BaseRange intRange2 = app.format.field.IntRangeField.createIntRange(2, 4, 1);
        // The two ranges carry different suffix texts, one for the first value and one for the
        // remaining values.
        intRange.getSuffix().setResId(app.resources.ids.StringIds.pagerFirst);
        intRange2.getSuffix().setResId(app.resources.ids.StringIds.pagerRest);
        // The pager index is the day count clamped to 1..4 minus one, so a count of 7 selects
        // index 3 and a count of 0 selects index 0.
        return new app.format.ParamValue().add(intRange).add(intRange2).setIndex(app.core.HexParser.clamp(this.resetHandler.getValue(), 1, 4) - 1);
    }

    public final String getYear(Context context) {
        int days = this.resetHandler.getValue();
        // For example, a count of 3 becomes "3 " followed by the day-unit text chosen for 3.
        return app.core.StringUtils.formatInteger(days) + " " + app.core.StringUtils.getString(context, DeviceTimeUtils.getDayUnitResId(days));
    }

    public final boolean hasSelection() {
        // Returns true at the first selected relay group; an empty array gives false.
        for (boolean selected : this.relayGroups) {
            if (selected)
                return true;
        }
        return false;
    }

    public final boolean isMonthEnabled(int resource) {
        // The 0-based index is shifted and clamped to 1..4, so 0 sets 1 and 5 sets 4.
        return this.resetHandler.setValue(app.core.HexParser.clamp(resource + 1, 1, 4));
    }

    public final boolean isStartNow() {
        // Sets the run action to start now and returns what setValue reports.
        return getSirBuilder().setValue(app.water.setup.RunAction.raStartNow);
    }
}
