/*
 * Holds a single scope string under the attribute "sco", carried through streamed XML, a DOM node
 * and an Android Parcel.
 */
package app.quiz.element;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelLoadable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class Score extends ElementBase
{
  private String scope;

  public Score()
  {
    this.scope = null;
  }

  /**
   * Stores the given scope unchanged, so a null argument stays null; unlike Widget's constructor,
   * no StringUtils.notNull is applied.
   */
  public Score(String scope)
  {
    this.scope = scope;
  }

  public static final Parcelable.Creator<Score> CREATOR = new ParcelLoadable.LoadableCreator<Score>() {
    @Override
    protected final Score newInstance()
    {
      return new Score();
    }

    @Override
    public final Score[] newArray(int size)
    {
      return new Score[size];
    }
  };

  /**
   * Consumes only the "sco" attribute; every other position, attribute or not, returns false.
   */
  @Override
  public final boolean onNode(XmlReaderFactory reader, int index)
  {
    if (reader.isAttributeAt(index) && reader.isAttributeNamed("sco")) {
      this.scope = reader.currentAttribute().toString();
      return true;
    }
    return false;
  }

  @Override
  public final void writeTo(Document doc, Node node)
  {
    XmlUtil.writeString(doc, node, "sco", this.scope);
  }

  @Override
  public final void loadFromXml(Node node)
  {
    this.scope = XmlUtil.getString(node, "sco");
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags)
  {
    ParcelUtils.writeString(parcel, this.scope);
  }

  @Override
  public final void readFromParcel(Parcel parcel)
  {
    this.scope = ParcelUtils.readString(parcel);
  }

  @Override
  public final void clear()
  {
    this.scope = null;
  }
}
