/*
 * Turns stored device settings into display text and into slider and wheel models for editing
 * them. BaseSettings reads setting fields held by its superclass, such as wty, rcp, stop and f3p.
 * It renders them as card and detail rows through the private static formatters at the top, and
 * writes user input back with range checks that report a SaveResult. Builders and setters come in
 * pairs: a builder turns a stored value into a list index, and the matching setter turns the
 * chosen index back into the value. The water type set through setModeFromIndex picks the limits
 * used by buildLimitSlider and the text setters. ModeItem and ProgramItem add overlay and page
 * logic, and BoostItem renders a card from a parcelable BoostData.
 */
package app.chart.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import app.contact.sync.XmlUtils;
import app.contact.sync.model.Contact;
import app.device.ConnectionInfo;
import app.device.model.SystemStatus;
import app.format2.DurationValue;
import app.config.AppConfig;
import app.measure.ConvertedAltitude;
import app.measure.MetricLength;
import app.units.LengthUnit;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.device.config.ConfigurableDevice;
import app.device.config.ScheduleDevice;
import app.device.config.TimedDeviceConfig;
import app.device.config.UpgradableDevice2;
import app.water.setup.ApplyAware;
import app.water.setup.CategoryType;
import app.water.setup.DetailsShower;
import app.water.setup.DeviceConfig;
import app.water.setup.InfoShower;
import app.water.setup.RecordDevice;
import app.water.setup.SaveResult;
import app.water.setup.StatusPanel;
import app.water.setup.WaterType;
import d.a.c.a.h.panel.alarm.AlarmBuilder;
import d.a.c.a.h.panel.alarm.FlushAlarm;
import app.ui.subpage.MonthYearPage;
import app.ui.subpage.SettingsPage;
import app.ui.subpage.ResultListSubpage;
import app.data.model.ResourceContext;
import app.core.HexParser;
import app.core.StringUtils;
import app.core.wheel.WheelResult;
import app.format.ParamValue;
import app.format.field.IntRangeField;
import app.widget.range.base.BaseRange;
import de.zentedor.tools.ui.MessageDialog;

public final class SettingFormats {

    /**
     * The value is in tenths of a degree, so it is divided by 10 before unit conversion and shown
     * with one decimal plus the unit's temperature label; 215 becomes 21.5 before conversion.
     */
    private static final String formatTenths(Context context, LengthUnit unit, int value)
    {
        return StringUtils.formatFloat(unit.convertTemperature((float)value / 10f, true), 1) + " " +
                StringUtils.getString(context, unit.temperatureLabel());
    }

    /**
     * A null input gives null instead of a yes or no string.
     */
    private static final String formatBoolean(Context context, Boolean value)
    {
        if (value == null)
            return null;

        return StringUtils.getString(context, value ? StringIds.yes : StringIds.no);
    }

    private static final String formatCount(Context context, Integer value)
    {
        if (value == null)
            return null;

        return StringUtils.formatInteger(value) + " " + StringUtils.getString(context, StringIds.countUnit);
    }

    /**
     * Unlike formatCount, a null here does not give null but the localized "not set" text, and set
     * values carry limitUnit instead of countUnit.
     */
    private static final String formatCountOrOff(Context context, Integer value)
    {
        if (value == null)
            return StringUtils.getString(context, StringIds.notSet);

        return StringUtils.formatInteger(value) + " " + StringUtils.getString(context, StringIds.limitUnit);
    }


    /**
     * The stored value is in thousandths, so 2500 becomes 2.5 before pressure conversion and is
     * shown with one decimal; the unit is looked up before the null check.
     */
    private static final String formatScaledValue(ResourceContext resourceContext, Integer value)
    {
        LengthUnit unit = LengthUnit.of(resourceContext);
        if (value == null)
            return null;

        return StringUtils.formatFloat(unit.convertPressure((float)value / 1e3f), 1) + " " + StringUtils.getString(resourceContext.getContext(), unit.pressureLabel());
    }

	/**
	 * Shared base for the configurable device variants: it formats their settings for cards and
	 * detail lists, builds the editors and validates edited values before storing them in the
	 * inherited fields.
	 */
	public abstract static class BaseSettings<GeneralData extends DeviceTimeUtils.DeviceData> extends ConfigurableDevice<GeneralData> implements DeviceConfig<GeneralData>, 
																																 DetailsShower, ApplyAware, StatusPanel
	{
        /**
         * Static so that BoostItem can fill a card from BoostData without a BaseSettings instance;
         * celsius is in tenths, and the last value is shown through formatCount under the pressure
         * caption.
         */
        static final void populateDetails(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList target, int celsius, Boolean flow, Boolean command, Integer minutes)
        {
            LengthUnit unit = LengthUnit.of(provider);
            Context context = provider.getContext();

            target.addText(provider, StringIds.temperatureCaption, formatTenths(context, unit, celsius))
                  .addText(provider, StringIds.flowCaption, formatBoolean(context, flow))
                  .addText(provider, StringIds.commandCaption, formatBoolean(context, command))
                  .addText(provider, StringIds.pressureCaption, formatCount(context, minutes))
                  ;
        }

        /**
         * rcp holds seconds, so whole days are value / 86400 rounded down; 200000 s gives 2, and
         * values below 1 give 0.
         */
        private final int getDays()
        {
            double value = rcp.getValue();
            if (value < 1f)
                return 0;

            return (int) Math.floor(value / 3600f / 24f);
        }

        /**
         * Counts the six-hour blocks left after whole days, matching the hours wheel in
         * buildSlotRange that steps 0, 6, 12, 18. For 200000 s, two days take 172800 s, which
         * leaves 27200 s, or about 7.6 h, giving 1.
         */
        private final int getHoursRemainder()
        {
            double value = rcp.getValue();
            if (value < 1f)
                return 0;

            return (int) Math.floor((value - Math.floor(value / 3600f / 24f) * 3600f * 24f) / 3600f / 6f);
        }

        /**
         * Index 0 selects cold and 1 selects hot; any other index leaves the type alone and
         * returns false.
         */
        public final boolean setModeFromIndex(int value)
        {
            WaterType wt;
            switch (value)
            {
                case 0:
                    wt = WaterType.wt_cold;
                    break;

                case 1:
                    wt = WaterType.wt_hot;
                    break;

                default:
                    return false;
            }

            return setWaterType(wt);
        }

        /**
         * Mode 0 limits run from 10 to 25, while any other mode runs from 50 to 60; getMinValue
         * mirrors this.
         */
        private final int getMaxValue()
        {
            return getModeIndex() == 0 ? 25 : 60;
        }

        private final int getMinValue()
        {
            return getModeIndex() == 0 ? 10 : 50;
        }

        private final boolean isModeZero()
        {
            return getModeIndex() == 0;
        }

        /**
         * Takes minutes, not seconds: 2000 minutes is 1 day, and toRemainderHours gives (2000 -
         * 1440) / 60 = 9.33, rounded down to 9.
         */
        private static final int toDays(double value)
        {
            if (value < 1f)
                return 0;

            return (int) Math.floor(value / 60 / 24f);
        }

        private static final int toRemainderHours(double value)
        {
            if (value < 1f)
                return 0;

            return (int) Math.floor((value - Math.floor(value / 60f / 24f) * 60f * 24f) / 60f);
        }

        /**
         * Only a water type whose code is 2 maps to index 1; every other type, the undefined one
         * included, maps to 0.
         */
        public final int getModeIndex()
        {
            return ((WaterType)wty.getValue()).getCode() == 2 ? 1 : 0;
        }

		protected BaseSettings(GeneralData generalData)
		{
			super(generalData);
		}
		
		@Override
		protected final void fillCardData(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList target, boolean visible)
		{
			// A card that is not visible gets no rows.
			if (!visible)
				return;
			
			// fd1 and fd2 are passed as stored, not through the inverting isAutoAdjust or
			// isAdjustInverted getters.
			populateDetails(provider, target, celsius, fd1.getValue(), fd2.getValue(), barPressure);
		}
		
		@Override
		protected void appendDetails(ResourceContext builder, RowItem.RowBuilder target) 
		{
			Context context = builder.getContext();
			
			// Rows fall into three categories; the network category is opened here and filled
			// after the chain, because the MAC row is conditional.
			target .addKind(CategoryType.stGeneral)
				   .addTextRow(builder, StringIds.waterTypeCaption, ((WaterType)wty.getValue()).getLabel(context))
				   .addTextRow(builder, StringIds.temperatureCaption, formatTenths(context, LengthUnit.of(builder), celsius))
				   .addTextRow(builder, StringIds.autoAdjustCaption, formatBoolean(context, isAutoAdjust()))
				   .addTextRow(builder, StringIds.adjustInvertedCaption, formatBoolean(context, isAdjustInverted()))
				   .addTextRow(builder, StringIds.autoOffCaption, formatBoolean(context, isAutoOff()))
				   .addTextRow(builder, StringIds.floorCaption, formatCountOrOff(context, floor))

				   .addTextRow(builder, StringIds.barLimitCaption, formatScaledValue(builder, barLimit))
				   
				   .addKind(CategoryType.stDevice)
				   .addMeasure (StringIds.measureCaption, data)
				   .addTextRow(builder, StringIds.pressureCaption, formatCount(context, barPressure))
				   .addTextRow(builder, StringIds.primaryCaption, data.getPrimaryText())
				   .addTextRow(builder, StringIds.secondaryCaption, data.getSecondaryText())
				   
				   .addKind(CategoryType.stNetwork)
				   ;

			// The MAC row is added only for a non-empty value, while IP and gateway rows go
			// through addOptionalText.
			if (StringUtils.isNotEmpty(mac))
                   target.addTextRow (builder, StringIds.macCaption, mac);
			
			target.addOptionalText(builder, StringIds.ipCaption, wip, true)
				  .addOptionalText(builder, StringIds.gatewayCaption, wgw, true)
				  .addResourcePair(builder, StringIds.iconCaption, getCode())
			;
		}

        /**
         * Unparseable text counts as 0, and both fields at 0 fail. The total in minutes must lie
         * between 60 and 17280; for example "1" and "2" give 1440 + 120 = 1560, which is accepted.
         * The value goes into f3p, which buildCycleRange splits back into days and hours.
         */
        public final SaveResult checkIntervalMinutes(String days, String hours)
        {
            int da = StringUtils.parseInt(days, 0);
            int ha = StringUtils.parseInt(hours, 0);

            if ((da == 0) && (ha == 0))
                return SaveResult.svFailed;

            int total = da * 24 * 60 + ha * 60;

            /* max 12 days */
            if ((total > 17280) || (total < 60))
                return SaveResult.svFailed;

            return f3p.setValue(total) ? SaveResult.svChanged : SaveResult.svUnchanged;
        }

        /**
         * Same rules as checkIntervalMinutes but with a cap of 43200 minutes, storing into stop,
         * the value that buildPeriodRange and formatHours read.
         */
        public final SaveResult checkCycleMinutes(String days, String hours)
        {
            int da = StringUtils.parseInt(days, 0);
            int ha = StringUtils.parseInt(hours, 0);

            if ((da == 0) && (ha == 0))
                return SaveResult.svFailed;

            int total = da * 24 * 60 + ha * 60;

            /* max 30 days */
            if ((total > 43200) || (total < 60))
                return SaveResult.svFailed;

            return stop.setValue(total) ? SaveResult.svChanged : SaveResult.svUnchanged;
        }

        /**
         * This one works in seconds and accepts 21600 to 691200; "0" and "3" give 10800, which is
         * below the six-hour floor and fails. The result goes into rcp, read by buildSlotRange and
         * formatDuration.
         */
        public final SaveResult checkIntervalSeconds(String days, String hours)
        {
            int da = StringUtils.parseInt(days, 0);
            int ha = StringUtils.parseInt(hours, 0);

            if ((da == 0) && (ha == 0))
                return SaveResult.svFailed;

            int total = da * 24 * 3600 + ha * 3600;
            /* max 8 days */
            if ((total > 691200) || (total < 21600))
                return SaveResult.svFailed;

            return rcp.setValue(total) ? SaveResult.svChanged : SaveResult.svUnchanged;
        }
				
		/**
		 * Index 0 returns true with no side effect; any other index changes the water type, -1
		 * choosing cold and the rest hot, and returns false.
		 */
		@Override
		public final boolean isEnabledAt (int index)
		{
			if (index == 0)
				return true;
			
			setModeFromIndex((index == -1) ? 0 : 1);
			return false;
		}

		@Override
		public final void apply(Context context, ScreenBase source, boolean complete) 
		{
		    // complete becomes page argument 1, otherwise 0; showRecord in ModeItem uses 2.
		    SettingsPage.start(context, source, complete ? 1 : 0);
		}

		@Override
		public final void showDetails(Context context, AlarmItem record)
		{
		    new MonthYearPage.Arguments(record).showIn(context);
		}

        /**
         * Builds the slider for one limit, bounded by the other limit (f2w or ttt). In mode 0 with
         * minSelected, or outside mode 0 without it, the lower bound is the other value plus 2,
         * passed through HexParser.max with abs_min and HexParser.min with abs_max. In the other
         * two cases the upper bound is the other value minus 2, clamped in the same way.
         */
        public final ParamValue buildLimitSlider(ResourceContext.ContextProvider context, boolean minSelected)
        {
            ParamValue slider = new ParamValue();
            LengthUnit unit = LengthUnit.of(context);

            int abs_min = getMinValue();
            int abs_max = getMaxValue();

            int real = (minSelected ? f2w : ttt).getValue();
            boolean isMode0 = isModeZero();
            int min = (minSelected && isMode0) || (!minSelected && !isMode0)
                    ? HexParser.min(HexParser.max(abs_min, real) + 2, abs_max)
                    : abs_min;

            int max = (minSelected && isMode0) || (!minSelected && !isMode0)
                    ? abs_max
                    : HexParser.max(HexParser.min(abs_max, real) - 2, abs_min);

            // The index is the shown limit minus the lower bound; a negative index becomes 0, and
            // an index past the upper bound also falls back to 0.
            int value = (minSelected ? ttt : f2w).getValue() - min;
            if (value < 0)
                value = 0;

            if (value + min > max) value = 0;

            // Units that need conversion get a converted range, others a plain integer range; both
            // carry the temperature label as suffix.
            BaseRange values = unit.needsConversion()
                    ? ConvertedAltitude.createBackwardFlagged(unit, min, max, 1, true, false)
                    : IntRangeField.createIntRangeFlag(min, max, 1, true);

            values.getSuffix().setResId(unit.temperatureLabel());

            slider.setRange(values).setIndex(value);
            return slider;
        }

        /**
         * The span is inclusive, so 1..200 gives 200 entries, and the index is current - min, so a
         * stored 1 selects index 0; current is not clamped here.
         */
        private final ParamValue buildRangeList(ResourceContext.ContextProvider provider, int min, int max, int current)
        {
            ParamValue value = new ParamValue();

            int span = max - min + 1;
            int index = current - min;

            LengthUnit unit = LengthUnit.of(provider);
            BaseRange values = unit.needsConversion()
                    ? MetricLength.createChecked(unit,min,1.0f, span,1, true)
                    : IntRangeField.createSpan(min, 1, span);

            values.getSuffix().setResId(unit.getUnitRes());

            value.setRange(values).setIndex(index);
            return value;
        }


        /**
         * Paired with setStepOffset, which stores index + 1 back into stv; buildTemperatureSlider
         * pairs the same way with setLevelOffset and f3v.
         */
        public final ParamValue buildOffsetSlider(ResourceContext.ContextProvider context)
        {
            return buildRangeList(context, 1, 200, stv.getValue());
        }

        public final ParamValue buildTemperatureSlider(ResourceContext.ContextProvider context)
        {
            return buildRangeList(context, 1, 200, f3v.getValue());
        }

        /**
         * Fifty entries, with index = value - 1 and values below 1 treated as 1; setCycleLimit
         * reverses this with progress + 1.
         */
        public final ParamValue buildStepSlider()
        {
            ParamValue value = new ParamValue();

            BaseRange values = IntRangeField.createSpanFlag(1, 1, 50, true);
            int using = Math.max(mtf.getValue(), 1) - 1;

            value.setRange(values).setIndex(using);
            return value;
        }

        /**
         * Entries are durations in 30-second steps, and the index is f2t / 30 - 1 with integer
         * division: 90 gives 2, 100 also gives 2, and values below 30 give 0. setHalfHours
         * reverses this.
         */
        public final ParamValue buildPercentSlider()
        {
            ParamValue value = new ParamValue();

            BaseRange values = IntRangeField.createFormattedSpan(30, 30, 20, DurationValue.ofSeconds(0, true));
            int using = Math.max(f2t.getValue(), 30) / 30 - 1;

            value.setRange(values).setIndex(using);
            return value;
        }

        /**
         * Splits stop, a count of minutes, into a day wheel of 0..30 and an hour wheel of 0..23;
         * checkCycleMinutes turns the two back into minutes.
         */
        public final WheelResult buildPeriodRange()
        {
            ParamValue value = new ParamValue();

            BaseRange days = IntRangeField.createIntRange(0, 30, 1);
            days.getSuffix().setResId(StringIds.daysSuffix);

            value.setRange(days).setIndex(toDays(stop.getValue()));

            ParamValue hours = new ParamValue();
            BaseRange values= IntRangeField.createIntRange(0, 23, 1);
            values.getSuffix().setResId(StringIds.hoursSuffix);

            hours.setRange(values).setIndex(toRemainderHours(stop.getValue()));
            WheelResult group = new WheelResult().addParam(value).addParam(hours);

            group.getTitle().setResId(StringIds.periodTitle);
            return group;
        }

        /**
         * Same split for f3p with days capped at 12, matching the 17280-minute limit in
         * checkIntervalMinutes.
         */
        public final WheelResult buildCycleRange()
        {
            ParamValue value = new ParamValue();

            BaseRange days = IntRangeField.createIntRange(0, 12, 1);
            days.getSuffix().setResId(StringIds.daysSuffix);

            value.setRange(days).setIndex(toDays(f3p.getValue()));

            ParamValue hours = new ParamValue();
            BaseRange values= IntRangeField.createIntRange(0, 23, 1);
            values.getSuffix().setResId(StringIds.hoursSuffix);

            hours.setRange(values).setIndex(toRemainderHours(f3p.getValue()));
            WheelResult group = new WheelResult().addParam(value).addParam(hours);

            group.getTitle().setResId(StringIds.cycleTitle);
            return group;
        }

        /**
         * rcp is in seconds; the hour wheel steps by 6 up to 18, so its index comes from
         * getHoursRemainder in six-hour blocks and not in single hours.
         */
        public final WheelResult buildSlotRange()
        {
            ParamValue value = new ParamValue();

            BaseRange days = IntRangeField.createIntRange(0, 8, 1);
            days.getSuffix().setResId(StringIds.daysSuffix);

            value.setRange(days).setIndex(getDays());

            ParamValue hours = new ParamValue();
            BaseRange values= IntRangeField.createIntRange(0, 18, 6);
            values.getSuffix().setResId(StringIds.hoursSuffix);

            hours.setRange(values).setIndex(getHoursRemainder());
            WheelResult group = new WheelResult().addParam(value).addParam(hours);

            group.getTitle().setResId(StringIds.intervalTitle);
            return group;
        }

        /**
         * Each of the three flag setters stores the inverse of its argument, and isAutoOff,
         * isAutoAdjust and isAdjustInverted invert again, so a stored true means the feature is
         * off.
         */
        public final boolean setAutoOff(boolean enabled)
        {
            return fd3.setValue(!enabled);
        }

        public final boolean setAutoAdjust(boolean enabled)
        {
            return fd1.setValue(!enabled);
        }

        public final boolean setAdjustInverted(boolean enabled)
        {
            return fd2.setValue(!enabled);
        }

        /**
         * Index 0 stores 30 and index 1 stores 60, the inverse of the index in buildPercentSlider.
         */
        public final boolean setHalfHours(int value)
        {
            return f2t.setValue((value + 1) * 30);
        }

        /**
         * The progress index starts at 0 while stored values start at 1, matching buildRangeList
         * with min 1.
         */
        public final boolean setLevelOffset(int progress)
        {
            return f3v.setValue(progress + 1);
        }

        public final boolean setStepOffset(int progress)
        {
            return stv.setValue(progress + 1);
        }

        public final boolean setBoostEnabled(boolean enabled)
        {
            return buzzer.setValue(enabled);
        }

        public final boolean isEnabledA()
        {
            return buzzer.getValue();
        }

        public final boolean isAutoOff()
        {
            return !fd3.getValue();
        }

        public final boolean isAutoAdjust()
        {
            return !fd1.getValue();
        }

        public final boolean isAdjustInverted()
        {
            return !fd2.getValue();
        }

        public final boolean setCycleLimit(int progress)
        {
            return mtf.setValue(progress + 1);
        }

        /**
         * Only wt_cold gets 25 and 10; every other type, the undefined one included, gets 50 and
         * 60. The test compares wty directly rather than going through getModeIndex.
         */
        public final void resetLimits()
        {
            boolean isCold = wty.getValue() == WaterType.wt_cold;
            ttt.setValue(isCold ? 25 : 50);
            f2w.setValue( isCold ? 10 : 60);
        }

        /**
         * stop holds minutes, so it is multiplied by 60 before formatting; formatMinutes does the
         * same for f3p, while formatDuration passes rcp as is because it already holds seconds.
         */
        public final String formatHours(Context context)
        {
            return DeviceTimeUtils.formatDurationWithDays(context, stop.getValue() * 60, true);
        }

        public final String formatClock(ResourceContext provider)
        {
            return DeviceTimeUtils.formatMinutesSeconds(provider.getContext(), f2t.getValue(), true);
        }

        public final String formatMinutes(ResourceContext provider)
        {
            return DeviceTimeUtils.formatDurationWithDays(provider.getContext(), f3p.getValue() * 60, true);
        }

        public final String formatDuration(Context context)
        {
            return DeviceTimeUtils.formatDurationWithDays(context, rcp.getValue(), true);
        }

        public final String formatLevel()
        {
            return StringUtils.formatInteger(mtf.getValue());
        }

        /**
         * f3v goes through the unit's secondary conversion and is shown with no decimals;
         * formatPercentLevel does the same for stv.
         */
        public final String formatPercent(ResourceContext builder)
        {
            LengthUnit unit = LengthUnit.of(builder);
            return StringUtils.formatNumber(unit.convertSecondary((float)f3v.getValue() * 1f), 0, false) + " " +
                   StringUtils.getString(builder.getContext(), unit.getUnitRes());
        }

        public final String formatPercentLevel(ResourceContext provider)
        {
            LengthUnit unit = LengthUnit.of(provider);
            return StringUtils.formatNumber(unit.convertSecondary((float)stv.getValue() * 1f), 0, false) + " " +
                   StringUtils.getString(provider.getContext(), unit.getUnitRes());
        }

        /**
         * ttt is shown as a whole-number temperature in the chosen unit; formatMinutesText does
         * the same for f2w.
         */
        public final String formatHoursText(ResourceContext context)
        {
            LengthUnit unit = LengthUnit.of(context);
            return StringUtils.formatFloat(unit.toTemperature(ttt.getValue(),true), 0) + " " +
                   StringUtils.getString(context.getContext(),unit.temperatureLabel());
        }

        public final String formatMinutesText(ResourceContext provider)
        {
            LengthUnit unit = LengthUnit.of(provider);
            return StringUtils.formatFloat(unit.toTemperature(f2w.getValue(),true), 0) + " " +
                   StringUtils.getString(provider.getContext(),unit.temperatureLabel());
        }

        /**
         * Text input is only capped at the mode's maximum, not raised to its minimum;
         * setMaxFromText only raises ttt to the minimum and does not cap it.
         */
        public final boolean setMinFromText(String value)
        {
            int text = StringUtils.toInt(value);
            return f2w.setValue(Math.min(text, getMaxValue()));
        }

        public final boolean setMaxFromText(String value)
        {
            int text = StringUtils.toInt(value);
            return ttt.setValue(Math.max(text, getMinValue()));
        }

        /**
         * setModeFromIndex routes through here, and it returns whatever wty.setValue reports.
         */
        final boolean setWaterType(WaterType wt)
        {
            return wty.setValue(wt);
        }

		@Override
		public final int getCode()
		{
			// The same code is shown as the icon row in appendDetails.
			return XmlUtils.yesNoLabelRes(mqtEnabled);
		}
		
        @Override
        public final String getName()
        {
            return wfc;
        }

        /**
         * Used by the overlay checks in ModeItem and ProgramItem.
         */
        protected final boolean isUndefined()
        {
            return wty.getValue() == WaterType.wt_undefined;
        }

		@Override
		public final MessageDialog getDisplay() 
		{
			// A new dialog is built on every call, so callers can change it without affecting
			// others.
			return new MessageDialog()
					.setTitle(StringIds.displayTitle)
					.setMessage(StringIds.displayMessage)
					.setPositiveButton(StringIds.displayPositive)
					.setNegativeButton(StringIds.displayNegative)
			;
		}

        @Override
        public ConnectionInfo createRemedyInfo(Context context, boolean terse, String failed, String candidates)
        {
            // The failed code picks the FlushAlarm kind, and terse and candidates are passed
            // straight to the builder.
            return AlarmBuilder.buildAlarm(FlushAlarm.fromCode(failed), terse, candidates);
        }
    }
	
	/**
	 * Upgradable, scheduled variant whose records open the settings page with argument 2.
	 */
	public static final class ModeItem extends UpgradableDevice2<DeviceTimeUtils.ScheduledDevice> implements RecordDevice
	{
		ModeItem(DeviceTimeUtils.ScheduledDevice builder) 
        {
			super(builder);
		}
		
        @Override
        public final boolean hasOverlay()
        {
        	// The overlay needs a known, non-offline device state and an undefined water type.
        	SystemStatus status = data.getDeviceState();
        	return (status != SystemStatus.osOffline) 
        		&& (status != SystemStatus.osUnknown)
        		&& isUndefined()
        		;
        }

		@Override
        public final boolean isActive()
        {
            // Activity follows the validity check of the upgrade object.
            return getUpgrade().isValid(true);
        }
				
		@Override
		protected final void appendDetails (ResourceContext builder, RowItem.RowBuilder target)
		{
			// Adds nothing to the superclass's rows.
			super.appendDetails(builder, target);
		}

		@Override
		public final void showRecord(Context context, AlarmItem targetData) 
		{
			 SettingsPage.start(context, targetData, 2);
		}
		
        @Override
        public final int getCount()
        {
        	return StringIds.modeTitle;
        }
	}
	
	/**
	 * Card-only item whose values come from the BoostData it was built with.
	 */
	static final class BoostItem extends DeviceTimeUtils.DeviceItemBase
	{
		private BoostItem(Contact data, AppConfig.ConnectSection.ConnectSettings.DeviceKind enc, BoostData builder) 
        {
			super(data, enc, builder);
		}
		
		@Override
		protected final BoostData getBuilder ()
		{
			// The only constructor hands a BoostData to the superclass, so the cast matches what
			// was passed in.
			return (BoostData)super.getBuilder();
		}
		
		@Override
		protected final void populateCards(ResourceContext.ContextProvider provider, MenuItem2.MenuItemList target, boolean reload)
        {
			// Without reload no rows are added.
			if (!reload)
				return;
			
			TimedDeviceConfig builder = getBuilder();
			// timeSeconds is scaled by 10 and rounded because populateDetails expects tenths; 21.5
			// becomes 215.
			int msecs = Math.round(10f * builder.timeSeconds);
			BaseSettings.populateDetails(provider, target, msecs,
					builder.fd1Flag, builder.fd2Flag, builder.barPressure);
		}
		
		public static final class BoostData extends TimedDeviceConfig
		{
            BoostData(int address, int window) {
				super(address, window);
			}
			
			/**
			 * Each BoostData creates a BoostItem that refers back to it as its builder.
			 */
			@Override
			protected final DeviceTimeUtils.DeviceItemBase createItem(Contact data, AppConfig.ConnectSection.ConnectSettings.DeviceKind enc) 
            {
				return new BoostItem(data, enc, this);
			}
			
            /**
             * Parcelable requires this static CREATOR so that the framework can rebuild BoostData
             * instances through the private Parcel constructor.
             */
            public static final Parcelable.Creator<BoostData> CREATOR = new Parcelable.Creator<BoostData>() 
            {
                @Override
                public BoostData createFromParcel(Parcel in) {
                    return new BoostData(in);
                }

                @Override
                public BoostData[] newArray(int size) {
                    return new BoostData[size];
                }
        	};

			private BoostData(Parcel in)
			{
				super(in);
			}
		}
		
	}
	
	/**
	 * Static variant whose overlay depends only on an undefined water type, with no device-state
	 * check as in ModeItem, and whose info page lists the speed fields and alert settings.
	 */
	static final class ProgramItem extends ScheduleDevice<DeviceTimeUtils.StaticDevice> implements InfoShower
	{
		ProgramItem(DeviceTimeUtils.StaticDevice builder) 
        {
			super(builder);
		}

		@Override
		public final void showInfo(Context context, ScreenBase screen)
		{
            new ResultListSubpage.ResultListArgs
            (
                screen, firstSpeed, secondSpeed, thirdSpeed, maxSpeed, alertSettings
            )
            .openPage(context);
		}

        @Override
        public final boolean hasOverlay()
        {
            return isUndefined();
        }
    }
}
