/*
 * Builds device settings panels that turn stored setting values into display text, picker ranges
 * and bindings, and write the user's picks back into those settings. BasePanel does most of the
 * work. Its check, apply and set methods map a picker position to a stored value through the
 * setting objects inherited from DeviceSettings. Its build methods do the reverse: they build a
 * ParamValue of ranges and set its index from the current stored value, so each pair must keep the
 * same mapping. appendDetails and bindValues turn the same values into detail rows and card text.
 * DetailPanel takes its card values from a parcelable SavedState record that also creates the
 * panel.
 */
package app.chart.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.contact.sync.XmlUtils;
import app.contact.sync.model.Contact;
import app.core.HexParser;
import app.core.StringUtils;
import app.form.fields.EditTextField;
import app.format.ParamValue;
import app.format.field.FloatRangeField;
import app.format.field.IntRangeField;
import app.format.field.ValueRange;
import app.widget.range.base.BaseRange;
import app.widget.range.base.FloatRange;
import app.data.model.IntRangeFilter;
import app.data.model.ResourceContext;
import app.data.model.OptionSet;
import app.model.ContextHolder;
import app.device.ConnectionInfo;
import app.device.config.DeviceSettings;
import app.device.config.ExtendedSettings;
import app.device.config.IntegerStatsRecord;
import app.device.model.HeatingType;
import app.format2.DurationValue;
import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.measure.ConvertedLength;
import app.measure.MetricLength;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.ui.subpage.SettingsSubpageFragment;
import app.ui.subpage.StatisticsPage;
import app.ui.subpage.ActionCardPage;
import app.units.LengthUnit;
import app.water.setup.ActionHandler;
import app.water.setup.ApplyAware;
import app.water.setup.Binding;
import app.water.setup.CalibrationStep;
import app.water.setup.CategoryType;
import app.water.setup.ChartDuration;
import app.water.setup.DetailsShower;
import app.water.setup.DeviceConfig;
import app.water.setup.FillingMode;
import app.water.setup.RecordDevice;
import app.water.setup.ScreenPanel;
import app.water.setup.WaterVolume;
import d.a.c.a.h.panel.alarm.AlarmBuilder;
import d.a.c.a.h.panel.alarm.SystemAlarm;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SettingsScreens {

    /**
     * Card panel whose card values come from the four record fields of its SavedState builder, not
     * from live settings.
     */
    static final class DetailPanel extends DeviceTimeUtils.DeviceItemBase {
        private DetailPanel(Contact contact, DeviceKind entry, SavedState state) {
            super(contact, entry, state);
        }

        @Override
        protected final void populateCards(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList list, boolean focus) {
            // The list is filled only while focused; with focus false nothing is added.
            if (focus) {
                IntegerStatsRecord builder = this.getBuilder();
                // The fields are passed by position as fvt, tmt, ccl and cct, so ccl is shown as
                // the volume row, bar as the distance row, and tpr with prc as the flow row.
                BasePanel.bindValues(provider, list, builder.ccl, builder.bar, builder.tpr, builder.prc);
            }
        }

        /**
         * DetailPanel's constructor is private and only SavedState.createItem calls it, passing
         * itself, so this cast matches the builder type.
         */
        @Override
        protected final DetailPanel.SavedState getBuilder() {
            return (DetailPanel.SavedState) super.getBuilder();
        }

        public static final class SavedState extends IntegerStatsRecord {
            /**
             * Android uses this creator to rebuild the record from a Parcel; it delegates to the
             * private Parcel constructor.
             */
            public static final Parcelable.Creator<DetailPanel.SavedState> CREATOR = new Parcelable.Creator<DetailPanel.SavedState>() {
                @Override
                public final DetailPanel.SavedState createFromParcel(Parcel parcelIn) {
                    return new DetailPanel.SavedState(parcelIn);
                }

                @Override
                public final DetailPanel.SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };

            SavedState(int fvt, int tmt) {
                super(fvt, tmt);
            }

            private SavedState(Parcel parcel) {
                super(parcel);
            }

            @Override
            protected final DeviceTimeUtils.DeviceItemBase createItem(Contact contact, DeviceKind entry) {
                // The record hands itself to the new panel as its state, so the panel's builder is
                // always this SavedState.
                return new DetailPanel(contact, entry, this);
            }
        }
    }

    /**
     * Panel bound to ScheduledDevice data through ExtendedSettings; it also acts as a
     * RecordDevice.
     */
    public static final class GeneralPanel extends ExtendedSettings<DeviceTimeUtils.ScheduledDevice> implements RecordDevice {
        GeneralPanel(Parcel parcel, DeviceTimeUtils.ScheduledDevice deviceData) {
            super(parcel, deviceData);
        }

        @Override
        public final boolean isActive() {
            // The panel counts as active only while getUpgrade().isValid(true) holds.
            return this.getUpgrade().isValid(true);
        }

        @Override
        public final int getCount() {
            // Despite the method name, the value is a string resource id for the panel title, not
            // a count.
            return StringIds.general_panel_title;
        }

        @Override
        public final void showRecord(Context context, AlarmItem item) {
            // Opens the settings subpage in mode 2, while BasePanel.apply uses 0 and 1 for the
            // collapsed and expanded cases.
            SettingsSubpageFragment.launch(context, item, 2);
        }

        @Override
        protected final void appendDetails(ResourceContext rc, RowItem.RowBuilder builder) {
            // Adds no rows of its own beyond those of ExtendedSettings.
            super.appendDetails(rc, builder);
        }
    }

    /**
     * Adds nothing to BasePanel; it only fixes the data type to StaticDevice.
     */
    static final class SummaryPanel extends BasePanel<DeviceTimeUtils.StaticDevice> {
        SummaryPanel(Parcel parcel, DeviceTimeUtils.StaticDevice deviceData) {
            super(parcel, deviceData);
        }
    }

    /**
     * The raw value is in thousandths: 12345 becomes 12.345, is converted to the unit's primary
     * scale and is printed with one decimal and the primary unit label. A null value gives null
     * rather than a row text.
     */
    static private final String formatVolume(Context context, LengthUnit units, Integer value) {
        if (value == null) return null;
        return StringUtils.formatDecimal(units.convertPrimary(((float)value) / 1000), 1) + ' ' + StringUtils.getString(context, units.primaryUnitRes());
    }

    /**
     * The raw value is in tenths: 253 becomes 25.3 before toConvertedLength, then it is printed
     * with one decimal and the length label. A null value gives null.
     */
    static private final String formatDistance(ContextHolder unitsProvider, LengthUnit units, Integer value) {
        if (value == null) return null;
        return StringUtils.formatDecimal(units.toConvertedLength(((float)value) / 10), 1) + ' ' + StringUtils.getStringFor(unitsProvider.getContext(), units.lengthLabel());
    }

    /**
     * Prints the whole number with no decimals, followed by the two pair unit labels joined by a
     * slash. A null value gives null.
     */
    static private final String formatPair(Context context, Integer maximum) {
        if (maximum == null) return null;
        return StringUtils.formatDecimal(maximum, 0) + ' ' + StringUtils.getString(context, StringIds.unit_pair_first) + '/' + StringUtils.getString(context, StringIds.unit_pair_second);
    }

    /**
     * Shared base for the device panels. Each of its *Setting objects pairs a getValue used for
     * display and pickers with a setValue whose boolean result most setters return unchanged.
     */
    public static abstract class BasePanel<GeneralData extends DeviceTimeUtils.DeviceData> extends DeviceSettings<GeneralData> implements ApplyAware, DetailsShower, DeviceConfig<GeneralData>, ScreenPanel.ActionPanel, ScreenPanel.SelectablePanel {
        protected BasePanel(Parcel parcel, GeneralData userData) {
            super(parcel, userData);
        }

        @Override
        public final boolean isValidAt(int position, int groupIndex) {
            if (position != 2)
                return false;
            switch (groupIndex) {
                case 0:
                    return this.applyRunning(false);
                case 1:
                    return this.applyRunning(true);
                default:
                    return false;
            }
        }

        private final boolean applyRunning(boolean mode) {
            return dfiSetting.setValue(mode);
        }

        public final boolean isPowered() {
            return !this.isInactive();
        }

        /**
         * dfiSetting is the same flag that applyRunning writes and that buildModeToggle shows.
         */
        private final boolean isRunningMode() {
            return dfiSetting.getValue();
        }

        public final boolean matchesMode(WaterVolume state) {
            // Despite the name, this writes the given volume choice into crsSetting and returns
            // the setValue result.
            return crsSetting.setValue(state);
        }

        @Override
        protected final void fillCardData(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList list, boolean focus) {
            if (focus) {
                // batteryAlarm and the current tprSetting value fill the volume and distance rows,
                // and loadCode with pressureCode fill the flow row.
                bindValues(provider, list, batteryAlarm, tprSetting.getValue(), loadCode, pressureCode);
            }
        }

        /**
         * Adds three text rows (volume, distance and flow) using the provider's length unit. Any
         * formatter may pass null for a missing value.
         */
        static final void bindValues(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList list, Integer fvt, Integer tmt, Integer ccl, Integer cct) {
            LengthUnit units = LengthUnit.of(provider);
            Context context = provider.getContext();

            list.addText(provider, StringIds.label_volume, formatVolume(context, units, fvt))
                    .addText(provider, StringIds.label_distance, formatDistance(provider, units, tmt))
                    .addText(provider, StringIds.label_flow, formatFlowInfo(context, units, ccl, cct));
        }

        private static final String formatFlowInfo(Context context, LengthUnit units, Integer ccl, Integer cct) {
            String r1 = null;
            if(ccl != null) {
                // ccl is printed as a plain integer with the count unit label.
                r1 = StringUtils.formatInteger(ccl) + ' ' + StringUtils.getString(context, StringIds.unit_count);
            }

            String r2 = null;
            if(cct != null) {
                // cct is converted with convertSecondary, printed with no decimals and labelled
                // with the tertiary unit.
                r2 = StringUtils.formatNumber(units.convertSecondary(1f * cct), 0, true, true) + ' ' + StringUtils.getString(context, units.tertiaryUnitRes());
            }

            String result = StringUtils.join(" / ", r1, r2);

            // An empty joined string is turned into null, so callers get the same absent marker as
            // from the single-value formatters.
            if(result.isEmpty()) {
                return null;
            }

            return result;
        }

        /**
         * Uses the same scaling as formatVolume: thousandths converted to the primary unit and
         * shown with one decimal.
         */
        private static final String formatTotalVolume(Context context, LengthUnit units, Integer value) {
            if (value == null) return null;
            return StringUtils.formatDecimal(units.convertPrimary(((float)value) / 1000), 1) + ' ' + StringUtils.getString(context, units.primaryUnitRes());
        }

        @Override
        protected void appendDetails(ResourceContext rc, RowItem.RowBuilder builder) {
            LengthUnit units = LengthUnit.of(rc);

            Context context = rc.getContext();

            builder.addKind(CategoryType.stGeneral)
                    .addMeasure(StringIds.label_device, (DeviceTimeUtils.DeviceData) data)
                    .addTextRow(rc, StringIds.label_total_volume, formatTotalVolume(context, units, initialBattery))
                    .addTextRow(rc, StringIds.label_volume, formatVolume(context, units, batteryAlarm))
                    .addFormattedValue(rc, StringIds.label_value, batteryVoltage, StringIds.unit_value, 2)
                    .addTextRow(rc, StringIds.label_level, formatLevel(rc))
                    .addKind(CategoryType.stWaterTreatment)
                    .addTextRow(rc, StringIds.label_input_hardness, formatGasName(context))
                    .addTextRow(rc, StringIds.label_first_pair, formatPair(context, lowWaterLevel1))
                    .addTextRow(rc, StringIds.label_second_pair, formatPair(context, lowWaterLevel2))
                    .addTextRow(rc, StringIds.label_type, formatFuel(context));

            // The custom value, count and flow rows are left out while wtrSetting is 0.
            if(!isInactive()) {
                builder.addTextRow(rc, StringIds.label_custom_value, formatCustomValue(rc))
                        .addTextRow(rc, StringIds.label_count, formatWater(context))
                        .addTextRow(rc, StringIds.label_flow, formatFlowInfo(context, units, loadCode, pressureCode));
            }

            builder.addKind(CategoryType.stFilling)
                    .addTextRow(rc, StringIds.label_offset, formatSeconds())
                    .addTextRow(rc, StringIds.label_chart_duration, formatMinutes(context))
                    .addTextRow(rc, StringIds.label_rate, formatRate(rc))
                    .addTextRow(rc, StringIds.label_time_left, formatTimeLeft(rc))
                    .addKind(CategoryType.stDevice)
                    .addTextRow(rc, StringIds.label_device_primary, ((DeviceTimeUtils.DeviceData) data).getPrimaryText())
                    .addTextRow(rc, StringIds.label_device_secondary, ((DeviceTimeUtils.DeviceData) data).getSecondaryText())
                    .addResourcePair(rc, StringIds.label_device_raw, ((DeviceTimeUtils.DeviceData) data).getRawValue())
                    .addKind(CategoryType.stNetwork);

            // The address row is added only when macAddress has text.
            if (StringUtils.hasText(macAddress)) {
                builder.addTextRow(rc, StringIds.label_address, macAddress);
            }

            builder.addOptionalText(rc, StringIds.label_first_network, wipCode, true)
                    .addOptionalText(rc, StringIds.label_second_network, wgwAddress, true)
                    .addResourcePair(rc, StringIds.label_network_category, getCode());
        }

        @Override
        public final int getCode() {
            // Turns mqtEnabled into a yes or no label resource, which appendDetails shows as the
            // network category row.
            return XmlUtils.yesNoLabelRes(mqtEnabled);
        }

        private final String formatLevel(ResourceContext rc) {
            // A null lowFuelValue gives null. Otherwise the value is in thousandths, is converted
            // with convertSecondary and is printed with two decimals and the unit label.
            if (lowFuelValue == null) return null;

            LengthUnit units = LengthUnit.of(rc);

            return StringUtils.formatNumber(
                    units.convertSecondary(((float)lowFuelValue) / 1000),
                    2,
                    false,
                    true
                    ) + ' ' + StringUtils.getString(rc.getContext(), units.getUnitRes());
        }

        public final boolean isSwitchedOn() {
            return mflSetting.getValue();
        }

        public final String formatGasName(Context context) {
            // formatGasName reads iwhSetting and formatTypeName reads owhSetting; wheelUnit
            // formats both the same way.
            return wheelUnit.formatValue(context, iwhSetting.getValue());
        }

        public final String formatTypeName(Context context) {
            return wheelUnit.formatValue(context, owhSetting.getValue());
        }

        /**
         * Maps an owh picker position to a stored value. In whPpm each step is 10 (position 3
         * stores 30); other units store the position as it is. The value is clamped to the current
         * iwhSetting, so owh never ends up above iwh. Example: whPpm, position 12 and iwh 100 give
         * 120, which is clamped to 100.
         */
        public final boolean applyVolume(int rawPosition) {
            switch (wheelUnit) {
                case whPpm:
                    rawPosition *= 10;
                    break;
                default:
                    break;
            }
            int v = 0 + rawPosition;
            int limit = iwhSetting.getValue();
            if (v > limit) v = limit;
            return owhSetting.setValue(v);
        }

        /**
         * Maps an iwh picker position to a stored value, the inverse of buildUnitRange. In whPpm
         * values start at 10 and step by 10 (position 4 stores 50); other units start at 1
         * (position 4 stores 5).
         */
        public final boolean applyDropdown(int rawPosition) {
            int v;
            switch (wheelUnit) {
                case whPpm:
                    v = 10 + (rawPosition * 10);
                    break;
                default:
                    v = 1 + rawPosition;
                    break;
            }

            boolean result = this.iwhSetting.setValue(v);

            // Only when setValue returns true is owh lowered to the stored iwh if it is now
            // higher. This keeps owh at or below iwh, the same rule applyVolume enforces.
            if(result) {
                int limit = this.iwhSetting.getValue();
                if(owhSetting.getValue() > limit)
                    this.owhSetting.setValue(limit);
            }

            return result;
        }

        public final boolean isEnabled() {
            return !this.isInactive();
        }

        private final boolean isInactive() {
            // wtrSetting 0 marks the inactive state. isValidProtocol writes 0 for an unknown type
            // and 1 for a known one.
            return wtrSetting.getValue() == 0;
        }

        public final boolean isStandbyMode() {
            // Standby requires dfiSetting to be off and status to be opm_standby.
            return !this.isRunningMode() && this.getMode() == FillingMode.opm_standby;
        }

        public final boolean isStandbyOrManual() {
            // Like isStandbyMode, but opm_manualFilling is also accepted.
            if (!this.isRunningMode()) {
                FillingMode mode = status;
                if (mode == FillingMode.opm_standby || mode == FillingMode.opm_manualFilling) {
                    return true;
                }
            }
            return false;
        }

        private final FillingMode getMode() {
            return status;
        }

        public final boolean isCalibrated() {
            return iflSetting.getValue();
        }

        private final int getStepCount() {
            return fcsSetting.getValue();
        }

        public final String formatStep(Context context) {
            // While spareSetting is set, step 4 is shown whatever ccsSetting holds; formatStepDesc
            // applies the same rule to the description.
            return (spareSetting.getValue() ? CalibrationStep.ccs_step4 : (CalibrationStep) ccsSetting.getValue()).getLabel(context);
        }

        public final String formatStepDesc(Context context) {
            return (spareSetting.getValue() ? CalibrationStep.ccs_step4 : (CalibrationStep) ccsSetting.getValue()).getDescription(context);
        }

        /**
         * Advances the calibration step. Returns false without writing when the next step wraps
         * back to FIRST. Advancing never lands on ccs_step1: it is skipped when the final-step
         * flag is off, and advancing stops with false when the flag is on. Afterwards the flag is
         * set exactly when the new step is ccs_step4.
         */
        public final boolean requestNextStep() {
            CalibrationStep value = (CalibrationStep) ccsSetting.getValue();

            value = value.next();

            if(value.equals(CalibrationStep.FIRST))
                return false;

            if(value.equals(CalibrationStep.ccs_step1)) {
                if(!spareSetting.getValue())
                    value = value.next();
                else
                    return false;
            }

            spareSetting.setValue(value.equals(CalibrationStep.ccs_step4));

            // spareSetting is written before ccsSetting, and only the ccsSetting write decides the
            // returned value.
            return ccsSetting.setValue(value);
        }

        public final boolean hasSensorAdvanced() {
            // Reads the stored step only; unlike formatStep, spareSetting is not consulted.
            return ((CalibrationStep) ccsSetting.getValue()).isCritical();
        }

        @Override
        public final void apply(Context context, ScreenBase item, boolean expanded) {
            // The expanded case opens the subpage in mode 1 and the collapsed case in mode 0.
            SettingsSubpageFragment.launch(context, item, expanded ? 1 : 0);
        }

        @Override
        public final void showDetails(Context context, AlarmItem item) {
            ActionCardPage.start(context, item);
        }

        @Override
        public final List<Binding<?>> getBindings() {
            // Builds three bindings with ids 0, 1 and 2: a constant settings entry flagged with
            // isInactive(), the ActionHandler binding, and the mode toggle. showDialog and
            // isValidAt dispatch on the same ids.
            List list = new ArrayList<>(3);
            list.add(new Binding.ConstantBinding(0, this, StringIds.option_settings_title).withDirty(isInactive()));
            list.add(ActionHandler.createBinding(1, this));
            list.add(buildModeToggle());
            return list;
        }

        @Override
        public final void showDialog(Context context, int position, ScreenBase item, AtomicBoolean handled) {
            // Id 0 opens statistics and id 1 hands off to ActionHandler; id 2 is handled by
            // isValidAt. item must be an AlarmItem for id 0, or the cast fails.
            if (position == 0) {
                new StatisticsPage.StatisticsArgs((AlarmItem) item).showIn(context);
            } else if (position == 1) {
                ActionHandler.handleAction(context, item, handled, this, 1);
            }
        }

        @Override
        public ConnectionInfo createRemedyInfo(Context context, boolean confirmed, String key, String value) {
            // key is looked up as a SystemAlarm code and built into an alarm together with
            // confirmed and value; context is not used.
            return AlarmBuilder.buildAlarm(SystemAlarm.fromCode(key), confirmed, value);
        }

        /**
         * Maps a picker position to minutes in three tiers, matching buildVolumeChart. Positions 0
         * to 3 give 5 to 20 in steps of 5, positions 4 to 6 give 30 to 50 in steps of 10, and from
         * 7 on the value is 60, 90, 120 and so on in steps of 30. Example: position 5 stores 40
         * and position 9 stores 120.
         */
        public final boolean checkTimeA(int flag) {
            if (flag < 4) {
                return rmtSetting.setValue((flag + 1) * 5);
            } else if (flag < 7) {
                return rmtSetting.setValue(((flag - 4) * 10) + 30);
            }
            return rmtSetting.setValue(((flag - 7) * 30) + 60);
        }

        /**
         * Same mapping as checkTimeA, but the result goes into fmtSetting instead of rmtSetting.
         */
        public final boolean checkTimeB(int step) {
            if (step < 4) {
                return fmtSetting.setValue((step + 1) * 5);
            } else if (step < 7) {
                return fmtSetting.setValue(((step - 4) * 10) + 30);
            }
            return fmtSetting.setValue(((step - 7) * 30) + 60);
        }

        public final boolean setOffset(int offset) {
            // Stores position plus 1, the inverse of buildTimeRange's index. It returns true
            // whatever setValue reports.
            this.rmnSetting.setValue(offset + 1);
            return true;
        }

        public final boolean setPolicy(boolean id) {
            return iflSetting.setValue(id);
        }

        public final boolean isHweRated() {
            // True only while active with heating type rtHwe.
            return !this.isInactive() && this.crtSetting.getValue() == HeatingType.rtHwe;
        }

        public final boolean isValidProtocol(int type) {
            HeatingType heatingType;

            // Codes 1 to 3 match the positions that buildTypeRange gives rtHwe, rtHve and
            // rtHvePlus. Any other code, including 0 for the none entry, only writes wtrSetting 0
            // and leaves crtSetting as it is.
            switch (type) {
                case 1:
                    heatingType = HeatingType.rtHwe;
                    break;
                case 2:
                    heatingType = HeatingType.rtHve;
                    break;
                case 3:
                    heatingType = HeatingType.rtHvePlus;
                    break;
                default:
                    heatingType = HeatingType.rtUnknown;
                    break;
            }

            if(heatingType == HeatingType.rtUnknown)
                return wtrSetting.setValue(0);

            // The wtr write goes into a local first, so it runs whatever the crtSetting write
            // returns. The result is true if either setValue returned true.
            boolean waterChanged = wtrSetting.setValue(1);
            return this.crtSetting.setValue(heatingType) || waterChanged;
        }

        public final boolean validateRange(int maximum) {
            // Values outside the 1 to 100 bounds checked by HexParser.inRange write nothing; these
            // are the same bounds as buildStepDialog's filter. Otherwise crsSetting switches to
            // cstCustom and fcsSetting takes the value. The local makes sure both writes run.
            if (!HexParser.inRange(maximum, 1, 100)) {
                return false;
            }
            boolean customSelected = this.crsSetting.setValue(WaterVolume.cstCustom);
            return this.fcsSetting.setValue(maximum) || customSelected;
        }

        public final boolean setDelay(int delay) {
            // Stores position plus 1, the inverse of buildDoseRange's index of cwl minus 1. It
            // returns true regardless of setValue.
            this.cwlSetting.setValue(delay + 1);
            return true;
        }

        /**
         * Three-tier mapping that matches the ranges of buildLevelChart. Positions 0 to 9 give 0
         * to 90 in steps of 10, with 0 meaning off. Positions 10 to 27 give 100 to 950 in steps of
         * 50, and from 28 on the value is 1000, 1100 and so on. Example: position 12 stores 200
         * and position 30 stores 1200.
         */
        public final boolean checkDose(int fvt) {
            if (fvt < 10) {
                return this.fvtSetting.setValue(fvt * 10);
            } else if (fvt < 28) {
                return this.fvtSetting.setValue(((fvt - 10) * 50) + 100);
            }
            return this.fvtSetting.setValue(((fvt - 28) * 100) + 1000);
        }

        /**
         * Same mapping as checkDose, but the result goes into rvtSetting.
         */
        public final boolean checkTimeY(int tup) {
            if (tup < 10) {
                return rvtSetting.setValue(tup * 10);
            } else if (tup < 28) {
                return rvtSetting.setValue(((tup - 10) * 50) + 100);
            }
            return rvtSetting.setValue(((tup - 28) * 100) + 1000);
        }

        public final void setFinalStep(boolean z) {
            spareSetting.setValue(z);
        }

        public final boolean checkTimeM(int te) {
            // Stores position plus 5, the inverse of buildDuration's index of tpr minus 5. tpr is
            // kept in tenths, so position 0 stores 5, which formatTemperature shows as 0.5 before
            // unit conversion.
            return tprSetting.setValue(te + 5);
        }

        public final boolean checkDeviceCode(int code) {
            // The code is turned into a ChartDuration by fromCode before it is stored.
            return rcdSetting.setValue(ChartDuration.fromCode(code));
        }

        public final boolean setHeader(boolean header) {
            return mflSetting.setValue(header);
        }

        public final String formatRate(ResourceContext rc) {
            // A stored 0 shows the off text. Otherwise rvt is converted with convertSecondary and
            // printed with no decimals and the unit label.
            if(rvtSetting.getValue() == 0) {
                return StringUtils.getString(rc.getContext(), StringIds.value_off);
            }

            LengthUnit units = LengthUnit.of(rc);
            return StringUtils.formatNumber(
                    units.convertSecondary(1f * rvtSetting.getValue()),
                    0, true, true
            ) + ' ' + StringUtils.getString(rc.getContext(), units.getUnitRes());
        }

        public final String formatVolumeDisplay(ResourceContext rc) {
            // Same as formatRate, but for fvtSetting and labelled with the tertiary unit.
            if(fvtSetting.getValue() == 0) {
                return StringUtils.getString(rc.getContext(), StringIds.value_off);
            }

            LengthUnit units = LengthUnit.of(rc);
            return StringUtils.formatNumber(
                    units.convertSecondary(1f * fvtSetting.getValue()),
                    0, true, true
            ) + ' ' + StringUtils.getString(rc.getContext(), units.tertiaryUnitRes());
        }

        @Override
        public final String getName() {
            return wfcCode;
        }

        public final ParamValue buildEnumRange() {
            return ChartDuration.buildChartSteps((ChartDuration) rcdSetting.getValue());
        }

        public final ParamValue buildVolumeRange(ResourceContext.ContextHolder unitsProvider) {
            return WaterVolume.buildSelector(unitsProvider, (WaterVolume) crsSetting.getValue());
        }

        /**
         * Position 0 is the none entry and 1 to 3 are the three heating types, the same numbering
         * that isValidProtocol takes back. While wtr is 0, position 0 is chosen whatever
         * crtSetting holds.
         */
        public final ParamValue buildTypeRange() {
            int position;
            if (wtrSetting.getValue() != 0) {
                HeatingType heatingType = (HeatingType) crtSetting.getValue();
                switch (heatingType) {
                    case rtHwe:
                        position = 1;
                        break;
                    case rtHve:
                        position = 2;
                        break;
                    case rtHvePlus:
                        position = 3;
                        break;
                    default:
                        position = 0;
                        break;
                }
            } else {
                position = 0;
            }
            return new ParamValue()
                    .add(ValueRange.ofValues(StringIds.type_none, HeatingType.rtHwe.getId(), HeatingType.rtHve.getId(),
                            HeatingType.rtHvePlus.getId())).setIndex(position);
        }

        public final ParamValue buildRange49() {
            // Picker for fmtSetting, with 49 entries in the hour range; checkTimeB writes the
            // picked position back.
            return buildVolumeChart(49, fmtSetting.getValue());
        }

        public final ParamValue buildRange23() {
            // Picker for rmtSetting, with 23 entries in the hour range; checkTimeA writes the
            // picked position back.
            return buildVolumeChart(23, rmtSetting.getValue());
        }

        /**
         * Builds three ranges: 4 entries of 5 minutes from 5, then 3 entries of 10 minutes from
         * 30, then step entries starting at 1 hour in half-hour steps. This gives the same
         * position numbering that checkTimeA and checkTimeB decode.
         */
        private static final ParamValue buildVolumeChart(int step, int count) {
            ParamValue cv = new ParamValue();

            BaseRange range;

            range = IntRangeField.createSpan(5,5,4);
            range.getSuffix().setResId(StringIds.unit_minutes);
            cv.add(range);
            range = IntRangeField.createSpan(30,10,3);
            range.getSuffix().setResId(StringIds.unit_minutes);
            cv.add(range);
            cv.add(FloatRangeField.createFormatted(1f, 0.5f, step, DurationValue.ofHours(2, true)));

            // Position among the 5-minute, 10-minute and 30-minute steps
            int index;

            if(count < 30) {
                // Below 30 minutes the index is ceil(count/5) minus 1, so 20 gives 3.
                index = (int) Math.ceil(count / 5f) - 1;
            }
            else if(count >= 60) {
                // Since 60/10 - 1 is 5, the index is ceil(count/30) plus 5: 60 gives 7 and 90
                // gives 8, which are the positions after the 4 plus 3 minute entries.
                index = (int) (Math.ceil(count / 30f) + (60 / 10 - 1));
            }
            else {
                // From 30 to 59 the index is ceil(count/10) plus 1, so 30 gives 4 and 50 gives 6.
                index = (int) (Math.ceil(count / 10f) + 1.0);
            }

            // Clamped at 0, because a count of 0 gives ceil 0 minus 1, which is -1.
            cv.setIndex(Math.max(index, 0));

            return cv;
        }

        /**
         * Builds the toggle with id 2. Its title, description and selected position follow
         * dfiSetting. withDirty receives true when status is not opm_standby while dfi is off.
         */
        private Binding.BindingBuilder buildModeToggle() {
            boolean running = this.isRunningMode();

            int
                    nameRes   = running ? StringIds.mode_running_title : StringIds.mode_idle_title,
                    descRes   = running ? StringIds.mode_running_description : StringIds.mode_idle_description,
                    position  = running ? 1 : 0;

            return new Binding.BindingBuilder(2, this, true, new OptionSet().withResources(
                    nameRes, descRes
            ), position)
                    .withStatusTextRes(StringIds.mode_toggle_hint)
                    .withDirty(
                            status != FillingMode.opm_standby
                                    && !this.isRunningMode()
                    );
        }

        public final ParamValue buildDoseRange() {
            ParamValue doseParam = new ParamValue();

            // Range 1 to 10 in steps of 1 with the count unit. The index is cwl minus 1, clamped
            // to 0 for a stored 0.
            BaseRange range = IntRangeField.createIntRange(1, 10, 1);
            range.getSuffix().setResId(StringIds.unit_count);
            doseParam.add(range);
            doseParam.setIndex(Math.max(cwlSetting.getValue() - 1, 0));

            return doseParam;
        }

        public final ParamValue buildDose(ResourceContext.ContextHolder unitsProvider) {
            // Dose picker over fvtSetting; checkDose maps the chosen position back.
            return buildLevelChart(unitsProvider, fvtSetting.getValue());
        }

        public final ParamValue buildWidth(ResourceContext.ContextHolder unitsProvider) {
            // Same picker over rvtSetting; checkTimeY maps the chosen position back.
            return buildLevelChart(unitsProvider, rvtSetting.getValue());
        }

        private static final ParamValue buildLevelChart(ResourceContext.ContextHolder unitsProvider, int level) {
            ParamValue
                    cv = new ParamValue();
            LengthUnit
                    units = LengthUnit.of(unitsProvider);

            // All three ranges share the unit label of the provider's LengthUnit and are built
            // through MetricLength with that unit.
            int resId = units.getUnitRes();

            cv.add(ValueRange.ofValues(StringIds.value_off));

            // The first range starts at 10 and steps by 10 over 9 entries, covering 10 to 90. The
            // second covers 100 to 950 over 18 entries and the third starts at 1000 with 90
            // entries, so positions line up with checkDose.
            FloatRange range = MetricLength.create(units, 10f, 10f, 9, 0);
            range.getSuffix().setResId(resId);
            cv.add(range);

            FloatRange range2 = MetricLength.create(units, 100f, 50f, 18, 0);
            range2.getSuffix().setResId(resId);
            cv.add(range2);

            FloatRange range3 = MetricLength.create(units, 1000f, 100f, 90, 0);
            range3.getSuffix().setResId(resId);
            cv.add(range3);

            // Position 0 is the "off" entry, the three ranges follow it
            int index;

            if(level == 0) {
                index = 0;
            }
            else if(level < 100) {
                // A level below 100 falls in the first range. Later ranges add the entry counts of
                // the ranges before them plus 1 for the off entry, so a level of 250 is placed
                // after 1 + 9 earlier entries.
                index = 1 + range.indexFor(level, 1);
            }
            else if(level < 1000) {
                index = 1 + range.getCount() + range2.indexFor(level, 1);
            }
            else
                index = 1 + range.getCount() + range2.getCount() + range3.indexFor(level, 1);

            cv.setIndex(index);

            return cv;
        }

        public final String formatWater(Context context) {
            // Prints cwl as a whole number with the count unit label.
            return StringUtils.formatInteger(cwlSetting.getValue()) + ' ' + StringUtils.getString(context, StringIds.unit_count);
        }

        public final EditTextField buildStepDialog() {
            EditTextField field = new EditTextField();
            // Input type 2 is Android's number class. The filter limits entry to 1 to 100, the
            // range that validateRange accepts.
            field.setHintSize(StringIds.dialog_step_title).setInputType(2).addFilter(new IntRangeFilter(1, 100)).selectAllOnFocus();
            int stepCount = getStepCount();
            // A stored 0 leaves the field empty instead of showing 0.
            if (stepCount != 0) {
                field.getTextSource().setString(Integer.toString(stepCount));
            }
            return field;
        }

        public final String formatCustomValue(ResourceContext rc) {
            // A custom selection shows fcs converted with convertSecondary to one decimal; any
            // preset describes itself.
            if(crsSetting.getValue() == WaterVolume.cstCustom) {
                LengthUnit units = LengthUnit.of(rc);

                return StringUtils.formatNumber(units.convertSecondary(1f * fcsSetting.getValue()), 1, true, true) + ' ' + StringUtils.getString(rc.getContext(), units.getUnitRes());
            }

            return ((WaterVolume) crsSetting.getValue()).describe(rc);
        }

        /**
         * Builds the owh picker from 0 up to the smaller of a per-unit cap and the current iwh, so
         * owh cannot be picked above iwh. whPpm steps by 10 and divides the stored value by 10 for
         * the index, the inverse of applyVolume. Example: whPpm with iwh 300 gives the range 0 to
         * 220; an owh of 150 selects index 15.
         */
        public final ParamValue buildAltRange() {
            ParamValue r;
            BaseRange range;

            r = new ParamValue();

            int maxRange, currValue;

            switch(wheelUnit) {
                case whE:
                    maxRange = 16;
                    range = IntRangeField.createIntRange(0, Math.min(maxRange, iwhSetting.getValue()), 1);
                    currValue = Math.max(owhSetting.getValue() - 0, 0);
                    break;
                case whPpm:
                    maxRange = 220;
                    range = IntRangeField.createIntRange(0, Math.min(maxRange, iwhSetting.getValue()), 10);
                    int i = Math.max(owhSetting.getValue() - 0, 0);
                    currValue = (i == 0) ? i : i / 10;
                    break;
                case whFh:
                    maxRange = 22;
                    range = IntRangeField.createIntRange(0, Math.min(maxRange, iwhSetting.getValue()), 1);
                    currValue = Math.max(owhSetting.getValue() - 0, 0);
                    break;
                default:
                    maxRange = 12;
                    range = IntRangeField.createIntRange(0, Math.min(maxRange, iwhSetting.getValue()), 1);
                    currValue = Math.max(owhSetting.getValue() - 0, 0);
                    break;
            }

            range.getSuffix().setResId(wheelUnit.getDecimals());

            r.add(range);

            r.setIndex(currValue);

            return r;
        }

        /**
         * Builds the iwh picker, the inverse of applyDropdown. Ranges start at 1, or at 10 with
         * step 10 for whPpm, and the index is the value minus that start, divided by 10 for whPpm.
         * Example: whPpm with iwh 50 gives index 4, which applyDropdown turns back into 50. The
         * per-unit maxima are 90, 900, 65 and 50.
         */
        public final ParamValue buildUnitRange() {
            ParamValue r;
            BaseRange range;

            r = new ParamValue();

            int maxRange, currValue;

            switch(wheelUnit) {
                case whFh:
                    maxRange = 90;
                    range = IntRangeField.createIntRange(1, maxRange, 1);
                    currValue = Math.max(iwhSetting.getValue() - 1, 0);
                    break;
                case whPpm:
                    range = IntRangeField.createIntRange(10, 900, 10);
                    int i = (Math.max(iwhSetting.getValue() - 10, 0));
                    currValue = (i == 0) ? i : i / 10;
                    break;
                case whE:
                    maxRange = 65;
                    range = IntRangeField.createIntRange(1, maxRange, 1);
                    currValue = Math.max(iwhSetting.getValue() - 1, 0);
                    break;
                default:
                    maxRange = 50;
                    range = IntRangeField.createIntRange(1, maxRange, 1);
                    currValue = Math.max(iwhSetting.getValue() - 1, 0);
                    break;
            }

            range.getSuffix().setResId(wheelUnit.getDecimals());

            r.add(range);

            r.setIndex(currValue);

            return r;
        }

        public final String formatFuel(Context context) {
            // While wtr is 0 the none text is shown; otherwise the stored heating type's label.
            if(wtrSetting.getValue() == 0) {
                return StringUtils.getText(context, StringIds.type_none);
            }

            return ((HeatingType) crtSetting.getValue()).getLabel(context);
        }

        public final String formatMinutes(Context context) {
            // Shows the label resource of the stored ChartDuration.
            return StringUtils.getString(context, ((ChartDuration) rcdSetting.getValue()).getLabelRes());
        }

        public final String formatSeconds() {
            return StringUtils.formatInteger(rmnSetting.getValue());
        }

        public final String formatDuration(ResourceContext rc) {
            // fmt holds minutes, which are multiplied by 60 before formatting; 90 becomes 5400.
            return DeviceTimeUtils.formatDuration(rc.getContext(), fmtSetting.getValue() * 60);
        }

        public final String formatTimeLeft(ResourceContext rc) {
            // rmt holds minutes, which are multiplied by 60 and formatted with days.
            return DeviceTimeUtils.formatDurationWithDays(rc.getContext(), rmtSetting.getValue() * 60, true);
        }

        public final String formatTemperature(ResourceContext.ContextProvider rc) {
            LengthUnit units = LengthUnit.of(rc);
            // tpr is in tenths and goes through formatDistance, so 25 becomes 2.5 before
            // conversion.
            return formatDistance(rc, units, tprSetting.getValue());
        }

        public final ParamValue buildTimeRange() {
            ParamValue r = new ParamValue();
            // Range 1 to 10, with index rmn minus 1, the inverse of setOffset.
            r.add(IntRangeField.createIntRange(1, 10, 1));
            r.setIndex(Math.max(rmnSetting.getValue() - 1, 0));
            return r;
        }

        public final ParamValue buildDuration(ResourceContext.ContextHolder rc) {
            ParamValue r = new ParamValue();
            LengthUnit units = LengthUnit.of(rc);

            // The range starts at 0.5 and steps by 0.1 over 46 entries, in length units. Index tpr
            // minus 5 matches tpr being stored in tenths.
            BaseRange range = ConvertedLength.create(units, 0.5f, 0.1f, 46, 1, true);
            range.getSuffix().setResId(units.lengthLabel());

            r.add(range);
            r.setIndex(Math.max(tprSetting.getValue() - 5, 0));

            return r;
        }

        public static final WaterVolume modeFromCode(int code) {
            // Looks up the WaterVolume with the given id.
            return WaterVolume.byId(code);
        }
    }
}
