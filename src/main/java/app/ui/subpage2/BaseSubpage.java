package app.ui.subpage2;

import app.chart.model.ScreenBase;
import app.contact.sync.data.ContactFileCache;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.device.BluetoothDeviceModel;
import app.device.message.ConfigBase;
import app.resources.ids.StringIds;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsSubpageType;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;

/**
 * Base class for subpages.
 */
public abstract class BaseSubpage extends CsSubpageType {

	/**
	 * Subpages built through this constructor are not resumable.
	 */
	protected BaseSubpage(final UiSubpageActivity activity) {
		super(activity, false);
	}

	protected BaseSubpage(final UiSubpageActivity activity, boolean resumable) {
		super(activity, resumable);
	}

	private static final MessageDialog createErrorDialog(ResourceContext.ContextHolder requestType) {
		ContactFileCache controller = ContactFileCache.getInstanceFor(requestType);
		return new MessageDialog().withTitle(StringIds.ic).withMessage(controller.getResultCode())
				.withNegativeButton(StringIds.ic).withPositiveButton(StringIds.k1);
	}

	/**
	 * Shows an error dialog.
	 * 
	 * @param sender the holder
	 * @param requestCode the result code
	 */
	public static final void showErrorDialog(final DialogHost sender, final int requestCode) {
		final MessageDialog dialog = createErrorDialog(sender);
		dialog.showWithButtons(sender, requestCode, DialogResult.STANDARD);
	}

	@Override
	public void onResume2() {
		super.onResume2();
		// The page closes only when login is required and the controller does not allow this page.
		if (!getController().isSessionValid(this) && requiresLogin()) {
			finishActivity();
		}
	}

	@Override
	protected final void doAction(int actionId, Object moreParams) {
		// Load the content into the view
		setupContent();
	}

	@Override
	protected final void onAction(int actionId, Object moreParams) {
		// Prepare the view
		onPrepareView();
	}

	/**
	 * Called to prepare the content view anew.
	 */
	protected void onPrepareView() {
	}

	@Override
	public UiSubpageActivity getActivity() {
		return (UiSubpageActivity) super.getActivity();
	}

	/**
	 * Returns the contact file controller.
	 */
	protected final ContactFileCache getController() {
		return ContactFileCache.getInstanceFor(this);
	}

	public int getOverrideTitleId() {
		return 0;
	}

	/**
	 * Returns an empty string when no title resource is given.
	 */
	public final String getTitle() {
		String result = "";
		final int id = getTitleResId();
		if (id != 0) {
			result = StringUtils.getResString(getContext(), id);
		}
		return result;
	}

	protected abstract int getTitleResId();

	/**
	 * Determines if the subpage should have a title.
	 * 
	 * @return {@code false} if the title is empty
	 */
	public boolean hasTitle() {
		// A title exists if an override id is set or the resolved title is not blank.
		return getOverrideTitleId() != 0 || !StringUtils.isBlank(this.getTitle());
	}

	/**
	 * Test the server connection.
	 * 
	 * @return {@code false} if server is not ready
	 */
	protected final boolean checkServerReady() {
		final ConfigBase config = BluetoothDeviceModel.getInstance();
		// A missing device config counts as ready.
		boolean result = (config == null || config.isReady());
		if (!result) {
			ScreenBase.refreshUi(getActivity());
			try {
				DebugLog.log(this, "Server is not ready. Wait 10 Seconds and make a new request...");
				// Blocks the calling thread for 10000 ms before showing the error. An interrupt
				// only prints the trace, and the error is shown anyway.
				Thread.sleep(10000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showErrorMessage();
		}
		return result;
	}

	/**
	 * Determines if the subpage called should require a valid controller session.
	 */
	protected abstract boolean requiresLogin();

	/**
	 * Load the content for the subpage.
	 */
	protected abstract void loadContent();

	/**
	 * Determines if the header view should be used.
	 */
	public abstract boolean isHeaderVisible();

	/**
	 * Setup the content view of the subpage.
	 */
	protected abstract void setupContent();

	final void forwardResult(final UiSubpageActivity.SubpageType subpage) {
		getActivity().showSubpage(subpage);
	}

	/**
	 * Shows an error message to the user.
	 */
	protected void showErrorMessage() {
		selectItem(StringIds.r1);
	}

	@Override
	protected final void onLoad(Object params) {
		loadContent();
	}

	@Override
	public void onPause2() {
		// Controller data is saved on every pause, before the parent's pause runs.
		getController().persist(getContext());
		super.onPause2();
	}

}
