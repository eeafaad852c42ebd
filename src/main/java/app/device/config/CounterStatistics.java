/*
 * Holds seven integer counters for range statistics, filled from XML attributes while parsing.
 * parseFields matches the current attribute against fixed short names and stores its int value in
 * the matching field. It returns false for any other attribute so the caller can handle that
 * attribute elsewhere. acceptItem admits every series value.
 */
package app.device.config;

import app.chart.model.RangeStatistics;
import app.data.model.XmlReaderFactory;

public abstract class CounterStatistics<Value extends TimedFloatSeries, StatisticType extends Enum<?>>
        extends RangeStatistics<Value, StatisticType> {
    /**
     * Every counter starts at 0 and keeps that value when its attribute never appears.
     */
    protected int lastFailedValue = 0;
    protected int currentWriteValue = 0;
    protected int currentMaxValue = 0;
    protected int currentYearValue = 0;
    protected int lastYearValue = 0;
    protected int checksum = 0;
    protected int lastRecordCount = 0;

    protected CounterStatistics(StatisticType statisticType) {
        super(statisticType);
    }

    @Override
    protected final boolean parseFields(XmlReaderFactory reader) {
        if (reader.isAttributeNamed("cmv")) {
            currentMaxValue = reader.currentAttribute().getIntValue();
        } else if (reader.isAttributeNamed("lfv")) {
            lastFailedValue = reader.currentAttribute().getIntValue();
        } else if (reader.isAttributeNamed("crc")) {
            checksum = reader.currentAttribute().getIntValue();
        } else if (reader.isAttributeNamed("cwv")) {
            currentWriteValue = reader.currentAttribute().getIntValue();
        } else if (reader.isAttributeNamed("cyv")) {
            currentYearValue = reader.currentAttribute().getIntValue();
        } else if (reader.isAttributeNamed("lrc")) {
            lastRecordCount = reader.currentAttribute().getIntValue();
        } else if (reader.isAttributeNamed("lyv")) {
            lastYearValue = reader.currentAttribute().getIntValue();
        } else {
            // An unknown attribute is reported as not consumed rather than silently skipped.
            return false;
        }
        return true;
    }

    @Override
    protected final boolean acceptItem(Value value) {
        return true;
    }
}
