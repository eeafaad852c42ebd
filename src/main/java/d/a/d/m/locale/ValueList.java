/*
 * Collects strings from item elements in an XML resource, one entry per item, taken from its v
 * attribute.
 */
package d.a.d.m.locale;

import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ElementReader;
import app.data.model.XmlResourceReader.ResourceFactory;

import java.util.ArrayList;

public class ValueList extends ArrayList<String> implements ResourceFactory
{
	// Static Properties
	private static ElementReader<ArrayList<String>> sharedCallback = null;

	/**
	 * One callback instance is shared by all lists; it keeps no state of its own and writes into
	 * the list passed as ctx.
	 */
	private static final ElementReader<ArrayList<String>> getCallback()
	{
		if (sharedCallback == null)
			sharedCallback = new ElementReader<ArrayList<String>>()
			{
				@Override
				public final boolean onValue(XmlResourceReader reader, int position, ArrayList<String> ctx)
				{
					boolean alreadyMatched = false;
					
					if (reader.isAttributeAt(position) && reader.isAttributeNamed("v"))
					{
						// Overwrites the last entry, so the list must not be empty; an item
						// without a v attribute keeps the empty placeholder.
						ctx.set(ctx.size() - 1, reader.currentAttribute().toString());
						alreadyMatched = true;
					}
					
					return alreadyMatched;
				}
			};
		
		return sharedCallback;
	}

	
	// Overrides / Event Handlers
	@Override
	public final boolean onNode(XmlResourceReader reader, int position)
	{
		if (reader.isNodeStartAt(position) && reader.isNodeNamed("item"))
		{
			// The placeholder gives the callback a slot at the end of the list to fill.
			add("");
			reader.parseElementsWith(this, getCallback());
			return true;
		}
		
		return false;
	}
}
