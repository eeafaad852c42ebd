/*
 * Reads one optional unitType attribute into a LengthUnit, keeping LengthUnit.DEFAULT when the
 * attribute is absent.
 */
package app.config;

import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import app.units.LengthUnit;

public final class UnitTypeConfig implements ResourceFactory
{
	// region Fields
	private LengthUnit unitType = LengthUnit.DEFAULT;
	// endregion

	UnitTypeConfig()
	{
	}

	// region Properties
	public final LengthUnit getUnitType() { return unitType; }
	// endregion

	// region ResourceFactory Interface
	@Override
	public final boolean onNode(XmlResourceReader parser, int startIndex)
	{
		boolean res = false;
		// Node starts and any other attribute return false and leave the unit unchanged. A
		// repeated unitType attribute overwrites the earlier value.
		if (parser.isAttributeAt(startIndex) && parser.isAttributeNamed("unitType"))
		{
			unitType = LengthUnit.fromString(parser.currentAttribute().toString());
			res = true;
		}

		return res;
	}
	// endregion
}
