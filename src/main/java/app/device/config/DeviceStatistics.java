package app.device.config;

import app.chart.model.RangeStatistics;
import app.data.model.XmlReaderFactory;

/**
 * Statistics with flow and low-flow counters read from the fields inside sh.
 */
public abstract class DeviceStatistics
<Value extends SensorReading,
 StatisticType extends Enum<?>>
extends RangeStatistics<Value, StatisticType> {
	protected int statFlowSum = 0;
	protected int statFlowTotal = 0;
	protected int statCyclic = 0;
	protected int statFlowMeter = 0;
	protected int statFlowSensor = 0;
	protected int statFlowValue = 0;
	protected int statTotalValue = 0;
	protected int statLowFlowRate = 0;
	protected int statLowFlowValue = 0;
    protected int statLowFlowTemp = 0;
	protected DeviceStatistics(StatisticType label) { super(label); }

	@Override
	protected final boolean parseFields(XmlReaderFactory parser) {
		// Each known short name sets one counter. Counters stay 0 when their name is absent, and
		// any other name reports no match.
		boolean ruleMatch = true;
		if(parser.isValueNamed("tsf")) this.statFlowSum = parser.value().asInt();
		else if (parser.isValueNamed("ttf")) this.statFlowTotal = parser.value().asInt();
		else if (parser.isValueNamed("tcyv")) this.statCyclic = parser.value().asInt();
		else if (parser.isValueNamed("tmf")) this.statFlowMeter = parser.value().asInt();
		else if (parser.isValueNamed("tfs")) this.statFlowSensor = parser.value().asInt();
		else if (parser.isValueNamed("tfv")) this.statFlowValue = parser.value().asInt();
		else if (parser.isValueNamed("ttv")) this.statTotalValue = parser.value().asInt();
		else if (parser.isValueNamed("lfr")) this.statLowFlowRate = parser.value().asInt();
		else if (parser.isValueNamed("lfv")) this.statLowFlowValue = parser.value().asInt();
		else if (parser.isValueNamed("lft")) this.statLowFlowTemp = parser.value().asInt();
		else ruleMatch = false;
		return ruleMatch;
	}
	@Override
	protected final boolean acceptItem(Value item) {
		// Every item is accepted, so item indexes follow element order.
		return true;
	}
}
