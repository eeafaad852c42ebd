/*
 * Stores seven integer codes and measurements plus one flag for an extraction point, serialised as
 * short-named attributes. writeTo writes each value, onNode parses attributes back by name with
 * getIntValue or asBoolean, and clear puts every field back to 0 or false. Those are the same
 * values Java gives the fields on construction.
 */
package app.network.model;

import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.model.DomWriter;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static app.data.model.XmlUtil.writeBoolean;
import static app.data.model.XmlUtil.writeInt;

public abstract class ExtractionPointData implements DomWriter, XmlReaderFactory.ParserSettings, XmlReader.Clearable
{

  protected int sectionCode;

  protected int branchCode;

  protected int waterBasinCode;

  protected int depth;

  protected int waterMeter;

  protected int cover;

  protected int usage;

  protected boolean fixed;

  @Override
  public void writeTo(Document document, Node node)
  {
    writeInt(document, node, "s", sectionCode);
    writeInt(document, node, "b", branchCode);
    writeInt(document, node, "wb", waterBasinCode);
    writeInt(document, node, "d", depth);
    writeInt(document, node, "wm", waterMeter);
    writeInt(document, node, "c", cover);
    writeInt(document, node, "u", usage);
    // The flag is the only non-integer value; it is written with writeBoolean and read back with
    // asBoolean under the key "f".
    writeBoolean(document, node, "f", fixed);
  }

  @Override
  public boolean onNode(XmlReaderFactory xr, int tagIndex)
  {
    boolean result = true;
    if (xr.isAttributeAt(tagIndex)) {
      // Numbers come in through getIntValue, so an attribute "d" with text 12 sets depth to 12;
      // how non-numeric text is handled depends on that accessor.
      if (xr.isAttributeNamed("s"))
        sectionCode = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("b"))
        branchCode = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("wb"))
        waterBasinCode = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("d"))
        depth = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("wm"))
        waterMeter = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("c"))
        cover = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("u"))
        usage = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("f"))
        fixed = xr.currentAttribute().asBoolean();
      else
        result = false;
    } else
      result = false;
    // True means the attribute was one of the eight known keys and its field was set.
    return result;
  }

  @Override
  public void clear()
  {
    // These resets equal the default values of int and boolean fields, so a cleared instance
    // matches a newly built one.
    sectionCode = 0;
    branchCode = 0;
    waterBasinCode = 0;
    depth = 0;
    waterMeter = 0;
    cover = 0;
    usage = 0;
    fixed = false;
  }

}
