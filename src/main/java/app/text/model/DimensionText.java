/*
 * A dimension given either as a raw pixel count or as a dimension resource id. getPixels looks the
 * resource up through ViewUtils on its first call and returns the cached count afterwards. The
 * parcel form is a resource flag followed by one int, which is the resource id or the pixel count
 * depending on the flag.
 */
package app.text.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;

import de.zentedor.tools.ui.ViewUtils;

public final class DimensionText implements ParcelLoadable {

  private int pixels = 0;
  private int resId = 0;
  private boolean isResource = false;

  /**
   * Set once getPixels has run; setResId and readFromParcel clear it so the next call looks the
   * resource up again.
   */
  private boolean resolved = false;

  public static final DimensionText fromParcel(Parcel in) {
    return ParcelUtils.readParcelableOfClass(in, DimensionText.class);
  }

  public static final void toParcel(Parcel out, DimensionText value) {
    ParcelUtils.writeParcelable(out, value);
  }

  public final int getPixels(Context ctxt) {
    if (!resolved) {
      resolved = true;

      if (isResource) {
        // Without a resource, pixels holds the count read by readFromParcel, or 0 by default.
        pixels = ViewUtils.getDimensionPixelSize(ctxt, resId);
      }
    }

    return pixels;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  public final void setResId(int id) {
    resId = id;
    isResource = true;

    pixels = 0;
    resolved = false;
  }

  @Override
  public final void readFromParcel(Parcel in) {
    isResource = ParcelUtils.readFlag(in);
    final int id = ParcelUtils.readInt(in);

    if (isResource) {
      resId = id;
    } else {
      pixels = id;
    }

    resolved = false;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeBoolean(dest, isResource);
    ParcelUtils.writeInt(dest, isResource ? resId : pixels);
  }

  public static final Parcelable.Creator<DimensionText> CREATOR =
      new LoadableCreator<DimensionText>() {

        @Override
        public final DimensionText[] newArray(int size) {
          return (new DimensionText[size]);
        }

        @Override
        protected final DimensionText newInstance() {
          return (new DimensionText());
        }
      };

}
