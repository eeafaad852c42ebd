/*
 * String resource text whose transformed output has newlines turned into HTML line breaks; the
 * creator builds it through newInstance.
 */
package app.units;

import android.os.Parcelable;

import app.core.StringUtils;
import app.model.ParcelLoadable;
import app.text.model.StringOrResourceText;

/**
 * Текстовый ресурс, в котором переводы строк заменяются на HTML-разрывы.
 */
public final class HtmlText extends StringOrResourceText
  {
    public static final Parcelable.Creator<HtmlText> CREATOR = new ParcelLoadable.LoadableCreator<HtmlText>()
      {
        @Override public final HtmlText[] newArray(int size)
          {
            return new HtmlText[size];
          }

        @Override protected final HtmlText newInstance()
          {
            return new HtmlText();
          }
      };

    /**
     * Заменяет "\n" на "&lt;br/&gt;" в непустом тексте.
     */
    @Override protected final String transform(String sourceText)
      {
        // The base transform runs first, so the replacement applies to its result: "a\nb" becomes
        // "a<br/>b". Text that notEmpty rejects is returned unchanged.
        sourceText = super.transform(sourceText);
        return StringUtils.notEmpty(sourceText) ? StringUtils.replace(sourceText, "\n", "<br/>") : sourceText;
      }
  }
