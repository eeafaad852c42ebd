/*
 * Holds a sized, typed element with a value and a points count, loaded from streamed XML
 * attributes or a DOM node and saved to a DOM node or an Android Parcel. Both XML read paths pass
 * the "v" attribute through StringUtils.decode before storing it.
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

public final class Gauge extends ElementBase
{
  private String value;
  private int type;
  private int points;
  private int width;
  private int height;
  private QrType qrtType;

  public Gauge()
  {
    this.value = null;
    this.type = 0;
    this.points = 0;
    this.width = 0;
    this.height = 0;
    this.qrtType = QrType.qrtUndefined;
  }

  /**
   * Leaves value null, as the no-argument constructor does.
   */
  public Gauge(int type, int width, int height, QrType qrtType, int points)
  {
    this.type = type;
    this.width = width;
    this.height = height;
    this.qrtType = qrtType;
    this.points = points;
    this.value = null;
  }

  public static final Parcelable.Creator<Gauge> CREATOR = new ParcelLoadable.LoadableCreator<Gauge>() {
    @Override
    protected final Gauge newInstance()
    {
      return new Gauge();
    }

    @Override
    public final Gauge[] newArray(int size)
    {
      return new Gauge[size];
    }
  };

  /**
   * Maps each recognised attribute name to its field and returns true; an unknown attribute or any
   * non-attribute position returns false so the caller can handle it.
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
      else if (reader.isAttributeNamed("pts")) {
        this.points = reader.currentAttribute().getIntValue();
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
    XmlUtil.writeInt(doc, node, "pts", this.points, true);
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
    // A missing qrt attribute is read as 0 and then mapped by QrType.fromValue, while w, h and typ
    // fall back to 0 directly.
    this.qrtType = QrType.fromValue(XmlUtil.getInt(node, "qrt", 0));
    this.points = XmlUtil.getInt(node, "pts");
  }

  /**
   * Parcel layout is value, type, points, width, height, qrtType, which differs from the XML
   * attribute order; readFromParcel must follow this sequence exactly.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeString(parcel, this.value);
    ParcelUtils.writeInt(parcel, this.type);
    ParcelUtils.writeInt(parcel, this.points);
    ParcelUtils.writeInt(parcel, this.width);
    ParcelUtils.writeInt(parcel, this.height);
    ParcelUtils.writeEnum(parcel, this.qrtType);
  }

  @Override
  public final void readFromParcel(Parcel parcel)
  {
    this.value = ParcelUtils.readString(parcel);
    this.type = ParcelUtils.readInt(parcel);
    this.points = ParcelUtils.readInt(parcel);
    this.width = ParcelUtils.readInt(parcel);
    this.height = ParcelUtils.readInt(parcel);
    // The current qrtType is passed as the default; on an instance made by CREATOR that is
    // qrtUndefined.
    this.qrtType = ParcelUtils.readEnumOrDefault(parcel, this.qrtType);
  }

  /**
   * Restores the state set by the no-argument constructor.
   */
  @Override
  public final void clear()
  {
    this.value = null;
    this.type = 0;
    this.points = 0;
    this.width = 0;
    this.height = 0;
    this.qrtType = QrType.qrtUndefined;
  }
}
