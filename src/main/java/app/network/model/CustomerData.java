/*
 * Carries a customer's name, short name, street, zip code, town and phone, written as short-keyed
 * attributes by writeTo and read back by onNode. clear returns every field to an empty string, the
 * same as the initial state, so a reused instance keeps nothing from earlier input.
 */
package app.network.model;

import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.model.DomWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static app.data.model.XmlUtil.writeString;

public abstract class CustomerData implements DomWriter, XmlReaderFactory.ParserSettings, XmlReader.Clearable
{

  protected String name = "";

  protected String shortName = "";

  protected String street = "";

  protected String zipCode = "";

  protected String town = "";

  protected String phone = "";


  /**
   * Keys "n", "sn", "p", "s", "t" and "z" are the same ones onNode tests; the order written here
   * does not affect reading.
   */
  @Override
  public void writeTo(Document document, Node node)
  {
    writeString(document, node, "n", name);
    writeString(document, node, "sn", shortName);
    writeString(document, node, "p", phone);
    writeString(document, node, "s", street);
    writeString(document, node, "t", town);
    writeString(document, node, "z", zipCode);
  }

  @Override
  public boolean onNode(XmlReaderFactory xr, int tagIndex)
  {
    boolean result = true;
    // Anything that is not an attribute, or an attribute with another name, returns false and
    // leaves every field as it was.
    if (xr.isAttributeAt(tagIndex)) {
      if (xr.isAttributeNamed("n"))
        name = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("sn"))
        shortName = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("s"))
        street = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("z"))
        zipCode = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("t"))
        town = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("p"))
        phone = xr.currentAttribute().toString();
      else
        result = false;
    } else
      result = false;
    return result;
  }

  @Override
  public void clear()
  {
    name = "";
    shortName = "";
    street = "";
    zipCode = "";
    town = "";
    phone = "";
  }
}
