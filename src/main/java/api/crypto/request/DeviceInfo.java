/*
 * Holds the description of the client device and app that travels in the "nfo" element: product
 * name, app version, a timestamp with its timezone offset, language, region, OS name and version,
 * and device name. The two-argument constructor captures these from the running device. The
 * no-argument one leaves them empty for one of three loaders: loadFromXml for a DOM node, onNode
 * for streaming attributes, or readFromParcel. Each field maps to the same short attribute name in
 * reading and writing, so a written node reads back into the same values. Dates are text in
 * "yyyy-MM-dd HH:mm:ss" form, English locale, in DateFormatter's time zone.
 */
package api.crypto.request;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.DateFormatter;
import app.core.StringUtils;
import app.data.model.ClassNames;
import app.data.model.CountryCode;
import app.data.model.LanguageCode;
import app.data.model.ParcelUtils;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelLoadable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class DeviceInfo
extends XmlEntity
implements ParcelLoadable {
    /**
     * newInstance hands the inherited creator a blank DeviceInfo; newArray only sizes the array.
     */
    public static final Parcelable.Creator<DeviceInfo> CREATOR = new ParcelLoadable.LoadableCreator<DeviceInfo>() {
        @Override
        protected final DeviceInfo newInstance() {
            return new DeviceInfo();
        }

        @Override
        public final DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };
    private String appVersion = null;
    private String deviceName = null;
    private String language = null;
    private String osName = null;
    private String osVersion = null;
    private String productName = null;
    private String region = null;
    /**
     * Kept as a Date in memory and turned into text only at the XML boundary; the Parcel stores it
     * through writeDate instead.
     */
    private Date timestamp = null;
    private int timezoneOffset = 0;

    /**
     * Blank instance used when reading from XML or a Parcel.
     */
    DeviceInfo() {
    }

    DeviceInfo(Context context, String product) {
        // A null or blank product becomes "Unknown".
        String name = StringUtils.hasText(product) ? product : "Unknown";
        this.productName = "" + name;
        this.appVersion = ClassNames.getAppVersion(context);
        // The offset below is derived from this same timestamp, so both describe one instant.
        this.timestamp = new Date();
        this.timezoneOffset = DateFormatter.getTimezoneOffset(this.timestamp, false);
        this.language = LanguageCode.getLanguage();
        this.region = CountryCode.getCountry2();
        this.osVersion = ClassNames.getOsVersion();
        this.deviceName = ClassNames.getDeviceName();
        this.osName = "Android";
    }

    /**
     * A new SimpleDateFormat is built on each call because instances hold mutable state and are
     * not thread-safe; the fixed English locale keeps the text independent of the device locale.
     */
    public static final SimpleDateFormat createDateFormat() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        simpleDateFormat.setTimeZone(DateFormatter.getTimeZone());
        return simpleDateFormat;
    }

    private static final String formatDate(Date date) {
        return DateFormatter.format(DeviceInfo.createDateFormat(), date, null);
    }

    private static final Date parseDate(String text) {
        return DateFormatter.parse(DeviceInfo.createDateFormat(), text);
    }

    public static final DeviceInfo createFromParcel2(Parcel parcel) {
        return ParcelUtils.readParcelableOfClass(parcel, DeviceInfo.class);
    }

    public static final String formatOffset(int offset) {
        return DateFormatter.formatOffset(offset);
    }

    public static final int parseOffset(CharSequence charSequence) {
        return DateFormatter.parseOffset(charSequence);
    }

    public static final void saveToParcel(Parcel parcel, DeviceInfo deviceInfo) {
        ParcelUtils.writeParcelable(parcel, deviceInfo);
    }

    /**
     * Returns every field to the defaults of the no-argument constructor.
     */
    @Override
    public void clear() {
        this.timestamp = null;
        this.timezoneOffset = 0;
        this.appVersion = null;
        this.productName = null;
        this.deviceName = null;
        this.osName = null;
        this.osVersion = null;
        this.language = null;
        this.region = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    protected void loadFromXml(Node node) {
        this.productName = XmlUtil.getString(node, "v");
        this.appVersion = XmlUtil.getString(node, "version");
        this.timestamp = DeviceInfo.parseDate(XmlUtil.getString(node, "ts"));
        this.timezoneOffset = DeviceInfo.parseOffset(XmlUtil.getString(node, "tzo"));
        this.language = XmlUtil.getString(node, "lng");
        this.region = XmlUtil.getString(node, "reg");
        this.osVersion = XmlUtil.getString(node, "osv");
        this.deviceName = XmlUtil.getString(node, "dn");
        this.osName = XmlUtil.getString(node, "os");
    }

    /**
     * Mirrors writeToParcel field for field, so the two orders must stay in step.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        this.productName = ParcelUtils.readString(parcel);
        this.appVersion = ParcelUtils.readString(parcel);
        this.timestamp = ParcelUtils.readDate(parcel);
        this.timezoneOffset = ParcelUtils.readInt(parcel);
        this.language = ParcelUtils.readString(parcel);
        this.region = ParcelUtils.readString(parcel);
        this.osVersion = ParcelUtils.readString(parcel);
        this.deviceName = ParcelUtils.readString(parcel);
        this.osName = ParcelUtils.readString(parcel);
    }

    /**
     * Only the nine known attributes are handled; child elements and unknown attribute names are
     * declined with false.
     */
    @Override
    public boolean onNode(XmlReaderFactory xmlReaderFactory, int index) {
        if (xmlReaderFactory.isAttributeAt(index)) {
            if (xmlReaderFactory.isAttributeNamed("v")) {
                this.productName = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("version")) {
                this.appVersion = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("ts")) {
                this.timestamp = DeviceInfo.parseDate(xmlReaderFactory.currentAttribute().toString());
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("tzo")) {
                this.timezoneOffset = DeviceInfo.parseOffset(xmlReaderFactory.currentAttribute().toString());
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("lng")) {
                this.language = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("reg")) {
                this.region = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("osv")) {
                this.osVersion = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("dn")) {
                this.deviceName = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("os")) {
                this.osName = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
        }
        return false;
    }

    @Override
    public void writeTo(Document document, Node node) {
        XmlUtil.writeString(document, node, "v", this.productName);
        XmlUtil.writeString(document, node, "version", this.appVersion);
        // Timestamp and offset are converted to text here; every other field is written as stored.
        XmlUtil.writeString(document, node, "ts", DeviceInfo.formatDate(this.timestamp));
        XmlUtil.writeString(document, node, "tzo", DeviceInfo.formatOffset(this.timezoneOffset));
        XmlUtil.writeString(document, node, "lng", this.language);
        XmlUtil.writeString(document, node, "reg", this.region);
        XmlUtil.writeString(document, node, "osv", this.osVersion);
        XmlUtil.writeString(document, node, "dn", this.deviceName);
        XmlUtil.writeString(document, node, "os", this.osName);
    }

    /**
     * flags is ignored; the field order here is the one readFromParcel expects.
     */
    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        ParcelUtils.writeString(parcel, this.productName);
        ParcelUtils.writeString(parcel, this.appVersion);
        ParcelUtils.writeDate(parcel, this.timestamp);
        ParcelUtils.writeInt(parcel, this.timezoneOffset);
        ParcelUtils.writeString(parcel, this.language);
        ParcelUtils.writeString(parcel, this.region);
        ParcelUtils.writeString(parcel, this.osVersion);
        ParcelUtils.writeString(parcel, this.deviceName);
        ParcelUtils.writeString(parcel, this.osName);
    }
}
