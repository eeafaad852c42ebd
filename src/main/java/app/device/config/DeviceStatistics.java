/*
 * Extends range statistics with ten integer totals, each filled from its own named XML attribute,
 * and accepts every item it is offered.
 */
package app.device.config;

import app.chart.model.RangeStatistics;
import app.data.model.XmlReaderFactory;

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
		// The flag starts true and is cleared only when no attribute name matches. An attribute
		// that never appears keeps its value of 0, and one that appears twice keeps the last value
		// read.
		boolean ruleMatch = true;
		if(parser.isAttributeNamed("tsf")) this.statFlowSum = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("ttf")) this.statFlowTotal = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("tcyv")) this.statCyclic = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("tmf")) this.statFlowMeter = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("tfs")) this.statFlowSensor = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("tfv")) this.statFlowValue = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("ttv")) this.statTotalValue = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("lfr")) this.statLowFlowRate = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("lfv")) this.statLowFlowValue = parser.currentAttribute().getIntValue();
		else if (parser.isAttributeNamed("lft")) this.statLowFlowTemp = parser.currentAttribute().getIntValue();
		else ruleMatch = false;
		return ruleMatch;
	}
	@Override
	protected final boolean acceptItem(Value item) {
		// No filtering happens, so every parsed item is added to the list.
		return true;
	}
}
