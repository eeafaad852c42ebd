/*
 * Float range like ConvertedLength that also carries a rounded flag, converting each value as it
 * is read with LengthUnit.convertTemperature(value, rounded). create configures the base range
 * first, then sets the unit and the flag. Both fields go into the Parcel after the base fields,
 * unit before flag, and readFromParcel reads them back in that order.
 */
package app.measure;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.units.LengthUnit;
import app.widget.range.base.FloatRange;

/**
 * Диапазон дробных значений с пересчётом в единицы {@link #unit} с учётом флага {@link #rounded}.
 */
public final class ConvertedLengthFlagged extends FloatRange
  {
    public static final Parcelable.Creator<ConvertedLengthFlagged> CREATOR = new ParcelLoadable.LoadableBase<ConvertedLengthFlagged>()
      {
        @Override public final ConvertedLengthFlagged[] newArray(int size)
          {
            return new ConvertedLengthFlagged[size];
          }

        @Override protected final ConvertedLengthFlagged newInstance()
          {
            return new ConvertedLengthFlagged();
          }
      };
    /**
     * These defaults apply to instances from the creator, and the unit default is the fallback
     * when reading.
     */
    private LengthUnit unit = LengthUnit.utMetric;
    private boolean    rounded = false;

    public static ConvertedLengthFlagged create(LengthUnit unit, float min, float max, int sv, int pr, boolean legal,
                                                boolean rnd)
      {
        ConvertedLengthFlagged res = new ConvertedLengthFlagged();
        res.configureFloat(min, max, sv, pr, legal);
        res.unit = unit;
        res.rounded = rnd;
        return res;
      }

    @Override public final void readFromParcel(final Parcel src)
      {
        super.readFromParcel(src);
        unit = ParcelUtils.readEnumOrDefault(src, unit);
        // The flag must be read after the unit because writeToParcel writes it last.
        rounded = ParcelUtils.readFlag(src);
      }

    @Override public final void writeToParcel(final Parcel dst, final int flags)
      {
        super.writeToParcel(dst, flags);
        ParcelUtils.writeEnum(dst, unit);
        ParcelUtils.writeBoolean(dst, rounded);
      }

    @Override protected final float valueAt(final int index)
      {
        // Converts on every read; the stored range keeps unconverted values.
        return unit.convertTemperature(super.valueAt(index), rounded);
      }
  }
