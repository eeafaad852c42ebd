package app.format2;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.format3.FloatFormatter;
import app.units.LengthUnit;

/**
 * Форматер чисел с заданной точностью, предварительно пересчитывающий значение в единицы {@link LengthUnit}.
 */
public final class DistanceValue extends FloatFormatter.ScaledFloatFormatter implements FloatFormatter
  {
    public static final Parcelable.Creator<DistanceValue> CREATOR = new Parcelable.Creator<DistanceValue>()
      {
        @Override public final DistanceValue createFromParcel(Parcel src)
          {
            return new DistanceValue(src);
          }

        @Override public final DistanceValue[] newArray(int length)
          {
            return new DistanceValue[length];
          }
      };

    /**
     * Возвращает пересчитывающий форматер, если единица этого требует, иначе обычный.
     */
    public static final FloatFormatter.FloatFormatterBase create(LengthUnit unit, int prec)
      {
        // Units that need no conversion get a plain scaled formatter, so the result is not always
        // a DistanceValue and carries no unit.
        if (unit.needsConversion())
          return new DistanceValue(unit, prec);
        else
            return new FloatFormatter.ScaledFloatFormatter(prec);
      }

    private DistanceValue(final LengthUnit unit, int prec)
      {
        super(prec);
        this.unit = unit;
      }

    private DistanceValue(Parcel src)
      {
        super(src);
        // Must mirror writeToParcel: base fields first, then the unit. If the enum can't be read,
        // DEFAULT is used.
        unit = ParcelUtils.readEnumOrDefault(src, LengthUnit.DEFAULT);
      }

    @Override public final void writeToParcel(Parcel dst, int flags)
      {
        super.writeToParcel(dst, flags);
        ParcelUtils.writeEnum(dst, unit);
      }

    private final LengthUnit unit;

    @Override public final String format(Context ctx, float value)
      {
        // The value is converted into the display unit before the base class formats it with prec.
        value = unit.convertSecondary(value);
        return super.format(ctx, value);
      }
  }
