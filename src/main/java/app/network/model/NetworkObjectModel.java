/*
 * Ties a label and six record parts into one object and one XML element. The constructor builds
 * each part through an abstract factory method, so a subclass picks the concrete types. writeTo
 * writes the label as an attribute and each part as a named child element. onNode sends attributes
 * to the label and hands each child element to the matching part through the reader. clear resets
 * the label, empties the attachment list and clears each part in place, so the final part
 * references stay valid.
 */
package app.network.model;

import android.net.Uri;

import app.data.model.XmlNodeWriter;
import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.model.DomWriter;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static app.data.model.XmlUtil.writeString;

public abstract class NetworkObjectModel<PCustomer extends CustomerData, PObject extends ObjectLocation,
    PCompany extends CompanyData, ExtractionPoints extends ExtractionPointData, ObjectDetails extends ObjectDetailsData,
    HouseConnectionDetails extends HouseConnectionData>
  implements DomWriter, XmlReaderFactory.ParserSettings, XmlReader.Clearable
{

  protected final PCompany company;
  protected final PCustomer customer;
  protected final PObject object;
  protected final ExtractionPoints extractionPoint;
  protected final ObjectDetails objectDetails;
  protected final HouseConnectionDetails houseConnectionDetails;
  /**
   * writeTo and onNode never touch this list; only clear empties it.
   */
  protected final List<Uri> attachments;
  protected String label;

  /**
   * The factory methods run from this constructor, before a subclass's field initializers and
   * constructor body, so their implementations must not depend on subclass state.
   */
  protected NetworkObjectModel()
  {
    label = "";
    attachments = new ArrayList<>();
    customer = newCustomer();
    company = newCompany();
    object = newObject();
    extractionPoint = newExtractionPoint();
    objectDetails = newObjectDetails();
    houseConnectionDetails = newHouseConnectionDetails();
  }

  @Override
  public final void writeTo(Document document, Node node)
  {
    // The label and the extraction point both use the name "e", one as an attribute and one as a
    // child element; onNode tells them apart by checking for an attribute first.
    writeString(document, node, "e", label);
    XmlNodeWriter.writeChild(document, node, "cu", customer);
    XmlNodeWriter.writeChild(document, node, "co", company);
    XmlNodeWriter.writeChild(document, node, "o", object);
    XmlNodeWriter.writeChild(document, node, "e", extractionPoint);
    XmlNodeWriter.writeChild(document, node, "od", objectDetails);
    XmlNodeWriter.writeChild(document, node, "hcd", houseConnectionDetails);
  }

  @Override
  public final void clear()
  {
    label = "";
    attachments.clear();
    customer.clear();
    object.clear();
    company.clear();
    extractionPoint.clear();
    objectDetails.clear();
    houseConnectionDetails.clear();
  }

  // The label is read as an attribute; child elements are handed to the matching part.
  @Override
  public final boolean onNode(XmlReaderFactory xr, int tagIndex)
  {
    boolean result;
    if (xr.isAttributeAt(tagIndex)) {
      result = true;
      if (xr.isAttributeNamed("e"))
        label = xr.currentAttribute().toString();
      else
        result = false;
    } else if (!xr.isNodeStartAt(tagIndex))
      result = false;
    else {
      // parseElements feeds the child's content to the chosen part. An unknown child name returns
      // false before parseElements is called, so that child's content is not read here.
      final XmlReader.ElementListener parser;
      if (xr.isNodeNamed("cu"))
        parser = customer;
      else if (xr.isNodeNamed("co"))
        parser = company;
      else if (xr.isNodeNamed("o"))
        parser = object;
      else if (xr.isNodeNamed("e"))
        parser = extractionPoint;
      else if (xr.isNodeNamed("od"))
        parser = objectDetails;
      else if (xr.isNodeNamed("hcd"))
        parser = houseConnectionDetails;
      else
        return false;
      xr.parseElements(parser);
      result = true;
    }
    return result;
  }

  protected abstract ExtractionPoints newExtractionPoint();

  protected abstract ObjectDetails newObjectDetails();

  protected abstract PCompany newCompany();

  protected abstract PCustomer newCustomer();

  protected abstract HouseConnectionDetails newHouseConnectionDetails();

  protected abstract PObject newObject();

}
