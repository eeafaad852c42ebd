/*
 * Builds the labelled integer ranges and duration and date texts that device screens show, and
 * defines the device wrappers that turn parsed configuration into cards, detail rows and alarm
 * views. Static factories dispatch on a numeric kind or page type to pick a concrete entry, item
 * builder or group. Dates are shifted between the local zone and the zone given by a Contact
 * before they are formatted. An entry wraps one data object, builds its card list once and caches
 * it, and passes result callbacks on to a single registered listener. Groups pass read-only state,
 * views and XML writes to the child with the lowest priority value.
 */
package app.chart.model;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;

import app.config.AppConfig;
import app.contact.sync.XmlUtils;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.core.DateFormatter;
import app.core.StringUtils;
import app.format.ParamValue;
import app.core.storage.Converter;
import app.core.storage.DateFormat2;
import app.data.model.FileUtils;
import app.data.model.ObjectRegistry;
import app.data.model.ResourceContext;
import app.device.BluetoothDeviceModel;
import app.device.ConnectionInfo;
import app.device.DeviceInfoNode;
import app.device.DeviceNode;
import app.device.config.ConfigModel;
import app.device.config.DatedParcelData;
import app.device.config.DeviceInfo;
import app.device.config.DeviceModel;
import app.device.config.DeviceStatus;
import app.device.config.IntPair;
import app.device.model.SystemStatus;
import app.format.field.IntRangeField;
import app.measure.ConvertedSpeed;
import app.menu.items.MenuItem2;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.text.model.CompositeText;
import app.text.model.IntFormattedText;
import app.text.model.StringOrResourceText;
import app.text.model.TextValue;
import app.units.LengthUnit;
import app.units.TextSink;
import app.water.setup.ChildContainer;
import app.water.setup.ItemPanel;
import app.water.setup.Listable;
import app.water.setup.Note;
import app.water.setup.PanelBase;
import app.water.setup.ResultListener;
import app.water.setup.ViewHost;
import app.widget.range.base.BaseRange;
import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvInfosView;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Node;

/**
 * Holds only static helpers and nested types, so it is never instantiated.
 */
public final class DeviceTimeUtils {

	/**
	 * Same as buildSeriesInRange with the lower bound equal to the base, so the shift by baseVal_
	 * - minVal_ is zero.
	 */
	static final BaseRange buildSeriesAnchored(ParamValue param_, int baseVal_, int max_, int step_, float position_, int stringId_, AtomicInteger remaining_) {
		return buildSeriesInRange(param_, baseVal_, baseVal_, max_, step_, position_, stringId_, remaining_);
	}

	/**
	 * Adds to param_ a flagged range from the first step at or after position_ up to max_, and
	 * adds to remaining_ how many grid values below that start were left out. The grid holds (max_
	 * - minVal_) / step_ + 1 values. Example: base 0, min 0, max 10, step 3, position 4.5: count 4
	 * (0,3,6,9), start rounds up to 5, then up to 6; the range is 6..10 and remaining_ grows by 4
	 * - 2 = 2. When the start passes max_, the whole count is added and null is returned.
	 */
	static final BaseRange buildSeriesInRange(ParamValue param_, int baseVal_, int minVal_, int max_, int step_, float position_, int stringId_, AtomicInteger remaining_) {
		BaseRange range = null;
		int count = (max_ - minVal_) / step_ + 1;
		final int intPos = (int) position_;
		// A fractional position rounds up, so a value equal to the position is included but a
		// value below it never is.
		int start = (position_ != intPos ? intPos + 1 : intPos);
		start -= baseVal_ - minVal_;
		// Moves the start up to the next multiple of the step; a start already on a multiple is
		// kept.
		if (step_ > 1 && start % step_ != 0) {
			start += step_ - (start % step_);
		}
		// Clamps a start that was shifted below the lower bound back onto it.
		start = Math.max(minVal_, start);
		if (max_ >= start) {
			// With a null param_, no range is built and null is returned, but remaining_ is still
			// updated, so a caller can count skipped values without building anything.
			if (param_ != null) {
				range = IntRangeField.createIntRangeFlag(start, max_, step_, true);
				range.getSuffix().setResId(stringId_);
				param_.add(range);
			}
			remaining_.addAndGet(count - ((max_ - start) / step_ + 1));
		} else {
			remaining_.addAndGet(count);
		}
		return range;
	}

	/**
	 * Mirror of buildSeriesInRange that keeps the low end and cuts from the top: the range runs
	 * from minVal_ up to the last step at or below initial_ (shifted by baseVal_ - max_). Example:
	 * base and max 10, min 0, step 3, initial 7: count 4, start 7 drops to 6, range 0..6, and
	 * remaining_ grows by 4 - 3 = 1, the value 9 being left out.
	 */
	private static final BaseRange buildSeriesInRangeReversed(ParamValue param_, int baseVal_, int minVal_, int max_, int step_, final int initial_, int stringId_, AtomicInteger remaining_) {
		BaseRange range = null;
		int count = (max_ - minVal_) / step_ + 1;
		int start = initial_ - (baseVal_ - max_);
		// Rounds down to a multiple of the step, unlike the round-up in buildSeriesInRange.
		if (step_ > 1) start -= start % step_;
		start = Math.min(max_, start);
		if (start >= minVal_) {
			if (param_ != null) {
				range = IntRangeField.createIntRangeFlag(minVal_, start, step_, true);
				range.getSuffix().setResId(stringId_);
				param_.add(range);
			}
			remaining_.addAndGet(count - ((start - minVal_) / step_ + 1));
		} else {
			remaining_.addAndGet(count);
		}
		return range;
	}

	/**
	 * Uses baseVal_ as both base and upper bound, so initial_ is taken as it is before the step
	 * rounding.
	 */
	static final BaseRange buildSeriesReversedAnchored(ParamValue param_, int minVal_, int baseVal_, int step_, int initial_, int stringId_, AtomicInteger remaining_) {
		return buildSeriesInRangeReversed(param_, baseVal_, minVal_, baseVal_, step_, initial_, stringId_, remaining_);
	}

	/**
	 * Writes "value unit" into the range prefix, with a space before it when the prefix already
	 * has text. An id of 0 marks a unit whose count is zero, and that unit is left out.
	 */
	private static final void appendValueBlock(BaseRange range_, int v_, int stringId_) {
		if (stringId_ != 0) {
			if (!range_.getPrefix().isEmpty()) {
				range_.getPrefix().appendSpace();
			}
			range_.getPrefix().append(new IntFormattedText().withValue(v_)).appendSpace().appendResId(stringId_);
		}
	}

	/**
	 * Wraps one unit-aware series in a new ParamValue carrying the given index.
	 */
	static final ParamValue createSeriesFromSource(ResourceContext.ContextHolder holder_, int values_, int start_, int step_, int index_) {
		ParamValue param = new ParamValue();
		param.setIndex(index_);
		param.add(buildSourceSeries(holder_, values_, start_, step_));
		return param;
	}

	/**
	 * Picks the range by the length unit of the holder's context: a converting range when the unit
	 * needs conversion, a plain span otherwise. Either way the suffix gets the unit's resource id.
	 */
	private static final BaseRange buildSourceSeries(ResourceContext.ContextHolder holder_, int values_, int start_, int step_) {
		final LengthUnit unit = LengthUnit.of(holder_);
		BaseRange range;
		if (unit.needsConversion()) {
			range = ConvertedSpeed.createForward(unit, values_, start_, step_, true);
		} else {
			range = IntRangeField.createSpanFlag(values_, start_, step_, true);
		}
		range.getSuffix().setResId(unit.getUnitRes());
		return range;
	}

	/**
	 * Splits a second count into weeks, days, hours, minutes and seconds. The smallest non-zero
	 * unit becomes the span value, each larger non-zero unit is written into the prefix, and the
	 * smallest unit's name goes into the suffix. Example: 7200 s gives seconds 0, minutes 0, hours
	 * 2, so the span value is 2, the prefix gets no blocks (days and weeks have id 0) and the
	 * suffix gets the hour resource chosen for a count other than 1.
	 */
	static final BaseRange buildDurationSeries(int seconds_) {
		int total = seconds_;
		final int totalMins = total / 60;
		final int totalHours = totalMins / 60;
		final int totalDays = totalHours / 24;
		final int totalWeeks = totalDays / 7;
		final int seconds = total % 60;
		final int mins = totalMins % 60;
		final int hours = totalHours % 24;
		final int days = totalDays % 7;
		// Each resource id is picked by count: one id for exactly 1, another for larger counts,
		// and 0 for a count of zero or less so appendValueBlock skips it.
		int resMajor = (seconds == 1 ? StringIds.qg : StringIds.og);
		final int resMinute = (mins <= 0 ? 0 : mins == 1 ? StringIds.mg : StringIds.kg);
		final int resHour = (hours <= 0 ? 0 : hours == 1 ? StringIds.jg : StringIds.hg);
		final int resDay = (days <= 0 ? 0 : days == 1 ? StringIds.gg : StringIds.eg);
		// Weeks are not reduced by a modulus, so every whole week of the input counts here.
		final int resWeek = (totalWeeks <= 0 ? 0 : totalWeeks == 1 ? StringIds.ug : StringIds.sg);
		// the range starts at the smallest non-zero unit
		int lowerBound = seconds;
		if (lowerBound <= 0) {
			lowerBound = (mins > 0 ? mins : hours > 0 ? hours : days > 0 ? days : totalWeeks > 0 ? totalWeeks : seconds);
		}
		BaseRange range = IntRangeField.createSpanFlag(lowerBound, 1, 1, true);
		// The branch matches the lowest non-zero unit. Blocks are appended from largest to
		// smallest, and only units above that lowest one are appended, because the lowest one is
		// shown by the span value and suffix instead.
		if (seconds > 0) {
			appendValueBlock(range, totalWeeks, resWeek);
			appendValueBlock(range, days, resDay);
			appendValueBlock(range, hours, resHour);
			appendValueBlock(range, mins, resMinute);
		} else if (resMinute != 0) {
			appendValueBlock(range, totalWeeks, resWeek);
			appendValueBlock(range, days, resDay);
			appendValueBlock(range, hours, resHour);
			resMajor = resMinute;
		} else if (resHour != 0) {
			appendValueBlock(range, totalWeeks, resWeek);
			appendValueBlock(range, days, resDay);
			resMajor = resHour;
		} else if (resDay != 0) {
			appendValueBlock(range, totalWeeks, resWeek);
			resMajor = resDay;
		} else if (resWeek != 0) {
			resMajor = resWeek;
		}
		// When every unit is zero, no branch changes resMajor, and it keeps the id chosen from the
		// seconds count.
		if (resMajor != 0) {
			range.getSuffix().appendResId(resMajor);
		}
		return range;
	}

	/**
	 * Same singular-or-plural choice for days as the duration builders use.
	 */
	static final int getDayUnitResId(int v_) {
		return v_ == 1 ? StringIds.gg : StringIds.eg;
	}

	/**
	 * Returns null for a null date instead of the empty string formatDateTimeFull would give; it
	 * formats with time, without the zone note.
	 */
	static final String formatDateOrNull(Context context_, Date date_, Contact viewTz_) {
		return date_ == null ? null : formatDateTime(context_, date_, false, true, viewTz_);
	}

	/**
	 * Shorthand for the non-compact variant.
	 */
	static final String formatDuration(Context context_, int seconds_) {
		return formatDurationWithDays(context_, seconds_, false);
	}

	/**
	 * Recursive: under an hour it passes to formatMinutesSeconds; otherwise it writes whole days
	 * (from 86400 s) or whole hours, then formats what is left and appends it. Example: 90061 s
	 * gives "1 day", rest 3661 gives "1 hour", rest 61 gives "1 minute 1 second". Compact mode
	 * uses one short label whatever the count.
	 */
	static final String formatDurationWithDays(Context context_, int seconds_, boolean compact_) {
		if (seconds_ < 3600) return formatMinutesSeconds(context_, seconds_, compact_);
		String segment;
		int remainder;
		if (seconds_ < 86400) {
			final int hours = seconds_ / (int) 3600;
			remainder = seconds_ % (int) 3600;
			final int resHour = (compact_ ? StringIds.ig : hours == 1 ? StringIds.jg : StringIds.hg);
			segment = StringUtils.toText(hours) + " " + StringUtils.getString(context_, resHour);
		} else {
			final int days = seconds_ / (int) 86400;
			remainder = seconds_ % (int) 86400;
			final int resDay = (compact_ ? StringIds.fg : days == 1 ? StringIds.gg : StringIds.eg);
			segment = StringUtils.toText(days) + " " + StringUtils.getString(context_, resDay);
		}
		// A zero remainder ends the recursion, so a trailing "0 …" part is never printed.
		return remainder <= 0 ? segment : (segment + " " + formatDurationWithDays(context_, remainder, compact_));
	}

	/**
	 * Under a minute prints only seconds; otherwise prints whole minutes and recurses on the
	 * leftover seconds, which stay below 60 and so end after one more call.
	 */
	public static final String formatMinutesSeconds(Context context_, int seconds_, boolean compact_) {
		String base;

		int rem = 0;
		if (seconds_ < 60) {
			int resSec = (compact_ ? StringIds.pg : (seconds_ == 1 ? StringIds.qg : StringIds.og));
			base = StringUtils.toText(seconds_) + " " + StringUtils.getString(context_, resSec);
		} else {
			int mins = seconds_ / 60;
			rem = seconds_ % 60;
			int resMin = (compact_ ? StringIds.lg : (mins == 1 ? StringIds.mg : StringIds.kg));
			base = StringUtils.toText(mins) + " " + StringUtils.getString(context_, resMin);
		}
		return rem <= 0 ? base : (base + " " + formatMinutesSeconds(context_, rem, compact_));
	}

	/**
	 * Adds a leading week count for 604800 s (seven days) and more; the rest is handed to
	 * formatDuration, so days shown there stay below seven.
	 */
	static final String formatWeeksDuration(Context context_, int seconds_) {
		if (seconds_ < 604800) return formatDuration(context_, seconds_);
		int weeks = seconds_ / 604800;
		int rem = seconds_ % 604800;
		String str = StringUtils.toText(weeks) + " " + StringUtils.getString(context_, (weeks == 1 ? StringIds.ug : StringIds.sg));
		return rem <= 0 ? str : (str + " " + formatDuration(context_, rem));
	}

	/**
	 * Non-detailed form: short date and time styles.
	 */
	public static final String formatDateTime(Context context_, Date date_, boolean zone_, boolean withTime_, Contact viewTz_) {
		return formatDateTimeFull(context_, date_, zone_, withTime_, false, viewTz_);
	}

	/**
	 * Returns "" for a null date; otherwise viewTz_ must be non-null. Offsets are in milliseconds.
	 * The detailed flag selects medium rather than short styles, and the time flag adds the time
	 * part. With showZone_ and differing zones, it appends the view zone as "GMT±hh:mm" and the
	 * plain local date after an HTML line break.
	 */
	static final String formatDateTimeFull(Context ctx_, Date value_, boolean showZone_, boolean time_, boolean detailed_, Contact viewTz_) {
		if (value_ != null) {
			final int viewTZ = viewTz_.getTimezoneOffset();
			final int localTZ = DateFormatter.getOffset(value_, true);
			// shift the date from the local zone into the zone of the view
			Date fixed = new Date(viewTZ + (value_.getTime() - localTZ));
			String str = (detailed_ ? time_ ? DateFormatter.formatDateTime(fixed, DateFormat2.dfMedium, DateFormat2.dfMedium) : DateFormatter.formatDate(fixed, DateFormat2.dfMedium) : time_ ? DateFormatter.formatDateTime(fixed, DateFormat2.dfShort, DateFormat2.dfShort) : DateFormatter.formatDate(fixed, DateFormat2.dfShort));
			if (showZone_ && localTZ != viewTZ) {
				String local = DateFormatter.formatLocalDate(value_) + " (" + StringUtils.getString(ctx_, StringIds.P1) + ")";
				// Example: a view offset of 19800000 ms gives 330 minutes, 5 hours, so "05" and
				// 330 - 300 = 30 print as GMT+05:30. For -12600000 ms, minutes -210 and hours -3
				// give "03" and abs(-210 + 180) = "30", so GMT-03:30.
				final long minutes = viewTZ / 1000 / 60;
				final long hours = minutes / 60L;
				// Pads with zeros to two digits; the sign is printed apart, so the absolute value
				// is used.
				String tmp = "" + Math.abs(hours), hourStr = StringUtils.repeat('0', 2 - tmp.length()) + tmp;
				tmp = "" + Math.abs(minutes - 60L * hours);
				String minuteStr = StringUtils.repeat('0', 2 - tmp.length()) + tmp;
				String code = StringUtils.getString(ctx_, StringIds.dc);
				str += " (" + code + " / GMT" + (hours < 0L ? "-" : "+") + hourStr + ":" + minuteStr;
				str += ") <br/>" + local;
			}
			return str;
		}
		return "";
	}

	/**
	 * Forward mode moves a date from the local zone into the view zone by adding (view offset -
	 * local offset); reverse mode subtracts it again. Example: local +1 h, view +3 h, forward adds
	 * 2 h. A null date gives null in reverse mode and the current time in forward mode.
	 */
	static final Date adjustDateForTimezone(Date date_, boolean reverse_, Contact viewTz_) {
		if (reverse_ && date_ == null) {
			return null;
		}
		int viewTZ = viewTz_.getTimezoneOffset();
		if (date_ == null) {
			date_ = new Date();
		}
		return (!reverse_ ?
				new Date(date_.getTime() + (viewTZ - DateFormatter.getOffset(date_, true))) :
				new Date(date_.getTime() - viewTZ + DateFormatter.getOffset(date_, true)));
	}

	/**
	 * Base for one device shown as a list panel. Subclasses fill the card rows and detail rows;
	 * this class adds title, alarm and offline handling, caches the card list and passes results
	 * to one listener.
	 */
	public static abstract class DeviceEntry<GeneralData extends DeviceData> extends ConfigModel<GeneralData> implements ItemPanel<GeneralData> {

		/**
		 * Only one listener is kept; each register call replaces the previous one.
		 */
		private ResultListener changeListener;
		/**
		 * Built on the first buildRows call and never cleared, so later arguments are ignored.
		 */
		private List<MenuItem2> cachedItems = null;

		protected DeviceEntry(Parcel p_, GeneralData data_) {
			super(p_, data_);
		}

		protected DeviceEntry(GeneralData data_) {
			this(null, data_);
		}

		/**
		 * Order matters: the title (only if none is set yet), then the alarm description, then the
		 * subclass hook, then the body. A device that is offline for good and not marked
		 * always-visible gets a fixed short summary of name and raw value instead of the subclass
		 * details.
		 */
		public static final void appendDeviceDetails(ResourceContext resourceContext, DeviceEntry<? extends ScheduledDevice> entry, RowItem.RowBuilder builder_) {
			Context ctx = resourceContext.getContext();
			if (builder_.getTitle() == null) {
				builder_.setTitle(entry.data.formatDateString(ctx));
			}
			appendAlarm(resourceContext, builder_, entry);
			entry.onBeforeDetails(resourceContext, builder_);
			if ((entry.data).getDeviceState() == SystemStatus.osOffline4Ever && !entry.isAlwaysVisible()) {
				builder_.addResource(StringIds.N).addTextRow(resourceContext, StringIds.e0, (entry.data).getPrimaryText()).addResourcePair(resourceContext, StringIds.cg, (entry.data).getRawValue());
			} else {
				entry.appendDetails(resourceContext, builder_);
			}
		}

		/**
		 * The alarm text is added only when hasDateFlag returns false for flag 2 on the cached
		 * message's date; a null date is passed when there is no cached message.
		 */
		private static final void appendAlarm(ResourceContext resources_, RowItem.RowBuilder builder_, DeviceEntry<? extends ScheduledDevice> entry) {
			ConnectionInfo alarm = buildAlarmInfo(entry, entry.data, resources_.getContext(), true, false);
			if (alarm != null) {
				PeriodDayItem info = entry.getConfig().getDataCache();
				if (!DateFormatter.hasDateFlag(info == null ? null : info.getDate(true), 2)) {
					builder_.addDescription(resources_, alarm);
				}
			}
		}

		static final TextValue createIconFromRes(int resId_) {
			return new Note().setResId(resId_);
		}

		/**
		 * Looks up a resource by name and falls back to showing the name itself as plain text when
		 * no resource is found.
		 */
		private static final TextValue createIconFromName(Context ctx_, String name_) {
			int id = StringUtils.findResId(ctx_, name_);
			return id != 0 ? createIconFromRes(id) : new StringOrResourceText().setString(name_);
		}

		public static final TextValue createIconOrNull(int resId_) {
			return resId_ != 0 ? createIconFromRes(resId_) : null;
		}

		/**
		 * Unlike createIconFromName, returns null when the name has no resource, so a missing
		 * remedy produces no link.
		 */
		private static final TextValue createIconFromNameOrNull(Context context_, String name_) {
			return createIconOrNull(StringUtils.findResId(context_, name_));
		}


		@Override
		public boolean isVisible() {
			return false;
		}

		/**
		 * Cards are filled only when there is no parent or the parent claims this entry as its
		 * child; entries that are not editable get locked cards. The name row is always added.
		 */
		private final List<MenuItem2> buildCardList(ResourceContext.ContextProvider contextProvider_, ChildContainer parentItem_) {
			MenuItem2.MenuItemList items = new MenuItem2.MenuItemList();
			if (parentItem_ == null || parentItem_.containsChild(this)) {
				fillCardData(contextProvider_, items, !isEditable());
			}
			items.addText(contextProvider_, StringIds.H3, data.getPrimaryText());
			return items;
		}

		/**
		 * Unlike appendDeviceDetails, this always sets the title and skips the alarm and offline
		 * checks.
		 */
		public static final RowItem.RowBuilder buildSummaryRow(ResourceContext resources_, DeviceEntry<? extends StaticDevice> deviceEntry) {
			RowItem.RowBuilder builder = new RowItem.RowBuilder(null);
			builder.setTitle((deviceEntry.data).getDateLabel(resources_.getContext()));
			deviceEntry.onBeforeDetails(resources_, builder);
			deviceEntry.appendDetails(resources_, builder);
			return builder;
		}

		/**
		 * Returns null when there is no cached message or its display value is blank. The compact
		 * flag selects which value, hint state and date are read from the message; the multiline
		 * flag selects medium date formats.
		 */
		private static final ConnectionInfo buildAlarmInfo(DeviceEntry<?> deviceEntry, ScheduledDevice scheduledDevice_, Context context_, boolean isCompact_, boolean isMultiline_) {
			if (scheduledDevice_.getDataCache() == null) {
				return null;
			}
			PeriodDayItem info = scheduledDevice_.getDataCache();
			String remedy_key = info.getDisplayValue(isCompact_);
			if (StringUtils.isNotBlank(remedy_key)) {
				boolean hasKey = info.isOsHint(isCompact_, scheduledDevice_.getDeviceState());
				String date = null;
				Date time = info.getDate(isCompact_);
				if (time != null) {
					date = formatDateTimeFull(context_, time, false, true, isMultiline_, scheduledDevice_.getTimeContext());
				}
				return deviceEntry.createRemedyInfo(context_, hasKey, remedy_key, date);
			} else {
				return null;
			}
		}

		/**
		 * The description key starts with "HintReason" for hints and "AlmReason" for alarms,
		 * followed by the reason. The remedy flag is true only for alarms, and only when
		 * shouldShowRemedy allows it.
		 */
		protected ConnectionInfo createRemedyInfo(Context context_, boolean isHint_, String reason_, String dateText_) {
			TextValue desc = createIconFromName(context_, getHintReasonKey(isHint_, reason_));
			TextValue link = createIconFromNameOrNull(context_, getRemedyKey(isHint_, reason_));
			boolean show = !isHint_ && shouldShowRemedy();
			CompositeText text = new CompositeText().append(desc);
			CompositeText link2 = link == null ? null : (new CompositeText()).append(link);
			return new ConnectionInfo(isHint_, null, text, link2, show, dateText_, true);
		}

		protected String getHintReasonKey(boolean isHint_, String reason_) {
			if (isHint_) {
				StringBuilder sb = new StringBuilder();
				sb.append("HintReason").append(reason_);
				return sb.toString();
			} else {
				StringBuilder sb = new StringBuilder();
				sb.append("AlmReason").append(reason_);
				return sb.toString();
			}
		}

		/**
		 * Subclasses can override this to name a different remedy resource; a name without a
		 * resource gives no link.
		 */
		protected String getRemedyKey(boolean isHint_, String reason_) {
			if (isHint_) {
				StringBuilder sb = new StringBuilder();
				sb.append("AlmRemedyByInternet").append(reason_);
				return sb.toString();
			} else {
				// Alarms carry the reason in the remedy key as hints do, e.g. "AlmRemedyByInternet1".
				return "AlmRemedyByInternet" + reason_;
			}
		}

		protected boolean shouldShowRemedy() {
			return true;
		}

		/**
		 * Hook for subclasses to add rows before the details; empty by default.
		 */
		protected void onBeforeDetails(ResourceContext resources_, RowItem.RowBuilder builder_) {
		}

		@Override
		public final int getRowCount() {
			return data.getRowCount();
		}

		@Override
		public final int getColumnCount() {
			return data.getColumnCount();
		}

		@Override
		public final List<MenuItem2> buildRows(ResourceContext.ContextProvider contextProvider_, ChildContainer parentItem_) {
			if (cachedItems == null) {
				cachedItems = buildCardList(contextProvider_, parentItem_);
			}
			return cachedItems;
		}

		protected abstract void appendDetails(ResourceContext resourceContext_, RowItem.RowBuilder builder_);

		@Override
		public final void bindInfoButton(UiScDevicesOvInfosView view_, UiInfoableButtonView.InfoClickListener listener_) {
			view_.setItem(this, listener_);
		}

		protected boolean isAlwaysVisible() {
			return false;
		}

		/**
		 * True only for a scheduled device whose state needs attention and whose cached message
		 * has a non-blank full display value and is enabled.
		 */
		@Override
		public final boolean isReadOnly() {
			if (data instanceof ScheduledDevice) {
				ScheduledDevice sd = (ScheduledDevice) data;
				if (sd.getDeviceState().needsAttention()) {
					PeriodDayItem info = sd.getDataCache();
					return info != null && StringUtils.isNotBlank(info.getDisplayValue(false)) && info.isEnabled();
				} else {
					return false;
				}
			} else {
				return false;
			}
		}

		protected abstract void fillCardData(ResourceContext.ContextProvider contextProvider_, MenuItem2.MenuItemList items_, boolean isLocked_);

		@Override
		public final void register(ResultListener listener_) {
			this.changeListener = listener_;
		}

		/**
		 * Runs the inherited handling first, then reports this entry, not the value, to the
		 * listener.
		 */
		@Override
		public final void onResult(Object value_) {
			super.onResult(value_);
			if (changeListener != null) {
				changeListener.onResult(this);
			}
		}

		@Override
		public final ConnectionInfo createView(Context context_) {
			if (data instanceof ScheduledDevice) {
				ScheduledDevice sd = (ScheduledDevice) data;
				if (sd.getDeviceState().needsAttention()) {
					return buildAlarmInfo(this, sd, context_, false, true);
				} else {
					return null;
				}
			} else {
				return null;
			}
		}

		@Override
		public boolean isEditable() {
			return data.isEnabled();
		}

		@Override
		public boolean canHandle(ResourceContext.ContextProvider contextProvider_, ScreenBase screen_) {
			return data.isVisibleTo(contextProvider_, screen_);
		}

		@Override
		public final GeneralData getConfig() {
			return data;
		}

	}

	/**
	 * Device state read from configuration, with a cached status message, schedule points and
	 * Bluetooth settings that supply the time zone used for its dates.
	 */
	public final static class ScheduledDevice extends DeviceStatus<PeriodDayItem> {

		/**
		 * Rebuilds the cached status message from a Parcel for the superclass.
		 */
		private final static Converter<Parcel, PeriodDayItem> parser = new Converter<Parcel, PeriodDayItem>() {

			@Override
			public PeriodDayItem convert(Parcel p_) {
				return new PeriodDayItem(p_);
			}

		};

		private final List<IntPair> schedulePoints;
		private final BluetoothDeviceModel settings;

		private ScheduledDevice(Parcel p_, AppConfig.ConnectSection.ConnectSettings.DeviceKind def_, String name_, int menuItem_, BluetoothDeviceModel settings_, List<IntPair> points_) {
			super(p_, parser, def_, name_, menuItem_);
			this.settings = settings_;
			this.schedulePoints = points_;
		}

		/**
		 * The entry is created before the node's attributes are parsed into it, so the parsed
		 * values land on the wrapped device.
		 */
		public static final DeviceEntry<? extends ScheduledDevice> createDevice(Context context_, Node node_, int nodeType_, AppConfig.ConnectSection.ConnectSettings.DeviceKind kindEntry_, String name_, BluetoothDeviceModel settings_, List<IntPair> points_, AtomicReference<ObjectRegistry> viewRegistry_) {
			DeviceEntry<? extends ScheduledDevice> device = createDeviceWithType(null, nodeType_, kindEntry_, name_, DeviceStatus.getSubType(node_), settings_, points_, viewRegistry_);
			DeviceStatus.parseNodeAttributes(context_, device, node_);
			return device;
		}

		/**
		 * Picks the entry class from the kind's type; any type not listed gets a ReportPage. Some
		 * types share a class and differ only by flags: for 60–63 the first flag is false only for
		 * 61 and the second only for 60; for 140–145 the flag is false only for 141; for type 80 a
		 * menu item of 7 selects a different class.
		 */
		private static final DeviceEntry<? extends ScheduledDevice> createDeviceWithType(Parcel p, int type, AppConfig.ConnectSection.ConnectSettings.DeviceKind def_, String name_, int menuItem_, BluetoothDeviceModel settings_, List<IntPair> points_, AtomicReference<ObjectRegistry> viewRegistry_) {
			ScheduledDevice device = new ScheduledDevice(p, def_, name_, menuItem_, settings_, points_);
			switch (def_.getType()) {
				case (2):
					return new DeviceStateBase.KindTwoState(device);
				case (3):
					return new DeviceStateBase.KindThreeState(device);
				case (1):
					return new DeviceStateBase.StandardState(device);
				case (40):
					return new DateRangeProvider(device);
				case (80):
					return menuItem_ == 7 ? new SettingsFragment(device) : new SummaryScreen(device);
				case (60):
				case (61):
				case (62):
				case (63):
					return new TemperatureSetting.HygieneSetting(device, def_.getType() != 61, def_.getType() == 60 ? false : true);
				case (100): {
					// the registry is shared by all connection views and created on first use
					ObjectRegistry registry = viewRegistry_.get();
					if (registry == null) {
						registry = new ObjectRegistry();
						viewRegistry_.set(registry);
					}
					return new ConnectionStatusView(device, registry);
				}
				case (120):
				case (122):
					return new ReminderCycleItem(p, device);
				case (140):
				case (141):
				case (142):
				case (145):
					return new SummaryPage(device, def_.getType() == 141 ? false : true);
				case (160):
					return new SettingsScreens.GeneralPanel(p, device);
				case (180):
					return new SettingFormats.ModeItem(device);
				case (5):
					return new DeviceInfoPage(device);
				case (4):
					// Here the flag comes from the node type, not the kind type, and is false only
					// when the node type is 5.
					return new TemperatureSetting.ThermostatSetting(device, type != 5 ? true : false);
				case 20:
					return new AlarmSettingsPage(device);
				case 200:
					return new DeviceTexts.DeviceGeneralPage(p, device);
			}
			return new ReportPage(device);
		}

		/**
		 * The current time moved into the view zone. Forward adjustment of a non-null date always
		 * returns a date, so the fallback is only a guard.
		 */
		private static final Date getDefaultDate(Contact viewTz_) {
			Date time = adjustDate(viewTz_, new Date(), false);
			return time != null ? time : new Date();
		}

		private static final Date adjustDate(Contact viewTz_, Date date_, boolean reverse_) {
			return adjustDateForTimezone(date_, reverse_, viewTz_);
		}

		@Override
		protected final PeriodDayItem createAlarmMessage(boolean enabled_) {
			return new PeriodDayItem(enabled_);
		}

		final PeriodDayItem getDataCache() {
			return alarmMessage;
		}

		final int getPriority() {
			return sortOrder;
		}

		public final Date getLocalNow() {
			return getDefaultDate(getTimeContext());
		}

		/**
		 * Adds exactly 24 hours in milliseconds to the zone-adjusted now, with no calendar or
		 * daylight-saving handling.
		 */
		public final Date getTomorrow() {
			Date time = getDefaultDate(getTimeContext());
			return new Date(time.getTime() + 86400000L);
		}

		/**
		 * Formats the last update in the device's view zone, short styles, with time and without
		 * the zone note.
		 */
		public final String formatDateString(Context context_) {
			return formatDateTimeFull(context_, lastUpdate, false, true, false, getTimeContext());
		}

		public final Date adjustForZone(Date date_, boolean reverse_) {
			return adjustDate(getTimeContext(), date_, reverse_);
		}

		/**
		 * The row and column counts come from the status enum's text id and level.
		 */
		@Override
		public final int getRowCount() {
			return osType.getTextId();
		}

		@Override
		public final int getColumnCount() {
			return osType.getLevel();
		}

		@Override
		public final List<IntPair> getSchedules() {
			return schedulePoints;
		}

		@Override
		protected final int getRawValue() {
			return statusKey.getTitle(slotId);
		}

		/**
		 * Enabled here means the device is offline for good.
		 */
		@Override
		protected final boolean isEnabled() {
			return osType == SystemStatus.osOffline4Ever;
		}

		/**
		 * Hidden whenever the base check fails or the status is one of the offline or unknown
		 * states.
		 */
		@Override
		protected final boolean isVisibleTo(ResourceContext.ContextProvider ctx_, ScreenBase screen_) {
			if (super.isVisibleTo(ctx_, screen_)) {
				switch (osType) {
					case osOffline:
					case osOffline4Ever:
					case osUnknown:
						return false;
					default:
						return true;
				}
			} else {
				return false;
			}
		}

		@Override
		public final Date getDateValue() {
			return lastUpdate;
		}

		public final SystemStatus getDeviceState() {
			return osType;
		}

		public final BluetoothDeviceModel getSettings() {
			return settings;
		}

		/**
		 * Time zone source for all date helpers of this device; settings must be non-null.
		 */
		final Contact getTimeContext() {
			return settings.getSourceInfo();
		}

		/**
		 * Any non-zero flag value counts as a value present; only 1 counts as new.
		 */
		public final boolean hasValue() {
			return sensorFlags != 0;
		}

		public final boolean isNewValue() {
			return sensorFlags == 1;
		}

	}

	/**
	 * Dated configuration page data with no live status; it can open a raw resource found by its
	 * name.
	 */
	public static final class StaticDevice extends DatedParcelData {

		private StaticDevice(Parcel p_, AppConfig.ConnectSection.ConnectSettings.PageBase page_) {
			super(p_, page_);
		}

		/**
		 * Picks the entry by page type; the SeriesBinding flag is false only for 38. Unknown types
		 * return null, so callers must handle null.
		 */
		static final DeviceEntry<? extends StaticDevice> createDevice(Parcel p_, AppConfig.ConnectSection.ConnectSettings.PageBase page_) {
			switch(page_.getType()) {
				case 37:
					return new SettingFormats.ProgramItem(new StaticDevice(p_, page_));
				case 36:
					return new SettingsScreens.SummaryPanel(p_, new StaticDevice(p_, page_));
				case 38:
				case 39:
				case 42:
				case 35:
					return new SeriesBinding(new StaticDevice(p_, page_), page_.getType() != 38);
				case 43:
				case 34:
					return new CycleEventItem(p_, new StaticDevice(p_, page_));
				case 44:
					return new DeviceTexts.DeviceSummaryPage(p_, new StaticDevice(p_, page_));
				default:
					return null;
			}
		}

		/**
		 * Returns null rather than an empty string when formatting gives a blank result.
		 */
		public final String getDateLabel(Context context_) {
			Date time = getDateValue();
			String str = (DateFormatter.formatDateTime(time, DateFormat2.dfShort, DateFormat2.dfShort));
			return StringUtils.isBlank(str) ? null : str;
		}

		/**
		 * Resolves the raw resource id by this page's name, with every other criterion left null.
		 */
		private final int getDeviceId() {
			return session.resolveMatch(null, null, name, null, null, null);
		}

		final InputStream openStream(Context context_) {
			return FileUtils.openRawResource(context_, getDeviceId());
		}

		@Override
		public final int getRowCount() {
			return StringIds.A3;
		}

		@Override
		public final int getColumnCount() {
			return SystemStatus.osOffline4Ever.getLevel();
		}

		@Override
		public final List<IntPair> getSchedules() {
			return null;
		}

		/**
		 * Static pages are never enabled, so isReadOnly and createView always give their negative
		 * result for them.
		 */
		@Override
		protected final boolean isEnabled() {
			return false;
		}

		@Override
		protected final int getRawValue() {
			return session.getInCollectionAmount();
		}

		@Override
		public final Date getDateValue() {
			return createdAt;
		}

	}

	/**
	 * Base for items built from configuration nodes through a builder that carries kind, status,
	 * name and display group. It caches its card list and the decoded schedule chain.
	 */
	public static abstract class DeviceItemBase extends DeviceModel<DeviceInfoNode, DeviceNode, DeviceItemBase> implements Listable {

		public static abstract class DeviceItemBuilder extends DeviceModel.DeviceInfo {

			protected DeviceItemBuilder(int kind_, int statusKey_) {
				super(kind_, statusKey_);
			}

			protected DeviceItemBuilder(Parcel p_) {
				super(p_);
			}

			/**
			 * Each builder subclass creates its own item type from the contact and the resolved
			 * kind.
			 */
			protected abstract DeviceItemBase createItem(Contact contact_, AppConfig.ConnectSection.ConnectSettings.DeviceKind def_);

		}

		private List<MenuItem2> cachedItems = null;
		/**
		 * The holder keeps the computed list even when it is null, so a null result is not
		 * computed again.
		 */
		private AtomicReference<List<IntPair>> cachedDevices = null;

		@SuppressLint("SwitchIntDef")
		private static final DeviceItemBuilder createItemBuilder(int kind_, int menuItemMode_) {
			switch (kind_) {
				case 1:
				case 2:
				case 3:
					return new VolumeAlarmOption.VolumeAlarmOptions(kind_, menuItemMode_);
				case 20:
					return new AlarmSettings.AlarmSettingsState(kind_, menuItemMode_);
				case 40:
					return new EntryDetails.EntryState(kind_, menuItemMode_);
				case 80:
					if (menuItemMode_ == 7) {
						return new TrendSeries.TrendSeriesState(kind_, menuItemMode_);
					}
					return new SummaryRecord.SummaryRecordState(kind_, menuItemMode_);
				case 120:
				case 122:
					return new CycleGraphItem.CycleGraphState(kind_, menuItemMode_);
				case 140:
				case 141:
				case 142:
				case 145:
					return new ChartSeries.ChartSeriesState(kind_, menuItemMode_, kind_ != 141);
				case 160:
					return new SettingsScreens.DetailPanel.SavedState(kind_, menuItemMode_);
				case 180:
					return new SettingFormats.BoostItem.BoostData(kind_, menuItemMode_);
				case 200:
					return new DeviceTexts.DeviceGeneralItem.DeviceGeneralItemState(kind_, menuItemMode_);
			}
			return new LineSeries.LineSeriesState(kind_, menuItemMode_);
		}

		public static final DeviceItemBase createItem(AppConfig.ConnectSection section_, DeviceItemBuilder builder_, Contact contact_) {
			return builder_.createItem(contact_, section_.getSettings().getDeviceKinds().kindFor(builder_.type));
		}

		/**
		 * Resolves the kind from the node's device key, creates the builder for that kind and
		 * subtype, and parses the node's attributes into it before creating the item, so the item
		 * sees the parsed values.
		 */
		public static final DeviceItemBase createItemFromNode(AppConfig.ConnectSection section_, Node node_, Contact contact_) {
			AppConfig.ConnectSection.ConnectSettings.DeviceKind kindEntry = section_.getSettings().getDeviceKinds().kindFor(DeviceModel.getDeviceKey(node_));
			int key = DeviceStatus.getSubType(node_);
			DeviceItemBuilder builder = createItemBuilder(kindEntry.getType(), key);
			builder.parseAttributes(node_);
			return builder.createItem(contact_, kindEntry);
		}

		protected DeviceItemBase(Contact contact_, AppConfig.ConnectSection.ConnectSettings.DeviceKind def_, DeviceItemBuilder builder_) {
			super(contact_, def_, builder_);
		}

		/**
		 * Locked is passed as true for every status except offline for good.
		 */
		private final List<MenuItem2> buildCardList(ResourceContext.ContextProvider contextProvider_, ChildContainer parentItem_) {
			MenuItem2.MenuItemList items = new MenuItem2.MenuItemList();
			if (parentItem_ == null || parentItem_.containsChild(this)) {
				populateCards(contextProvider_, items, getBuilder().status != SystemStatus.osOffline4Ever);
			}
			items.addText(contextProvider_, StringIds.H3, getBuilder().deviceName);
			return items;
		}

		@Override
		public final int getRowCount() {
			return getDeviceState().getTextId();
		}

		@Override
		public final int getColumnCount() {
			return getDeviceState().getLevel();
		}

		@Override
		public final List<MenuItem2> buildRows(ResourceContext.ContextProvider contextProvider_, ChildContainer parentItem_) {
			if (cachedItems == null) {
				cachedItems = buildCardList(contextProvider_, parentItem_);
			}
			return cachedItems;
		}

		protected DeviceItemBuilder getBuilder() {
			return (DeviceItemBuilder) super.getInfoData();
		}

		public final SystemStatus getDeviceState() {
			return getBuilder().status;
		}

		/**
		 * Built once from the collection; a null collection gives a null list.
		 */
		protected final List<IntPair> getCachedDevices() {
			if (cachedDevices == null) {
				cachedDevices = new AtomicReference<>(collection == null ? null : IntPair.collectChain(collection));
			}
			return cachedDevices.get();
		}

		public final WifiKeyGroup.WifiKeyItem createViewModel() {
			return new WifiKeyGroup.WifiKeyItem(getBuilder().displayGroup, statusKey);
		}

		protected abstract void populateCards(ResourceContext.ContextProvider contextProvider_, MenuItem2.MenuItemList items_, boolean isLocked_);

	}

	/**
	 * Groups several scheduled-device entries into one panel. createGroup chooses the group type,
	 * and the group merges editability and visibility across its children.
	 */
	public static abstract class DeviceGroup<DeviceType extends DeviceEntry<? extends ScheduledDevice>> extends app.device.config.DeviceGroup<DeviceType> implements PanelBase, ChildContainer<DeviceType> {

		/**
		 * Returns true for an empty iterable.
		 */
		private static final boolean allInstancesOf(Iterable<? extends DeviceEntry<?>> values_, Class<?> cls_) {
			for (DeviceEntry<?> v : values_) {
				if (!cls_.isInstance(v)) {
					return false;
				}
			}
			return true;
		}

		@SuppressLint("SwitchIntDef")
		@SuppressWarnings("unchecked")
		public static final DeviceGroup<?> createGroup(AppConfig.ConnectSection.ConnectSettings.PageBase page_, List<? extends DeviceEntry<? extends ScheduledDevice>> devices_) {
			final int size = devices_.size();
			final int count = page_.getInCollectionAmount();
			if (size <= 0) return new ReportPage.CompositeFilter(devices_);
			if (count != size) return new ReportPage.CompositeFilter(devices_);
			if (size == 1) return new ReportPage.FilterSection((List<? extends DeviceEntry<ScheduledDevice>>) devices_);
			switch (page_.getType()) {
				case 10:
				case 13:
				case 14:
				case 17:
				case 18: {
					if (allInstancesOf(devices_, DeviceStateBase.class)) return new DeviceStateGroup((List<? extends DeviceEntry<ScheduledDevice>>) devices_);
				}
				default: {
					return new ReportPage.CompositeFilter(devices_);
				}
			}
		}

		DeviceGroup(List<? extends DeviceType> devices_) {
			super(devices_);
		}

		/**
		 * Picks the device with the lowest priority value; the strict comparison keeps the first
		 * of equal values. Example: priorities [3, 1, 1] give index 1. An empty list gives
		 * indexOf(null) = -1, which is clamped to 0.
		 */
		final static int findPrimaryIndex(List<? extends DeviceEntry<? extends ScheduledDevice>> devices_) {
			DeviceEntry<? extends ScheduledDevice> de = null;
			for (DeviceEntry<? extends ScheduledDevice> d : devices_) {
				if (de == null || d.getConfig().getPriority() < de.getConfig().getPriority()) {
					de = d;
				}
			}
			return Math.max(devices_.indexOf(de), 0);
		}

		@Override
		public final List<? extends DeviceType> getChildren() {
			return this.devices;
		}

		@Override
		public final void bindInfoButton(UiScDevicesOvInfosView view_, UiInfoableButtonView.InfoClickListener listener_) {
			view_.setItems(this, listener_);
		}

		public abstract void writeXml(XmlUtils.XmlRequestBuilder w_, Node node_);

		/**
		 * Appends each child's details in list order, with a spacer between children but not
		 * before the first.
		 */
		public final RowItem.RowBuilder buildDetailsInfo(ResourceContext resources_, UserAccount account_) {
			RowItem.RowBuilder builder = new RowItem.RowBuilder(account_);
			for (int i = 0, n = getChildren().size(); i < n; i++) {
				if (i > 0) {
					builder.addSpacer();
				}
				DeviceEntry.appendDeviceDetails(resources_, getChildren().get(i), builder);
			}
			return builder;
		}

		@Override
		public boolean isVisible() {
			return false;
		}

		public abstract PanelBase asGroup();

		/**
		 * The same listener is registered on every device and is also attached to devices that are
		 * ViewHosts, which is why it must be both a ResultListener and a TextSink.
		 */
		public final <Listener extends ResultListener & TextSink> void addListenerToDevices(Listener l_) {
			for (DeviceType t : devices) {
				t.register(l_);
				if (t instanceof ViewHost) {
					((ViewHost) t).attach(l_);
				}
			}
		}

		/**
		 * An empty group counts as editable; otherwise one editable child is enough.
		 */
		@Override
		public final boolean isEditable() {
			if (devices.isEmpty()) {
				return true;
			}
			for (DeviceType t : devices) {
				if (t.isEditable()) {
					return true;
				}
			}
			return false;
		}

		/**
		 * An empty group is never handled; otherwise every child must accept the screen.
		 */
		@Override
		public final boolean canHandle(ResourceContext.ContextProvider contextProvider_, ScreenBase screen_) {
			if (devices.isEmpty()) {
				return false;
			}
			for (DeviceType t : devices) {
				if (!t.canHandle(contextProvider_, screen_)) {
					return false;
				}
			}
			return true;
		}

	}

	/**
	 * Passes read-only state, views, child checks and XML writing to the device with the lowest
	 * priority.
	 */
	protected static abstract class PrimaryDeviceGroup<DeviceType extends DeviceEntry<? extends ScheduledDevice>> extends DeviceGroup<DeviceType> {

		protected final DeviceType primaryDevice;

		/**
		 * Needs a non-empty list: on an empty one the index is 0 and get(0) throws
		 * IndexOutOfBoundsException.
		 */
		PrimaryDeviceGroup(List<? extends DeviceType> devices_) {
			super(devices_);
			primaryDevice = devices_.get(DeviceGroup.findPrimaryIndex(devices_));
		}

		@Override
		public final boolean isReadOnly() {
			return primaryDevice.isReadOnly();
		}

		@Override
		public final ConnectionInfo createView(Context context_) {
			return primaryDevice.createView(context_);
		}

		/**
		 * Compares identity, so during card building only the primary entry gets its cards filled,
		 * and the other children get just their name row.
		 */
		@Override
		public final boolean containsChild(Listable child_) {
			return primaryDevice == child_;
		}

		@Override
		public final void writeXml(XmlUtils.XmlRequestBuilder builder_, Node node_) {
			DeviceStatus.forwardNode(primaryDevice, builder_, node_);
		}
	}

	/**
	 * Common data behind each entry: name and version text, counts, schedules, dates and a single
	 * result listener.
	 */
	public abstract static class DeviceData extends DeviceInfo {

		private ResultListener listener = null;

		protected DeviceData(Parcel p_) {
			super(p_);
		}

		public final String getSecondaryText() {
			return version;
		}

		public final String getPrimaryText() {
			return name;
		}

		public abstract int getRowCount();

		public abstract int getColumnCount();

		public abstract List<IntPair> getSchedules();

		/**
		 * On an AlarmItem screen the data is hidden when the screen's options accept the request;
		 * every other screen shows it.
		 */
		protected boolean isVisibleTo(ResourceContext.ContextProvider contextProvider_, ScreenBase screen_) {
			if (screen_ instanceof AlarmItem) {
				return !((AlarmItem) screen_).getOptions().checkRequest(contextProvider_);
			} else {
				return true;
			}
		}

		protected abstract boolean isEnabled();

		public abstract Date getDateValue();

		protected abstract int getRawValue();

		@Override
		public final void register(ResultListener listener_) {
			this.listener = listener_;
		}

		/**
		 * The value is ignored; the listener gets this data object.
		 */
		@Override
		public final void onResult(Object value_) {
			if (listener != null) {
				listener.onResult(this);
			}
		}

	}

	public abstract static class SizedDeviceGroup<DeviceType extends DeviceEntry<? extends ScheduledDevice>> extends PrimaryDeviceGroup<DeviceType> {

		/**
		 * Number of devices when the group was built; later list changes do not update it.
		 */
		protected final int deviceCount;

		SizedDeviceGroup(List<? extends DeviceType> devices_) {
			super(devices_);
			deviceCount = devices_.size();
		}

		@Override
		public final PanelBase asGroup() {
			return this;
		}

	}

}
