/*
 * Keeps the city, street, town and zip code of an object's location and maps them to the
 * attributes "c", "s", "t" and "z". onNode sets one field for each matching attribute, and clear
 * empties all four strings again.
 */
package app.network.model;

import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.model.DomWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static app.data.model.XmlUtil.writeString;

public abstract class ObjectLocation implements DomWriter, XmlReaderFactory.ParserSettings, XmlReader.Clearable
{

  protected String city = "";

  protected String street = "";

  protected String zipCode = "";

  protected String town = "";

  @Override
  public void writeTo(Document document, Node node)
  {
    // The write order differs from the field order, which does not matter because onNode matches
    // by name.
    writeString(document, node, "c", city);
    writeString(document, node, "s", street);
    writeString(document, node, "t", town);
    writeString(document, node, "z", zipCode);
  }

  @Override
  public boolean onNode(XmlReaderFactory xr, int tagIndex)
  {
    boolean result = true;
    // Other attribute names, and anything that is not an attribute, leave the fields as they are
    // and return false.
    if (xr.isAttributeAt(tagIndex)) {
      if (xr.isAttributeNamed("c"))
        city = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("s"))
        street = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("z"))
        zipCode = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("t"))
        town = xr.currentAttribute().toString();
      else
        result = false;
    } else
      result = false;
    return result;
  }

  @Override
  public void clear()
  {
    city = "";
    street = "";
    zipCode = "";
    town = "";
  }
}
