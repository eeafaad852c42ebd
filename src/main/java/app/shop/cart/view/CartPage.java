/*
 * Holds a cart response: the user account under "usr", the cart items in a ContactStore and a
 * QrUserState keyed "qru". A DOM parse goes through parseXml and then onParseBody, and a streamed
 * read goes through readField per node and then onReadFinished. Both paths end by storing the
 * account in ContactFileCache, and that account may be null. writeBody writes only the cart items,
 * while a Parcel carries all the state in the order base, items, account, query result.
 */
package app.shop.cart.view;

import android.os.Parcel;
import android.os.Parcelable;

import api.crypto.request.ApiResponse;

import app.contact.sync.data.ContactFileCache;
import app.contact.sync.model.UserAccount;
import app.contact.sync.store.ContactStore;
import app.data.model.ResourceContext;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;
import app.model.ParcelLoadable;
import app.qr.state.QrUserState;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public final class CartPage extends ApiResponse implements ParcelLoadable {
    public static final Parcelable.Creator<CartPage> CREATOR = new ParcelLoadable.LoadableCreator<CartPage>() {
        @Override
        public final CartPage[] newArray(int count) {
            return new CartPage[count];
        }

        @Override
        protected final CartPage newInstance() {
            return new CartPage();
        }
    };

    private final ContactStore cartItems = new ContactStore();
    private UserAccount userAccount = null;
    private final QrUserState queryResult = new QrUserState("qru");

    @Override
    public final void parseXml(ResourceContext context, Document document) {
        // queryResult is cleared first so no values from an earlier parse remain; it then parses
        // the whole document on its own.
        super.parseXml(context, document);
        queryResult.clearAll();
        queryResult.parseXml(context, document);
    }

    @Override
    protected final void onParseBody(ResourceContext context, Node bodyRoot) {
        // Without a "usr" child the account becomes null, and null is what the cache then
        // receives.
        Node userNode = XmlUtil.getChild(bodyRoot, "usr");
        if (userNode != null) {
            UserAccount account = new UserAccount();
            userAccount = account;
            account.loadFromXml(userNode);
        } else {
            userAccount = null;
        }
        cartItems.loadFromXml(bodyRoot);
        ContactFileCache cache = ContactFileCache.getOrCreate(context);
        cache.store(context, userAccount);
    }

    @Override
    protected final boolean readField(XmlReaderFactory reader) {
        // Cart items get the first claim and "usr" comes next; every other node goes to
        // queryResult, whose result is returned.
        if (cartItems.handleTag(reader)) {
            return true;
        }
        if (reader.isNodeNamed("usr")) {
            UserAccount account = new UserAccount();
            userAccount = account;
            reader.parseElements(account);
            return true;
        }
        return queryResult.readField(reader);
    }

    @Override
    protected final void onReadFinished(ResourceContext context) {
        super.onReadFinished(context);
        ContactFileCache cache = ContactFileCache.getOrCreate(context);
        cache.store(context, userAccount);
        // Runs after the base has finished, so queryResult copies this response's completed base
        // state before finishing itself.
        queryResult.copyFrom(this);
        queryResult.onReadFinished(context);
    }

    @Override
    protected final void writeBody(Document document, Node root) {
        cartItems.writeTo(document, root);
    }

    public final ContactStore getCartItems() {
        return cartItems;
    }

    /**
     * Never returns null; an empty account is created and kept when none was parsed.
     */
    public final UserAccount getUserAccount() {
        UserAccount account = userAccount;
        if (account == null) {
            UserAccount fresh = new UserAccount();
            account = fresh;
            userAccount = fresh;
        }
        return account;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void readFromParcel(Parcel parcel) {
        // Parcel order is base, cart items, account, query result; it must match
        // writeToParcel2.
        super.readFromParcel(parcel);
        cartItems.readAll(parcel);
        userAccount = UserAccount.readParcel(parcel);
        queryResult.readFromParcel(parcel);
    }

    @Override
    public final void writeToParcel2(Parcel parcel) {
        super.writeToParcel2(parcel);
        cartItems.writeToParcel2(parcel);
        UserAccount.writeParcel(parcel, userAccount);
        queryResult.writeToParcel2(parcel);
    }

    @Override
    protected final void resetSubclass() {
        // Returns the page to the same state as a new instance.
        cartItems.clear();
        userAccount = null;
        queryResult.clearAll();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        this.writeToParcel2(dest);
    }
}
