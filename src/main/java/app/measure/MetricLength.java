/*
 * Builds float ranges for a LengthUnit, converting values with convertSecondary only when the unit
 * needs conversion. createChecked decides: a unit that needs conversion yields a MetricLength
 * configured with configureFloat, and any other unit yields a plain range from
 * FloatRangeField.createRange. Callers therefore get a FloatRange and can't assume this class. The
 * unit is written to the Parcel after the base fields.
 */
package app.measure;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.format.field.FloatRangeField;
import app.model.ParcelLoadable;
import app.units.LengthUnit;
import app.widget.range.base.FloatRange;

/**
 * Диапазон дробных значений с пересчётом в единицы {@link LengthUnit}.
 */
public final class MetricLength extends FloatRange
  {
    public static final Parcelable.Creator<MetricLength> CREATOR = new ParcelLoadable.LoadableBase<MetricLength>()
      {
        @Override public final MetricLength[] newArray(int size)
          {
            return new MetricLength[size];
          }

        @Override protected final MetricLength newInstance()
          {
            return new MetricLength();
          }
      };

    public static FloatRange create(LengthUnit unit, float min, float max, int sv, int pr)
      {
        // Shorthand that always passes legal as true.
        return createChecked(unit, min, max, sv, pr, true);
      }

    /**
     * Если единица не требует пересчёта, создаётся обычный диапазон.
     */
    public static FloatRange createChecked(LengthUnit unit, float min, float max, int sv, int pr, boolean legal)
      {
        // When needsConversion is false no MetricLength is made, so no unit is stored or written
        // to the Parcel.
        if (unit.needsConversion())
          {
            MetricLength res = new MetricLength();
            res.configureFloat(min, max, sv, pr, legal);
            res.unit = unit;
            return res;
          }
        else
            return FloatRangeField.createRange(min, max, sv, pr, legal);
      }

    @Override public final void readFromParcel(final Parcel src)
      {
        super.readFromParcel(src);
        // Falls back to the current unit, which is utMetric on a fresh instance, when the enum
        // can't be read.
        unit = ParcelUtils.readEnumOrDefault(src, unit);
      }

    @Override public final void writeToParcel(final Parcel dst, final int flags)
      {
        super.writeToParcel(dst, flags);
        ParcelUtils.writeEnum(dst, unit);
      }

    @Override protected final float valueAt(final int index)
      {
        // Uses the same convertSecondary conversion as DistanceValue.
        return unit.convertSecondary(super.valueAt(index));
      }

    private LengthUnit unit = LengthUnit.utMetric;
  }
