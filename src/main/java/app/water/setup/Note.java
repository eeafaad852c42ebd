/*
 * Holds text that may come from a string or a resource, and rewrites its line breaks after the
 * base transform has run. CREATOR supplies empty instances and typed arrays for parcel loading.
 */
package app.water.setup;

import android.os.Parcelable;

import app.core.StringUtils;
import app.text.model.StringOrResourceText;
import app.model.ParcelLoadable.LoadableCreator;

public final class Note extends StringOrResourceText
{
    public static final Parcelable.Creator<Note> CREATOR = new LoadableCreator<Note>()
    {
        @Override
        protected final Note newInstance()
        {
            return new Note();
        }

        @Override
        public final Note[] newArray(final int size)
        {
            return new Note[size];
        }
    };

    // Normalizes all line breaks to CRLF.
    @Override
    protected final String transform(String text)
    {
        // The three replacements run in this order so that CRLF does not double: "a\r\nb\nc"
        // becomes "a\rb\rc" and then "a\r\nb\r\nc". Text with no content skips all three steps.
        text = super.transform(text);

        if (StringUtils.hasText(text))
        {
            text = StringUtils.replace(text, "\r\n", "\r");

            text = StringUtils.replace(text, "\n", "\r");

            text = StringUtils.replace(text, "\r", "\r\n");
        }

        return text;
    }
}
