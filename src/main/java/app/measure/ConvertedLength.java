/*
 * Float range that is configured in the source unit; each value is converted with
 * LengthUnit.toConvertedLength when it is read. create configures the base range with
 * configureFloat and then sets the unit. The unit is stored in the Parcel after the base fields.
 * Unlike MetricLength, create always returns this class, even when the unit would need no
 * conversion.
 */
package app.measure;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.units.LengthUnit;
import app.widget.range.base.FloatRange;

/**
 * Диапазон дробных значений с пересчётом в единицы {@link LengthUnit}.
 */
public final class ConvertedLength extends FloatRange
  {
    /**
     * The creator gives a blank instance whose default unit, utMetric, is the fallback during
     * restore.
     */
    public static final Parcelable.Creator<ConvertedLength> CREATOR = new
                                                                             ParcelLoadable.LoadableBase<ConvertedLength>()
                                                           {
                                                             @Override public final ConvertedLength[]
                                                             newArray(int size)
                                                               {
                                                                 return new ConvertedLength[size];
                                                               }

                                                             @Override protected final ConvertedLength
                                                             newInstance()
                                                               {
                                                                 return new ConvertedLength();
                                                               }
                                                           };

    public static ConvertedLength create(LengthUnit unit, float min, float max, int sv, int pr, boolean legal)
      {
        ConvertedLength res = new ConvertedLength();
        // The base range is configured before the unit is set; min, max and the other arguments
        // are passed unchanged, in the source unit.
        res.configureFloat(min, max, sv, pr, legal);
        res.unit = unit;
        return res;
      }

    @Override public final void readFromParcel(final Parcel src)
      {
        super.readFromParcel(src);
        // Reads the unit after the base fields, mirroring writeToParcel; if the enum can't be
        // read, the current unit is kept.
        unit = ParcelUtils.readEnumOrDefault(src, unit);
      }

    @Override public final void writeToParcel(final Parcel dst, final int flags)
      {
        super.writeToParcel(dst, flags);
        ParcelUtils.writeEnum(dst, unit);
      }

    @Override protected final float valueAt(final int index)
      {
        // Each read converts with toConvertedLength. MetricLength uses convertSecondary instead.
        return unit.toConvertedLength(super.valueAt(index));
      }

    /**
     * This default stays in effect for instances made through the creator until readFromParcel
     * replaces it.
     */
    private LengthUnit unit = LengthUnit.utMetric;
  }
