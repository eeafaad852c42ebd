/*
 * Reads a useJavaScript flag and a list of URLs from XML. The URLs come from the part attribute of
 * url child nodes and are kept in reading order.
 */
package app.config;

import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

public final class WebPageConfig implements ResourceFactory
{
	// region Fields
	private boolean useJavaScript = false;
	/**
	 * getUrls returns this list itself, so changes made by callers show up here.
	 */
	private final List<String> urls = new ArrayList<>();
	// endregion

	// region Properties
	public final List<String> getUrls() { return urls; }
	public final boolean isUseJavaScript() { return useJavaScript; }
	// endregion

	// region ResourceFactory Interface
	@Override
	public final boolean onNode(XmlResourceReader parser, int startIndex)
	{
		boolean res = false;
		if (parser.isAttributeAt(startIndex))
		{
			if (parser.isAttributeNamed("useJavaScript"))
			{
				useJavaScript = parser.currentAttribute().toBoolean();
				res = true;
			}
		}
		else if (parser.isNodeStartAt(startIndex))
		{
			// Claims a url node start without storing anything; its part attribute is taken by the
			// next branch.
			res = parser.isNodeNamed("url");
		}
		else if (parser.isAttributeAt(startIndex + 1) && parser.isNodeNamed("url") && parser.isAttributeNamed("part"))
		{
			urls.add(parser.currentAttribute().toString());
			res = true;
		}

		return res;
	}
	//endregion
}
