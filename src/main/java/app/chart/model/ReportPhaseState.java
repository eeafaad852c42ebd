/*
 * Models one numbered slot with a label, boolean flags and four numeric settings, and its Builder
 * manages up to eight such slots. Each numeric setting is stored scaled: setters take a slider
 * position and convert it with scaleMinutes, toHalfHours, scaleHours or computeTimeout, while the
 * matching build…Slider methods turn the stored value back into a ParamValue whose index is that
 * position, and the format methods render it as text. Items made by the Builder hold it as their
 * ResultListener, so an item's onResult reaches the Builder, which notifies its registered
 * listener.
 */
package app.chart.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.device.config.DeviceItem;
import app.format.ParamValue;
import app.format.field.FloatRangeField;
import app.format.field.IntRangeField;
import app.format.field.ValueRange;
import app.measure.ConvertedSpeed;
import app.resources.ids.StringIds;
import app.menu.items.RowItem;
import app.units.LengthUnit;
import app.water.setup.ResultListener;

public final class ReportPhaseState extends DeviceItem {
    public static final Parcelable.Creator<ReportPhaseState> CREATOR = new Parcelable.Creator<ReportPhaseState>() {
        @Override
        public final ReportPhaseState createFromParcel(Parcel parcel) {
            return new ReportPhaseState(parcel);
        }

        @Override
        public final ReportPhaseState[] newArray(int size) {
            return new ReportPhaseState[size];
        }
    };
    /**
     * The owning Builder for items it creates; null for items rebuilt from a parcel, so their
     * onResult notifies nobody.
     */
    private final ResultListener callback;

    private ReportPhaseState(int index, ResultListener callback) {
        super(index);
        this.callback = callback;
    }

    public final int getIndex() {
        return this.deviceId;
    }

    public final boolean isExtended() {
        // Indexes 3 and up count as extended; only those accept applyEnabled.
        return this.deviceId > 2;
    }

    public final boolean isMultiple() {
        return this.deviceId > 1;
    }

    public final String getLabel() {
        return this.name.getValue();
    }

    public final boolean hasBrightness() {
        return this.brightness.getValue();
    }

    public final boolean isActive() {
        return this.mode.getValue();
    }

    private final boolean isSelectable() {
        return this.address.getValue();
    }

    // Truncates to 31 characters and drops every character StringUtils does not accept.
    public final boolean setLabel(String label) {
        // A null label becomes empty; longer input is cut before filtering, so removed characters
        // can leave the result shorter than 31.
        if (label == null) {
            label = "";
        } else if (label.length() > 31) {
            label = label.substring(0, 31);
        }
        char[] chars = label.toCharArray();
        int pos = 0;
        StringBuilder builder = null;
        // The builder is created only at the first rejected character, and if every character
        // passes the original string is stored unchanged. Each rejected character flushes the
        // accepted run before it and moves pos past itself; in a four-character label where only
        // index 2 is rejected, chars 0–1 are copied here and char 3 is copied after the loop.
        for (int i = 0; i < chars.length; i++) {
            if (!StringUtils.isValidChar(chars[i])) {
                if (builder == null) {
                    builder = new StringBuilder();
                }
                if (pos < i) {
                    builder.append(chars, pos, i - pos);
                }
                pos = i + 1;
            }
        }
        // Copies the accepted run after the last rejected character, if one remains.
        if (builder != null && pos < chars.length) {
            builder.append(chars, pos, chars.length - pos);
        }
        if (builder != null) {
            label = builder.toString();
        }
        return this.name.setValue(label);
    }

    public final String formatSeconds(Context ctx) {
        int seconds = this.flags.getValue();
        // Zero or negative means unset and shows the M7 string instead of a number.
        if (seconds <= 0) {
            return StringUtils.getString(ctx, StringIds.M7);
        }
        return StringUtils.formatNumber(seconds, true) + " " + StringUtils.getString(ctx, StringIds.I1);
    }

    public final String formatMinutes(Context ctx) {
        int minutes = this.type.getValue();
        if (minutes <= 0) {
            return StringUtils.getString(ctx, StringIds.M7);
        }
        // The stored value is divided by 60 and shown with one decimal; a stored 90 gives 1.5.
        return StringUtils.formatDecimal(minutes / 60.0f, 1, false, true) + " " + StringUtils.getString(ctx, StringIds.hg);
    }

    private String formatTime(Context ctx, LengthUnit unit) {
        return formatDuration(ctx, unit, this.value.getValue());
    }

    public final String formatTimeFor(ResourceContext.ContextProvider holder) {
        return formatTime(holder.getContext(), LengthUnit.of(holder));
    }

    public final String formatTimeForView(ResourceContext holder) {
        return formatTime(holder.getContext(), LengthUnit.of(holder));
    }

    public final String formatHours(Context ctx) {
        int timeout = this.rate.getValue();
        if (timeout <= 0) {
            return StringUtils.getString(ctx, StringIds.S7);
        }
        // Values 1 to 23 print as they are; from 24 up integer division by 24 is used, so 48 and
        // 50 both print 2.
        if (timeout <= 23) {
            return StringUtils.formatNumber(timeout, true) + " " + StringUtils.getString(ctx, StringIds.hg);
        }
        return StringUtils.formatNumber(timeout / 24, true) + " " + StringUtils.getString(ctx, StringIds.fg);
    }

    final boolean setSecondsRaw(int value) {
        return this.flags.setValue(value);
    }

    final boolean setMinutesRaw(int value) {
        return this.type.setValue(value);
    }

    final boolean setStepRaw(int value) {
        return this.value.setValue(value);
    }

    /**
     * Takes a position from the day slider; scaleMinutes maps positions 1 to 108 onto stored 10 to
     * 9000.
     */
    public final boolean setDurationScaled(int seconds) {
        return this.value.setValue(scaleMinutes(seconds));
    }

    public final boolean setHalfHoursValue(int minutes) {
        return this.type.setValue(toHalfHours(minutes));
    }

    public final boolean setHours(int hours) {
        return this.rate.setValue(scaleHours(hours));
    }

    public final boolean setBrightness(boolean brightness) {
        return this.brightness.setValue(brightness);
    }

    public final boolean setActive(boolean active) {
        return this.mode.setValue(active);
    }

    /**
     * Position 0 stores 3500 and each step adds 100, matching the 3500 to 5000 range of
     * getSecondsSlider.
     */
    public final boolean setDuration(int seconds) {
        return this.flags.setValue(computeTimeout(seconds));
    }

    /**
     * Returns false without writing when the index is 2 or below.
     */
    public final boolean applyEnabled(boolean enabled) {
        return isExtended() && this.address.setValue(enabled);
    }

    /**
     * Adds five rows in a fixed order: name, converted time, minutes, seconds, and the resource
     * chosen by getThemeColor from the active flag.
     */
    final void bindDetails(ResourceContext holder, RowItem.RowBuilder builder) {
        Context ctx = holder.getContext();
        builder.addTextRow(holder, StringIds.S6, this.name.getValue()).addTextRow(holder, StringIds.Y7, formatTimeForView(holder))
                .addTextRow(holder, StringIds.W7, formatMinutes(ctx)).addTextRow(holder, StringIds.K7, formatSeconds(ctx))
                .addResourcePair(holder, StringIds.P7, getThemeColor());
    }

    @Override
    public final void onResult(Object result) {
        if (this.callback != null) {
            this.callback.onResult(this);
        }
    }

    public final ParamValue getSecondsSlider() {
        return buildMinuteSlider(this.flags.getValue());
    }

    public final ParamValue getMinutesSlider() {
        return buildCountSlider(this.type.getValue());
    }

    public final ParamValue getHoursSlider() {
        return buildHourSlider(this.rate.getValue());
    }

    public final ParamValue getDaySlider(ResourceContext.ContextHolder holder) {
        return buildDaySlider(holder, this.value.getValue());
    }

    private int getThemeColor() {
        if (isActive()) {
            return StringIds.X;
        }
        return StringIds.W;
    }

    private static ParamValue buildDaySlider(ResourceContext.ContextHolder holder, int current) {
        LengthUnit unit = LengthUnit.of(holder);
        ParamValue param = new ParamValue();
        int unitLabel = unit.getUnitRes();
        // Index 0 is the off entry; the three converted ranges follow as indexes 1–10, 11–28 and
        // 29–108.
        param.add(ValueRange.ofValues(StringIds.M7));
        ConvertedSpeed shortField = ConvertedSpeed.createForward(unit, 10, 100, 10, true);
        shortField.getSuffix().setResId(unitLabel);
        param.add(shortField);
        ConvertedSpeed mediumField = ConvertedSpeed.createForward(unit, 150, 1000, 50, true);
        mediumField.getSuffix().setResId(unitLabel);
        param.add(mediumField);
        ConvertedSpeed longField = ConvertedSpeed.createForward(unit, 1100, 9000, 100, true);
        longField.getSuffix().setResId(unitLabel);
        param.add(longField);
        // Slider position across the three ranges; 0 means off
        int progress = 0;
        // Inverse of scaleMinutes: 100 gives 10, 150 gives 11, 1000 gives 28, 1100 gives 29, 9000
        // gives 108, and above 9000 is pinned to 108. Values between steps land on the next higher
        // step, e.g. 120 gives 11, the 150 entry.
        if (current > 0) {
            if (current > 100) {
                if (current <= 1000) {
                    progress = ((current - 101) / 50) + 11;
                } else if (current <= 9000) {
                    progress = ((current - 1001) / 100) + 29;
                } else {
                    progress = 108;
                }
            } else {
                progress = ((current - 1) / 10) + 1;
            }
        }
        param.setIndex(progress);
        return param;
    }

    private static ParamValue buildCountSlider(int current) {
        ParamValue param = new ParamValue();
        param.add(ValueRange.ofValues(StringIds.M7));
        FloatRangeField floatField = FloatRangeField.createRange(0.5f, 0.5f, 50, 1, true);
        floatField.getSuffix().setResId(StringIds.hg);
        param.add(floatField);
        int progress = 0;
        // Index 0 is off and each index covers 30 stored units: 30 gives 1, 45 gives 2, 1500 gives
        // 50, and larger values are pinned to 50.
        if (current > 0) {
            if (current <= 1500) {
                progress = ((current - 1) / 30) + 1;
            } else {
                progress = 50;
            }
        }
        param.setIndex(progress);
        return param;
    }

    private static ParamValue buildHourSlider(int current) {
        int progress;
        ParamValue param = new ParamValue();
        param.add(ValueRange.ofValues(StringIds.S7));
        IntRangeField hourField = IntRangeField.createIntRangeFlag(1, 23, 1, true);
        hourField.getSuffix().setResId(StringIds.ig);
        param.add(hourField);
        IntRangeField dayField = IntRangeField.createIntRangeFlag(1, 28, 1, true);
        dayField.getSuffix().setResId(StringIds.fg);
        param.add(dayField);
        // Indexes 1–23 are the hour entries and 24–51 the day entries; up to 24 the value is the
        // index, above it 48 gives 25 and 672 gives 51, the inverse of scaleHours.
        if (current <= 0) {
            progress = 0;
        } else if (current <= 24) {
            progress = current;
        } else {
            progress = 23 + (current / 24);
        }
        param.setIndex(progress);
        return param;
    }

    private static ParamValue buildMinuteSlider(int current) {
        ParamValue param = new ParamValue();
        IntRangeField secField = IntRangeField.createIntRangeFlag(3500, 5000, 100, true);
        secField.getSuffix().setResId(StringIds.I1);
        param.add(secField);
        // No off entry exists here; the position comes only from the field's indexFor.
        param.setIndex(secField.indexFor(current, 1));
        return param;
    }

    private static int scaleMinutes(int raw) {
        if (raw <= 0) {
            return 0;
        }
        // Positions 1–10 give 10–100 in steps of 10, 11–28 give 150–1000 in steps of 50, and 29 up
        // give 1100 onward in steps of 100, so 108 gives 9000; positions past 108 are not capped.
        if (raw <= 10) {
            return (raw - 1) * 10 + 10;
        }
        if (raw <= 28) {
            return ((raw - 10) * 50) + 100;
        }
        return ((raw - 28) * 100) + 1000;
    }

    private static int toHalfHours(int raw) {
        if (raw <= 0) {
            return 0;
        }
        return raw * 30;
    }

    private static int scaleHours(int raw) {
        if (raw <= 0) {
            return 0;
        }
        // Positions up to 24 are stored as is; beyond that each step is a day of 24, so 25 stores
        // 48 and 51 stores 672.
        if (raw <= 24) {
            return raw;
        }
        return (raw - 23) * 24;
    }

    private static int computeTimeout(int seconds) {
        // Negative input counts as 0, so the smallest stored value is 3500.
        return (Math.max(seconds, 0) * 100) + 3500;
    }

    private static String formatDuration(Context ctx, LengthUnit unit, int minutes) {
        if (minutes <= 0) {
            return StringUtils.getString(ctx, StringIds.M7);
        }
        // The stored value goes through the unit's toDisplay conversion, and the unit's own label
        // resource is appended.
        return StringUtils.formatNumber(unit.toDisplay(minutes), true) + " " + StringUtils.getString(ctx, unit.getUnitRes());
    }

    static String formatDurationFor(ResourceContext.ContextProvider holder, int minutes) {
        return formatDuration(holder.getContext(), LengthUnit.of(holder), minutes);
    }

    private ReportPhaseState(Parcel parcel) {
        super(parcel);
        this.callback = null;
    }

    public static ReportPhaseState readFromParcel(Parcel in) {
        return ParcelUtils.readParcelableOfClass(in, ReportPhaseState.class);
    }

    public static void writeToParcel(Parcel dest, ReportPhaseState item) {
        ParcelUtils.writeParcelable(dest, item);
    }

    /**
     * Slot collection whose items are created with this Builder as their listener; it also caches
     * the current slot for getCurrent.
     */
    public static final class Builder extends DeviceItem.ItemCollection<ReportPhaseState> {
        private ResultListener callback = null;
        /**
         * Cleared by onChanged so the next getCurrent resolves again from counter.
         */
        private ReportPhaseState cached = null;

        @Override
        public final void register(ResultListener callback) {
            this.callback = callback;
        }

        /**
         * Forwards the Builder itself, not the item, to the registered listener; items reach this
         * through their callback field.
         */
        @Override
        public final void onResult(Object result) {
            if (this.callback != null) {
                this.callback.onResult(this);
            }
        }

        @Override
        protected final void onChanged() {
            this.cached = null;
        }

        @Override
        protected final ReportPhaseState createItem(int id) {
            return new ReportPhaseState(id, this);
        }

        public final boolean hasFreeSlot() {
            sortIfNeeded();
            // True while fewer than 8 items exist or one of the first 8 after sorting is not
            // selectable; items past the eighth are never examined.
            if (this.items.size() < 8) {
                return true;
            }
            for (int i = 0; i < 8; i++) {
                if (!((ReportPhaseState) this.items.get(i)).isSelectable()) {
                    return true;
                }
            }
            return false;
        }

        public final List<ReportPhaseState> listSelectable() {
            sortIfNeeded();
            List<ReportPhaseState> out = new ArrayList<>();
            for (int i = 0; i < this.items.size(); i++) {
                ReportPhaseState item = this.items.get(i);
                if (item.isSelectable()) {
                    out.add(item);
                }
            }
            return out;
        }

        public final ReportPhaseState createWithLabel(Context ctx) {
            ReportPhaseState item = pickAvailable();
            if (item != null) {
                // Sets the M6 string as label and marks the slot selectable, though applyEnabled
                // writes only for indexes above 2; null passes through when no slot is free.
                item.setLabel(StringUtils.getString(ctx, StringIds.M6));
                item.applyEnabled(true);
            }
            return item;
        }

        public final boolean tryAcquire(int index) {
            // Accepts only 1 to 8, and only when counter.setValue returns true; success clears the
            // cached current slot.
            if (index > 8 || index <= 0 || !this.counter.setValue(index)) {
                return false;
            }
            onChanged();
            return true;
        }

        public final ReportPhaseState getCurrent() {
            // Resolves again when nothing is cached or counter holds a non-negative index other
            // than the cached one; with a negative counter an already cached slot is kept.
            if (this.cached == null || (this.counter.getValue() >= 0 && this.cached.getIndex() != this.counter.getValue())) {
                this.cached = pickCurrent();
            }
            return this.cached;
        }

        public final ReportPhaseState createFirst() {
            return getOrCreate(1);
        }

        private ReportPhaseState pickCurrent() {
            int id = this.counter.getValue();
            if (id >= 0) {
                return getOrCreate(id);
            }
            // A negative counter falls back to the first item, and with no items to a new slot 1.
            if (this.items.size() > 0) {
                return this.items.get(0);
            }
            return getOrCreate(1);
        }

        private ReportPhaseState pickAvailable() {
            sortIfNeeded();
            int count = this.items.size();
            // Reuses the first non-selectable item among the first 8; only when none is free and
            // fewer than 8 exist is a new slot created, otherwise null is returned.
            for (int i = 0; i < Math.min(count, 8); i++) {
                ReportPhaseState item = this.items.get(i);
                if (!item.isSelectable()) {
                    return item;
                }
            }
            if (count < 8) {
                return getOrCreate(nextIndex());
            }
            return null;
        }

        private int nextIndex() {
            // One pass that finds the lowest missing index when items are in ascending order: 1,
            // 2, 4 gives 3, and 1, 2, 3 gives 4.
            int expected = 1;
            for (ReportPhaseState item : this.items) {
                if (item.getIndex() == expected) {
                    expected++;
                }
            }
            return expected;
        }
    }
}
