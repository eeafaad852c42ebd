/*
 * Range statistics that add a maximum value and daily, weekly, yearly and last-year change
 * figures, parsed from the attributes mtv, cdc, cwc, cyc and lyc. Every item is accepted, and
 * finish only delegates to the base class.
 */
package app.device.config;

import app.chart.model.RangeStatistics;
import app.data.model.XmlReaderFactory;

public abstract class StatisticsModel<Value extends WaterLevelGauge, StatisticType extends Enum<?>> extends RangeStatistics<Value, StatisticType> {

	protected int maxValue = 0;
	protected float dailyChange = 0f;
	protected float weeklyChange = 0f;
	protected float yearlyChange = 0f;
	protected float lastYearChange = 0f;

	protected StatisticsModel(StatisticType type) {
		super(type);
	}

	@Override
	public final void finish() {
		super.finish();
	}

	@Override
	protected final boolean acceptItem(Value data) {
		// No item is filtered out.
		return true;
	}

	@Override
	protected final boolean parseFields(XmlReaderFactory xr) {
		// "mtv" is read as an int and the change figures as floats; any other name returns false,
		// so it is not claimed here.
		if (xr.isAttributeNamed("mtv"))
			maxValue = xr.currentAttribute().getIntValue();
		else if (xr.isAttributeNamed("cdc"))
			dailyChange = xr.currentAttribute().asFloat();
		else if (xr.isAttributeNamed("cwc"))
			weeklyChange = xr.currentAttribute().asFloat();
		else if (xr.isAttributeNamed("cyc"))
			yearlyChange = xr.currentAttribute().asFloat();
		else if (xr.isAttributeNamed("lyc"))
			lastYearChange = xr.currentAttribute().asFloat();

		else return false;
		return true;
	}
}
