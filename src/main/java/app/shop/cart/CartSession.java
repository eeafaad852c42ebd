/*
 * Builds encrypted cart requests on top of UserApiResponse. The key and IV come from the server's
 * CryptParams, and the fixed strings "sc" and "1.0" are passed to the base constructor. Before a
 * session is sent, one of the query or apply methods must run, because only they set the code that
 * getType returns. Each of them reads the device config for the session, picks a path index and
 * fills in the user part of the request. The subclass body carries the "cno", "prs" and "dcs"
 * nodes, read into fresh objects and written back out. The nested CartSessionFactory is a
 * parcelable command: it builds a session with applyDefault, names the user with its key and
 * expects a PlaceholderCartPage in reply.
 */
package app.shop.cart;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import api.crypto.request.ApiCall;
import api.crypto.request.ApiResponse;
import api.crypto.request.UserApiResponse;

import app.config.AppConfig;
import app.contact.sync.model.ValueEntry;
import app.shop.cart.view.PlaceholderCartPage;
import app.contact.sync.store.CollectionStore;
import app.contact.sync.store.ContactStore;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlReaderFactory;
import app.device.config.DeviceConfig;
import app.data.model.crypto.cipher.CryptParams;
import app.resources.ids.StringIds;

import de.zentedor.tools.ui.ResultLoaderActivity;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class CartSession extends UserApiResponse {
    /**
     * Stays null until a query or apply method sets it, and getType returns it unchanged.
     */
    private String code;
    private ValueEntry cartNo = null;
    private ContactStore prices = null;
    private CollectionStore deliveries = null;

    private CartSession(Context context, DeviceConfig.ServerConfig server) {
        this(context, server.getCryptParams(), server);
    }

    /**
     * The key and IV are derived from the options for the given context, and the app name comes
     * from the same server config.
     */
    private CartSession(Context context, CryptParams options, DeviceConfig.ServerConfig server) {
        super(context, "sc", "1.0", options.keyFor(context), options.ivFor(context), server.getApiAppName());
    }

    /**
     * Uses the REST API server from the connect section; the ResourceContext constructor below
     * uses the one from AppConfig.wifiCacheFor instead.
     */
    public CartSession(ResourceContext.ContextProvider provider) {
        this(provider.getContext(), AppConfig.connectSectionForHolder(provider).getRestApi());
    }

    public CartSession(ResourceContext session) {
        this(session.getContext(), AppConfig.wifiCacheFor(session).getRestApi());
    }

    private final void setCode(String code) {
        this.code = code;
    }

    @Override
    protected final void onClearSubclass() {
        cartNo = null;
        prices = null;
        deliveries = null;
    }

    @Override
    protected final String getType() {
        return code;
    }

    @Override
    protected final boolean readSubclassField(XmlReaderFactory reader) {
        // Each recognised node replaces the previous object. "cno" is parsed whole, while the two
        // stores return the result of their own handleTag; the store is kept even when that result
        // is false.
        if (reader.isNodeNamed("cno")) {
            ValueEntry entry = new ValueEntry();
            cartNo = entry;
            reader.parseElements(entry);
            return true;
        }
        if (reader.isNodeNamed("prs")) {
            ContactStore store = new ContactStore();
            prices = store;
            return store.handleTag(reader);
        }
        if (reader.isNodeNamed("dcs")) {
            CollectionStore store = new CollectionStore();
            deliveries = store;
            return store.handleTag(reader);
        }
        return false;
    }

    @Override
    protected final void writeSubclassBody(Document document, Node root) {
        // The stores are only written when present; calling a getter first makes them present,
        // even when empty.
        XmlNodeWriter.writeChild(document, root, "cno", cartNo);
        ContactStore contacts = prices;
        if (contacts != null) {
            contacts.writeTo(document, root);
        }
        CollectionStore collections = deliveries;
        if (collections != null) {
            collections.writeTo(document, root);
        }
    }

    /**
     * Never returns null; the entry is created on first use and kept.
     */
    public final ValueEntry getCartNo() {
        ValueEntry entry = cartNo;
        if (entry == null) {
            entry = new ValueEntry();
            cartNo = entry;
        }
        return entry;
    }

    public final CollectionStore getDeliveries() {
        CollectionStore store = deliveries;
        if (store == null) {
            store = new CollectionStore();
            deliveries = store;
        }
        return store;
    }

    public final ContactStore getPrices() {
        ContactStore store = prices;
        if (store == null) {
            store = new ContactStore();
            prices = store;
        }
        return store;
    }

    /**
     * Does nothing, not even setting the code, when the customer role is empty. Otherwise it uses
     * path 0 and the server app id and sets user type 6. The role list is the customer role, plus
     * "Qr-Member" when includeMember is true: with role "C" and includeMember true, the list is
     * ["C", "Qr-Member"] and its capacity is 2.
     */
    public final void queryWithMember(ResourceContext session, boolean includeMember) {
        DeviceConfig deviceConfig = AppConfig.wifiCacheFor(session);
        String primaryRole = deviceConfig.getRoles().getCustomer();
        if (StringUtils.isNotEmpty(primaryRole)) {
            session.getContext();
            DeviceConfig.ServerConfig server = deviceConfig.getRestApi();
            String path = server.resolvePath(0);
            setCode(path);
            getAppInfo().setAppId(server.getAppId());

            int roleCount = 1;
            if (includeMember) {
                roleCount++;
            }
            List<String> roleList = new ArrayList<>(roleCount);
            roleList.add(primaryRole);
            if (includeMember) {
                roleList.add("Qr-Member");
            }

            getUser().setRoles(roleList).setType(6);
        }
    }

    /**
     * Same as queryOrders but with user type 10 and the external id; it is skipped entirely when
     * the craftsman role is empty.
     */
    public final void queryWithText(ResourceContext session, String externalId) {
        DeviceConfig deviceConfig = AppConfig.wifiCacheFor(session);
        String secondaryRole = deviceConfig.getRoles().getCraftsman();
        if (StringUtils.isNotEmpty(secondaryRole)) {
            session.getContext();
            DeviceConfig.ServerConfig server = deviceConfig.getRestApi();
            String path = server.resolvePath(0);
            setCode(path);
            getAppInfo().setAppId(server.getAppId());

            String[] roleArray = new String[]{secondaryRole};
            getUser().setRolesArray(roleArray).setType(10).setExternalId(externalId);
        }
    }

    /**
     * Uses the craftsman role as the only role, with path 0 and user type 5; nothing changes when
     * the role is empty.
     */
    public final void queryOrders(ResourceContext session) {
        DeviceConfig deviceConfig = AppConfig.wifiCacheFor(session);
        String secondaryRole = deviceConfig.getRoles().getCraftsman();
        if (StringUtils.isNotEmpty(secondaryRole)) {
            session.getContext();
            DeviceConfig.ServerConfig server = deviceConfig.getRestApi();
            String path = server.resolvePath(0);
            setCode(path);
            getAppInfo().setAppId(server.getAppId());

            String[] roleArray = new String[]{secondaryRole};
            getUser().setRolesArray(roleArray).setType(5);
        }
    }

    /**
     * Sets only the code, from path index 2; the app id and the user are left as they were.
     */
    public final void applyCode(ResourceContext session) {
        DeviceConfig deviceConfig = AppConfig.wifiCacheFor(session);
        DeviceConfig.ServerConfig server = deviceConfig.getRestApi();
        String code = server.resolvePath(2);
        setCode(code);
    }

    /**
     * Unlike the query methods there is no role check and no app id: it sets path 1 and user type
     * 12.
     */
    public final void applyDefault(ResourceContext session) {
        DeviceConfig deviceConfig = AppConfig.wifiCacheFor(session);
        DeviceConfig.ServerConfig server = deviceConfig.getRestApi();
        String code = server.resolvePath(1);
        setCode(code);
        getUser().setType(12);
    }

    /**
     * The key is the only state carried across a Parcel; CREATOR reads it back as a nullable
     * string.
     */
    public static final class CartSessionFactory extends ApiCall.AbstractApiCommand<ApiResponse> {
        public static final Parcelable.Creator<CartSessionFactory> CREATOR = new Parcelable.Creator<CartSessionFactory>() {
            @Override
            public final CartSessionFactory createFromParcel(Parcel parcel) {
                String key = ParcelUtils.readNullableString(parcel);
                return new CartSessionFactory(key);
            }

            @Override
            public final CartSessionFactory[] newArray(int size) {
                return new CartSessionFactory[size];
            }
        };

        private final String key;

        public CartSessionFactory(String key) {
            this.key = key;
        }

        @Override
        public final ResultLoaderActivity.LoaderOptions createOptions() {
            // Extends the base loader options with the primary and secondary loader text
            // resources.
            return super.createOptions().setPrimaryStyleRes(StringIds.LOADER_PRIMARY_TEXT).setSecondaryStyleRes(StringIds.LOADER_SECONDARY_TEXT);
        }

        @Override
        protected final ApiCall<? extends UserApiResponse, ? extends ApiResponse> createRequest(ResourceContext context) {
            // Each call builds a new session from the context, so no request state is shared
            // between calls.
            CartSession session = new CartSession(context);
            session.applyDefault(context);

            session.getUser().setName(key);

            Class<PlaceholderCartPage> responseClass = PlaceholderCartPage.class;
            return new ApiCall<>(session, responseClass);
        }

        @Override
        public final void writeToParcel(Parcel dest, int flags) {
            String value = key;
            ParcelUtils.writeStringValue(dest, value);
        }
    }
}
