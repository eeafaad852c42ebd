/*
 * Common base for this package's parcelable XML elements: the package-private constructor keeps
 * subclasses inside the package, and loadFromXml is redeclared public and abstract, so each
 * subclass must implement it.
 */
package app.quiz.element;

import android.os.Parcel;

import app.data.model.ParcelUtils;
import api.crypto.request.XmlEntity;
import app.model.ParcelLoadable;

import java.util.List;

import org.w3c.dom.Node;

public abstract class ElementBase extends XmlEntity implements ParcelLoadable
{
  ElementBase()
  {
  }

  @Override
  public abstract void loadFromXml(Node node);

  public static final void readList(Parcel parcel, List<ElementBase> elements)
  {
    ParcelUtils.readParcelableCollection(parcel, elements);
  }

  public static final void writeListPlain(Parcel parcel, List<ElementBase> elements)
  {
    ParcelUtils.writeParcelableCollectionItems(parcel, elements);
  }

  @Override
  public final int describeContents()
  {
    return 0;
  }
}
