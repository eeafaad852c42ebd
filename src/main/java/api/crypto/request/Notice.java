/*
 * Short message made of a label, a value and an integer type. It is read from a DOM node, a
 * streaming XML reader or a Parcel, and can be shown to the user as a toast. buildText joins label
 * and value with a CRLF, and both showMessage overloads return true only when there was text to
 * show. The Parcel order (label, value, type) must match between writeToParcel and readFromParcel.
 */
package api.crypto.request;

import static app.data.model.ParcelUtils.readInt;
import static app.data.model.ParcelUtils.readParcelableOfClass;
import static app.data.model.ParcelUtils.readString;
import static app.data.model.ParcelUtils.writeInt;
import static app.data.model.ParcelUtils.writeParcelable;
import static app.data.model.ParcelUtils.writeString;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelLoadable;

import de.zentedor.tools.ui.ViewUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

final class Notice
        extends XmlEntity
        implements ParcelLoadable
{

    public static final Parcelable.Creator<Notice> CREATOR = new LoadableCreator<Notice>()
    {
        @Override
        protected final Notice newInstance()
        {
            return new Notice();
        }

        @Override
        public final Notice[] newArray(int size)
        {
            return new Notice[size];
        }
    };

    public static final Notice fromParcel(Parcel src)
    {
        return readParcelableOfClass(src, Notice.class);
    }

    public static final void writeToParcel(Parcel dest, Notice source)
    {
        writeParcelable(dest, source);
    }

    private String label = null;
    private String value = null;
    private int    type  = 0;

    Notice()
    {
        super();
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeTo(Document doc, Node root)
    {
        XmlUtil.writeString(doc, root, "hl", label);
        XmlUtil.writeString(doc, root, "v", value);
        XmlUtil.writeInt(doc, root, "typ", type);
    }

    @Override
    protected final void loadFromXml(Node root)
    {
        label = XmlUtil.getString(root, "hl");
        value = XmlUtil.getString(root, "v");
        // A missing "typ" key gives 0, the same value clear() uses.
        type = XmlUtil.getInt(root, "typ", 0);
    }

    final String buildText()
    {
        // Returns null when both parts are blank. Otherwise label "Note" and value "Saved" give
        // "Note\r\nSaved".
        return (StringUtils.isAllBlank(label, value) ? null : StringUtils.join("\r\n", label, value));
    }

    final boolean showMessage(Activity activity)
    {
        String text = buildText();
        if (text != null)
        {
            // The Context overload passes null here for any context that is not an Activity, and
            // that null goes to the toast call as is.
            ViewUtils.showToastText(activity, text, 0);
            return true;
        }
        return false;
    }

    final boolean showMessage(Context context)
    {
        return showMessage((context instanceof Activity ? (Activity) context : null));
    }

    @Override
    public final void clear()
    {
        label = null;
        value = null;
        type = 0;
    }

    @Override
    public final void readFromParcel(Parcel src)
    {
        label = readString(src);
        value = readString(src);
        type = readInt(src);
    }

    @Override
    public final boolean onNode(XmlReaderFactory factory, int depth)
    {
        boolean ok = factory.isAttributeAt(depth);
        if (ok)
        {
            // Only "hl", "v" and "typ" are consumed. Any other attribute, and any non-attribute
            // node, returns false.
            if (factory.isAttributeNamed("hl"))
                label = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("v"))
                value = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("typ"))
                type = factory.currentAttribute().getIntValue();
            else
                ok = false;
        }
        return ok;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // The order must match readFromParcel exactly.
        writeString(dest, label);
        writeString(dest, value);
        writeInt(dest, type);
    }

}
