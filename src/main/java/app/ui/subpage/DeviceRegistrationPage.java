/*
 * A registration page variant that also carries an account item in its arguments. start stores the
 * device tag as the registration code and the account under its own key. restoreArguments, which
 * the base calls from attach, reads the account back before any request is built. The session is
 * filled from the account id through queryWithText. The reply is posted as primary-mode search
 * arguments together with the device request. hasUserStep returns false, so no credentials are
 * stored after success.
 */
package app.ui.subpage;

import android.app.Activity;
import android.view.View;

import api.crypto.request.UserInfo;
import app.contact.sync.model.UserAccount;
import app.chart.model.NetworkEntry;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.shop.cart.CartSession;
import app.shop.cart.view.CartPage;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

/**
 * Registration page that is started with an account item in addition to the registration code.
 */
public final class DeviceRegistrationPage extends BaseRegistrationPage<CartPage> implements View.OnClickListener {

    private static final int ITEM_KEY = ViewIds.argAccountItem;

    /**
     * Set in restoreArguments; onRegistrationStarted dereferences it, so the account must be
     * present in the arguments.
     */
    private UserInfo response;

    /**
     * Starts the page.
     *
     * @param parent parent activity
     */
    public static final void start(Activity parent, ResourceInt nextWizardStep, String deviceTag, UserAccount accountItem) {

        ActivityHost args = UiSubpageReflectionActivity.newBuilder(parent);

        BaseRegistrationPage.putRegistrationCode(args, deviceTag);

        // Stored under ITEM_KEY, the same key restoreArguments reads.
        args.putParcelable(ITEM_KEY, accountItem);

        UiSubpageReflectionActivity.startWithOptions(parent, DeviceRegistrationPage.class, args, nextWizardStep);
    }

    @Override
    protected final int getDeviceViewId() {

        return ViewIds.registerDeviceView;
    }

    @Override
    protected final int getUserDataViewId() {

        return ViewIds.registerUserDataView;
    }

    @Override
    protected final Class<CartPage> getResponseClass() {

        return CartPage.class;
    }

    @Override
    final void restoreArguments(ActivityHost arguments) {
        // super runs first so the registration code is still read.
        super.restoreArguments(arguments);

        this.response = (UserInfo) arguments.getParcelable(ITEM_KEY);
    }

    @Override
    protected final void onRegistrationStarted(CartSession session) {

        if (null != session) {

            session.queryWithText(getThreadSafeContext(), this.response.getId());
        }
    }

    @Override
    final void onRegistrationSucceeded(CartPage result, NetworkEntry response) {

        new SearchSubpageItem.SearchArguments().withPrimaryMode().withSearch(result).withItem(response)
                .postResult(getContext());
    }

    @Override
    protected final int getLayoutResId() {

        return ViewIds2.pageRegisterDevice;
    }


    @Override
    protected final boolean isServerCheckRequired() {

        // Unlike the confirm page, this variant requires the server check.
        return true;
    }

    @Override
    protected final boolean hasUserStep() {

        return false;
    }

    @Override
    protected final int getSubmitButtonId() {

        return ViewIds.registerSubmitButton;
    }

    @Override
    protected final int getAgbViewId() {

        return ViewIds.registerAgbView;
    }

}
