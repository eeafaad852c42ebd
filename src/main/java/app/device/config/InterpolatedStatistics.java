package app.device.config;

import app.chart.model.RangeStatistics;
import app.core.HexParser;
import app.data.model.XmlReaderFactory;

import java.util.Iterator;

public abstract class InterpolatedStatistics<Value extends MeasuredValue, StatisticType extends Enum<?>>
		extends RangeStatistics<Value,StatisticType> 
	{
	protected float minValue = 0f;	   
    protected float maxValue = 0f;
    protected float avgValue = 0f;
    private boolean dirty = false;

    protected InterpolatedStatistics(StatisticType defaultType)
    	{
    	super(defaultType);
    	}
    
	/**
	 * Drops unset entries at both ends, then fills each inner run of unset entries from the set
	 * entries on either side. An all-unset list ends up empty. Does work only after acceptItem
	 * has let an unset entry in.
	 */
	private final void smoothGaps()
		{
		if(dirty)
			{	   
			dirty = false;
			int nsize = size();
			int nIndex = 0;
			// remove leading null values
			while(nIndex < nsize && get(nIndex).isUnset())
				nIndex++;
			if(nIndex > 0)
				{
				removeRange(0, nIndex);
				nIndex = 0;
				// Removing the head shifts positions, so every remaining entry is walked again
				// with a counter restarting at 0.
				Iterator<Value> itValue = iterator();
				while(itValue.hasNext())
					itValue.next().s(nIndex++);
				}
			nsize = size();
			nIndex = nsize - 1;
			// remove trailing null values
			while(nIndex >= 0 && get(nIndex).isUnset())
				nIndex--;
			int nInnerIndex = nIndex + 1;
			if(nInnerIndex < nsize)
				removeRange(nInnerIndex, nsize);
			nsize = size();
			// interpolate null values
			nIndex = 1;
			int nMaxIndex = nsize - 1;
			// After trimming, the first and last entries are set, so each inner unset run has a
			// set entry on both sides.
			while(nIndex < nMaxIndex)
				{
				Value cValue = get(nIndex);
				if(cValue.isUnset())
					{
					float fBase = get(nIndex - 1).o();
					nInnerIndex = nIndex + 1;
					while(nInnerIndex < nsize && get(nInnerIndex).isUnset())  // find next valid value
						nInnerIndex++;
					if(nInnerIndex >= nsize)
						{
						for( ; nIndex < nsize; nIndex++)
							get(nIndex).q(fBase);
						nIndex = nsize;
						break;
						}
					// The divisor counts the steps from the set entry before the run to the set
					// entry after it. Example: set entries at 2 and 5 give divisor 3, and entries
					// 3 and 4 get fBase plus one and two fPerTic.
					float fPerTic = HexParser.divide(get(nInnerIndex).o() - fBase, nInnerIndex - nIndex + 1);  
					// q clears the unset flag, so the outer loop then finds a set entry at nIndex
					// and moves on. Without that, it would never advance.
					for(int nFill = nIndex; nFill < nInnerIndex; nFill++)
						get(nFill).q((nFill - nIndex + 1) * fPerTic + fBase);
					}
				else
					nIndex++;
				}	  		
			}
		}

	@Override
	protected final boolean acceptItem(Value cValue)
        {
		if(cValue.isUnset())
			{
			if(isEmpty())       // if no initial stats are present -> no interpolation, please
				return(false);
			// Only an accepted unset value marks the list for smoothing.
			dirty = true;
			}
        return(true);
        }  
	
	@Override
    public final void finish()
    	{
        super.finish();
    	smoothGaps();
    	}
       
	@Override
    protected final boolean parseFields(XmlReaderFactory xmlData)
	    {
	    if(xmlData.isAttributeNamed("min"))
	    	minValue = xmlData.currentAttribute().asFloat();
	    else 
	    if(xmlData.isAttributeNamed("max"))
	    	maxValue = xmlData.currentAttribute().asFloat();
	    else
	    if(xmlData.isAttributeNamed("avg"))
	    	avgValue = xmlData.currentAttribute().asFloat();
	    else
	    	return(false);
	    return(true);
    	}
	}
