/*
 * Holds one integer, the app id, and carries it between a DOM document, a streaming XML reader and
 * a parcel. The DOM path writes and reads it under the name "id". The streaming path takes it from
 * an "id" attribute. The parcel path stores it as a single int. Outside this package, instances
 * are made only through CREATOR, because the constructor is package-private.
 */
package api.crypto.request;

import static app.data.model.ParcelUtils.readInt;
import static app.data.model.ParcelUtils.readParcelableOfClass;
import static app.data.model.ParcelUtils.writeInt;
import static app.data.model.ParcelUtils.writeParcelable;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelLoadable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * The "app" element of the API envelope: the id of the app at the server ("id", 0 when unset).
 * Read from XML, a streaming parser or a parcel.
 */
public final class AppInfo
        extends XmlEntity
        implements ParcelLoadable
{

    public static final Parcelable.Creator<AppInfo> CREATOR = new LoadableCreator<AppInfo>()
    {
        @Override
        protected final AppInfo newInstance()
        {
            return new AppInfo();
        }

        @Override
        public final AppInfo[] newArray(int size)
        {
            return new AppInfo[size];
        }
    };

    public static final AppInfo fromParcel(Parcel src)
    {
        return readParcelableOfClass(src, AppInfo.class);
    }

    public static final void saveToParcel(Parcel dest, AppInfo source)
    {
        writeParcelable(dest, source);
    }

    /**
     * 0 stands for unset; loadFromXml and clear fall back to this same value.
     */
    private int appId = 0;

    AppInfo()
    {
        super();
    }

    public final AppInfo setAppId(int appId)
    {
        this.appId = appId;
        return this;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    @Override
    public final void writeTo(Document doc, Node root)
    {
        XmlUtil.writeInt(doc, root, "id", appId);
    }

    @Override
    protected final void loadFromXml(Node root)
    {
        // A document without an id value leaves appId at 0.
        appId = XmlUtil.getInt(root, "id", 0);
    }

    @Override
    public final void clear()
    {
        appId = 0;
    }

    @Override
    public final void readFromParcel(Parcel src)
    {
        // The parcel holds only this one int, so this read must stay in step with writeToParcel.
        appId = readInt(src);
    }

    @Override
    public final boolean onNode(XmlReaderFactory factory, int depth)
    {
        // Only an attribute named "id" at the given depth is taken; any other node returns false
        // and leaves appId unchanged.
        boolean ok = factory.isAttributeAt(depth) && factory.isAttributeNamed("id");
        if (ok)
            appId = factory.currentAttribute().getIntValue();
        return ok;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        writeInt(dest, appId);
    }

}
