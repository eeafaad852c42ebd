package app.chart.model;

import android.content.Context;

public abstract class SummaryCardBase extends app.device.config.ReportConfig implements app.water.setup.ApplyAware {

    protected SummaryCardBase(DeviceTimeUtils.ScheduledDevice device) {
        super(device);
    }

    private final float getScaleFactor() {
        // Stored in tenths, so a tenthsValue of 35 gives 3.5.
        return this.tenthsValue / 10.0f;
    }

    @Override
    public final void apply(Context context, DetailsTarget card, boolean isExtra) {
        app.ui.subpage.TreatmentPage.show(context, card);
    }

    @Override
    protected final void appendDetails(app.water.setup.ViewHost host, app.menu.items.RowItem.RowBuilder builder) {
        app.units.LengthUnit units = app.units.LengthUnit.of(host);
        int primaryUnit = units.primaryUnitRes();
        int secondaryUnit = units.temperatureLabel();
        int amountUnit = units.getUnitRes();
        Context context = host.getContext();

        // Rows appear in the order they are chained, grouped under each section() call.
        builder.section(app.water.setup.DetailSection.stGeneral).addHeader(app.resources.ids.StringIds.generalDevice, this.deviceInfo).addFormattedValue(host, app.resources.ids.StringIds.generalPrimary, units.convertPrimary(getPrimaryValue()), primaryUnit, 1).addFormattedValue(host, app.resources.ids.StringIds.generalSecondary, units.convertTemperature(getScaleFactor(), false), secondaryUnit, 1).addFormattedFlag(host, app.resources.ids.StringIds.generalSwitch, this.switchState, app.resources.ids.StringIds.generalSwitchHint, 0, true).section(app.water.setup.DetailSection.stWaterTreatment).addTextRow(host, app.resources.ids.StringIds.treatmentKind, addSubclassRows(context)).addTextRow(host, app.resources.ids.StringIds.treatmentHeader, formatHeaderTitle(context)).addTextRow(host, app.resources.ids.StringIds.treatmentName, this.treatment.getName(context)).addTextRow(host, app.resources.ids.StringIds.treatmentDescription, this.treatment.getDescription(context)).appendCount(host, app.resources.ids.StringIds.treatmentAmount, units.toDisplay(this.treatment.getAmount()), amountUnit, true).addTextRow(host, app.resources.ids.StringIds.treatmentSummary, getTreatmentSummary(context));

        int days = this.interval.getDays();
        builder.addIntervalRow(host, app.resources.ids.StringIds.treatmentInterval, days, DeviceTimeUtils.getDayUnitResId(days));
        // Runs after the water-treatment section has started and before the device section, so
        // subclass rows land under water treatment.
        appendKind(host, builder);
        builder.section(app.water.setup.DetailSection.stDevice).addTextRow(host, app.resources.ids.StringIds.deviceName, this.deviceInfo.getName()).addTextRow(host, app.resources.ids.StringIds.deviceSerial, this.deviceInfo.getSerial()).addResourcePair(host, app.resources.ids.StringIds.deviceVersion, this.deviceInfo.getVersion()).section(app.water.setup.DetailSection.stNetwork).addOptionalText(host, app.resources.ids.StringIds.networkName, this.networkName, true).addOptionalText(host, app.resources.ids.StringIds.networkAddress, this.networkAddress, true).addResourcePair(host, app.resources.ids.StringIds.networkState, app.contact.sync.XmlUtils.toText(this.networkData));
    }

    protected abstract void appendKind(app.water.setup.ViewHost host, app.menu.items.RowItem.RowBuilder builder);

    public final app.core.format.FieldGroup buildYearPager() {
        // Two choices: 1 alone, then 2 to 4 in steps of 1.
        app.core.format.field.IntRangeSpec.Range intRange = app.format.field.IntRangeField.createIntRange(1, 1, 1);
        app.core.format.field.IntRangeSpec.Range intRange2 = app.format.field.IntRangeField.createIntRange(2, 4, 1);
        intRange.label().setText(app.resources.ids.StringIds.pagerFirst);
        intRange2.label().setText(app.resources.ids.StringIds.pagerRest);
        // The interval is clamped to 1..4 before the shift, so 0 days selects 0, 3 days selects 2
        // and 9 days selects 3.
        return new app.core.format.FieldGroup().add(intRange).add(intRange2).select(app.core.HexParser.clamp(this.interval.getDays(), 1, 4) - 1);
    }

    public final String getYear(Context context) {
        int days = this.interval.getDays();
        // For example, 3 days gives "3 " followed by the day-unit string chosen for 3.
        return app.core.StringUtils.formatInteger(days) + " " + app.core.StringUtils.getString(context, DeviceTimeUtils.getDayUnitResId(days));
    }

    public final boolean hasSelection() {
        // An empty selection array gives false.
        for (boolean selected : this.monthSelections) {
            if (selected)
                return true;
        }
        return false;
    }

    public final boolean isMonthEnabled(int resource) {
        // The 0-based index is shifted and clamped to 1..4, so 0 checks 1 and 5 checks 4.
        return this.interval.includes(app.core.HexParser.clamp(resource + 1, 1, 4));
    }

    public final boolean isStartNow() {
        return getSirBuilder().has(app.water.setup.ReminderInterval.raStartNow);
    }
}
