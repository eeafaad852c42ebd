/*
 * Describes evenly spaced float values, start + step * index, and formats them with a parcelable
 * FloatFormatter. indexFor maps a float back to an index under a rounding mode, clamped into 0 to
 * count - 1. Parcel data follows the base fields: start, step, formatter.
 */
package app.widget.range.base;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import app.format3.FloatFormatter;
import app.data.model.ParcelUtils;

public abstract class FloatRange extends BaseRange {
    private FloatFormatter formatter;

    private float start = 0F;
    private float step = 1F;

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.start = ParcelUtils.readFloat(source);
        this.step = ParcelUtils.readFloat(source);
        this.formatter = ParcelUtils.readNullableParcelable(source);
    }

    /**
     * The formatter must also be Parcelable, because writeToParcel casts it in order to write it.
     */
    protected final <Formatter extends FloatFormatter & Parcelable> void configure(float start, float step, int count, @NonNull Formatter formatter) {
        super.setCount(count);
        this.start = start;
        this.step = step;
        this.formatter = formatter;
    }

    @Override
    protected final String formatLabel(Context context, int index) {
        return this.formatter == null ? null : this.formatter.format(context, this.valueAt(index));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        ParcelUtils.writeFloat(dest, this.start);
        ParcelUtils.writeFloat(dest, this.step);
        ParcelUtils.writeNullableParcelable(dest, (Parcelable) this.formatter);
    }

    /**
     * Rounding mode 0 picks the lower value, 1 the higher and 2 the nearest, and step 0 is treated
     * as 1. Example: start 0, step 0.5, value 1.25, mode 2. The quotient is 2.5 and the remainder
     * 0.25 equals half a step, so the quotient becomes 3.5 and truncates to index 3. Values at or
     * before start give 0.
     */
    public final int indexFor(float value, int roundingMode) {
        final float step = this.step == 0F ? 1F : this.step;
        float magnitude = step >= 0F ? (value - this.start) : (this.start - value);
        if (magnitude > 0F) {
            final int count = this.getCount();
            final float absStep = step >= 0F ? step : Math.abs(step);
            final float remainder = magnitude % absStep;
            float result = magnitude / absStep;
            if (remainder > 0F)
                if (step >= 0F) {
                    if (roundingMode == 1 || (roundingMode == 2 && ((absStep / 2F) <= remainder)))
                        result++;
                } else {
                    if (roundingMode == 0 || (roundingMode == 2 && ((absStep / 2F) < remainder)))
                        result++;
                }
            magnitude = result;
            // The cast truncates the fractional quotient. Results at or past count clamp to count
            // - 1, or to 0 when count is 0.
            return (int) (magnitude >= ((float) count) ? Math.max(count - 1, 0) : magnitude);
        }
        return 0;
    }

    protected float valueAt(int index) {
        return this.start + (this.step * ((float) index));
    }

    protected final void configureFloat(float start, float step, int count, int precision, boolean cutTrailing) {
        this.configure(start, step, count, FloatFormatter.FloatFormatterFactory.createFormatter(cutTrailing, precision));
    }
}
