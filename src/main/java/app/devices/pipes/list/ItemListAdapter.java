/*
 * Lists contacts by name, opens an editor subpage for a tapped contact, and then writes the edited
 * contact back into both the cart's list and the displayed list. Edited contacts are matched by id
 * against the cart list. The displayed list may be a separate list given to the constructor. The
 * host must route results to onResult, which acts only on this adapter's request code. Without a
 * cart page, no editor is launched.
 */
package app.devices.pipes.list;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.core.ListUtils;
import app.core.StringUtils;
import app.resources.ids.ViewIds2;
import app.shop.cart.view.CartPage;
import app.ui.subpage.ReflectedListingSubpage;

import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.recycler.ItemAdapter;
import de.zentedor.tools.ui.recycler.ItemViewHolder;
import de.zentedor.tools.ui.recycler.ViewFactory;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultHandler;

import java.util.ArrayList;
import java.util.List;

public final class ItemListAdapter extends ItemAdapter<Contact> implements ResultHandler {

    private final int requestCode;
    /**
     * The cart's own item list, or an empty list when there is no cart page; onResult writes
     * edited contacts into it.
     */
    private final List<Contact> items;
    private final UserAccount owner;

    public ItemListAdapter(int requestCode, CartPage cartPage, List<Contact> listValue) {
        this.requestCode = requestCode;
        owner = cartPage == null ? null : cartPage.getUserAccount();
        items = cartPage == null ? new ArrayList<>() : cartPage.getCartItems().getItems();
        // A null listValue passes the cart list itself as the displayed rows.
        setItems(listValue == null ? items : listValue, false);
    }

    /**
     * Returns the first cart index whose id equals the given id, or -1 for a blank id or no match.
     */
    private int indexOfId(String id) {
        if (StringUtils.isBlank(id))
            return -1;
        int size = items.size();
        for (int i = 0; i < size; i++) {
            String itemId = items.get(i).getId();
            if (StringUtils.equals(itemId, id))
                return i;
        }
        return -1;
    }

    @Override
    protected final ItemViewHolder.Base<Contact, ?, ?> onCreateViewHolder(ViewFactory inflater,
                                                                  ViewGroup parent, int viewType) {
        View topView = inflater.inflate(parent, ViewIds2.item_text_entry);
        return topView != null
                ? new ItemHolder(this, topView) : null;
    }

    /**
     * Does nothing without an owner account. data must not be null, because its id is read.
     */
    public final void launchEditor(Activity thisActivity, Contact data, String userArgs) {
        if (owner != null)
            new ReflectedListingSubpage.Arguments(
                    data.getId(), owner).withComment(userArgs)
            .startResult(thisActivity, requestCode);
    }

    /**
     * Returns true for its request code whatever the result code, so a cancelled edit is consumed
     * with no change.
     */
    @Override
    public final boolean onResult(DialogHost host, int requestCode,
                                  int resultCode, IntentResult data) {
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Contact cart = ReflectedListingSubpage.extractCart(data);
                if (cart != null) {
                    int contactIndex = indexOfId(cart.getId());
                    if (ListUtils.hasIndex(items, contactIndex)) {
                        Contact contact = ListUtils.get(items, contactIndex);
                        List<Contact> currents = getItems();
                        // The old contact is found again in the displayed list, where its index
                        // can differ from its cart index.
                        int currentIndex = ListUtils.indexOf(currents, contact);
                        // When both lists are the same object, the set below already updates the
                        // cart. The cart is written on its own only for a separate displayed list.
                        if (currents != items)
                            items.set(contactIndex, cart);
                        // If the contact is not displayed, only the cart is updated and no row is
                        // redrawn.
                        if (ListUtils.isValidIndex(currents, currentIndex)) {
                            currents.set(currentIndex, cart);
                            refreshItem(cart);
                        }
                    }
                }
            }
            return true;
        }
        return false;
    }

    private static final class ItemHolder extends ItemViewHolder.Bound<Contact, ItemListAdapter>
            implements View.OnClickListener {
        ItemHolder(ItemListAdapter adapter, View topView) {
            super(adapter, Contact.class, topView);
            topView.setOnClickListener(this);
        }

        @Override
        protected final void bind(int position, Contact input) {
            if (itemView instanceof TextView)
                ViewUtils.setTextSafe(((TextView) itemView), input.getName());
        }

        /**
         * Taps are ignored when the row has no item or its context does not lead to an Activity.
         */
        @Override
        public final void onClick(View view) {
            Contact item = getItem();
            Activity thisActivity;
            if ((item != null) && ((thisActivity = ViewUtils.getActivity(getContext())) != null)) {
                adapter.launchEditor(thisActivity, item, null);
            }
        }
    }
}
