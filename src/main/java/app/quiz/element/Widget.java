/*
 * Holds a sized, typed element with a decoded value and a scope string, read from streamed XML
 * attributes or a DOM node and written to a DOM node or an Android Parcel. It matches Gauge field
 * for field, except that a scope string takes the place of the points count. The no-argument
 * constructor and clear store an empty scope rather than null.
 */
package app.quiz.element;

import android.os.Parcel;
import android.os.Parcelable;

import app.briterex.api.types.QrType;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelLoadable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Widget extends ElementBase
{
  private String value;
  private int type;
  private String scope;
  private int width;
  private int height;
  private QrType qrtType;

  public Widget()
  {
    this.value = null;
    this.type = 0;
    this.scope = "";
    this.width = 0;
    this.height = 0;
    this.qrtType = QrType.qrtUndefined;
  }

  /**
   * Passes scope through StringUtils.notNull and leaves value null, as the no-argument constructor
   * does.
   */
  public Widget(int type, int width, int height, QrType qrtType, String scope)
  {
    this.type = type;
    this.width = width;
    this.height = height;
    this.qrtType = qrtType;
    this.scope = StringUtils.notNull(scope);
    this.value = null;
  }

  public static final Parcelable.Creator<Widget> CREATOR = new ParcelLoadable.LoadableCreator<Widget>() {
    @Override
    protected final Widget newInstance()
    {
      return new Widget();
    }

    @Override
    public final Widget[] newArray(int size)
    {
      return new Widget[size];
    }
  };

  /**
   * Returns true after storing a recognised attribute, with "sco" stored exactly as read; unknown
   * attributes and non-attribute positions return false.
   */
  @Override
  public final boolean onNode(XmlReaderFactory reader, int index)
  {
    if (reader.isAttributeAt(index)) {
      if (reader.isAttributeNamed("v")) {
        this.value = StringUtils.decode(reader.currentAttribute().toString());
      }
      else if (reader.isAttributeNamed("w")) {
        this.width = reader.currentAttribute().getIntValue();
      }
      else if (reader.isAttributeNamed("h")) {
        this.height = reader.currentAttribute().getIntValue();
      }
      else if (reader.isAttributeNamed("typ")) {
        this.type = reader.currentAttribute().getIntValue();
      }
      else if (reader.isAttributeNamed("qrt")) {
        this.qrtType = QrType.fromValue(reader.currentAttribute().getIntValue());
      }
      else if (reader.isAttributeNamed("sco")) {
        this.scope = reader.currentAttribute().toString();
      }
      else {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Uses the attribute names that onNode and loadFromXml accept; qrt is written with
   * QrType.toValue and read back with QrType.fromValue.
   */
  @Override
  public final void writeTo(Document doc, Node node)
  {
    XmlUtil.writeInt(doc, node, "w", this.width);
    XmlUtil.writeInt(doc, node, "h", this.height);
    XmlUtil.writeString(doc, node, "sco", this.scope, true);
    XmlUtil.writeString(doc, node, "v", this.value, false);
    XmlUtil.writeInt(doc, node, "typ", this.type);
    XmlUtil.writeInt(doc, node, "qrt", QrType.toValue(this.qrtType));
  }

  @Override
  public final void loadFromXml(Node node)
  {
    this.value = StringUtils.decode(XmlUtil.getString(node, "v"));
    this.width = XmlUtil.getInt(node, "w", 0);
    this.height = XmlUtil.getInt(node, "h", 0);
    this.type = XmlUtil.getInt(node, "typ", 0);
    this.qrtType = QrType.fromValue(XmlUtil.getInt(node, "qrt", 0));
    // A missing sco attribute is read with a null default and then passed through
    // StringUtils.notNull, as the second constructor does with its argument.
    this.scope = StringUtils.notNull(XmlUtil.getString(node, "sco", null));
  }

  /**
   * Parcel layout is value, type, scope, width, height, qrtType; readFromParcel reads the same
   * sequence and takes scope with readNullableString.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeString(parcel, this.value);
    ParcelUtils.writeInt(parcel, this.type);
    ParcelUtils.writeStringValue(parcel, this.scope);
    ParcelUtils.writeInt(parcel, this.width);
    ParcelUtils.writeInt(parcel, this.height);
    ParcelUtils.writeEnum(parcel, this.qrtType);
  }

  @Override
  public final void readFromParcel(Parcel parcel)
  {
    this.value = ParcelUtils.readString(parcel);
    this.type = ParcelUtils.readInt(parcel);
    this.scope = ParcelUtils.readNullableString(parcel);
    this.width = ParcelUtils.readInt(parcel);
    this.height = ParcelUtils.readInt(parcel);
    // The current qrtType is the default passed in; for an instance from CREATOR that is
    // qrtUndefined.
    this.qrtType = ParcelUtils.readEnumOrDefault(parcel, this.qrtType);
  }

  @Override
  public final void clear()
  {
    this.value = null;
    this.type = 0;
    this.scope = "";
    this.width = 0;
    this.height = 0;
    this.qrtType = QrType.qrtUndefined;
  }

  public final String getValue()
  {
    return this.value;
  }

  public final QrType getQrtType()
  {
    return this.qrtType;
  }
}
