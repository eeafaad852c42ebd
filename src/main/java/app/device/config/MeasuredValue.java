/*
 * A float value with an optional update time, read from XML attributes, plus an unset flag that
 * tells whether any value was ever stored.
 */
package app.device.config;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlReaderFactory.ParserHandler;
import app.core.DateFormatter;
import api.crypto.request.DeviceInfo;

import java.util.Date;

public abstract class MeasuredValue extends c.a.a.a.d.j implements ParserSettings
	{
    protected Date updatedAt = null;
    /**
     * True until q stores a value, and set again by an empty v attribute.
     */
    private boolean unset = true;
    
    protected MeasuredValue (int instant)
        {
        super(instant, 0f);
        }
    
    private final void reset()
        {
        unset = true;
        // Calls the superclass q directly, bypassing the override, so the flag stays set while the
        // stored number becomes 0.
        super.q(0f);
        }
    
    @Override
    public final void q(float nValue)
        {
        unset = false;
        super.q(nValue);
        }
    
    final boolean isUnset()
    	{
    	return(unset);
    	}

    @Override
    public final boolean onNode(XmlReaderFactory xmlData, int nDepth)
        {
        // Only attributes at the given depth are handled: v and dt return true, and anything else
        // returns false.
        if(xmlData.isAttributeAt(nDepth))
        	{
        	if(xmlData.isAttributeNamed("v"))
        		{
        		ParserHandler xData = xmlData.currentAttribute();
        		if(xData.toString().isEmpty())
        			reset();
        		else
        			q(xData.asFloat());
        		}
        	else
        	if(xmlData.isAttributeNamed("dt"))
        		updatedAt = DateFormatter.parse(DeviceInfo.createDateFormat(), xmlData.currentAttribute().toString());
        	else
        		return(false);
        	return(true);
        	}
        return(false);
        }
    }
