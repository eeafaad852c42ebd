/*
 * Integer range that converts each value with LengthUnit.toDisplay as it is read, keeping the
 * configured steps unconverted. createForward uses configureSimple and createBackward uses
 * configureRangeSimple; both then set the unit. The unit is written to the Parcel after the base
 * fields and restored in the same order, with the current unit as the fallback.
 */
package app.measure;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.units.LengthUnit;
import app.widget.range.base.IntRange;

/**
 * Диапазон целых значений с пересчётом в единицы {@link #unit}.
 */
public final class ConvertedSpeed extends IntRange
  {
    /**
     * newInstance provides the blank object; its utMetric default is what readFromParcel falls
     * back to.
     */
    public static final Parcelable.Creator<ConvertedSpeed> CREATOR = new ParcelLoadable.LoadableBase<ConvertedSpeed>()
      {
        @Override public final ConvertedSpeed[] newArray(int size)
          {
            return new ConvertedSpeed[size];
          }

        @Override protected final ConvertedSpeed newInstance()
          {
            return new ConvertedSpeed();
          }
      };

    public static ConvertedSpeed createForward(LengthUnit unit, int start, int stop, int incr, boolean clear)
      {
        ConvertedSpeed res = new ConvertedSpeed();
        // The base configuration receives start, stop and incr as given, so they are in the source
        // unit, not the displayed one.
        res.configureSimple(start, stop, incr, clear);
        res.unit = unit;
        return res;
      }

    public static ConvertedSpeed createBackward(LengthUnit unit, int start, int stop, int incr, boolean clear)
      {
        ConvertedSpeed res = new ConvertedSpeed();
        res.configureRangeSimple(start, stop, incr, clear);
        res.unit = unit;
        return res;
      }

    @Override public final int valueAt(final int index)
      {
        int value = super.valueAt(index);
        // Each read converts the stored value with toDisplay. The stored range stays in the source
        // unit.
        return unit.toDisplay(value);
      }

    @Override public final void readFromParcel(Parcel src)
      {
        super.readFromParcel(src);
        // Must stay after super.readFromParcel to match the write order.
        unit = ParcelUtils.readEnumOrDefault(src, unit);
      }

    @Override public final void writeToParcel(Parcel dst, int flags)
      {
        super.writeToParcel(dst, flags);
        ParcelUtils.writeEnum(dst, unit);
      }

    private LengthUnit unit = LengthUnit.utMetric;
  }
