/*
 * Represents the user carried in a "usr" element: ids, name, a value, email, roles, a numeric type
 * and an optional "prf" profile. Roles are kept in two forms. roleNames is the comma-joined text
 * that is read and written, and roles is an array split from it on first getRoles or set directly
 * by the role setters. Data comes in from a DOM node, from streaming attributes through onNode, or
 * from a Parcel. It goes out to XML and to a Parcel in a fixed field order, and the setters return
 * this so calls can be chained.
 */
package api.crypto.request;

import android.os.Parcel;

import app.core.ListUtils;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlReader;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelWritable;

import java.util.Collection;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class UserInfo
extends XmlEntity
implements ParcelWritable,
XmlReaderFactory.ParserSettings,
XmlReader.Clearable {
    private String email = null;
    private String externalId = null;
    private String id = null;
    private String name = null;
    private String roleNames = null;
    /**
     * Array form of roleNames, filled lazily by getRoles or directly by setRoles and
     * setRolesArray.
     */
    private String[] roles = null;
    private ContactInfo profile = null;
    private int type = 0;
    private String value = null;

    @Override
    public void clear() {
        this.id = null;
        this.externalId = null;
        this.name = null;
        this.value = null;
        this.email = null;
        this.roleNames = null;
        this.roles = null;
        this.profile = null;
        this.type = 0;
    }

    public final String getId() {
        return this.id;
    }

    public final String getName() {
        return this.name;
    }

    /**
     * Creates an empty profile on first call so callers never get null; once created it is written
     * out by writeTo as a "prf" child.
     */
    public final ContactInfo getProfile() {
        if (this.profile == null) {
            this.profile = new ContactInfo();
        }
        return this.profile;
    }

    // Role list is split lazily from the comma-separated role names
    public final String[] getRoles() {
        if (this.roles == null) {
            this.roles = StringUtils.split(this.roleNames, ",");
        }
        return this.roles;
    }

    /**
     * Returns false for a null iterable; otherwise returns true as soon as one non-blank user role
     * appears in it. For roles {"admin", "editor"} and candidates ["editor"], the first role fails
     * the check and the second returns true.
     */
    public final boolean hasAnyRole(Iterable<String> iterable) {
        String[] userRoles = this.getRoles();
        boolean missing = iterable == null;
        if (missing) {
            return false;
        }
        for (String role : userRoles) {
            if (!StringUtils.hasText(role) || !StringUtils.isIn(role, iterable)) continue;
            return true;
        }
        return false;
    }

    /**
     * Same test as hasAnyRole, but against an array of candidates.
     */
    public final boolean hasAnyRoleArray(String[] candidates) {
        String[] userRoles = this.getRoles();
        boolean missing = candidates == null;
        if (missing) {
            return false;
        }
        for (String role : userRoles) {
            if (!StringUtils.hasText(role) || !StringUtils.isInArray(role, candidates)) continue;
            return true;
        }
        return false;
    }

    /**
     * An empty name never matches; otherwise each user role is compared with equalsText until one
     * matches.
     */
    public final boolean hasRole(String roleName) {
        String[] userRoles = this.getRoles();
        if (StringUtils.isEmpty(roleName)) {
            return false;
        }
        for (String role : userRoles) {
            if (!StringUtils.equalsText(role, roleName)) continue;
            return true;
        }
        return false;
    }

    /**
     * The profile is rebuilt when "prf" exists and set to null when it does not, so a reload
     * leaves no earlier profile behind; a missing "t" gives 0.
     */
    @Override
    protected void loadFromXml(Node node) {
        Node node2 = XmlUtil.getChild(node, "prf");
        if (node2 != null) {
            this.profile = new ContactInfo();
            this.profile.loadFromXml(node2);
        } else {
            this.profile = null;
        }
        this.id = XmlUtil.getString(node, "id");
        this.externalId = XmlUtil.getString(node, "eid");
        this.name = XmlUtil.getString(node, "n");
        this.value = XmlUtil.getString(node, "v");
        this.email = XmlUtil.getString(node, "eml");
        this.roleNames = XmlUtil.getString(node, "rol");
        this.type = XmlUtil.getInt(node, "t", 0);
    }

    /**
     * Field order mirrors writeToParcel2, with the profile between the strings and the type in
     * both.
     */
    public void readFromParcel(Parcel parcel) {
        this.id = ParcelUtils.readString(parcel);
        this.externalId = ParcelUtils.readString(parcel);
        this.name = ParcelUtils.readString(parcel);
        this.value = ParcelUtils.readString(parcel);
        this.email = ParcelUtils.readString(parcel);
        this.roleNames = ParcelUtils.readString(parcel);
        this.profile = ContactInfo.fromParcel(parcel);
        this.type = ParcelUtils.readInt(parcel);
    }

    @Override
    public boolean onNode(XmlReaderFactory xmlReaderFactory, int index) {
        if (xmlReaderFactory.isAttributeAt(index)) {
            if (xmlReaderFactory.isAttributeNamed("id")) {
                this.id = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("eid")) {
                this.externalId = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("n")) {
                this.name = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("v")) {
                this.value = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("eml")) {
                this.email = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("rol")) {
                this.roleNames = xmlReaderFactory.currentAttribute().toString();
                return true;
            }
            if (xmlReaderFactory.isAttributeNamed("t")) {
                this.type = xmlReaderFactory.currentAttribute().getIntValue();
                return true;
            }
            return false;
        }
        // The only child element handled is "prf", which gets a new ContactInfo for the reader to
        // fill.
        if (xmlReaderFactory.isNodeStartAt(index)) {
            if (xmlReaderFactory.isNodeNamed("prf")) {
                this.profile = new ContactInfo();
                xmlReaderFactory.parse(this.profile);
                return true;
            }
            return false;
        }
        return false;
    }

    public final UserInfo setEmail(String email) {
        this.email = email;
        return this;
    }

    public final UserInfo setExternalId(String externalId) {
        this.externalId = externalId;
        return this;
    }

    public final UserInfo setName(String name) {
        this.name = name;
        return this;
    }

    /**
     * A null collection leaves roleNames null; otherwise roleNames is the comma-joined text and
     * roles the array built from the same collection, so both forms are set at once without a
     * later split.
     */
    public final UserInfo setRoles(Collection<String> collection) {
        String joined = collection == null ? null : StringUtils.join(collection, ",", true);
        this.roleNames = joined;
        this.roles = ListUtils.toArray(collection);
        return this;
    }

    public final UserInfo setRolesArray(String[] roleArray) {
        this.roleNames = roleArray == null ? null : StringUtils.joinArray(roleArray, ",", true);
        // The caller's array is stored as the same reference, so later changes to it show up in
        // getRoles.
        this.roles = roleArray;
        return this;
    }

    public final UserInfo setType(int type) {
        this.type = type;
        return this;
    }

    public final UserInfo setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public void writeTo(Document document, Node node) {
        XmlNodeWriter.writeChild(document, node, "prf", this.profile);
        XmlUtil.writeString(document, node, "id", this.id);
        XmlUtil.writeString(document, node, "eid", this.externalId);
        XmlUtil.writeString(document, node, "n", this.name, true);
        XmlUtil.writeString(document, node, "v", this.value, true);
        XmlUtil.writeString(document, node, "eml", this.email);
        XmlUtil.writeString(document, node, "rol", this.roleNames);
        // The type is written even when it is 0.
        XmlUtil.writeInt(document, node, "t", this.type);
    }

    @Override
    public void writeToParcel2(Parcel parcel) {
        ParcelUtils.writeString(parcel, this.id);
        ParcelUtils.writeString(parcel, this.externalId);
        ParcelUtils.writeString(parcel, this.name);
        ParcelUtils.writeString(parcel, this.value);
        ParcelUtils.writeString(parcel, this.email);
        ParcelUtils.writeString(parcel, this.roleNames);
        ContactInfo.writeToParcel(parcel, this.profile);
        ParcelUtils.writeInt(parcel, this.type);
    }
}
