/*
 * Builds the settings and detail views for a device that can have a cold side, a warm side, or
 * both, held as primaryMode and secondaryMode. The abstract base opens the settings page on apply,
 * opens the hygiene page for details and builds a coloured summary line. TemperatureSide keeps one
 * side's stored values and turns them into wheel segment lists and formatted text; its isValid*
 * methods write a chosen wheel index back into those values. ThermostatSetting and HygieneSetting
 * fill in the per-side limits and the action list, dialogs and drop handling for their panels.
 * Bindings list items in an order that the index-to-action mapping in getCellInfo and acceptDrop
 * relies on.
 */
package app.chart.model;

import android.content.Context;
import android.util.Pair;

import app.device.config.HeatingDevice;
import app.water.setup.ApplyAware;
import app.water.setup.Binding;
import app.water.setup.DetailsShower;
import app.water.setup.ResultListener;
import app.water.setup.ScreenPanel;
import app.ui.subpage.DeviceSettingsPage;
import app.ui.subpage.HygienePage;
import app.core.HexParser;
import app.core.ListUtils;
import app.core.StringUtils;
import app.core.wheel.WheelResult;
import app.format.ParamValue;
import app.format.field.IntRangeField;
import app.format.field.ValueRange;
import app.device.config.setting.SyncIntervalSetting;
import app.data.model.IndexedList;
import app.data.model.OptionSet;
import app.data.model.ResourceContext;
import app.device.model.ValveState;
import app.measure.ConvertedAltitude;
import app.measure.MetricLength;
import app.units.LengthUnit;
import app.menu.items.FillMode;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.ArrayIds;
import app.resources.ids.ColorIds;
import app.resources.ids.StringIds;
import app.widget.range.base.BaseRange;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Generic base for both concrete settings, with TemperatureModeType as the per-side type; the cold
 * side sits in primaryMode and the warm side in secondaryMode, and either may be null.
 */
public abstract class TemperatureSetting<TemperatureModeType extends TemperatureSetting.TemperatureSide> extends HeatingDevice<DeviceTimeUtils.ScheduledDevice, CycleDetailsItem, TemperatureModeType> implements DetailsShower, ApplyAware
{
    /**
     * Key parts used by HygieneSetting.getHintReasonKey: for a state S on a non-main device the
     * key is this prefix, then S, then the suffix.
     */
    private static final String HYGIENE_PREFIX = "AlmReason";
    private static final String HYGIENE_SUFFIX = "_HygieneModule";
    /**
     * Prefix for HygieneSetting.getRemedyKey on a non-main device, followed directly by the state
     * string.
     */
    private static final String HYGIENE_REMEDY_PREFIX = "AlmRemedyOnHygieneModule";

    /**
     * Each instance gets its own new CycleDetailsItem; the subclasses pass null for a side the
     * device lacks.
     */
    protected TemperatureSetting(DeviceTimeUtils.ScheduledDevice dataObject, TemperatureModeType primaryMode, TemperatureModeType secondaryMode)
    {
        super(dataObject, new CycleDetailsItem(), primaryMode, secondaryMode);
    }

    @Override
    public final void apply(Context context, ScreenBase target, boolean isNetworkDevice)
    {
        DeviceSettingsPage.openPage(context, target);
    }

    @Override
    public final void showDetails(Context context, AlarmItem alarmItem)
    {
        new HygienePage.Arguments(alarmItem, usesManualModes(), primaryMode != null, secondaryMode != null, isReversedOrder()).showIn(context);
    }

    /**
     * ThermostatSetting returns false and HygieneSetting returns true; the value is passed on to
     * the hygiene page by showDetails.
     */
    protected abstract boolean usesManualModes();

    /**
     * When true, the warm side is listed before the cold side, as in buildSummaryText.
     */
    public abstract boolean isReversedOrder();

    @Override
    protected final void fillCardData(ResourceContext.ContextProvider context, MenuItem2.MenuItemList list, boolean isNetworkDevice)
    {
        if (isNetworkDevice)
            list.addTextResource(context, StringIds.PWR_LIMIT, StringIds.ED_PCT);
    }

    /**
     * Unchecked cast of primaryMode; the result is null when the device has no cold side.
     */
    public final TemperatureModeType getColdSide()
    {
        return (TemperatureModeType) primaryMode;
    }

    /**
     * Unchecked cast of secondaryMode; the result is null when the device has no warm side.
     */
    public final TemperatureModeType getWarmSide()
    {
        return (TemperatureModeType) secondaryMode;
    }

    /**
     * Wraps each existing side's label in a font tag with its side colour and passes null for a
     * missing side. With both sides and no reversal the result is the product label, a space, then
     * cold + warm; with reversal warm comes first.
     */
    public final String buildSummaryText(Context context)
    {
        String str = StringUtils.getString(context, StringIds.HYGIENE_PROD);
        String cold = (primaryMode != null) ? "<font color=" + ViewUtils.getColor(context, ColorIds.cold) + ">" + StringUtils.getString(context, StringIds.COLD) + "</font>" : null;
        String warm = (secondaryMode != null) ? "<font color=" + ViewUtils.getColor(context, ColorIds.warm) + ">" + StringUtils.getString(context, StringIds.WARM) + "</font>" : null;
        String right = (isReversedOrder()) ? StringUtils.join(" + ", warm, cold) : StringUtils.join(" + ", cold, warm);

        return StringUtils.join(" ", str, right);
    }

    /**
     * Holds one side's stored values (control, step, speed, switch and lock states) and converts
     * between them and wheel indices. Each builder sets the wheel index from a stored value, and
     * the matching isValid* method undoes that offset.
     */
    public abstract static class TemperatureSide extends HeatingDevice.HeatingState
    {
        /**
         * Only one listener is kept; register replaces it, and onResult forwards nothing while it
         * is still null.
         */
        private ResultListener listener = null;

        protected TemperatureSide(boolean warm)
        {
            super(warm);
        }

        /**
         * Uses the lock value as the setpoint; isWifi picks the warm short label, otherwise the
         * cold one is used.
         */
        public final String getStatusText(ResourceContext.ContextProvider context)
        {
            return formatStatusText(context, lockState.getValue(), getMinLimit(), isWifi ? StringIds.WARM_LIMIT_SHORT : StringIds.COLD_LIMIT_SHORT);
        }

        /**
         * A value below the lower limit means no setpoint and gives the none text. For example, a
         * hygiene cold side (limits 15 to 25) with a stored 14 shows none, while 20 shows the
         * label, the converted 20 and the unit label.
         */
        private static String formatStatusText(ResourceContext.ContextProvider context, int minValue, int minLimit, int labelIndex)
        {
            return (minValue < minLimit) ? StringUtils.getStringFor(context.getContext(), StringIds.NONE) : (StringUtils.getStringFor(context.getContext(), labelIndex) + " " + LengthUnit.of(context).toTemperature(minValue, false) + " " + StringUtils.getStringFor(context.getContext(), LengthUnit.of(context).temperatureLabel()));
        }

        // Adds the entries from first to last: a "none" entry for 0, a singular entry for 1 and a plural span above
        private static void appendCountSegments(ParamValue pv, int first, int last, boolean withNone)
        {
            // Without a none entry, counting starts at 1, so 0 falls into the span below.
            int start = !withNone ? 1 : 0;

            // Any values below the start go into one plural span covering start − first entries;
            // this only happens when the caller passes a first below its own range.
            if (first < start)
            {
                BaseRange ff = IntRangeField.createSpanFlag(first, 1, start - first, true);
                ff.getSuffix().setResId(StringIds.UNIT_MANY);
                pv.add(ff);

                first = start;
            }

            // Zero gets a text entry instead of a number so the wheel reads none.
            if (first == 0)
            {
                pv.add(ValueRange.ofValues(StringIds.NONE));
                first++;
            }

            // One gets its own singular entry. For first 0 and last 30 the result is none, 1, then
            // a span from 2 to 30, giving 31 entries.
            if (last >= first && first == 1)
            {
                BaseRange ff = IntRangeField.createSpanFlag(first, 1, 1, true);
                ff.getSuffix().setResId(StringIds.UNIT_ONE);
                pv.add(ff);

                first = 2;
            }

            // The rest, up to last inclusive, share the plural suffix; for 1 to 7 without none
            // this span covers 2 to 7, which is six entries.
            if (last >= first && first > 1)
            {
                BaseRange ff = IntRangeField.createSpanFlag(first, 1, last - first + 1, true);
                ff.getSuffix().setResId(StringIds.UNIT_MANY);
                pv.add(ff);
            }
        }

        /**
         * Inverted sides add a none entry at index 0 of the setpoint wheel, so their index is
         * shifted by one.
         */
        protected abstract boolean isInverted();

        /**
         * The first wheel starts with a zero entry, so the index is stored as it is.
         */
        public final boolean isValidFirst(int i)
        {
            return controlState.setValue(i + 0);
        }

        /**
         * The step wheel starts at 1, so index 0 is stored as 1.
         */
        public final boolean isValidNext(int i)
        {
            return stepState.setValue(i + 1);
        }

        /**
         * Stores index + 1. buildLastSegments reads back speedState − 1, and getTenfoldValue
         * reports ten times the stored value, so index 4 is stored as 5 and reported as 50.
         */
        public final boolean isValidLast(int i)
        {
            return speedState.setValue(i + 1);
        }

        /**
         * The end wheel starts at 1 without a none entry, so index 0 is stored as 1.
         */
        public final boolean isValidAlternate(int i)
        {
            return switchState.setValue(i + 1);
        }

        public final boolean isValidSetpoint(int i)
        {
            int minLimit = getMinLimit();
            int maxLimit = getMaxLimit();

            // Inverted sides show a "none" entry at index 0, below the lowest limit
            if (isInverted())
                minLimit--;

            // For a hygiene warm side (55 to 65, inverted), the lowered minimum is 54, so index 0
            // gives 54 (shown as none) and index 11 gives 65.
            int value = HexParser.wrap(i + minLimit, minLimit, maxLimit);

            return lockState.setValue(value);
        }

        @Override
        public final void register(ResultListener listener)
        {
            this.listener = listener;
        }

        /**
         * Builds the 0 to 30 count wheel with a none entry; because the list starts at 0, the
         * selected index equals the stored control value.
         */
        public final ParamValue buildFirstSegments()
        {
            int start = controlState.getValue();

            ParamValue pv = new ParamValue();

            appendCountSegments(pv, 0, 30, true);
            pv.setIndex(start - 0);

            return pv;
        }

        /**
         * Builds 100 entries starting at 1, either metric-converted or plain depending on the
         * unit. The index is the step value minus one, matching isValidNext.
         */
        public final ParamValue buildSecondSegments(ResourceContext.ContextProvider context)
        {
            int index = stepState.getValue() - 1;

            ParamValue pv = new ParamValue();

            LengthUnit label = LengthUnit.of(context);

            BaseRange ff;

            if (label.needsConversion())
                ff = MetricLength.createChecked(label, 1.0F, 1.0F, 100, 1, true);
            else
                ff = IntRangeField.createSpan(1, 1, 100);

            ff.getSuffix().setResId(label.getUnitRes());
            pv.add(ff).setIndex(index);

            return pv;
        }

        /**
         * Builds the speed wheel from 10 in steps of 10, with the prime suffix. The index is the
         * stored speed minus one, so a stored 1 selects the first entry.
         */
        public final ParamValue buildLastSegments()
        {
            int index = speedState.getValue() - 1;

            ParamValue pv = new ParamValue();

            BaseRange ff = IntRangeField.createSpanFlag(10, 10, 99, true);

            ff.getSuffix().setResId(StringIds.PRIME);
            pv.add(ff).setIndex(index);

            return pv;
        }

        /**
         * Builds the 1 to 7 count wheel without a none entry; the index is the stored switch value
         * minus one, matching isValidAlternate.
         */
        public final ParamValue buildEndSegments()
        {
            int start = switchState.getValue();

            ParamValue pv = new ParamValue();

            appendCountSegments(pv, 1, 7, false);
            pv.setIndex(start - 1);

            return pv;
        }

        /**
         * Builds the setpoint wheel from minLimit over maxLimit − minLimit + 1 entries, with an
         * extra none entry first for inverted sides.
         */
        public final ParamValue buildRangeSegmentsFor(ResourceContext.ContextProvider context)
        {
            int value = lockState.getValue();
            int minLimit = getMinLimit();
            int maxLimit = getMaxLimit();
            boolean inverted = isInverted();

            ParamValue pv = new ParamValue();

            LengthUnit range = LengthUnit.of(context);
            int offset;

            if (inverted)
            {
                pv.add(ValueRange.ofValues(StringIds.NONE));
                offset = 1;
            }
            else
            {
                offset = 0;
            }

            int upper = maxLimit - minLimit + 1;
            // Subtracting (minLimit − offset) maps the stored value onto the list, including the
            // none slot. A hygiene cold side (15 to 25) gives 14 → 0 (none) and 15 → 1; a
            // thermostat cold side (2 to 40) gives 2 → 0. Values below the range are clamped to 0.
            int index = Math.max(value - (minLimit - offset), 0);

            BaseRange ff;

            if (range.needsConversion())
                ff = ConvertedAltitude.createForwardFlagged(range, minLimit, 1, upper, true, false);
            else
                ff = IntRangeField.createSpanFlag(minLimit, 1, upper, true);

            ff.getSuffix().setResId(range.temperatureLabel());
            pv.add(ff).setIndex(index);

            return pv;
        }

        /**
         * Above 1 uses the plural unit, exactly 1 the singular, and 0 or below the none text; for
         * example, 3 gives "3" plus the plural unit.
         */
        public final String formatFirstCount(Context context)
        {
            int count = controlState.getValue();

            if (count > 1)
                return count + " " + StringUtils.loadString(context, StringIds.UNIT_MANY);

            if (count > 0)
                return count + " " + StringUtils.loadString(context, StringIds.UNIT_ONE);

            return StringUtils.loadString(context, StringIds.NONE);
        }

        @Override
        public final void onResult(Object source)
        {
            if (listener != null)
                listener.onResult(this);
        }

        public final int getSecondValue()
        {
            return stepState.getValue();
        }

        /**
         * Turns the stored speed index back into the displayed level; a stored 5 gives 50.
         */
        public final int getTenfoldValue()
        {
            return speedState.getValue() * 10;
        }

        /**
         * Only a count of exactly 1 gets the singular unit, so 0 is shown with the plural.
         */
        public final String formatSecondValue(Context context)
        {
            int count = switchState.getValue();
            return count + " " + StringUtils.loadString(context, (count == 1) ? StringIds.UNIT_ONE : StringIds.UNIT_MANY);
        }

        /**
         * Returns the raw lock value, which can be one below getMinLimit on inverted sides when no
         * setpoint is chosen.
         */
        protected final int getMinValue()
        {
            return lockState.getValue();
        }

        protected abstract int getMaxLimit();

        protected abstract int getMinLimit();
    }

    /**
     * Thermostat panel: the cold side is always created, and the warm side only when
     * secondaryEnabled is set. Tab 0 offers a sync interval (button 0), a clear action (button 1)
     * and a confirmed valve-open action (button 2).
     */
    static final class ThermostatSetting extends HeatingDevice.ThermostatDevice<ThermostatSetting.ThermostatSide> implements ScreenPanel.SelectablePanel.InfoPanel, ScreenPanel.SelectablePanel.EditablePanel
    {
        ThermostatSetting(DeviceTimeUtils.ScheduledDevice device, boolean secondaryEnabled)
        {
            super(device, new ThermostatSide(false), secondaryEnabled ? new ThermostatSide(true) : null);
        }

        /**
         * Not inverted, so its setpoint wheel has no none entry; the warm side has limits 50 to 70
         * and the cold side 2 to 40.
         */
        private static final class ThermostatSide extends HeatingDevice.ThermostatDevice.ThermostatMode
        {
            ThermostatSide(boolean warm)
            {
                super(warm);
            }

            /**
             * Returns the raw timestamp; appendDetails divides it by 1000.0 before converting, so
             * 2500 becomes 2.5.
             */
            final long getDuration()
            {
                return timestamp;
            }

            final int getSetpointValue()
            {
                return count;
            }

            @Override
            protected final boolean isInverted()
            {
                return false;
            }

            @Override
            protected final int getMaxLimit()
            {
                return isWifi ? 70 : 40;
            }

            @Override
            protected final int getMinLimit()
            {
                return isWifi ? 50 : 2;
            }
        }

        private final boolean hasSetpointSet()
        {
            // Zero means no setpoint, and getBindings picks its action array from this.
            return (tempSetting.getValue() != 0);
        }

        @Override
        public boolean isVisible()
        {
            return volumeSetting.getValue().isInMotion();
        }

        @Override
        public final List<Binding<?>> getBindings()
        {
            List<Binding<?>> dst = new ArrayList<>(1);
            boolean hasSetpoint = hasSetpointSet();
            int current = hasSetpoint ? 0 : (volumeSetting.getValue() == ValveState.vbOpened) ? 2 : 1;
            int items = hasSetpoint ? ArrayIds.THERMOSTAT_ACTIONS_SET : ArrayIds.THERMOSTAT_ACTIONS;

            dst.add(new Binding.BindingBuilder(0, this, false, items, current));
            return dst;
        }

        @Override
        public final WheelResult getCellValue(int tab, int button)
        {
            switch (tab)
            {
                case 0:
                    switch (button)
                    {
                        case 0:
                            WheelResult wr = new WheelResult();
                            wr.setParam(SyncIntervalSetting.createOptions());
                            wr.setTitle(StringIds.SYNC_INTERVAL);
                            return wr;
                    }

                    break;
            }

            return null;
        }

        @Override
        protected final boolean usesManualModes()
        {
            return false;
        }

        @Override
        public final boolean setCellValue(int tab, int button, WheelResult value)
        {
            boolean result = false;

            switch (tab)
            {
                case 0:
                    switch (button)
                    {
                        case 0:
                            int interval = SyncIntervalSetting.intervalSeconds(value.getSelectedIndex(0));
                            // The result reports only whether tempSetting changed to the chosen
                            // interval.
                            result = tempSetting.setValue(interval);
                            break;
                    }

                    break;
            }

            return result;
        }

        @Override
        public final boolean isValidAt(int tab, int button)
        {
            switch (tab)
            {
                case 0:
                    switch (button)
                    {
                        case 1:
                            return tempSetting.setValue(0);
                    }

                    break;
            }

            return false;
        }

        @Override
        public final boolean isReversedOrder()
        {
            return false;
        }

        @Override
        public final boolean acceptDrop(int tab, int button, ToolsDialogBase<?> dialog, int which)
        {
            boolean result = false;

            switch (tab)
            {
                case 0:
                {
                    if (which != -1)
                        break;

                    switch (button)
                    {
                        case 2:
                            result = volumeSetting.canSetOpen(true);
                            break;
                    }

                    break;
                }
            }

            return result;
        }

        @Override
        public final Pair<? extends ToolsDialogBase<?>, EnumSet<DialogResult>> getCellInfo(int tab, int button, boolean dialog)
        {
            switch (tab)
            {
                case 0:
                    switch (button)
                    {
                        case 2:
                            if (dialog)
                            {
                                MessageDialog alert = new MessageDialog();
                                alert.withTitle(StringIds.CONFIRM_TITLE).
                                        withMessage(StringIds.CONFIRM_MESSAGE).
                                        withNegativeButton(StringIds.CANCEL).
                                        withPositiveButton(StringIds.OK);

                                return new Pair<>(alert, EnumSet.of(DialogResult.drPositive));
                            }

                            return new Pair<>(null, null);
                    }

                    break;
            }

            return null;
        }

        @Override
        protected final void appendDetails(ResourceContext context, RowItem.RowBuilder list)
        {
            LengthUnit range = LengthUnit.of(context);
            int unitLabel = range.temperatureLabel();
            int decimals = range.getUnitRes();

            list.addResource(StringIds.SETTINGS).addTextRow(context, StringIds.VALVE_STATE, context.getResourceString(volumeSetting.getValue().getLabelResId()));

            if (primaryMode != null)
                list.addFormattedValue(context, StringIds.COLD_AMOUNT, range.convertSecondary(((ThermostatSide) primaryMode).getDuration() / 1000.0), decimals, 1);

            if (secondaryMode != null)
                list.addFormattedValue(context, StringIds.WARM_AMOUNT, range.convertSecondary(((ThermostatSide) secondaryMode).getDuration() / 1000.0), decimals, 1);

            if (primaryMode != null)
                list.addFormattedOffset(context, StringIds.COLD_LIMIT, range.toTemperature(((ThermostatSide) primaryMode).getMinValue(), false), StringIds.COLD_LIMIT_SHORT, unitLabel, 1);

            if (secondaryMode != null)
                list.addFormattedOffset(context, StringIds.WARM_LIMIT, range.toTemperature(((ThermostatSide) secondaryMode).getMinValue(), false), StringIds.WARM_LIMIT_SHORT, unitLabel, 1);

            if (primaryMode != null)
                list.addCountRow(context, StringIds.COLD_SETPOINT, ((ThermostatSide) primaryMode).getSetpointValue());

            if (secondaryMode != null)
                list.addCountRow(context, StringIds.WARM_SETPOINT, ((ThermostatSide) secondaryMode).getSetpointValue());

            list.addCountWithIndex(context, StringIds.MAX_PRIMES_SETTING, npsLimit, StringIds.PRIME).
                    addFormattedValue(context, StringIds.TEMP_MEAS, temperature, StringIds.FOR, 2).
                    addResource(StringIds.SYSTEM).
                    addTextRow(context, StringIds.MODEL, data.getPrimaryText()).
                    addTextRow(context, StringIds.VERSION, data.getSecondaryText()).
                    addTextRow(context, StringIds.SERNUM, serial).
                    addResourcePair(context, StringIds.MAC, data.getRawValue()).
                    addResourcePair(context, StringIds.RowCount, data.getRowCount());

            adminInfo.addDetailRows(context, data, list);
        }
    }

    /**
     * Hygiene panel: either side may be missing. Tab 0 selects auto, manual warm or manual cold,
     * and a manual choice is confirmed and then switches on that side's timer.
     */
    static final class HygieneSetting extends HeatingDevice.ModeDevice<HygieneSetting.HygieneSide> implements ScreenPanel.SelectablePanel.EditablePanel
    {
        HygieneSetting(DeviceTimeUtils.ScheduledDevice device, boolean cold, boolean warm)
        {
            super(device, cold ? new HygieneSide(false) : null, warm ? new HygieneSide(true) : null);
        }

        /**
         * Inverted, so its setpoint wheel starts with a none entry; the warm side has limits 55 to
         * 65 and the cold side 15 to 25.
         */
        private static final class HygieneSide extends HeatingDevice.ModeDevice.ModeSetting
        {
            HygieneSide(boolean warm)
            {
                super(warm);
            }

            final boolean isActive()
            {
                return isEnabled();
            }

            /**
             * Adds the interval, count, level (ten times the stored speed), amount (step value
             * converted for display) and setpoint rows, all drawn in the given colour.
             */
            final void addSetpointRows(ResourceContext context, RowItem.RowBuilder list, int color)
            {
                LengthUnit unit = LengthUnit.of(context);
                int unitLabel = unit.getUnitRes();

                list.addStyledText(context, StringIds.HYGIENE_INTERVAL, RowItem.RowBuilder.formatValue(context, switchState.getValue(), 0, StringIds.INTERVAL_UNIT, 0, false), color).
                        addStyledText(context, StringIds.HYGIENE_COUNT, formatFirstCount(context.getContext()), color).
                        addStyledText(context, StringIds.HYGIENE_LEVEL, RowItem.RowBuilder.formatValue(context, getTenfoldValue(), 0, StringIds.PRIME, 0, false), color).
                        addStyledText(context, StringIds.HYGIENE_AMOUNT, RowItem.RowBuilder.formatValue(context, unit.toDisplay(stepState.getValue()), 0, unitLabel, 0, false), color).
                        addStyledText(context, StringIds.HYGIENE_SETPOINT, RowItem.RowBuilder.formatValue(context, count, 0, 0, 0, false), color);
            }

            @Override
            protected final boolean isInverted()
            {
                return true;
            }

            /**
             * Returns the result of setting the side's timer to true; acceptDrop uses this as the
             * drop result.
             */
            final boolean isEnabled2()
            {
                return getOrCreateTimer().setValue(true);
            }

            @Override
            protected final int getMaxLimit()
            {
                return isWifi ? 65 : 25;
            }

            @Override
            protected final int getMinLimit()
            {
                return isWifi ? 55 : 15;
            }
        }

        @Override
        protected final String getHintReasonKey(boolean mainDevice, String state)
        {
            return mainDevice ? super.getHintReasonKey(true, state) : (HYGIENE_PREFIX + state + HYGIENE_SUFFIX);
        }

        @Override
        protected final String getRemedyKey(boolean mainDevice, String state)
        {
            return mainDevice ? super.getRemedyKey(true, state) : (HYGIENE_REMEDY_PREFIX + state);
        }

        /**
         * When selection is null the current mode is not worked out. Otherwise the selection is
         * set to the list position of the active mode, as found by ListUtils.indexOf.
         */
        private final List<FillMode> collectModes(AtomicInteger selection)
        {
            AtomicReference<FillMode> current = (selection != null) ? new AtomicReference<>() : null;
            List<FillMode> dst = buildModeList(current);

            if (current != null)
                selection.set(ListUtils.indexOf(dst, current.get()));

            return dst;
        }

        /**
         * Order is auto, then warm if present, then cold if present, which modeForIndex relies on.
         * The active mode is warm if that side is active, else cold if active, else auto. With
         * both sides and cold active, the list is auto, warm, cold and the current mode is cold,
         * at position 2.
         */
        private final List<FillMode> buildModeList(AtomicReference<FillMode> current)
        {
            List<FillMode> dst = new ArrayList<>(2);

            dst.add(FillMode.fmAuto);

            if (secondaryMode != null)
                dst.add(FillMode.fmManualWarm);

            if (primaryMode != null)
                dst.add(FillMode.fmManualCold);

            if (current != null)
            {
                FillMode value;

                if ((secondaryMode != null) && (((HygieneSide) secondaryMode).isActive()))
                    value = FillMode.fmManualWarm;
                else
                {
                    if ((primaryMode != null) && (((HygieneSide) primaryMode).isActive()))
                        value = FillMode.fmManualCold;
                    else
                        value = FillMode.fmAuto;
                }

                current.set(value);
            }

            return dst;
        }

        @Override
        public final List<Binding<?>> getBindings()
        {
            List<Binding<?>> dst = new ArrayList<>(1);
            AtomicInteger selection = new AtomicInteger(0);
            List<FillMode> modes = collectModes(selection);

            dst.add(new Binding.BindingBuilder(0, this, false, new OptionSet().
                    withItems(new IndexedList<>(modes)), selection.get()));

            return dst;
        }

        private final FillMode modeForIndex(int index)
        {
            switch (index)
            {
                case 2:
                    return FillMode.fmManualCold;
                case 1:
                    return (secondaryMode != null) ? FillMode.fmManualWarm : FillMode.fmManualCold;
            }

            return FillMode.fmAuto;
        }

        @Override
        public final boolean isValidAt(int tab, int button)
        {
            return false;
        }

        @Override
        protected final boolean usesManualModes()
        {
            return true;
        }

        @Override
        public final boolean isReversedOrder()
        {
            return true;
        }

        @Override
        public final Pair<? extends ToolsDialogBase<?>, EnumSet<DialogResult>> getCellInfo(int tab, int button, boolean dialog)
        {
            switch (tab)
            {
                case 0:
                    FillMode fillMode = modeForIndex(button);

                    switch (fillMode)
                    {
                        case fmManualWarm:
                        case fmManualCold:
                            if (dialog)
                            {
                                HygieneSide hygiene = (HygieneSide) ((fillMode == FillMode.fmManualCold) ? primaryMode : secondaryMode);

                                if (hygiene == null)
                                    return new Pair<>(null, null);

                                MessageDialog alert = new MessageDialog();
                                alert.withTitle(StringIds.CONFIRM_TITLE).
                                        withMessage(StringIds.CONFIRM_MESSAGE).
                                        withNegativeButton(StringIds.CANCEL).
                                        withPositiveButton(StringIds.OK);

                                return new Pair<>(alert, EnumSet.of(DialogResult.drPositive));
                            }

                            return new Pair<>(null, null);

                        default:
                            return null;
                    }
            }

            return null;
        }

        @Override
        protected final void appendDetails(ResourceContext context, RowItem.RowBuilder list)
        {
            list.addResource(StringIds.SETTINGS);

            if (secondaryMode != null)
                ((HygieneSide) secondaryMode).addSetpointRows(context, list, ColorIds.warm);

            if (primaryMode != null)
                ((HygieneSide) primaryMode).addSetpointRows(context, list, ColorIds.cold);

            list.addFormattedValue(context, StringIds.TEMP_MEAS, temperature, StringIds.FOR, 2).
                    addResource(StringIds.SYSTEM).
                    addTextRow(context, StringIds.MODEL, data.getPrimaryText()).
                    addTextRow(context, StringIds.VERSION, data.getSecondaryText()).
                    addTextRow(context, StringIds.SERNUM, serial).
                    addResourcePair(context, StringIds.DEVICE_ID, data.getRawValue()).
                    addResourcePair(context, StringIds.RowCount, data.getRowCount());

            adminInfo.addDetailRows(context, data, list);
        }

        @Override
        public final boolean acceptDrop(int tab, int button, ToolsDialogBase<?> dialog, int which)
        {
            boolean result = false;

            switch (tab)
            {
                case 0:
                    if (which != -1)
                        break;

                    FillMode fillMode = modeForIndex(button);

                    switch (fillMode)
                    {
                        case fmManualWarm:
                        case fmManualCold:
                            HygieneSide side = (HygieneSide) ((fillMode == FillMode.fmManualCold) ? primaryMode : secondaryMode);
                            // A drop is accepted only if the side exists and switching its timer
                            // on changes it.
                            result = (side != null) && side.isEnabled2();
                            break;

                        default:
                            result = false;
                            break;
                    }

                    break;
            }

            return result;
        }
    }
}
