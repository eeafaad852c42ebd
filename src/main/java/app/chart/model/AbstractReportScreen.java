package app.chart.model;

import android.content.Context;

import app.contact.sync.XmlUtils;
import app.core.HexParser;
import app.core.StringUtils;
import app.format.ParamValue;
import app.data.model.ResourceContext;
import app.data.model.ResourceContext.ContextProvider;
import app.device.ConnectionInfo;
import app.device.config.DeviceBase;
import app.device.config.IntPair;
import app.device.model.HardnessLevel;
import app.device.model.ValveState;
import app.format.field.IntRangeField;
import app.chart.model.DeviceTimeUtils.DeviceData;
import app.resources.ids.StringIds;
import app.menu.items.MenuItem2.MenuItemList;
import app.menu.items.RowItem.RowBuilder;
import app.ui.subpage.ProfilesOverviewPage;
import app.ui.subpage.WeekChartSubpage;
import app.units.LengthUnit;
import app.water.setup.ApplyAware;
import app.water.setup.CategoryType;
import app.water.setup.DetailsShower;
import app.water.setup.DeviceConfig;
import app.water.setup.ActionHandler;
import app.water.setup.Binding;
import app.water.setup.PhasedDevice;
import app.water.setup.ScreenPanel;
import app.water.setup.UnitAware;
import d.a.c.a.h.panel.alarm.AlarmBuilder;
import d.a.c.a.h.panel.alarm.WaterAlarm;
import app.widget.range.base.BaseRange;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Setting IDs are shared by several methods here. 1 is the heading dial and 0 is the valve, so
 * isValidAt, getBindings and showDialog must agree on them.
 */
public abstract class AbstractReportScreen<G extends DeviceData, P extends AbstractCycleItem> extends DeviceBase<G, ReportPhaseState.Builder, P, AbstractReportScreen.GaugeState> implements DeviceConfig<G>, PhasedDevice<P, G>, UnitAware, DetailsShower, ApplyAware, ScreenPanel.ActionPanel, ScreenPanel.SelectablePanel {
    /**
     * Null until computeFlag first runs. After that it holds the result for the rest of this
     * object's life.
     */
    private Boolean cachedFlag = null;

    /**
     * State that contains gauge values.
     */
    static final class GaugeState extends DeviceBase.SensorSettings {
        /**
         * Convert the gauge value to a hardness level.
         * @param flag If set, the level is built from -1 instead of the gauge value
         * @return Hardness level
         */
        private final HardnessLevel toGaugeValue(boolean flag) {
            // A set flag replaces the gauge reading with -1, so the shown level no longer depends
            // on conductivity.
            return HardnessLevel.fromHardness(flag ? -1f : angleValue());
        }

        /**
         * Convert the raw conductivity field.
         * @return Conductivity divided by 35
         */
        private final float angleValue() {
            // For example, a conductivity of 700 gives 20.0.
            return cndValue / 35f;
        }

        /**
         * Write the gauge using a list builder.
         * @param context Application context
         * @param addTo {@link MenuItemList} to write data into
         * @param waterFlag If set, the gauge is written with the level -1
         */
        final void writeAngle(ContextProvider context, MenuItemList addTo, boolean waterFlag) {
            writeGauge(context, addTo, toGaugeValue(waterFlag));
        }

        /**
         * Get current level.
         * @return Level value, in millis
         */
        final int getLevel() {
            // appendDetails divides this by 1000 before unit conversion, so 2500 is shown as 2.5
            // in the chosen level unit.
            return barValue;
        }

        /**
         * Get current scale.
         * @return Raw value divided by 10
         */
        final float getScale() {
            // For example, a raw value of 215 gives 21.5.
            return celValue / 10f;
        }

        /**
         * Write a gauge using a list builder
         * @param context Application context
         * @param addTo {@link MenuItemList} to write data into
         * @param gauge Value to write
         */
        static final void writeGauge(ContextProvider context, MenuItemList addTo, HardnessLevel gauge) {
            addTo.addAction(context, gauge);
        }
    }

    /**
     * Protected constructor to create common device data
     * @param data Data that identifies the device
     * @param selfLearning Self-learning phase
     * @param hasGauge Whether the device supports displaying gauges
     */
    protected AbstractReportScreen(G data, P selfLearning, boolean hasGauge) {
        // Without a gauge the base class gets a null gauge state, and every gauge use below checks
        // for null.
        super(data, new ReportPhaseState.Builder(), selfLearning, hasGauge ? new GaugeState() : null);
    }

    /**
     * Write common fields.
     * @param context Resource context
     * @param addTo Where to append data
     * @param state Valve state of the device
     * @param primary Value for the primary field
     * @param secondary Value for the secondary field
     */
    static final void putCommonFields(ContextProvider context, MenuItemList addTo, ValveState state, String primary, String secondary) {
        // A null valve state gives a null valve text instead of failing. Primary and secondary are
        // passed on unchanged.
        addTo.addText(context, StringIds.row_valve_state, state == null ? null : state.getLabelFrom(context))
                .addText(context, StringIds.id_report_field_primary_value, primary)
                .addText(context, StringIds.id_report_field_secondary_value, secondary);
    }

    /**
     * Write fields regarding leakage settings to details view.
     * @param context Resource context
     * @param addTo Where to append the data
     * @param valveState Valve state of the device
     * @param leakageData Leakage-specific data of the device
     * @param selectedProfile Number of the selected profile for the device
     */
    static final void writeLeakageSection(ResourceContext context, RowBuilder addTo, ValveState valveState, ReportPhaseState leakageData, int selectedProfile) {
        // Unlike putCommonFields, this needs a non-null valveState.
        addTo.addKind(CategoryType.stLeakage)
                .addResourcePair(context, StringIds.row_valve_state, valveState.getLabelResId());
        // Phase details go between the valve row and the profile rows, so this call fixes their
        // place on the page.
        leakageData.bindDetails(context, addTo);
        // Any positive profile number counts as yes. Zero and negatives count as no, and then no
        // count row follows.
        addTo.addResourcePair(context, StringIds.row_selected_profile, selectedProfile > 0 ? StringIds.value_yes : StringIds.value_no);
        if (selectedProfile > 0) {
            // Exactly 1 uses the singular element label, and every other positive count uses the
            // plural.
            addTo.addCountWithIndex(context, StringIds.row_count_of_profiles, selectedProfile, selectedProfile == 1 ? StringIds.element_profile : StringIds.element_profiles);
        }
    }

    /**
     * Create text that describes the heading in a text form.
     * @param context Context for string building
     * @return Heading label
     */
    private final String buildDeviceLabel(Context context) {
        int handle = getHeading();
        // A heading of 0 gets its own text rather than a formatted zero. For example, 90 becomes
        // the prefix, a space, the formatted 90 and then the suffix, with no space before the
        // suffix.
        if (handle == 0) {
            // Use default heading representation
            return StringUtils.getString(context, StringIds.id_relative_heading_simple);
        } else {
            // Prefix, heading value and suffix
            return StringUtils.getString(context, StringIds.id_relative_heading_prefix) + " " + StringUtils.formatNumber(handle) + StringUtils.getString(context, StringIds.id_relative_heading_suffix);
        }
    }

    /**
     * Fill the card panel with device data.
     * @param context Resource context
     * @param addTo Menu list to fill
     * @param wasUpdated If false, nothing is written
     */
    @Override
    protected final void fillCardData(ContextProvider context, MenuItemList addTo, boolean wasUpdated) {
        // When the card was not updated nothing is appended, not even the common fields.
        if (wasUpdated) {
            ReportPhaseState reportData = getUnit().getCurrent();
            putCommonFields(context, addTo, valve.getValue(),
                    reportData.formatTimeFor(context),
                    reportData.getLabel());
            // Draw the gauge, if the device has one
            GaugeState state = this.sensorType;
            // A card without gauge state shows only the common fields.
            if (state != null) {
                // The details page uses the same cached flag, so card and details show the same
                // gauge level.
                state.writeAngle(context, addTo, computeFlag());
            }
        }
    }

    /**
     * Create a dial field to edit the heading.
     * @return {@link ParamValue} with the current heading step selected
     */
    public final ParamValue createDial() {
        // Steps of 90 degrees, the current heading step selected
        BaseRange range = IntRangeField.createSpanFlag(0, 90, 4, true);
        range.getSuffix().setResId(StringIds.id_relative_heading_suffix);
        // getHeading is at most 359, so the step index is 0 to 3. For example, 200 selects step 2.
        // The index is the same step count that isOrientationSet takes back.
        return new ParamValue().add(range).setIndex(Math.min(getHeading() / 90, 4));
    }

    /**
     * Get the heading
     * @return Heading, from 0 to 359
     */
    public final int getHeading() {
        // Stored values outside 0 to 359 are reported at the nearest bound.
        return HexParser.clamp(sro.getValue(), 0, 359);
    }

    /**
     * Check whether the device can be seen
     * @return Result of the valve state's check
     */
    @Override
    public boolean isVisible() {
        // valve.getValue() must not be null when this is called.
        return this.valve.getValue().isInMotion();
    }

    /**
     * Compute a flag, and cache it
     * @return Computed flag value
     */
    final boolean computeFlag() {
        if (cachedFlag == null) {
            // Schedules are read only on the first call, and later schedule changes do not alter
            // the cached value.
            cachedFlag = IntPair.containsPair(getConfig().getSchedules(), 25, 7);
        }
        return cachedFlag;
    }

    /**
     * Get the self-learning phase
     *
     * @return Self-learning phase
     */
    @Override
    public final P getSelfLearningPhase() {
        // This is an unchecked cast to P. appendDetails makes the same cast.
        return (P) selfLearningPhase;
    }

    /**
     * Set the heading to a multiple of 90 degrees
     * @param value Number of 90 degree steps
     * @return Result of setting the heading
     */
    public final boolean isOrientationSet(int value) {
        // Steps map to degrees: 1 gives 90 and 2 gives 180. 3 or more give 270, and negatives give
        // 0. Steps above 23860929 overflow int before the clamp.
        return this.sro.setValue(HexParser.clamp(90 * value, 0, 270));
    }

    /**
     * Get the label of the network state flag
     * @return String resource ID
     */
    @Override
    public final int getCode() {
        // Returns a string resource ID for yes or no, which appendDetails shows as the MQTT row.
        return XmlUtils.yesNoLabelRes(mqttEnabled);
    }

    /**
     * Build information alert for an alarm.
     * @param context Application context
     * @param needsRemedy Whether the device needs to be fixed
     * @param alarmLabel Alarm code
     * @param errorText Error text
     * @return Properly prepared alert
     */
    @Override
    protected ConnectionInfo createRemedyInfo(Context context, boolean needsRemedy, String alarmLabel, String errorText) {
        // The alarm code becomes a WaterAlarm before the alert is built. The context is not used.
        WaterAlarm alarm = WaterAlarm.fromCode(alarmLabel);
        return AlarmBuilder.buildAlarm(alarm, needsRemedy, errorText);
    }

    /**
     * Apply the device from the card view
     *
     * @param context Application context
     * @param group Data of the group
     * @param enabled Whether the entity must be enabled or disabled
     */
    @Override
    public final void apply(Context context, ScreenBase group, boolean enabled) {
        // Enabled opens the overview with mode 1 and disabled with mode 0. SummaryPage uses 2.
        ProfilesOverviewPage.launch(context, group, enabled ? 1 : 0);
    }

    /**
     * Show details of the device
     * @param context Application context
     * @param command Device package
     */
    @Override
    public final void showDetails(Context context, AlarmItem command) {
        new WeekChartSubpage.WeekChartArgs(command).showIn(context);
    }

    /**
     * Write details page.
     * @param context Resource context
     * @param addTo Row builder to write data into
     */
    @Override
    protected final void appendDetails(ResourceContext context, RowBuilder addTo) {
        // Measure metrics
        LengthUnit unit = LengthUnit.of(context);
        // Both unit resource IDs come from the same unit that converts the values, so each label
        // matches its number.
        int levelResId = unit.lengthLabel();
        int scaleResId = unit.temperatureLabel();
        Context lerpContext = context.getContext();
        addTo.addKind(CategoryType.stGeneral);
        GaugeState gauge = this.sensorType;
        if (gauge != null) {
            // The level arrives in millis and is divided by 1000 first. The scale conversion is
            // also called with true.
            addTo.addFormattedValue(context, StringIds.row_water_level, unit.toConvertedLength(gauge.getLevel() / 1000f), levelResId, 1)
                    .addFormattedValue(context, StringIds.row_scale, unit.convertTemperature(gauge.getScale(), true), scaleResId, 1);
        }
        // The flow row is written with or without a gauge, between the gauge values and the gauge
        // level row.
        addTo.addFormattedFlag(context, StringIds.row_water_flow, this.flow, StringIds.element_flow_mps, 0, true);
        if (gauge != null) {
            addTo.addActionRow(context, gauge.toGaugeValue(computeFlag()));
        }
        // Append leakage details
        ValveState valveState = this.valve.getValue();
        ReportPhaseState leakageData = this.profiles.getCurrent();
        // Sections appear in this order: general, leakage, device, network.
        writeLeakageSection(context, addTo, valveState, leakageData, ((P) selfLearningPhase).getCycleDay());
        // Append device details
        addTo.addKind(CategoryType.stDevice)
                .addMeasure(StringIds.row_device, data)
                .addFormattedValue(context, StringIds.row_battery_level, battery, StringIds.unit_percent, 2)
                .addTextRow(context, StringIds.row_device_heading, buildDeviceLabel(lerpContext))
                .addTextRow(context, StringIds.row_device_name, data.getPrimaryText())
                .addTextRow(context, StringIds.row_device_model, data.getSecondaryText())
                .addKind(CategoryType.stNetwork);
        // The MAC row is left out when the address is empty. IP and gateway go through
        // addOptionalText instead.
        if (StringUtils.isNotEmpty(this.mac)) {
            addTo.addTextRow(context, StringIds.row_mac_address, mac);
        }
        addTo.addOptionalText(context, StringIds.row_device_ip, this.wifiIp, true)
                .addOptionalText(context, StringIds.row_device_gateway, this.wifiGateway, true)
                .addResourcePair(context, StringIds.row_mqtt_state, getCode());
    }

    /**
     * Check whether the value is valid.
     * @param type Value type
     * @param index Value index
     * @return Whether the value is valid; false for all types but 0
     */
    @Override
    public final boolean isValidAt(int type, int index) {
        // Type 0 is the valve. Any other type is invalid for every index.
        if (type == 0) {
            return this.valve.canSetOpenByIndex(index);
        }
        return false;
    }

    @Override
    public final String getName() {
        return wifiChannel;
    }

    /**
     * Create the bindings of the device.
     * @return Action binding with ID 1 and valve command with ID 0
     */
    @Override
    public final List<Binding<?>> getBindings() {
        // Sized for exactly two items, with the dial first and the valve second.
        List<Binding<?>> list = new ArrayList<>(2);
        list.add(ActionHandler.createBinding(1, this));
        list.add(valve.createCommand(0, this));
        return list;
    }

    /**
     * Handle a click on a setting item.
     * @param context Application context
     * @param itemId ID of the clicked item; only 1 is handled
     * @param group Data of the group
     * @param handled Flag passed to the action handler
     */
    @Override
    public final void showDialog(Context context, int itemId, ScreenBase group, AtomicBoolean handled) {
        // Only the dial (ID 1) opens a dialog here. Clicks on the valve item (ID 0) do nothing in
        // this method.
        if (itemId == 1) {
            ActionHandler.handleAction(context, group, handled, this, 1);
        }
    }

    @Override
    public final ReportPhaseState.Builder getUnit() {
        // This is the same holder that fillCardData reads through getUnit and that appendDetails
        // reads directly as profiles.
        return profiles;
    }
}
