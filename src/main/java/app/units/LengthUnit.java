package app.units;

import app.R;
import app.config.AppConfig;
import app.data.model.ResourceContext;
import app.units2.VolumeUnit;

/**
 * Система единиц приложения (метрическая или имперская), заданная атрибутом unitType в units.xml.
 * Значения хранятся в метрических единицах и пересчитываются только для показа.
 */
public enum LengthUnit
  {
    /** Litres, cubic metres, degrees Celsius, bar and metres: shown as stored. */
    utMetric,
    /** US gallons, degrees Fahrenheit, psi and feet. */
    utImperial,
    ;

    /** The unit used when units.xml names none or an unknown one. */
    public static final LengthUnit DEFAULT = utMetric;

    private static final double LITRES_PER_GALLON = 3.785411784;
    private static final double PSI_PER_BAR = 14.503773773;
    private static final double FEET_PER_METRE = 3.280839895;

    /**
     * Reads the unit from the units config of the app config. The config is parsed once and kept.
     */
    public static final LengthUnit of(ResourceContext.ContextHolder holder)
      {
        return AppConfig.unitTypeOf(holder).getUnitType();
      }

    public static final LengthUnit of(ResourceContext context)
      {
        return AppConfig.createUnitType(context).getUnitType();
      }

    /**
     * Accepts the constant names as units.xml writes them ("utMetric", "utImperial"). Null or
     * any other text gives DEFAULT.
     */
    public static final LengthUnit fromString(String name)
      {
        if (name != null)
          {
            for (LengthUnit unit : values())
              {
                if (unit.name().equals(name))
                    return unit;
              }
          }
        return DEFAULT;
      }

    /**
     * Only the metric unit shows values as they are stored.
     */
    public final boolean needsConversion()
      {
        return this != utMetric;
      }

    // region Volume (litres and cubic metres against US gallons)

    /**
     * Litres, as a whole number in the display unit (rounded).
     */
    public final int toDisplay(int litres)
      {
        return needsConversion() ? (int) Math.round(litres / LITRES_PER_GALLON) : litres;
      }

    /**
     * Litres in the display unit.
     */
    public final float convertSecondary(double litres)
      {
        return (float) (needsConversion() ? litres / LITRES_PER_GALLON : litres);
      }

    /**
     * Cubic metres in the display unit: cubic metres or gallons.
     */
    public final float convertPrimary(double cubicMetres)
      {
        return (float) (needsConversion() ? cubicMetres * 1000.0 / LITRES_PER_GALLON : cubicMetres);
      }

    /**
     * Label of toDisplay and convertSecondary: litres or gallons.
     */
    public final int getUnitRes()
      {
        return needsConversion() ? R.string.unit_gallons : R.string.unit_litre;
      }

    /**
     * Label of convertPrimary: cubic metres or gallons.
     */
    public final int primaryUnitRes()
      {
        return needsConversion() ? R.string.unit_gallons : R.string.unit_m3;
      }

    /**
     * Label of a flow converted with convertSecondary: litres or gallons per hour.
     */
    public final int tertiaryUnitRes()
      {
        return needsConversion() ? R.string.units_gallons_per_hour : R.string.units_litre_per_hour;
      }

    /**
     * The volume unit a request names for small volumes.
     */
    public final VolumeUnit getVolumeUnit()
      {
        return needsConversion() ? VolumeUnit.vtGallons : VolumeUnit.vtLitre;
      }

    /**
     * The volume unit a request names for large volumes (peaks per day and month).
     */
    public final VolumeUnit getMaxVolumeUnit()
      {
        return needsConversion() ? VolumeUnit.vtGallons : VolumeUnit.vtM3;
      }

    // endregion

    // region Temperature (degrees Celsius against degrees Fahrenheit)

    /**
     * Degrees Celsius in the display unit. With rounded, a converted value is rounded to whole
     * degrees; a metric value stays as it is.
     */
    public final float convertTemperature(double celsius, boolean rounded)
      {
        if (!needsConversion())
            return (float) celsius;

        double fahrenheit = celsius * 9.0 / 5.0 + 32.0;
        return (float) (rounded ? Math.round(fahrenheit) : fahrenheit);
      }

    /**
     * Whole degrees Celsius in the display unit. With rounded the converted value is rounded,
     * otherwise cut to the whole degree below.
     */
    public final int toTemperature(int celsius, boolean rounded)
      {
        if (!needsConversion())
            return celsius;

        double fahrenheit = celsius * 9.0 / 5.0 + 32.0;
        return rounded ? (int) Math.round(fahrenheit) : (int) Math.floor(fahrenheit);
      }

    public final int temperatureLabel()
      {
        return needsConversion() ? R.string.units_fahrenheit : R.string.units_celsius;
      }

    // endregion

    // region Pressure (bar against psi)

    public final float convertPressure(double bar)
      {
        return (float) (needsConversion() ? bar * PSI_PER_BAR : bar);
      }

    public final int pressureLabel()
      {
        return needsConversion() ? R.string.units_psi : R.string.units_bar;
      }

    // endregion

    // region Length (metres against feet)

    public final float toConvertedLength(double metres)
      {
        return (float) (needsConversion() ? metres * FEET_PER_METRE : metres);
      }

    public final int lengthLabel()
      {
        return needsConversion() ? R.string.units_feet : R.string.units_meter;
      }

    // endregion
  }
