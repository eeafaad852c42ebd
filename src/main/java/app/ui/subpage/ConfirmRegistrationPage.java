/*
 * A registration page variant for confirming a registration code. It gives the confirm layout and
 * view ids, expects a CartPage reply, returns false for isServerCheckRequired and declares a user
 * step. Because of the user step, the base class stores and persists the login after success.
 * start puts the device tag in as the registration code and passes the next wizard step as start
 * options. Before the request is sent, queryOrders fills the session; on success the reply and the
 * device request are posted as primary-mode search arguments.
 */
package app.ui.subpage;

import android.app.Activity;
import android.view.View;

import app.chart.model.NetworkEntry;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.shop.cart.CartSession;
import app.shop.cart.view.CartPage;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

/**
 * Registration page for the given registration code; opens {@link SearchSubpageItem} after a successful
 * registration.
 */
public final class ConfirmRegistrationPage extends BaseRegistrationPage<CartPage> implements View.OnClickListener {

    /**
     * Starts the page for the given registration code.
     */
    public static final void start(Activity parent, ResourceInt nextWizardStep, String deviceTag) {

        ActivityHost args = UiSubpageReflectionActivity.newBuilder(parent);

        BaseRegistrationPage.putRegistrationCode(args, deviceTag);
        UiSubpageReflectionActivity.startWithOptions(parent, ConfirmRegistrationPage.class, args, nextWizardStep);
    }

    @Override
    protected final int getDeviceViewId() {

        return ViewIds.confirmDeviceView;
    }

    @Override
    protected final int getUserDataViewId() {

        return ViewIds.confirmUserDataView;
    }

    @Override
    protected final Class<CartPage> getResponseClass() {

        return CartPage.class;
    }

    @Override
    protected final void onRegistrationStarted(CartSession session) {

        // This is only a null guard; the base class passes a newly built session.
        if (null != session) {

            session.queryOrders(getThreadSafeContext());
        }
    }

    @Override
    final void onRegistrationSucceeded(CartPage result, NetworkEntry response) {

        new SearchSubpageItem.SearchArguments().withPrimaryMode().withSearch(result).withItem(response)
                .postResult(getContext());
    }

    @Override
    protected final int getLayoutResId() {

        return ViewIds2.pageConfirmRegistration;
    }


    @Override
    protected final boolean isServerCheckRequired() {

        return false;
    }

    /**
     * True makes finishWithResult save and persist the login and password the user entered.
     */
    @Override
    protected final boolean hasUserStep() {

        return true;
    }

    @Override
    protected final int getSubmitButtonId() {

        return ViewIds.confirmSubmitButton;
    }

    @Override
    protected final int getAgbViewId() {

        return ViewIds.confirmAgbView;
    }

}
