/*
 * A TextValue holding a float and an optional FloatFormatter. resolveText formats through the
 * formatter and returns null when none is set, and CompositeText then skips that part.
 * getPlainText always gives the raw value through HexParser.formatFloat. The parcel form is the
 * float followed by the formatter as a nullable parcelable.
 */
package app.text.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.HexParser;
import app.format3.FloatFormatter;
import app.data.model.ParcelUtils;

public final class FloatFormattedText extends TextValue {

  private float value = 0.0f;
  private FloatFormatter formatter = null;

  @Override
  public final String getPlainText() {
    return (HexParser.formatFloat(value));
  }

  @Override
  public final String resolveText(Context ctxt) {
    final FloatFormatter formatter = this.formatter;
    return (formatter == null) ? null : formatter.format(ctxt, value);
  }

  @Override
  public final void readFromParcel(Parcel in) {
    value = ParcelUtils.readFloat(in);
    formatter = ParcelUtils.readNullableParcelable(in);
  }

  /**
   * The bound requires the formatter to also be Parcelable, which is what lets writeToParcel cast
   * it.
   */
  public final <Formatter extends FloatFormatter & Parcelable> FloatFormattedText withFormatter(
      float value, Formatter formatter) {
    this.value = value;
    this.formatter = formatter;

    return (this);
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeFloat(dest, value);
    ParcelUtils.writeNullableParcelable(dest, (Parcelable) formatter);
  }

  public static final Parcelable.Creator<FloatFormattedText> CREATOR =
      new LoadableCreator<FloatFormattedText>() {

        @Override
        public final FloatFormattedText[] newArray(int size) {
          return (new FloatFormattedText[size]);
        }

        @Override
        protected final FloatFormattedText newInstance() {
          return (new FloatFormattedText());
        }
      };

}
