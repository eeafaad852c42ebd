package app.ui.subpage2;

import android.app.Activity;
import android.view.View;

import app.chart.model.AlarmItem;
import app.chart.model.DeviceTimeUtils;
import app.chart.model.ScreenBase;
import app.chart.model.SyncCycleItem;
import app.contact.sync.data.ContactFileCache;
import app.core.StringUtils;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.data.model.DebugLog;
import app.data.model.ResourceInt;
import app.device.BluetoothDeviceModel;
import app.device.ItemInfo;
import app.device.config.ConfigModel;
import app.device.message.ConfigBase;
import app.device.message.MessageBase;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds2;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.syr.connect.ui.view.UiHeaderView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ResultListener;
import de.zentedor.tools.ui.Subpage;

/**
 * An abstract subpage ancestor with the features to implement a header section.
 */
public abstract class HeaderSubpage extends Subpage implements UiHeaderView.NextPageClickListener {

	/**
	 * Shows the wheel view as an dialog.
	 * 
	 * @param host the hosting activity
	 * @param requestCode the result code associated with user selection
	 * @param items the items to use
	 * @param index the index selected at startup
	 */
	public static final void showWheelDialog(Activity host, int requestCode, ParamValue items, int index) {
		final WheelResult data = new WheelResult();
		data.setParam(items);
		showWheelDialogWithData(host, requestCode, data, index);
	}

	/**
	 * Shows the wheel view as an dialog.
	 * 
	 * @param host the hosting activity
	 * @param requestCode the result code associated with user selection
	 * @param object the data object to use
	 * @param index the index selected at startup
	 */
	public static final void showWheelDialogWithData(Activity host, int requestCode, WheelResult object, int index) {
		// Writes the start index into the passed object's config, so the caller's object is
		// changed.
		object.getParam(0).setIndex(index);
		CsWheelViewActivity2.startForResult(host, requestCode, object);
	}

	/**
	 * Shows a message if the server is not ready.
	 */
	private final void showServerNotReady() {
		ScreenBase.refreshUi(getActivity());
		// Waits on a thread of its own, as handleAction runs on the screen's thread. A page stopped
		// meanwhile (left, or loaded anew) is not loaded again.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					DebugLog.log(HeaderSubpage.this, "Server is not ready. Wait 10 Seconds and make a new request...");
					// Blocks this thread for 10000 ms. An interrupt is logged, and the error
					// message is still shown.
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					DebugLog.error(HeaderSubpage.this, e, true);
				}
				if (!isStopped()) {
					showMessage(true);
				}
			}
		}).start();
	}

	/**
	 * Checks if the subpage is reachable.
	 * 
	 * @param server {@code true} if the reachable state should be checked for the server
	 * @param kind the entry to check
	 */
	private final boolean isReachable(boolean server, DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.StaticDevice> kind) {
		// In server mode, only a non-null kind carrying the extra flag fails; a null kind passes.
		// Otherwise, a missing device config passes and only a config that is not ready fails.
		// Each failure shows the not-ready message first.
		if (server) {
			if (kind != null) {
				if (ConfigModel.hasExtraFlag(kind)) {
					showServerNotReady();
					return false;
				}
			}
		} else {
			final ConfigBase config = BluetoothDeviceModel.getInstance();
			if (config != null && !config.isReady()) {
				showServerNotReady();
				return false;
			}
		}
		return true;
	}

	/**
	 * Checks if the given item may be handled.
	 * 
	 * @return {@code false} if the item type is unknown or the server is not ready
	 */
	protected final boolean handleAction(ScreenBase sender) {
		// AlarmItem checks the device config and SyncCycleItem checks its kind. Any other type, or
		// null, returns false without a message.
		if (sender instanceof AlarmItem) {
			return isReachable(false, null);
		} else if (sender instanceof SyncCycleItem) {
			return isReachable(true, ((SyncCycleItem) sender).getKind());
		}
		return false;
	}

	/**
	 * Nothing to load by default; runs on the page's thread.
	 */
	@Override
	protected void onSubpageCreate() {
	}

	/**
	 * Nothing to look up after the load by default; runs on the page's thread.
	 */
	@Override
	protected void onSubpageLoaded() {
	}

	/**
	 * Shows the activity's progress indicator while the page waits, e.g. for a device connection.
	 */
	public final void showProgress() {
		getActivity().showProgress();
	}

	/**
	 * Determines if the server should be checked.
	 */
	protected boolean isServerCheckRequired() {
		return false;
	}

	/**
	 * Called if the user presses the next button.
	 * 
	 * @return {@code false} if the next subpage is not given
	 */
	protected boolean handleNextPage() {
		return false;
	}

	/**
	 * Shows a message item.
	 * 
	 * @param error {@code true} if an error message should be shown
	 */
	protected final void showMessage(boolean error) {
		// 0 is selected when no error message should be shown.
		selectItem(error ? StringIds.r1 : 0);
	}

	/**
	 * Shows a wheel view with passed items on this subpage.
	 */
	public final void showWheelItems(int requestCode, final ParamValue items, int index) {
		showWheelDialog(getActivity(), requestCode, items, index);
	}

	/**
	 * Shows a wheel view with passed configuration on page.
	 */
	public final void showWheelItemsWithData(int requestCode, final WheelResult object, int index) {
		showWheelDialogWithData(getActivity(), requestCode, object, index);
	}

	@Override
	public final void onNextPageClick(View sender) {
		// The result of handleNextPage is ignored here.
		handleNextPage();
	}

	@Override
	protected final int getSubpageBottomPadding() {
		return 0;
	}

	@Override
	protected final int getSubpageTitleSpacing() {
		return 0;
	}

	@Override
	protected final int getSubpageLeftPadding() {
		return 0;
	}

	@Override
	protected final int getSubpageTopPadding() {
		// Only the top padding is non-zero for header subpages.
		return ViewIds2.H;
	}

	@Override
	protected final int getSubpageRightPadding() {
		return 0;
	}

	@Override
	protected final void onHeaderViewsBound(View headerView, View headerTextView, View nextPageButton, View iconView) {
		// The next button form is updated before the parent binds the header views.
		if (headerView instanceof UiHeaderView) {
			((UiHeaderView) headerView).updateNextButtonForm(this);
		}
		super.onHeaderViewsBound(headerView, headerTextView, nextPageButton, iconView);
	}

	@Override
	protected final void onViewsBound(View headerView, View headerTextView, View nextPageButton, View iconView) {
		if (headerView instanceof UiHeaderView) {
			((UiHeaderView) headerView).setOnNextPageClickListener(this);
			((UiHeaderView) headerView).bindDetails(this);
		}
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// The default for isServerCheckRequired is false, so only subclasses that override it can
		// be closed here.
		if (isServerCheckRequired() && !getController().isSessionValid(this)) {
			finishActivity();
		}
	}

	@Override
	protected final UiSubpageReflectionActivity getActivity() {
		return (UiSubpageReflectionActivity) super.getActivity();
	}

	/**
	 * Returns the contact file controller.
	 */
	protected final ContactFileCache getController() {
		return ContactFileCache.getInstanceFor(this);
	}

	public int getHeaderResId() {
		return 0;
	}

	public final String getTitle() {
		String result = "";
		final int id = getTitleResource();
		// Returns an empty string when getTitleResource gives 0.
		if (id != 0) {
			result = StringUtils.getResText(getContext(), id);
		}
		return result;
	}

	protected int getTitleResource() {
		return 0;
	}

	protected final boolean executeAction(ItemInfo message, ResultListener resultListener) {
		// False when there is no message or when showing it fails.
		return message != null && message.showIn(getContext(), resultListener);
	}

	protected final boolean executeActionWithResult(MessageBase<ItemInfo> sender, ResultListener resultListener) {
		return sender != null && executeAction(sender.getMessage(), resultListener);
	}

	/**
	 * Determines if the subpage should have a title.
	 * 
	 * @return {@code false} if the title is empty
	 */
	public boolean hasTitleText() {
		// A title exists if a header id is set or the resolved title is not blank.
		return getHeaderResId() != 0 || !StringUtils.isBlank(this.getTitle());
	}

	/**
	 * Shows a wheel view with passed items for the request code of the given resource.
	 */
	public final void showWheelItemsFor(ResourceInt request, final ParamValue items, int index) {
		// The resource is turned into this page's request code before showing the wheel.
		showWheelItems(resolveWith(request), items, index);
	}

	/**
	 * Shows a wheel view with passed configuration for the request code of the given resource.
	 */
	public final void showWheelItemsWithDataFor(ResourceInt request, final WheelResult object, int index) {
		showWheelItemsWithData(resolveWith(request), object, index);
	}

	/**
	 * Shows a wheel view with passed items and title for the request code of the given resource.
	 */
	public final void showWheel(ResourceInt request, final ParamValue items, int titleResId) {
		startPicker(getActivity(), resolveWith(request), items, titleResId);
	}

	/**
	 * Shows a wheel view with passed configuration and title for the request code of the given resource.
	 */
	public final void showWheel(ResourceInt request, final WheelResult object, int titleResId) {
		CsWheelViewActivity2.startForResult(getActivity(), resolveWith(request), object.setTitle(titleResId));
	}

	/**
	 * Shows the wheel view with passed items and title as an dialog.
	 */
	public static final void startPicker(Activity host, int requestCode, ParamValue items, int titleResId) {
		final WheelResult data = new WheelResult();
		data.setParam(items).setTitle(titleResId);
		CsWheelViewActivity2.startForResult(host, requestCode, data);
	}

}
