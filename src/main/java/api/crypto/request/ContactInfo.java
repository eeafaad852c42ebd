/*
 * Holds one contact's company, names, address, phone numbers, website, time-zone offset, and
 * language and country codes. It converts them to and from three forms: a DOM node (writeTo and
 * loadFromXml), a streaming XML reader (onNode) and an Android Parcel (writeToParcel and
 * readFromParcel). Both XML paths use the same short keys, so whatever writeTo emits is read back
 * under the same names. The Parcel form depends on writeToParcel and readFromParcel keeping one
 * field order. Setters return this, so calls can be chained.
 */
package api.crypto.request;

import static app.data.model.ParcelUtils.readEnumFromArray;
import static app.data.model.ParcelUtils.readFlag;
import static app.data.model.ParcelUtils.readInt;
import static app.data.model.ParcelUtils.readParcelableOfClass;
import static app.data.model.ParcelUtils.readString;
import static app.data.model.ParcelUtils.writeBoolean;
import static app.data.model.ParcelUtils.writeEnum;
import static app.data.model.ParcelUtils.writeInt;
import static app.data.model.ParcelUtils.writeParcelable;
import static app.data.model.ParcelUtils.writeString;

import android.os.Parcel;
import android.os.Parcelable;

import app.core.TimeUtils;
import app.data.model.CountryCode;
import app.data.model.LanguageCode;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelLoadable;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class ContactInfo
        extends XmlEntity
        implements ParcelLoadable
{

    /**
     * Android needs this creator to rebuild instances from a Parcel. newInstance gives the shared
     * LoadableCreator base access to the package-private constructor, and newArray builds typed
     * arrays.
     */
    public static final Parcelable.Creator<ContactInfo> CREATOR = new LoadableCreator<ContactInfo>()
    {
        @Override
        protected final ContactInfo newInstance()
        {
            return new ContactInfo();
        }

        @Override
        public final ContactInfo[] newArray(int size)
        {
            return new ContactInfo[size];
        }
    };

    /**
     * These static helpers delegate to ParcelUtils, so a caller embedding a ContactInfo in its own
     * Parcel never handles this class's field layout directly.
     */
    public static final void writeToParcel(Parcel dest, ContactInfo source)
    {
        writeParcelable(dest, source);
    }

    public static final ContactInfo fromParcel(Parcel src)
    {
        return readParcelableOfClass(src, ContactInfo.class);
    }

    private String    company        = null;
    private boolean   flag           = false;
    private String    firstName      = null;
    private String    surname        = null;
    private String    address        = null;
    private String    zip            = null;
    private String    region         = null;
    private String    phone          = null;
    private String    fax            = null;
    private String    mobile         = null;
    private String    website        = null;
    /**
     * The offset is held as an int and becomes text only at the XML boundary, through
     * DeviceInfo.formatOffset and DeviceInfo.parseOffset.
     */
    private int       timezoneOffset = TimeUtils.emptyOffset(false);
    private String    language       = null;
    private String    country        = null;
    /**
     * The enum forms travel only through Parcels. No XML method reads or writes them, and
     * setLanguage and setCountry store only the string forms.
     */
    private LanguageCode          languageEnum   = null;
    private CountryCode           countryEnum    = null;

    ContactInfo()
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
        // Each field goes under a fixed short key. loadFromXml and onNode match the same keys, so
        // renaming a key here means renaming it in both of those methods too.
        XmlUtil.writeString(doc, root, "com", company);
        XmlUtil.writeBoolean(doc, root, "fm", flag);
        XmlUtil.writeString(doc, root, "fna", firstName);
        XmlUtil.writeString(doc, root, "sna", surname);
        XmlUtil.writeString(doc, root, "adr", address);
        XmlUtil.writeString(doc, root, "zip", zip);
        XmlUtil.writeString(doc, root, "rsd", region);
        XmlUtil.writeString(doc, root, "pho", phone);
        XmlUtil.writeString(doc, root, "fax", fax);
        XmlUtil.writeString(doc, root, "cph", mobile);
        XmlUtil.writeString(doc, root, "url", website);
        // The offset is written as text from DeviceInfo.formatOffset so that both reading paths
        // can turn it back into an int with DeviceInfo.parseOffset.
        XmlUtil.writeString(doc, root, "tzo", DeviceInfo.formatOffset(timezoneOffset));
        XmlUtil.writeString(doc, root, "lng", language);
        XmlUtil.writeString(doc, root, "reg", country);
    }

    @Override
    protected final void loadFromXml(Node root)
    {
        company = XmlUtil.getString(root, "com");
        // A missing "fm" key reads as false, the same as the field's initial value.
        flag = XmlUtil.getBoolean(root, "fm", false);
        firstName = XmlUtil.getString(root, "fna");
        surname = XmlUtil.getString(root, "sna");
        address = XmlUtil.getString(root, "adr");
        zip = XmlUtil.getString(root, "zip");
        region = XmlUtil.getString(root, "rsd");
        phone = XmlUtil.getString(root, "pho");
        fax = XmlUtil.getString(root, "fax");
        mobile = XmlUtil.getString(root, "cph");
        website = XmlUtil.getString(root, "url");
        timezoneOffset = DeviceInfo.parseOffset(XmlUtil.getString(root, "tzo"));
        language = XmlUtil.getString(root, "lng");
        country = XmlUtil.getString(root, "reg");
    }

    /**
     * Resets every field, including both enum forms, so an instance can be reused before it is
     * parsed or unparcelled again.
     */
    @Override
    public final void clear()
    {
        company = null;
        flag = false;
        firstName = null;
        surname = null;
        address = null;
        zip = null;
        region = null;
        phone = null;
        fax = null;
        mobile = null;
        website = null;
        timezoneOffset = 0;
        language = null;
        country = null;
        languageEnum = null;
        countryEnum = null;
    }

    @Override
    public final void readFromParcel(Parcel src)
    {
        // Reads in exactly the order writeToParcel writes: fourteen plain values, then for each
        // enum a presence flag, with the value following only when the flag is set.
        company = readString(src);
        flag = readFlag(src);
        firstName = readString(src);
        surname = readString(src);
        address = readString(src);
        zip = readString(src);
        region = readString(src);
        phone = readString(src);
        fax = readString(src);
        mobile = readString(src);
        website = readString(src);
        timezoneOffset = readInt(src);
        language = readString(src);
        country = readString(src);
        // When the flag is false nothing more is read for that enum and the field keeps its
        // current value. A reused instance therefore needs clear() first if it should end up null.
        if (readFlag(src))
            languageEnum = readEnumFromArray(src, LanguageCode.values());
        if (readFlag(src))
            countryEnum = readEnumFromArray(src, CountryCode.values());
    }

    @Override
    public final boolean onNode(XmlReaderFactory factory, int depth)
    {
        // The streaming reader calls this for nodes at the given depth. Only attributes are
        // handled here, and child elements return false.
        boolean ok = factory.isAttributeAt(depth);
        if (ok)
        {
            // Each known key sets its field. "bdt", "latu", "lotu" and "tz" return true without
            // storing anything, and any other attribute name returns false.
            if (factory.isAttributeNamed("com"))
                company = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("fm"))
                flag = factory.currentAttribute().asBoolean();
            else if (factory.isAttributeNamed("fna"))
                firstName = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("sna"))
                surname = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("adr"))
                address = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("zip"))
                zip = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("rsd"))
                region = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("pho"))
                phone = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("fax"))
                fax = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("cph"))
                mobile = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("url"))
                website = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("tzo"))
                timezoneOffset = DeviceInfo.parseOffset(factory.currentAttribute().toString());
            else if (factory.isAttributeNamed("lng"))
                language = factory.currentAttribute().toString();
            else if (factory.isAttributeNamed("reg"))
                country = factory.currentAttribute().toString();
            else
                // accepted but ignored
                ok = (factory.isAttributeNamed("bdt") || factory.isAttributeNamed("latu")
                        || factory.isAttributeNamed("lotu") || factory.isAttributeNamed("tz"));
        }
        // True means the node was consumed or deliberately accepted by this entity.
        return ok;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags)
    {
        // Writes in the order readFromParcel expects. Adding or moving a field must be mirrored
        // there, or every value after it is read into the wrong field.
        writeString(dest, company);
        writeBoolean(dest, flag);
        writeString(dest, firstName);
        writeString(dest, surname);
        writeString(dest, address);
        writeString(dest, zip);
        writeString(dest, region);
        writeString(dest, phone);
        writeString(dest, fax);
        writeString(dest, mobile);
        writeString(dest, website);
        writeInt(dest, timezoneOffset);
        writeString(dest, language);
        writeString(dest, country);
        // A boolean presence flag comes first so that a null enum can be represented.
        // readFromParcel reads this flag before deciding whether an enum value follows.
        if (languageEnum == null)
            writeBoolean(dest, false);
        else
        {
            writeBoolean(dest, true);
            writeEnum(dest, languageEnum);
        }
        if (countryEnum == null)
            writeBoolean(dest, false);
        else
        {
            writeBoolean(dest, true);
            writeEnum(dest, countryEnum);
        }
    }

    /**
     * Setters store the value as given, null included, and return this for chaining.
     */
    public final ContactInfo setCompany(String value)
    {
        company = value;
        return this;
    }

    public final ContactInfo setFlag(boolean value)
    {
        flag = value;
        return this;
    }

    public final ContactInfo setFirstName(String value)
    {
        firstName = value;
        return this;
    }

    public final ContactInfo setSurname(String value)
    {
        surname = value;
        return this;
    }

    public final ContactInfo setAddress(String value)
    {
        address = value;
        return this;
    }

    public final ContactInfo setZip(String value)
    {
        zip = value;
        return this;
    }

    public final ContactInfo setRegion(String value)
    {
        region = value;
        return this;
    }

    public final ContactInfo setPhone(String value)
    {
        phone = value;
        return this;
    }

    public final ContactInfo setFax(String value)
    {
        fax = value;
        return this;
    }

    public final ContactInfo setMobile(String value)
    {
        mobile = value;
        return this;
    }

    /**
     * A null code is replaced by LanguageCode.lngInsignificant, so after this call the language
     * string is not null. languageEnum is left untouched.
     */
    public final ContactInfo setLanguage(LanguageCode language)
    {
        if (language == null)
            language = LanguageCode.lngInsignificant;
        this.language = language.toString();
        return this;
    }

    /**
     * A null code becomes CountryCode.ctyInsignificant, and only the string form is stored;
     * countryEnum is left untouched.
     */
    public final ContactInfo setCountry(CountryCode country)
    {
        if (country == null)
            country = CountryCode.ctyInsignificant;
        this.country = country.toString();
        return this;
    }

    public final String getCompany()
    {
        return company;
    }

    public final boolean isFlag()
    {
        return flag;
    }

    public final String getFirstName()
    {
        return firstName;
    }

    public final String getSurname()
    {
        return surname;
    }

    public final String getAddress()
    {
        return address;
    }

    public final String getZip()
    {
        return zip;
    }

    public final String getRegion()
    {
        return region;
    }

}
