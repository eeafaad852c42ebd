/*
 * Login subpage with three buttons, each starting another screen under its own request code:
 * connect opens a text input page (4), service opens registration through openStartPage (6), and
 * help opens the connect flow (2). A successful connect-flow result carries a pending request.
 * That request is packed into the args of a device detail page started with code 3, and the result
 * of that page starts polling with the same request. During content creation a task loads a
 * DeviceConfig through AppConfig.wifiCacheFor. The fragment running it is kept as a component
 * under ARG_STATE_KEY, and deliver shows the service button only when the config has roles. The
 * static helpers either start this page or, with a valid cached session, post search arguments
 * instead.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.config.AppConfig;
import app.device.config.DeviceConfig;
import app.chart.model.SyncCycleItem;
import app.chart.model.WifiShareCredentials;
import app.connect.ui.ConnectFlowActivity;
import app.connect.ui.PollingActivity;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.contact.sync.data.ContactFileCache;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.BundleAccessor;
import app.data.model.ResourceActivity;
import app.data.model.ResourceContext;
import app.data.model.VersionCheck;
import app.net.operation.ParamTask;
import app.ui.worker.SimpleResultFragment;
import app.core.storage.Consumer;

import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.syr.connect.ui.view.UiSubpageLayout;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.callback.DeliveryCallback;
import de.zentedor.tools.ui.support.IntentResult;

/**
 * Request codes 1, 5 and 6 come from the base-class getters, and 2, 3 and 4 are handled here. All
 * six are distinct, so no branch shadows another.
 */
public final class ConnectSubpage extends BaseLoginSubpage implements View.OnClickListener, UiInfoableButtonView.InfoClickListener, Consumer.Deliverer<DeviceConfig> {

    /**
     * Component key for the fragment that loads the config. onCreateContent reuses a fragment
     * stored under it before creating a new one.
     */
    private static final int ARG_STATE_KEY = ViewIds.configTask;
    /**
     * Bundle key for the pending request. It is written into the device detail page args and read
     * back from the dialog args in the code 3 branch, so both sides must use this same key.
     */
    private static final int ARG_ITEM_KEY = ViewIds.itemKey;

    /**
     * The three buttons are matched by reference in onClick and onInfoClick.
     */
    private UiInfoableButtonView connectInfoButton;
    private UiInfoableButtonView serviceInfoButton;
    private UiInfoableButtonView helpInfoButton;

    private static ActivityHost newItem(final Context context) {
        return UiReflectedSubpageActivityItem.newBuilder(context, ConnectSubpage.class);
    }

    /**
     * Starts a fresh instance of this page, marked as reflected, and then finishes the given
     * activity, so this page replaces it.
     */
    public static void finishActivity(final CsReflectedActivity<?> activity) {
        final ActivityHost item = newItem(activity);
        UiReflectedSubpageActivityItem.markReflected(item);
        ActivityDelegate.startNewActivity(activity, item);
        activity.finish();
    }

    public static void openLoginOrSetup(final ResourceContext.ContextProvider provider) {
        final Context context = provider.getContext();
        final ContactFileCache cache = ContactFileCache.getInstanceFor(provider);
        // With a valid cached session, search arguments are posted and this page is not shown.
        if (cache.isSessionValid(provider)) {
            new SearchSubpageItem.SearchArguments().postResult(context);
        } else {
            ActivityDelegate.startNewActivity(
                    context,
                    newItem(context)
            );
        }
    }

    @Override
    protected final int getTitleResId() {
        return StringIds.connectTitle;
    }

    @Override
    protected final boolean isLoginRequired() {
        // False, so onRegisterClick starts the search without the secondary mode.
        return false;
    }

    @Override
    public final void deliver(final DeviceConfig config) {
        // The service button is visible only when the delivered config reports roles.
        ViewUtils.setVisibilityState(serviceInfoButton, config.hasRoles());
    }

    @Override
    protected final boolean onActivityResult(final int requestCode, final int resultCode, final IntentResult result) {
        final Context context = getContext();
        // request codes 4 and 2 are the ones started in onClick, 3 is the device page started below
        if (requestCode == 4) {
            // Activity.RESULT_OK equals -1, the literal used in the other branches.
            if (resultCode == Activity.RESULT_OK) {
                refreshLogin();
            }
            return true;
        } else if (requestCode == 2) {
            if (resultCode == -1) {
                // fromResult may return null, in which case no device page is started.
                final ConnectFlowActivity.PendingRequest data = ConnectFlowActivity.fromResult(
                        resultCode,
                        result
                );
                if (data != null) {
                    final Bundle2 args = new Bundle2();
                    args.putParcelable(ARG_ITEM_KEY, data);
                    final WifiShareCredentials request = data.getRequest();
                    // Started with code 3 and the args holding the pending request, so the next
                    // branch can recover it from the result.
                    DeviceDetailPage.startWithArgs(
                            getActivity(),
                            3,
                            new SyncCycleItem(
                                    request.getDeviceKind(),
                                    data.getSession()
                            ),
                            false,
                            args
                    );
                }
            }
            return true;
        } else if (requestCode == 3) {
            // No resultCode check here. Any result whose dialog args contain a pending request
            // starts polling.
            final BundleAccessor args2 = DeviceDetailPage.buildDialogArgs(
                    context,
                    result
            );
            if (args2 != null) {
                final ConnectFlowActivity.PendingRequest pendingRequest = (ConnectFlowActivity.PendingRequest) args2.getParcelable(ARG_ITEM_KEY);
                if (pendingRequest != null) {
                    PollingActivity.startFromRequest(
                            context,
                            pendingRequest,
                            true
                    );
                }
            }
            return true;
        } else {
            return super.onActivityResult(
                    requestCode,
                    resultCode,
                    result
            );
        }
    }

    @Override
    protected final void onCreateContent(final ResourceActivity arg) {
        // The base class sets the layout and wires the login view first, so the button lookups
        // below find views in that layout.
        super.onCreateContent(arg);
        this.connectInfoButton = (UiInfoableButtonView) findViewById2(ViewIds.connectButton);
        this.serviceInfoButton = (UiInfoableButtonView) findViewById2(ViewIds.serviceButton);
        this.helpInfoButton = (UiInfoableButtonView) findViewById2(ViewIds.helpButton);

        // On an unsupported version the help button is only hidden. Its click listeners are still
        // registered below.
        if (!VersionCheck.isSupported(getActivity())) {
            ViewUtils.setVisibilityState(this.helpInfoButton, false);
        }

        ViewUtils.setClickListeners(
                this,
                this.connectInfoButton,
                this.serviceInfoButton,
                this.helpInfoButton
        );
        // Info clicks are wired only for connect and help. The service button has no info
        // listener, and onInfoClick ignores it.
        UiInfoableButtonView.setInfoClickListenerAll(this, this.connectInfoButton, this.helpInfoButton);

        SimpleResultFragment.SimpleActivityResultFragment fragment = null;
        // A fragment already held by arg under ARG_STATE_KEY is reused. Otherwise
        // getOrAddComponent supplies one whose task ignores its first parameter and loads the wifi
        // cache for the thread-safe context.
        if (arg != null) {
            fragment = (SimpleResultFragment.SimpleActivityResultFragment) arg.getComponent(ConnectSubpage.ARG_STATE_KEY);
        }
        if (fragment == null) {
            fragment = getOrAddComponent(
                    ConnectSubpage.ARG_STATE_KEY,
                    SimpleResultFragment.SimpleActivityResultFragment.ofCallback(
                            new ParamTask<>(
                                    (ignored, context) -> AppConfig.wifiCacheFor(context),
                                    getThreadSafeContext()
                            )
                    )
            );
        }
        // The task result reaches deliver through the DeliveryCallback wrapping this page.
        findViewByType(UiSubpageLayout.class).runTask(fragment, new DeliveryCallback<>(this));
    }

    @Override
    public final void onClick(final View view) {
        // A null view or any view other than the three buttons does nothing.
        if (view != null) {
            if (view == this.connectInfoButton) {
                TextInputSubpage.launch(
                        getActivity(),
                        4,
                        new TextInputSubpage.PlainChoice()
                );
            } else if (view == this.serviceInfoButton) {
                openStartPage();
            } else if (view == this.helpInfoButton) {
                ConnectFlowActivity.launch(
                        getActivity(),
                        2
                );
            }
        }
    }

    @Override
    public final void onInfoClick(final View view) {

        final Context context;
        final int textId;
        // Both branches use the same context and differ only in the info text. Any other view
        // returns before a page is started.
        if (view == this.connectInfoButton) {
            context = getContext();
            textId = StringIds.connectInfo;
        } else if (view == this.helpInfoButton) {
            context = getContext();
            textId = StringIds.helpInfo;
        } else {
            return;
        }

        ImageTextSubpageActivity.startWithPrimaryImage(context, textId, true);
    }

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.connectContent;
    }

    @Override
    protected final int getLoginViewId() {
        return ViewIds.loginView;
    }

    @Override
    protected final int getLoginRequestCode() {
        // 1, 5 and 6 must stay distinct from 2, 3 and 4, which are handled in this class's
        // onActivityResult.
        return 1;
    }

    @Override
    protected final int getDialogRequestCode() {
        return 5;
    }

    @Override
    protected final int getActionRequestCode() {
        return 6;
    }
}
