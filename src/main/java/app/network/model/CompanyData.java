/*
 * Holds a company's name, short name, address and contact strings and moves them to and from XML
 * attributes. writeTo emits each field under a short key, onNode picks the same keys back up one
 * attribute at a time, and clear resets everything to empty strings. A fresh or cleared instance
 * therefore writes nine empty values, and subclasses use the fields directly since all are
 * protected.
 */
package app.network.model;

import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.model.DomWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static app.data.model.XmlUtil.writeString;

public abstract class CompanyData implements DomWriter, XmlReaderFactory.ParserSettings, XmlReader.Clearable
{

  /**
   * Every field starts as an empty string rather than null, so writeTo always has a string to
   * pass.
   */
  protected String name = "";

  protected String shortName = "";

  protected String city = "";

  protected String street = "";

  protected String zipCode = "";

  protected String town = "";

  protected String phone = "";

  protected String email = "";

  protected String fax = "";

  @Override
  public void writeTo(Document document, Node node)
  {
    // These keys must match the ones tested in onNode; write order is free because reading matches
    // by name, not position.
    writeString(document, node, "c", city);
    writeString(document, node, "n", name);
    writeString(document, node, "sn", shortName);
    writeString(document, node, "s", street);
    writeString(document, node, "z", zipCode);
    writeString(document, node, "t", town);
    writeString(document, node, "p", phone);
    writeString(document, node, "f", fax);
    writeString(document, node, "e", email);
  }

  @Override
  public boolean onNode(XmlReaderFactory xr, int tagIndex)
  {
    boolean result = true;
    // Only attributes are consumed here. For example, attribute "z" with text 12345 sets zipCode
    // to "12345" and returns true, while an unknown name or a non-attribute returns false and
    // changes no field.
    if (xr.isAttributeAt(tagIndex)) {
      if (xr.isAttributeNamed("c"))
        city = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("n"))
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
      else if (xr.isAttributeNamed("f"))
        fax = xr.currentAttribute().toString();
      else if (xr.isAttributeNamed("e"))
        email = xr.currentAttribute().toString();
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
    name = "";
    shortName = "";
    street = "";
    zipCode = "";
    town = "";
    phone = "";
    fax = "";
    email = "";
  }
}
