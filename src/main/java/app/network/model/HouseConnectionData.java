/*
 * Describes a house connection: a working pressure, three option enums stored by code, and three
 * optional flags. writeTo turns each enum into an integer with getCode, and onNode turns a read
 * integer back into the enum with fromIndex. clear restores the undefined enum values, zero
 * pressure and FALSE flags.
 */
package app.network.model;

import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.model.DomWriter;
import app.heating.options.PipeDiameter;
import app.heating.options.PipeMaterial;
import app.heating.options.Thickness;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import static app.data.model.XmlUtil.writeBoolean;
import static app.data.model.XmlUtil.writeInt;

public abstract class HouseConnectionData implements DomWriter, XmlReaderFactory.ParserSettings, XmlReader.Clearable
{

  protected PipeDiameter connectionType;

  protected int workingPressure;

  protected Thickness meterSystem;

  protected PipeMaterial pipeMaterial;

  /**
   * The three Boolean fields are objects with no initializer, so they hold null on a fresh
   * instance until clear or onNode sets them.
   */
  protected Boolean pressureRelief;

  protected Boolean fireProtection;

  protected Boolean waterSupply;

  {
    // The instance initializer puts each enum on its undefined value, so writeTo has a code to
    // write even before any data is read.
    this.connectionType = PipeDiameter.bhcUndefined;
    this.meterSystem = Thickness.bmsUndefined;
    this.pipeMaterial = PipeMaterial.ipmUndefined;
  }

  @Override
  public void writeTo(Document document, Node node)
  {
    // Enums travel as integers: connectionType is written as getCode() and rebuilt with
    // PipeDiameter.fromIndex, so a round trip keeps the value only where those two mappings agree.
    writeInt(document, node, "hc", connectionType.getCode());
    writeInt(document, node, "wp", workingPressure);
    writeInt(document, node, "ms", meterSystem.getCode());
    writeInt(document, node, "pm", pipeMaterial.getCode());
    writeBoolean(document, node, "pr", pressureRelief);
    writeBoolean(document, node, "f", fireProtection);
    writeBoolean(document, node, "ws", waterSupply);
  }

  @Override
  public boolean onNode(XmlReaderFactory xr, int tagIndex)
  {
    boolean result = true;
    if (xr.isAttributeAt(tagIndex)) {
      if (xr.isAttributeNamed("hc"))
        connectionType = PipeDiameter.fromIndex(xr.currentAttribute().getIntValue());
      else if (xr.isAttributeNamed("wp"))
        workingPressure = xr.currentAttribute().getIntValue();
      else if (xr.isAttributeNamed("ms"))
        meterSystem = Thickness.fromIndex(xr.currentAttribute().getIntValue());
      else if (xr.isAttributeNamed("pm"))
        pipeMaterial = PipeMaterial.fromIndex(xr.currentAttribute().getIntValue());
      else if (xr.isAttributeNamed("pr"))
        pressureRelief = xr.currentAttribute().asBoolean();
      else if (xr.isAttributeNamed("f"))
        fireProtection = xr.currentAttribute().asBoolean();
      else if (xr.isAttributeNamed("ws"))
        waterSupply = xr.currentAttribute().asBoolean();
      else
        result = false;
    } else
      result = false;
    return result;
  }

  @Override
  public void clear()
  {
    connectionType = PipeDiameter.bhcUndefined;
    workingPressure = 0;
    meterSystem = Thickness.bmsUndefined;
    pipeMaterial = PipeMaterial.ipmUndefined;
    // The chained assignment sets all three flags to the same Boolean.FALSE.
    fireProtection = waterSupply = pressureRelief = Boolean.FALSE;
  }

}
