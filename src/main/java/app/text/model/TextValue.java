/*
 * Base for the text parts that CompositeText holds. getPlainText gives a raw form for describe,
 * resolveText gives the context-dependent text and may return null, and getDisplayText passes that
 * text through StringUtils.toDisplayString. readList and writeList move a whole list through a
 * Parcel with ParcelUtils.
 */
package app.text.model;

import android.content.Context;
import android.os.Parcel;

import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;

import java.util.List;

public abstract class TextValue implements ParcelLoadable {

  public abstract String getPlainText();

  public abstract String resolveText(Context ctxt);

  protected TextValue() {
    return;
  }

  public final String getDisplayText(Context ctxt) {
    return (StringUtils.toDisplayString(resolveText(ctxt)));
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  public static final void readList(Parcel in, List<TextValue> list) {
    ParcelUtils.readParcelableCollection(in, list);
  }

  public static final void writeList(Parcel out, List<TextValue> list) {
    ParcelUtils.writeParcelableCollectionItems(out, list);
  }

}
