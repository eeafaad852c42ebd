/*
 * Models the envelope shared by API responses. The envelope is an "api" element with a "version"
 * attribute and "nfo", "app" and "msg" children, next to a "suc" element whose "v" attribute says
 * whether the call succeeded. The state can be filled three ways: by a streaming read, where start
 * clears everything and onValue routes each node through onReadNode into small reader objects; by
 * parseXml from a DOM tree; or by readFromParcel. It is written back by writeTo or buildDocument
 * and by writeToParcel2. Subclasses handle the body inside "api" through readField, onParseBody,
 * writeBody and resetSubclass.
 */
package api.crypto.request;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;

import app.text.model.CompositeText;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.hash.model.CipherBuilder;
import app.model.ParcelWritable;

import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class ApiResponse
extends XmlNodeWriter
implements XmlReaderFactory.ParserOptions,
XmlReader.StartHandler,
ParcelWritable {
    protected static final CipherBuilder DEFAULT_FACTORY = ReaderConstants.DEFAULT_FACTORY;
    protected String apiVersion = null;
    protected DeviceInfo deviceInfo = null;
    /**
     * Name of the root element; buildDocument passes it to newDocumentNode to create the root of
     * the written document.
     */
    protected String format = null;
    private AppInfo appInfo = null;
    private Notice message = null;
    /**
     * Stays false unless a "suc" element carries a true "v", so a response lacking that element
     * reads as a failure.
     */
    private boolean success = false;

    protected ApiResponse() {
    }

    /**
     * The returned handler keeps the reader and the stream so that, when "api" ends, the encryptor
     * started in onReadNode is closed, with any IOException reported through the reader because
     * finish cannot throw it.
     */
    private final XmlReaderFactory.ParserSettings createApiReader(final XmlReaderFactory reader, final EncryptedInputStream setter) {
        // Reads the children of the "api" element and notifies the setter when it ends
        class ApiReader
        implements XmlReaderFactory.ParserSettings,
        XmlReader.Clearable,
        XmlReader.Finisher {

            @Override
            public final void finish() {
                try {
                    setter.closeEncryptor();
                }
                catch (IOException iOException) {
                    reader.fail(iOException);
                }
            }

            @Override
            public final boolean onNode(XmlReaderFactory xmlReaderFactory, int index) {
                if (xmlReaderFactory.isAttributeAt(index)) {
                    if (xmlReaderFactory.isAttributeNamed("version")) {
                        ApiResponse.this.apiVersion = xmlReaderFactory.currentAttribute().toString();
                        return true;
                    }
                    // Attributes other than "version" are declined by returning false.
                    return false;
                }
                // Only element starts are routed to readRootField; text and end nodes return
                // false.
                return xmlReaderFactory.isNodeStartAt(index) && ApiResponse.this.readRootField(xmlReaderFactory);
            }

            @Override
            public final void clear() {
            }
        }
        return new ApiReader();
    }

    /**
     * Handler for "suc": only a "v" attribute is taken, parsed with asBoolean, and every other
     * node is declined.
     */
    private final XmlReaderFactory.ParserSettings createSuccessReader() {
        return new XmlReaderFactory.ParserSettings(){

            @Override
            public final boolean onNode(XmlReaderFactory xmlReaderFactory, int index) {
                if (xmlReaderFactory.isAttributeAt(index) && xmlReaderFactory.isAttributeNamed("v")) {
                    ApiResponse.this.success = xmlReaderFactory.currentAttribute().asBoolean();
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * Each recognized child replaces its field with a new object, so if "nfo", "app" or "msg"
     * appears twice the last one wins. Names it does not know go to the subclass through
     * readField, whose result becomes the return value.
     */
    private final boolean readRootField(XmlReaderFactory xmlReaderFactory) {
        XmlEntity xmlEntity = null;
        if (xmlReaderFactory.isNodeNamed("nfo")) {
            this.deviceInfo = new DeviceInfo();
            xmlEntity = this.deviceInfo;
        } else if (xmlReaderFactory.isNodeNamed("app")) {
            this.appInfo = new AppInfo();
            xmlEntity = this.appInfo;
        } else if (xmlReaderFactory.isNodeNamed("msg")) {
            this.message = new Notice();
            xmlEntity = this.message;
        }
        if (xmlEntity != null) {
            // The entity is handed to the reader, which feeds it the contents of this child
            // element.
            xmlReaderFactory.parse(xmlEntity);
            return true;
        }
        return this.readField(xmlReaderFactory);
    }

    /**
     * Returns null on success; otherwise returns the message text, or "Invalid data" when there is
     * no message or its text is null. For example, success false with no "msg" element yields
     * "Invalid data".
     */
    protected CompositeText buildError() {
        if (this.isSuccess()) {
            return null;
        }
        String text = this.message != null ? this.message.buildText() : null;
        return new CompositeText().appendString(text != null ? text : "Invalid data");
    }

    /**
     * If newDocumentNode returns null, writeTo receives a null document and node, and the method
     * returns null.
     */
    protected final Document buildDocument() {
        XmlUtil.DocumentNode documentNode = XmlUtil.newDocumentNode(this.format);
        Document document = documentNode != null ? documentNode.getDocument() : null;
        this.writeTo(document, documentNode != null ? documentNode.getNode() : null);
        return document;
    }

    public final void clearAll() {
        this.format = null;
        this.apiVersion = null;
        this.deviceInfo = null;
        this.appInfo = null;
        this.message = null;
        this.success = false;
        // Runs after the base fields are reset, so subclasses clear their own state as part of the
        // same reset.
        this.resetSubclass();
    }

    /**
     * Shallow copy: deviceInfo, appInfo and message become shared with the source, so a change made through
     * either response is seen by both.
     */
    public final void copyFrom(ApiResponse apiResponse) {
        // Only the base fields are copied; fields declared by subclasses keep this object's
        // values.
        this.format = apiResponse.format;
        this.apiVersion = apiResponse.apiVersion;
        this.deviceInfo = apiResponse.deviceInfo;
        this.appInfo = apiResponse.appInfo;
        this.message = apiResponse.message;
        this.success = apiResponse.success;
    }

    /**
     * Creates an empty AppInfo on first use so callers never get null; once created it is also
     * written out by writeTo.
     */
    protected final AppInfo getAppInfo() {
        if (this.appInfo == null) {
            this.appInfo = new AppInfo();
        }
        return this.appInfo;
    }

    public boolean isSuccess() {
        return this.success;
    }

    /**
     * The first start element seen, normally the root, fixes format for writing back. start
     * clears format beforehand, so each read records its own root. startEncrypting runs before the
     * handler is pushed. On failure the error is recorded and parsing still descends into "api".
     */
    public final boolean onReadNode(XmlReaderFactory xmlReaderFactory, int index, EncryptedInputStream attributeIndexSetter) {
        if (xmlReaderFactory.isNodeStartAt(index)) {
            XmlReaderFactory.ParserSettings parserSettings;
            // Set only while still null; start clears it through clearAll, so it records the first
            // element of each read.
            if (this.format == null) {
                this.format = xmlReaderFactory.getNodeName();
            }
            if (xmlReaderFactory.isNodeNamed("api")) {
                if (DebugLog.enabled) {
                    DebugLog.log(this, "onReadNodeApi");
                }
                try {
                    attributeIndexSetter.startEncrypting();
                }
                catch (IOException iOException) {
                    xmlReaderFactory.fail(iOException);
                }
                parserSettings = this.createApiReader(xmlReaderFactory, attributeIndexSetter);
            } else {
                // Any element other than "api" and "suc" is declined and left to the reader.
                if (!xmlReaderFactory.isNodeNamed("suc")) return false;
                parserSettings = this.createSuccessReader();
            }
            xmlReaderFactory.parse(parserSettings);
            return true;
        }
        return false;
    }

    @Override
    public void start(Object attributeIndexSetter) {
        this.onReset((EncryptedInputStream)attributeIndexSetter);
    }

    protected void onReadFinished(ResourceContext resourceContext) {
        if (DebugLog.enabled) {
            DebugLog.log(this, "onReadFinished()");
        }
    }

    /**
     * Called at the end of parseXml with the "api" node, after the envelope fields are filled.
     */
    protected abstract void onParseBody(ResourceContext resourceContext, Node node);

    @Override
    public boolean onValue(XmlReader xmlReader, int index, Object attributeIndexSetter) {
        return this.onReadNode((XmlReaderFactory)xmlReader, index, (EncryptedInputStream)attributeIndexSetter);
    }

    /**
     * The stream argument is not used, so this reset is the same as clearAll.
     */
    public final void onReset(EncryptedInputStream attributeIndexSetter) {
        this.clearAll();
    }

    /**
     * Unlike the streaming path, DeviceInfo and AppInfo are always recreated here even if their
     * elements are missing, while message becomes null when "msg" is absent.
     */
    public void parseXml(ResourceContext resourceContext, Document document) {
        Node node = XmlUtil.getRoot(document);
        this.format = XmlUtil.getNodeName(node);
        Node node2 = XmlUtil.getChild(node, "api");
        this.apiVersion = XmlUtil.getString(node2, "version");
        this.deviceInfo = new DeviceInfo();
        this.deviceInfo.loadFromXml(XmlUtil.getChild(node2, "nfo"));
        this.appInfo = new AppInfo();
        this.appInfo.loadFromXml(XmlUtil.getChild(node2, "app"));
        Node node3 = XmlUtil.getChild(node2, "msg");
        if (node3 == null) {
            this.message = null;
        } else {
            this.message = new Notice();
            this.message.loadFromXml(node3);
        }
        // "suc" is looked up under the root rather than under "api", matching where writeTo puts
        // it; a missing element gives false.
        this.success = XmlUtil.getBoolean(XmlUtil.getChild(node, "suc"), "v", false);
        this.onParseBody(resourceContext, node2);
    }

    protected abstract boolean readField(XmlReaderFactory xmlReaderFactory);

    /**
     * Fields are read in the same order writeToParcel2 writes them; changing one order without the
     * other shifts every later field.
     */
    public void readFromParcel(Parcel parcel) {
        this.format = ParcelUtils.readString(parcel);
        this.apiVersion = ParcelUtils.readString(parcel);
        this.deviceInfo = DeviceInfo.createFromParcel2(parcel);
        this.appInfo = AppInfo.fromParcel(parcel);
        this.message = Notice.fromParcel(parcel);
        this.success = ParcelUtils.readBoolean(parcel);
    }

    protected abstract void resetSubclass();

    /**
     * Returns false when there is no message, otherwise whatever Notice.showMessage reports.
     */
    public final boolean showMessageDialog(Activity activity) {
        Notice notice = this.message;
        return notice != null && notice.showMessage(activity);
    }

    public final boolean showMessageToast(Context context) {
        Notice notice = this.message;
        return notice != null && notice.showMessage(context);
    }

    @Override
    public final void writeTo(Document document, Node node) {
        Node node2 = XmlUtil.addChild(document, node, "api");
        XmlUtil.writeString(document, node2, "version", this.apiVersion);
        XmlNodeWriter.writeChild(document, node2, "nfo", this.deviceInfo);
        XmlNodeWriter.writeChild(document, node2, "app", this.appInfo);
        XmlNodeWriter.writeChild(document, node2, "msg", this.message);
        // A false value is expressed by omitting "suc", which both parseXml and the streaming
        // reader read back as false.
        if (this.success) {
            XmlUtil.writeBoolean(document, XmlUtil.addChild(document, node, "suc"), "v", this.success);
        }
        // The body goes inside the "api" element, the same node onParseBody receives in parseXml.
        this.writeBody(document, node2);
    }

    protected abstract void writeBody(Document document, Node node);

    @Override
    public void writeToParcel2(Parcel parcel) {
        ParcelUtils.writeString(parcel, this.format);
        ParcelUtils.writeString(parcel, this.apiVersion);
        DeviceInfo.saveToParcel(parcel, this.deviceInfo);
        AppInfo.saveToParcel(parcel, this.appInfo);
        Notice.writeToParcel(parcel, this.message);
        ParcelUtils.writeBoolean(parcel, this.success);
    }
}
