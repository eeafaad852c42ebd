package app.water.common.units.display;

import android.content.Context;

import app.R;
import app.core.StringUtils;

/**
 * Display side of a water hardness unit: its label and its size in mg/l CaCO3, by which values
 * are converted from one unit into another. whUnconverted has no size and converts nothing.
 */
public enum HardnessDisplay {
	whUnconverted(0d, R.string.hardness_unit_none),
	whDh(17.848d, R.string.hardness_unit_dh),
	whFh(10d, R.string.hardness_unit_fh),
	whE(14.254d, R.string.hardness_unit_e),
	whMgCaCo3PerL(1d, R.string.hardness_unit_mg_caco3),
	whPpm(1d, R.string.hardness_unit_ppm),
	whMmolPerL(100.09d, R.string.hardness_unit_mmol),
	whMvalPerL(50.045d, R.string.hardness_unit_mval);

	private final double caco3PerUnit;
	private final int labelRes;

	private HardnessDisplay(double caco3PerUnit, int labelRes) {
		this.caco3PerUnit = caco3PerUnit;
		this.labelRes = labelRes;
	}

	/**
	 * Converts a value in this unit into target. With no target, or where either side is
	 * whUnconverted, the value is returned as it is. For example, 10 dH give 17.848 fH.
	 */
	public final double convert(double value, HardnessDisplay target) {
		if (target == null || target == this || this.caco3PerUnit == 0d || target.caco3PerUnit == 0d) {
			return value;
		}
		return value * this.caco3PerUnit / target.caco3PerUnit;
	}

	public final String getLabel(Context context) {
		return StringUtils.getString(context, labelRes);
	}

	/**
	 * The string resource of the unit label, put after a value as the suffix of a range.
	 */
	public final int getDecimals() {
		return labelRes;
	}

}
