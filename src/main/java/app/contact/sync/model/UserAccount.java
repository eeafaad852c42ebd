/*
 * Adds a logged-in flag and a user token to the inherited user info, and checks the account's
 * roles against configured roles. The two fields travel through three channels: DOM XML (writeTo
 * and loadFromXml), the streaming reader (onNode), and Parcel (writeToParcel2 and readFromParcel).
 * Every override calls the superclass first, so the inherited fields always come before "alo" and
 * "usrtkn". The role checks take the wanted role from one of three places: a string-array
 * resource, the AppConfig connect section, or the device config.
 */
package app.contact.sync.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import api.crypto.request.UserInfo;

import app.config.AppConfig;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.device.config.DeviceConfig;
import app.model.ParcelLoadable;
import app.resources.ids.ArrayIds;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class UserAccount extends UserInfo implements ParcelLoadable {
    /**
     * Shared by all instances and filled on the first loadNames call; it is never refreshed, so
     * later calls return this array whatever context they pass.
     */
    private static String[] cachedNames;

    /**
     * newInstance returns an empty account, with loggedIn false and userToken null.
     */
    public static final Parcelable.Creator<UserAccount> CREATOR = new ParcelLoadable.LoadableCreator<UserAccount>() {
        @Override
        public final UserAccount[] newArray(int count) {
            return new UserAccount[count];
        }

        @Override
        protected final UserAccount newInstance() {
            return new UserAccount();
        }
    };

    private static final String[] loadNames(Context context) {
        if (cachedNames == null) {
            String[] names = StringUtils.loadStringArray(context, ArrayIds.USER_NAMES);
            cachedNames = names;
        }
        return cachedNames;
    }

    /**
     * CartPage pairs readParcel with writeParcel for its account, so these two must stay
     * symmetric.
     */
    public static final UserAccount readParcel(Parcel parcel) {
        return ParcelUtils.readParcelableOfClass(parcel, UserAccount.class);
    }

    public static final UserAccount readParcelOrNull(Parcel parcel) {
        return ParcelUtils.readParcelableOfType(parcel, UserAccount.class);
    }

    public static final void writeParcel(Parcel parcel, UserAccount state) {
        ParcelUtils.writeParcelable(parcel, state);
    }

    public static final void writeParcelOrNull(Parcel parcel, UserAccount state) {
        ParcelUtils.writeParcelableDirect(parcel, state);
    }

    /**
     * These defaults are also what clear restores.
     */
    private boolean loggedIn = false;
    private String userToken = null;

    public final String getUserToken() {
        return userToken;
    }

    public final boolean getLoggedIn() {
        return loggedIn;
    }

    /**
     * True when the account holds at least one role from the cached resource array, checked by the
     * inherited hasAnyRoleArray.
     */
    public final boolean matchesNames(Context context) {
        String[] names = loadNames(context);
        return hasAnyRoleArray(names);
    }

    /**
     * Checks the connect settings' project-viewer role against this account's roles.
     */
    private final boolean matchesRequest(AppConfig.ConnectSection connect) {
        String requested = connect.getSettings().getRoles().getProjectViewer();
        return hasRole(requested);
    }

    public final boolean checkRequest(ResourceContext.ContextHolder loader) {
        AppConfig.ConnectSection connect = AppConfig.connectSectionOf(loader);
        return matchesRequest(connect);
    }

    /**
     * Checks the device config's customer role against this account's roles.
     */
    public final boolean checkResponse(DeviceConfig deviceConfig) {
        String role = deviceConfig.getRoles().getCustomer();
        return hasRole(role);
    }

    /**
     * The superclass writes first; loadFromXml reads in the same order.
     */
    @Override
    public final void writeTo(Document document, Node root) {
        super.writeTo(document, root);
        XmlUtil.writeBoolean(document, root, "alo", loggedIn);
        XmlUtil.writeString(document, root, "usrtkn", userToken, false);
    }

    @Override
    public final void loadFromXml(Node root) {
        super.loadFromXml(root);
        loggedIn = XmlUtil.getBoolean(root, "alo", false);
        // A missing "usrtkn" gives an empty string after a load, while a fresh or cleared account
        // holds null.
        userToken = StringUtils.nullToEmpty(XmlUtil.getString(root, "usrtkn"));
    }

    @Override
    public final void clear() {
        super.clear();
        loggedIn = false;
        userToken = null;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        // The flag and the token follow the superclass fields, in the same order as writeToParcel2.
        loggedIn = ParcelUtils.readFlag(parcel);
        userToken = ParcelUtils.readString(parcel);
    }

    @Override
    public final void writeToParcel2(Parcel parcel) {
        super.writeToParcel2(parcel);
        // The order here must match readFromParcel: flag first, then token.
        ParcelUtils.writeBoolean(parcel, loggedIn);
        ParcelUtils.writeString(parcel, userToken);
    }

    @Override
    public final boolean onNode(XmlReaderFactory reader, int eventType) {
        // The superclass gets the first claim on each event; only attributes it did not take are
        // checked for "alo" and "usrtkn".
        boolean loaded = super.onNode(reader, eventType);
        if (loaded) {
            return true;
        }
        // Returning false hands every non-attribute event, and every unknown attribute, back to
        // the caller.
        if (!(reader.isAttributeAt(eventType))) {
            return false;
        }
        if (reader.isAttributeNamed("alo")) {
            loggedIn = reader.currentAttribute().asBoolean();
            return true;
        }
        if (reader.isAttributeNamed("usrtkn")) {
            String text = reader.currentAttribute().toString();
            userToken = StringUtils.nullToEmpty(text);
            return true;
        }
        return false;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // flags is ignored; Parcel output is the same as writeToParcel2.
        this.writeToParcel2(dest);
    }
}
