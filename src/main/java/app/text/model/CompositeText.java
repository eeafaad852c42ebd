/*
 * Text assembled from an ordered list of TextValue parts, resolved by concatenating each part's
 * resolved text and skipping parts that resolve to null. The result is cached until a part is
 * appended or the parts are replaced, and also, while localeAware is set, until the default locale
 * changes. Instances read from a Parcel start with localeAware off, because only the parts are
 * written. They keep their cache across locale changes until markLocaleAware is applied.
 */
package app.text.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.HexParser;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

public final class CompositeText implements ParcelLoadable {

  private final ArrayList<TextValue> parts = new ArrayList<TextValue>();

  private boolean localeAware = true;

  private Locale cachedLocale = null;
  /**
   * Wrapping the text lets a cached null, from parts that all resolved to null, differ from having
   * no cache at all, which is a null reference.
   */
  private AtomicReference<String> cachedText = null;

  /**
   * writeNullable and writeNonNull go through different ParcelUtils methods, so data should be
   * read back with readNullable and readNonNull respectively.
   */
  public static final void writeNullable(Parcel out, CompositeText text) {
    ParcelUtils.writeParcelableDirect(out, text);
  }

  public static final void writeNonNull(Parcel out, CompositeText text) {
    ParcelUtils.writeParcelable(out, text);
  }

  public static final CompositeText readNullable(Parcel in) {
    return ParcelUtils.readParcelableOfType(in, CompositeText.class);
  }

  public static final CompositeText readNonNull(Parcel in) {
    return ParcelUtils.readParcelableOfClass(in, CompositeText.class);
  }

  public static final CompositeText markLocaleAware(CompositeText text) {
    if (text != null) {
      text.localeAware = true;
    }

    return (text);
  }

  private final void clearCache() {
    cachedText = null;
  }

  public CompositeText() {
    return;
  }

  public final String describe() {
    final StringBuilder str = (new StringBuilder());
    // Produces the part count as HexParser.formatInt renders it, then a comma and the plain text
    // of each part; two parts "a" and "b" give the count followed by ",a,b".
    str.append(HexParser.formatInt(parts.size()));

    if (!(parts.isEmpty())) {
      for (TextValue part : parts) {
        str.append(',');
        str.append(part.getPlainText());
      }
    }

    return (str.toString());
  }

  public final String resolve(Context ctxt) {
    // An empty list returns null at once and caches nothing.
    if (!(parts.isEmpty())) {
      AtomicReference<String> cachedText = this.cachedText;

      if (localeAware) {
        final Locale oldLocale = cachedLocale;
        final Locale newLocale = Locale.getDefault();

        if (oldLocale == null || !(oldLocale.equals(newLocale))) {
          cachedLocale = newLocale;

          // The local copy was taken before the locale check, so it is cleared along with the
          // field; otherwise the stale text would still be returned below.
          cachedText = null;
          clearCache();
        }
      }

      if (cachedText != null) {
        return (cachedText.get());
      }

      StringBuilder str = null;
      for (TextValue part : parts) {
        final String text = part.resolveText(ctxt);

        if (text != null) {
          if (str == null) {
            str = (new StringBuilder());
          }

          str.append(text);
        }
      }

      // The result is cached even when null, so later calls return null without resolving the
      // parts again.
      this.cachedText = (new AtomicReference<String>((str != null) ? str.toString() : null));
      return (this.cachedText.get());
    }

    return (null);
  }

  public final String getDisplayText(Context ctxt) {
    return (StringUtils.toDisplayString(resolve(ctxt)));
  }

  public final boolean isEmpty() {
    return (parts.isEmpty());
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final void readFromParcel(Parcel in) {
    localeAware = false;
    TextValue.readList(in, parts);
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    TextValue.writeList(dest, parts);
  }

  public final CompositeText append(TextValue text) {
    parts.add(text);

    clearCache();
    return (this);
  }

  public final CompositeText appendResId(int id) {
    final StringOrResourceText text = (new StringOrResourceText());
    text.setResId(id);

    return (append(text));
  }

  public final CompositeText appendChar(char ch) {
    final StringOrResourceText text = (new StringOrResourceText());
    text.setChar(ch);

    return (append(text));
  }

  public final CompositeText appendString(String string) {
    final StringOrResourceText text = (new StringOrResourceText());
    text.setString(string);

    return (append(text));
  }

  public final void setString(String text) {
    // clear alone leaves the cache in place; the append that follows is what clears it.
    parts.clear();
    appendString(text);
  }

  public final void setResId(int resId) {
    parts.clear();
    appendResId(resId);
  }

  public final void setText(TextValue text) {
    // Replaces all parts by the given one.
    parts.clear();
    append(text);
  }

  public final CompositeText appendSpace() {
    return (appendChar(' '));
  }

  public final CompositeText appendNewline() {
    return (appendChar('\n'));
  }

  public static final Parcelable.Creator<CompositeText> CREATOR =
      new LoadableCreator<CompositeText>() {

        @Override
        public final CompositeText[] newArray(int size) {
          return (new CompositeText[size]);
        }

        @Override
        protected final CompositeText newInstance() {
          return (new CompositeText());
        }
      };

}
