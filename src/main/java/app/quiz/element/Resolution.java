/*
 * Holds an element's value, width, height and QR code kind, read from streamed XML attributes or a
 * DOM node and written to a DOM node or an Android Parcel. getValue and getQrtKind expose the
 * value and kind publicly.
 */
package app.quiz.element;

import android.os.Parcel;
import android.os.Parcelable;

import app.briterex.api.types.QrCodeType;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelLoadable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Resolution extends ElementBase
{
  private String value;
  private int width;
  private int height;
  private QrCodeType qrtKind;

  public Resolution()
  {
    this.value = null;
    this.width = 0;
    this.height = 0;
    this.qrtKind = QrCodeType.qctDefault;
  }

  public static final Parcelable.Creator<Resolution> CREATOR = new ParcelLoadable.LoadableCreator<Resolution>() {
    @Override
    protected final Resolution newInstance()
    {
      return new Resolution();
    }

    @Override
    public final Resolution[] newArray(int size)
    {
      return new Resolution[size];
    }
  };

  @Override
  public final boolean onNode(XmlReaderFactory reader, int index)
  {
    if (reader.isAttributeAt(index)) {
      if (reader.isAttributeNamed("v")) {
        // The attribute text goes through StringUtils.decode twice, once on the raw text and once
        // on that result. loadFromXml does the same, so both read paths store identical values,
        // and dropping either call changes what getValue returns.
        this.value = StringUtils.decode(StringUtils.decode(reader.currentAttribute().toString()));
      }
      else if (reader.isAttributeNamed("w")) {
        this.width = reader.currentAttribute().getIntValue();
      }
      else if (reader.isAttributeNamed("h")) {
        this.height = reader.currentAttribute().getIntValue();
      }
      else if (reader.isAttributeNamed("qrt")) {
        this.qrtKind = QrCodeType.fromValue(reader.currentAttribute().getIntValue());
      }
      else {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Uses the attribute names that onNode and loadFromXml read; qrtKind is written through
   * QrCodeType.toValue.
   */
  @Override
  public final void writeTo(Document doc, Node node)
  {
    XmlUtil.writeString(doc, node, "v", this.value);
    XmlUtil.writeInt(doc, node, "w", this.width);
    XmlUtil.writeInt(doc, node, "h", this.height);
    XmlUtil.writeInt(doc, node, "qrt", QrCodeType.toValue(this.qrtKind));
  }

  @Override
  public final void loadFromXml(Node node)
  {
    this.value = StringUtils.decode(StringUtils.decode(XmlUtil.getString(node, "v")));
    this.width = XmlUtil.getInt(node, "w", 0);
    this.height = XmlUtil.getInt(node, "h", 0);
    this.qrtKind = QrCodeType.fromValue(XmlUtil.getInt(node, "qrt", 0));
  }

  /**
   * Parcel order is value, width, height, qrtKind, and readFromParcel reads in the same sequence.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeString(parcel, this.value);
    ParcelUtils.writeInt(parcel, this.width);
    ParcelUtils.writeInt(parcel, this.height);
    ParcelUtils.writeEnum(parcel, this.qrtKind);
  }

  @Override
  public final void readFromParcel(Parcel parcel)
  {
    this.value = ParcelUtils.readString(parcel);
    this.width = ParcelUtils.readInt(parcel);
    this.height = ParcelUtils.readInt(parcel);
    // The current qrtKind is the default passed in; for an instance from CREATOR that is
    // qctDefault.
    this.qrtKind = ParcelUtils.readEnumOrDefault(parcel, this.qrtKind);
  }

  @Override
  public final void clear()
  {
    this.value = null;
    this.width = 0;
    this.height = 0;
    this.qrtKind = QrCodeType.qctDefault;
  }

  public final String getValue()
  {
    return this.value;
  }

  public final QrCodeType getQrtKind()
  {
    return this.qrtKind;
  }
}
