/*
 * Holds two string settings, url and urlPartDetector, read from XML attributes one onNode call at
 * a time. Each keeps its empty default until its attribute is read.
 */
package app.config;

import android.annotation.SuppressLint;

import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;

public final class UrlRule implements ResourceFactory
{
	// region Fields
	@SuppressLint("Range")
	private String url = "";
	@SuppressLint("Range")
	private String urlPartDetector = "";
	// endregion

	UrlRule()
	{
	}

	// region Properties
	public final String getUrl() { return url; }
	public final String getUrlPartDetector() { return urlPartDetector; }
	// endregion

    // region ResourceFactory Interface
    @Override
    public final boolean onNode(XmlResourceReader parser, int startIndex)
    {
        boolean res = false;
    	// Node starts and other attribute names are not claimed, so the method returns false for
    	// them. A repeated attribute replaces the earlier value.
    	if (parser.isAttributeAt(startIndex))
    	{
    		if (parser.isAttributeNamed("url"))
    		{
    			url = parser.currentAttribute().toString();
    			res = true;
    		}
    		else if (parser.isAttributeNamed("urlPartDetector"))
    		{
    			urlPartDetector = parser.currentAttribute().toString();
    			res = true;
    		}
    	}

        return res;
    }
    // endregion
}
