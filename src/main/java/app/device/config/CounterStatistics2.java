/*
 * Range statistics that keep every item and read five integer counters (ltv, cdc, cwc, cyc and
 * lyc) from XML attributes.
 */
package app.device.config;

import app.chart.model.RangeStatistics;
import app.data.model.XmlReaderFactory;

public abstract class CounterStatistics2<Value extends TimestampedValue, StatisticType extends Enum<?>>
		extends RangeStatistics<Value,StatisticType> 
	{
	protected int ltvCount = 0;
	protected int cdcCount = 0;
	protected int cwcCount = 0;
	protected int cycCount = 0;
	protected int lycCount = 0;
	
	
	protected CounterStatistics2(StatisticType defaultType)
    	{
    	super(defaultType);
    	}
    
    // nothing to do
    @Override
    protected final boolean acceptItem(Value cValue)
        {
        // Accepts every item, so nothing is filtered out before finish.
        return(true);
        }
    
    
    @Override
    public final void finish()
    	{
        super.finish();
    	}
    
    
    @Override
    protected final boolean parseFields(XmlReaderFactory xmlData)
	    {
	    // Each attribute name sets one counter. An attribute outside the five returns false so the
	    // reader can handle it elsewhere, and counters never seen stay 0.
	    if(xmlData.isAttributeNamed("ltv"))
	    	ltvCount = xmlData.currentAttribute().getIntValue();
	    else 
	    if(xmlData.isAttributeNamed("cdc"))
	    	cdcCount = xmlData.currentAttribute().getIntValue();
	    else
	    if(xmlData.isAttributeNamed("cwc"))
	    	cwcCount = xmlData.currentAttribute().getIntValue();
	    else
	    if(xmlData.isAttributeNamed("cyc"))
	    	cycCount = xmlData.currentAttribute().getIntValue();
	    else
	    if(xmlData.isAttributeNamed("lyc"))
	    	lycCount = xmlData.currentAttribute().getIntValue();
	    else
	    	return(false);
	    return(true);
    	}
	}
