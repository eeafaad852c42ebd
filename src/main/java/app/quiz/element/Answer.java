/*
 * Holds one answer record of six attributes and moves it between three forms: attributes taken one
 * at a time from a streaming XML reader through onNode, a DOM node read by loadFromXml and written
 * by writeTo, and an Android Parcel. Survey creates these while parsing, and uses readList and
 * writeListPlain to carry its answer list through a parcel.
 */
package app.quiz.element;

import android.os.Parcel;
import android.os.Parcelable;

import app.briterex.api.types.AccessType;
import app.data.model.ParcelUtils;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import api.crypto.request.XmlEntity;
import app.model.ParcelLoadable;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Answer extends XmlEntity implements
  ParcelLoadable
{
  private String name;
  private String status;
  private int points;
  private String pointName;
  private String pointNames;
  private AccessType atType;

  /**
   * Package-private, so code outside app.quiz.element cannot call it directly; the defaults set
   * here are the same ones clear restores.
   */
  Answer()
  {
    this.name = null;
    this.status = null;
    this.points = 0;
    this.pointName = null;
    this.pointNames = null;
    this.atType = AccessType.atUndefined;
  }

  public static final Parcelable.Creator<Answer> CREATOR = new ParcelLoadable.LoadableCreator<Answer>() {
    @Override
    protected final Answer newInstance()
    {
      return new Answer();
    }

    @Override
    public final Answer[] newArray(int size)
    {
      return new Answer[size];
    }
  };

  /**
   * Counterpart of writeListPlain; Survey calls it in readFromParcel at the same point where
   * writeToParcel2 called writeListPlain, so the list lines up with the rest of the parcel.
   */
  static final void readList(Parcel parcel, List<Answer> entries)
  {
    ParcelUtils.readTypedListInto(parcel, entries, CREATOR);
  }

  static final void writeListPlain(Parcel parcel, List<Answer> entries)
  {
    ParcelUtils.writeTypedList(parcel, entries);
  }

  /**
   * Returns true only when the position is one of the six known attributes and its value was
   * stored; any other attribute or a non-attribute position returns false and is left to the
   * caller.
   */
  @Override
  public final boolean onNode(XmlReaderFactory reader, int index)
  {
    if (reader.isAttributeAt(index)) {
      if (reader.isAttributeNamed("n")) {
        this.name = reader.currentAttribute().toString();
      }
      else if (reader.isAttributeNamed("sta")) {
        this.status = reader.currentAttribute().toString();
      }
      else if (reader.isAttributeNamed("pts")) {
        this.points = reader.currentAttribute().getIntValue();
      }
      else if (reader.isAttributeNamed("ptn")) {
        this.pointName = reader.currentAttribute().toString();
      }
      else if (reader.isAttributeNamed("ptns")) {
        this.pointNames = reader.currentAttribute().toString();
      }
      else if (reader.isAttributeNamed("atid")) {
        this.atType = AccessType.fromValue(reader.currentAttribute().getIntValue());
      }
      else {
        return false;
      }
      return true;
    }
    return false;
  }

  /**
   * Uses the same six attribute names that onNode and loadFromXml read back.
   */
  @Override
  public final void writeTo(Document doc, Node node)
  {
    XmlUtil.writeString(doc, node, "n", this.name);
    XmlUtil.writeString(doc, node, "sta", this.status);
    XmlUtil.writeInt(doc, node, "pts", this.points);
    XmlUtil.writeString(doc, node, "ptn", this.pointName);
    XmlUtil.writeString(doc, node, "ptns", this.pointNames);
    XmlUtil.writeInt(doc, node, "atid", this.atType.ordinal());
  }

  @Override
  protected void loadFromXml(Node node)
  {
    this.name = XmlUtil.getString(node, "n");
    this.status = XmlUtil.getString(node, "sta");
    // A missing pts attribute yields 0, the same value the constructor and clear use.
    this.points = XmlUtil.getInt(node, "pts", 0);
    this.pointName = XmlUtil.getString(node, "ptn");
    this.pointNames = XmlUtil.getString(node, "ptns");
    this.atType = AccessType.fromValue(XmlUtil.getInt(node, "atid"));
  }

  @Override
  public final void clear()
  {
    this.name = null;
    this.status = null;
    this.points = 0;
    this.pointName = null;
    this.pointNames = null;
    this.atType = AccessType.atUndefined;
  }

  /**
   * This field order is the parcel layout: readFromParcel must read name, status, points,
   * pointName, pointNames and atType in exactly this sequence, or every later field comes from the
   * wrong slot.
   */
  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeString(parcel, this.name);
    ParcelUtils.writeString(parcel, this.status);
    ParcelUtils.writeInt(parcel, this.points);
    ParcelUtils.writeString(parcel, this.pointName);
    ParcelUtils.writeString(parcel, this.pointNames);
    ParcelUtils.writeEnum(parcel, this.atType);
  }

  @Override
  public final void readFromParcel(Parcel parcel)
  {
    this.name = ParcelUtils.readString(parcel);
    this.status = ParcelUtils.readString(parcel);
    this.points = ParcelUtils.readInt(parcel);
    this.pointName = ParcelUtils.readString(parcel);
    this.pointNames = ParcelUtils.readString(parcel);
    // The current atType is passed as the default value; on an instance made by CREATOR that value
    // is atUndefined.
    this.atType = ParcelUtils.readEnumOrDefault(parcel, this.atType);
  }

  /**
   * Package-private accessors, read by Survey.getSummary.
   */
  final int getPoints()
  {
    return this.points;
  }

  final String getPointName()
  {
    return this.pointName;
  }

  final String getPointNames()
  {
    return this.pointNames;
  }

  public final AccessType getAtType()
  {
    return this.atType;
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }
}
