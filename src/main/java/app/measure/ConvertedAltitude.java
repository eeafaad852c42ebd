/*
 * Integer range whose stored steps stay unconverted; each value is passed through
 * LengthUnit.toTemperature with the rounded flag when it is read. The two factories differ only in
 * which base configuration call they make before setting unit and rounded. unit and rounded go
 * into the Parcel after the base fields and are read back in that order.
 */
package app.measure;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.units.LengthUnit;
import app.widget.range.base.IntRange;

/**
 * Диапазон целых значений с пересчётом в единицы {@link #unit} с учётом флага {@link #rounded}.
 */
public final class ConvertedAltitude extends IntRange
  {
    /**
     * The creator builds an empty object through newInstance; its field defaults, utMetric and
     * false, are what a restore starts from.
     */
    public static final Parcelable.Creator<ConvertedAltitude> CREATOR = new ParcelLoadable.LoadableBase<ConvertedAltitude>()
      {
        @Override public final ConvertedAltitude[] newArray(int size)
          {
            return new ConvertedAltitude[size];
          }

        @Override protected final ConvertedAltitude newInstance()
          {
            return new ConvertedAltitude();
          }
      };

    public static ConvertedAltitude createForwardFlagged(LengthUnit unit, int start, int stop, int incr,
                                                         boolean clear, boolean rounded)
      {
        ConvertedAltitude res = new ConvertedAltitude();
        // The base range is configured before unit and rounded are set, so each factory returns a
        // fully set object.
        res.configureSimple(start, stop, incr, clear);
        res.unit = unit;
        res.rounded = rounded;
        return res;
      }

    public static ConvertedAltitude createBackwardFlagged(LengthUnit unit, int start, int stop, int incr,
                                                          boolean clear, boolean rounded)
      {
        ConvertedAltitude res = new ConvertedAltitude();
        res.configureRangeSimple(start, stop, incr, clear);
        res.unit = unit;
        res.rounded = rounded;
        return res;
      }

    @Override public final int valueAt(final int index)
      {
        // Converts on every read; the stored base range is never rewritten.
        return unit.toTemperature(super.valueAt(index), rounded);
      }

    @Override public final void readFromParcel(Parcel src)
      {
        super.readFromParcel(src);
        // The current unit is the fallback when the stored enum can't be read, so a fresh object
        // falls back to utMetric.
        unit = ParcelUtils.readEnumOrDefault(src, unit);
        rounded = ParcelUtils.readFlag(src);
      }

    @Override public final void writeToParcel(Parcel dst, int flags)
      {
        super.writeToParcel(dst, flags);
        ParcelUtils.writeEnum(dst, unit);
        ParcelUtils.writeBoolean(dst, rounded);
      }

    private LengthUnit unit = LengthUnit.utMetric;
    private boolean    rounded = false;
  }
