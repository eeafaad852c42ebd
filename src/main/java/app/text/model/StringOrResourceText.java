/*
 * A TextValue that is either a literal string or a string resource id. resolveText loads the
 * resource on first use, and, while localeSensitive is set, loads it again after the default
 * locale changes. It then passes the text through transform once, and isTranslatable marks that
 * transform has already run on the current text. Instances read from a Parcel have locale checks
 * turned off, and withoutLocale does the same.
 */
package app.text.model;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.HexParser;
import app.core.StringUtils;
import app.data.model.ParcelUtils;

import de.zentedor.tools.ui.ViewUtils;

import java.util.Locale;

public class StringOrResourceText extends TextValue {

  private String text = null;
  private int resId = 0;
  private boolean isResource = false;
  private boolean isTranslatable = false;

  private boolean localeSensitive = true;

  private boolean resolved = false;
  private Locale locale = null;

  /**
   * A resource id in the attribute wins over its string value; null comes back when the attribute
   * has neither.
   */
  public static final StringOrResourceText fromTypedArray(TypedArray src, int index) {
    final int id = src.getResourceId(index, 0);
    if (id != 0) {
      return ((new StringOrResourceText()).setResId(id));
    }

    final String text = src.getString(index);
    if (text != null) {
      return ((new StringOrResourceText()).setString(text));
    }

    return (null);
  }

  @Override
  public final String getPlainText() {
    return (isResource ? (HexParser.formatInt(resId)) : text);
  }

  @Override
  public final String resolveText(Context ctxt) {
    if (localeSensitive) {
      if (isResource) {
        final Locale oldLocale = locale;
        final Locale newLocale = Locale.getDefault();

        if (oldLocale == null || !(oldLocale.equals(newLocale))) {
          locale = newLocale;

          resolved = false;
          isTranslatable = false;
        }
      }
    }

    // For a literal string nothing is loaded; resolved only matters for resources.
    if (!resolved) {
      resolved = true;

      if (isResource) {
        text = StringUtils.getString(ctxt, resId, null);
      }
    }

    // transform runs on the stored text and overwrites it, so it is applied once per load: once
    // ever for a literal string, and once after each reload for a resource.
    if (!isTranslatable) {
      text = transform(text);
      isTranslatable = true;
    }

    return (text);
  }

  // can be overridden to perform custom manipulation of text
  protected String transform(String text) {
    return (text);
  }

  @Override
  public void readFromParcel(Parcel in) {
    localeSensitive = false;

    isResource = ParcelUtils.readFlag(in);
    if (isResource) {
      resId = ParcelUtils.readInt(in);
      isTranslatable = false;
    } else {
      text = ParcelUtils.readString(in);
      // A literal string keeps its transform state across parceling, so text already transformed
      // is not transformed again after reading.
      isTranslatable = ParcelUtils.readFlag(in);
    }

    resolved = false;
  }

  public final StringOrResourceText withoutLocale() {
    localeSensitive = false;
    return (this);
  }

  public final StringOrResourceText setResId(int id) {
    resId = id;
    isResource = true;

    text = null;
    resolved = false;
    isTranslatable = false;

    return (this);
  }

  public final StringOrResourceText setChar(char ch) {
    final String text = ("" + ch);
    return (setString(text));
  }

  public final StringOrResourceText setString(String text) {
    this.text = text;
    isResource = false;

    resId = 0;
    isTranslatable = false;

    return (this);
  }

  public final void showInActivity(Activity activity, int duration) {
    if (activity != null) {
      // A nonzero resource id is shown by id; otherwise the literal text is shown as stored, which
      // is the transformed form only after resolveText has run.
      final int id = resId;
      if (id != 0) {
        ViewUtils.showToast(activity, id, duration);
      } else {
        ViewUtils.showToastText(activity, text, duration);
      }
    }
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    ParcelUtils.writeBoolean(dest, isResource);
    // For resources only the id is written, not the loaded text, so a reader loads the resource
    // again.
    if (isResource) {
      ParcelUtils.writeInt(dest, resId);
    } else {
      ParcelUtils.writeString(dest, text);
      ParcelUtils.writeBoolean(dest, isTranslatable);
    }
  }

  public static final Parcelable.Creator<StringOrResourceText> CREATOR =
      new LoadableCreator<StringOrResourceText>() {

        @Override
        public final StringOrResourceText[] newArray(int size) {
          return (new StringOrResourceText[size]);
        }

        @Override
        protected final StringOrResourceText newInstance() {
          return (new StringOrResourceText());
        }
      };

}
