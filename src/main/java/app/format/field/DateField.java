/*
 * A range of dates that starts at startDate and steps a whole number of days per index, labelled
 * with a DateFormat chosen from style and shortStyle. The millisecond value for an index is base +
 * step × index. Base and step are cached in AtomicLong fields on first use and are not written to
 * the parcel. For example, dayStep 7 gives a step of 604800000 ms, so index 3 lies 1814400000 ms
 * after the start.
 */
package app.format.field;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.DateFormatter;
import app.core.storage.DateFormat2;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.widget.range.base.BaseRange;

import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public final class DateField extends BaseRange {

    public static final Parcelable.Creator<DateField> CREATOR = new ParcelLoadable.LoadableCreator<DateField>() {

        @Override
        public final DateField[] newArray(int size) {
            return new DateField[size];
        }

        @Override
        protected final DateField newInstance() {
            return new DateField();
        }

    };

    private Date startDate = null;
    private int dayStep = 1;
    private boolean shortStyle = false;

    private DateFormat2 style = DateFormat2.dfMedium;
    /**
     * Built once on the first label, from style and shortStyle as they stand at that moment.
     */
    private DateFormat format = null;

    /**
     * Both caches are filled on first lookup and never reset, so the start date and day step must
     * be set before any date is computed. create does this.
     */
    private AtomicLong baseMillis = null;
    private AtomicLong stepMillis = null;

    private final Date dateAt(int index) {
        return new Date(millisAt(index));
    }

    private final long millisAt(int index) {
        return getBaseMillis() + getStepMillis() * index;
    }

    private final long getBaseMillis() {
        if(this.baseMillis == null) {
            this.baseMillis = new AtomicLong(DateFormatter.toMillis(startDate));
        }
        return this.baseMillis.get();
    }

    private final void setDayStep(int dayStep) {
        // Clamps the step to at least 1: inputs of 0 or -3 become 1. readFromParcel assigns
        // dayStep directly, without this clamp.
        this.dayStep = Math.max(dayStep, 1);
    }

    private final void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    private final void setShortStyle(boolean shortStyle) {
        this.shortStyle = shortStyle;
    }

    public static final DateField create(Date startDate, int dayStep, boolean shortStyle, int count) {
        final DateField field = new DateField();
        // The count is handed to the base range before the date settings are stored.
        field.setCount(count);
        field.setStartDate(startDate);
        field.setDayStep(dayStep);
        field.setShortStyle(shortStyle);
        return field;
    }

    private final DateFormat getFormat() {
        if(this.format == null) {
            this.format = DateFormatter.getDateFormat(this.style, this.shortStyle);
        }
        return this.format;
    }

    private final long getStepMillis() {
        if(this.stepMillis == null) {
            // dayStep is multiplied by a long literal, so the product is computed in long and a
            // large day step cannot overflow int.
            this.stepMillis = new AtomicLong(dayStep * 86400000L);
        }
        return this.stepMillis.get();
    }

    /**
     * Counts whole steps from the start date to finishDate by comparing day numbers. The division
     * truncates toward zero: a start on day 100, a finish on day 115 and a step of 7 give 15 / 7 =
     * 2, and a finish on day 85 gives -2. A null date returns 0.
     */
    public final int daysBetween(Date finishDate) {
        int result = 0;
        if(finishDate != null) {
            long baseDays = getBaseMillis() / 86400000L;
            long finishDays = DateFormatter.toMillis(finishDate) / 86400000L;
            // diff
            result = (int) (finishDays - baseDays);
            // divide
            int step = this.dayStep;
            // A step of zero or below never comes from setDayStep, but it can come from a parcel.
            // It is made positive here so the division below has a non-zero divisor.
            if(step <= 0) {
                // negate
                if(step < 0) {
                    step = -step;
                }
                else {
                    // step == 0
                    step = 1;
                }
            }
            result = result / step;
        }
        return result;
    }

    public final Date dateFromPosition(int position) {
        // The position goes through the base range's toIndex before the date arithmetic.
        final int index = toIndex(position);
        final Date date = dateAt(index);
        return date;
    }

    public final long millisFromPosition(int position) {
        final int index = toIndex(position);
        final long result = millisAt(index);
        return result;
    }

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Fields are read in the order writeToParcel writes them: start date, day step, short
        // flag, style.
        this.startDate = ParcelUtils.readDate(in);
        this.dayStep = ParcelUtils.readInt(in);
        this.shortStyle = ParcelUtils.readFlag(in);
        // The current style serves as the fallback when the parcel holds no usable enum value.
        this.style = ParcelUtils.readEnumOrDefault(in, this.style);
    }

    @Override
    protected final String formatLabel(Context context, int position) {
        final DateFormat format = getFormat();
        // The label date is taken from dateAt(position) directly.
        final Date date = dateAt(position);
        return DateFormatter.format(format, date);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        ParcelUtils.writeDate(out, this.startDate);
        ParcelUtils.writeInt(out, this.dayStep);
        ParcelUtils.writeBoolean(out, this.shortStyle);
        ParcelUtils.writeEnum(out, this.style);
    }

}
