/*
 * Holds building details for a network object: the building type and pipe material as enum codes,
 * integer areas and heights, double pressure and consumption, float body dimensions and three heat
 * values. writeTo is final and writes every field as an attribute under a short key. onNode reads
 * the same keys back, using getIntValue, asDouble, asFloat or asBoolean to match each field's
 * type. The instance initializer and clear set identical defaults, so a new object and a cleared
 * one write the same output.
 */
package app.network.model;

import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.model.DomWriter;
import app.heating.options.PipeMaterial;
import app.building.type.BuildingType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static app.data.model.XmlUtil.writeBoolean;
import static app.data.model.XmlUtil.writeDouble;
import static app.data.model.XmlUtil.writeFloat;
import static app.data.model.XmlUtil.writeInt;

public abstract class ObjectDetailsData implements DomWriter, XmlReaderFactory.ParserSettings, XmlReader.Clearable
{

  /**
   * Stored as its getCode() value and rebuilt on reading with BuildingType.fromOrdinal, so a round
   * trip keeps the type only where those two mappings line up.
   */
  protected BuildingType objectType;

  protected boolean noBypass;

  protected int usageArea;

  protected int waterHeight;

  protected PipeMaterial pipeMaterial;

  protected double supplyPressure;

  protected double waterConsumption;

  protected int dwellingHeight;

  /**
   * The three body dimensions are floats, written with writeFloat and read with asFloat, so they
   * keep float precision rather than the double precision of supplyPressure and waterConsumption.
   */
  protected float bodyLength;

  protected float bodyWidth;

  protected float bodyHeight;

  protected int heatRating;

  protected int heatBand;

  protected int heatArea;

  {
    // These defaults repeat the ones in clear. A field added to one list also needs adding to the
    // other, and to writeTo and onNode, or new and cleared objects will differ.
    objectType = BuildingType.oUndefined;
    noBypass = false;
    usageArea = 0;
    waterHeight = 0;
    pipeMaterial = PipeMaterial.ipmUndefined;
    supplyPressure = 0d;
    waterConsumption = 0d;
    dwellingHeight = 0;
    bodyLength = 0f;
    bodyWidth = 0f;
    bodyHeight = 0f;
    heatRating = 0;
    heatBand = 0;
    heatArea = 0;
  }

  @Override
  public final void writeTo(Document document, Node node)
  {

    writeInt(document, node, "o", objectType.getCode());
    writeBoolean(document, node, "nb", noBypass);
    writeInt(document, node, "ua", usageArea);
    writeInt(document, node, "wh", waterHeight);
    writeInt(document, node, "pm", pipeMaterial.getCode());
    writeDouble(document, node, "sp", supplyPressure);
    writeDouble(document, node, "wc", waterConsumption);
    writeInt(document, node, "dh", dwellingHeight);
    writeFloat(document, node, "bl", bodyLength);
    writeFloat(document, node, "bw", bodyWidth);
    writeFloat(document, node, "bh", bodyHeight);
    writeInt(document, node, "hr", heatRating);
    writeInt(document, node, "hb", heatBand);
    writeInt(document, node, "ha", heatArea);

  }

  @Override
  public boolean onNode(XmlReaderFactory xr, int tagIndex)
  {
    boolean result = true;
    // Each matched key sets exactly one field and returns true; for example "sp" with text 2.5
    // sets supplyPressure to 2.5 through asDouble. Non-attributes and other names return false.
    if (xr.isAttributeAt(tagIndex)) {
      if (xr.isAttributeNamed("o"))
        objectType = BuildingType.fromOrdinal(xr.currentAttribute().getIntValue());
      else if (xr.isAttributeNamed("nb"))
        noBypass = xr.currentAttribute().asBoolean();
      else if (xr.isAttributeNamed("ua"))
        usageArea = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("wh"))
        waterHeight = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("pm"))
        pipeMaterial = PipeMaterial.fromIndex(xr.currentAttribute().getIntValue());
      else if (xr.isAttributeNamed("sp"))
        supplyPressure = xr.currentAttribute().asDouble();
      else if (xr.isAttributeNamed("wc"))
        waterConsumption = xr.currentAttribute().asDouble();
      else if (xr.isAttributeNamed("dh"))
        dwellingHeight = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("bl"))
        bodyLength = xr.currentAttribute().asFloat();
      else if (xr.isAttributeNamed("bw"))
        bodyWidth = xr.currentAttribute().asFloat();
      else if (xr.isAttributeNamed("bh"))
        bodyHeight = xr.currentAttribute().asFloat();
      else if (xr.isAttributeNamed("hr"))
        heatRating = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("hb"))
        heatBand = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("ha"))
        heatArea = xr.currentAttribute().getIntValue();
      else
        result = false;
    } else
      result = false;
    return result;
  }

  @Override
  public void clear()
  {
    objectType = BuildingType.oUndefined;
    noBypass = false;
    usageArea = 0;
    waterHeight = 0;
    pipeMaterial = PipeMaterial.ipmUndefined;
    supplyPressure = 0d;
    waterConsumption = 0d;
    dwellingHeight = 0;
    bodyLength = 0f;
    bodyWidth = 0f;
    bodyHeight = 0f;
    heatRating = 0;
    heatBand = 0;
    heatArea = 0;
  }
}
