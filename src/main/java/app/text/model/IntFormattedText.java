/*
 * A TextValue holding an int and an optional IntFormatter; it resolves through the formatter, or
 * to null without one. getPlainText gives the raw value through HexParser.formatInt. The parcel
 * form is the int followed by the formatter as a nullable parcelable.
 */
package app.text.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.HexParser;
import app.format3.IntFormatter;
import app.data.model.ParcelUtils;

public final class IntFormattedText extends TextValue {

  private int value = 0;
  private IntFormatter formatter = null;

  @Override
  public final String getPlainText() {
    return (HexParser.formatInt(value));
  }

  @Override
  public final String resolveText(Context ctxt) {
    final IntFormatter formatter = this.formatter;
    return (formatter == null) ? null : formatter.format(ctxt, value);
  }

  @Override
  public final void readFromParcel(Parcel in) {
    value = ParcelUtils.readInt(in);
    formatter = ParcelUtils.readNullableParcelable(in);
  }

  /**
   * Replaces any formatter already set with a new one from IntFormatterBase.create(true).
   */
  public final IntFormattedText withValue(int value) {
    return (setValueAndFlag(value, true));
  }

  /**
   * The bound requires the formatter to also be Parcelable, and the cast in writeToParcel depends
   * on that; for setValueAndFlag to compile, IntFormatterBase.create must return such a type.
   */
  public final <Formatter extends IntFormatter & Parcelable> IntFormattedText setValueAndFormatter(
      int value, Formatter formatter) {
    this.value = value;
    this.formatter = formatter;

    return (this);
  }

  public final IntFormattedText setValueAndFlag(int value, boolean optimize) {
    return (setValueAndFormatter(value, IntFormatter.IntFormatterBase.create(optimize)));
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeInt(dest, value);
    ParcelUtils.writeNullableParcelable(dest, (Parcelable) formatter);
  }

  public static final Parcelable.Creator<IntFormattedText> CREATOR =
      new LoadableCreator<IntFormattedText>() {

        @Override
        public final IntFormattedText[] newArray(int size) {
          return (new IntFormattedText[size]);
        }

        @Override
        protected final IntFormattedText newInstance() {
          return (new IntFormattedText());
        }
      };

}
