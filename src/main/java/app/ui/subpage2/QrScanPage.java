/*
 * Shows a camera view that scans QR codes, with a torch button and a help button. The static
 * launchers pack three options into one int argument, and attach unpacks them into decodeEnabled,
 * torchOn and resumeScan and requires camera permission. onSubpageLoaded looks up the views and
 * wires their listeners, and onSubpageResume starts the camera with the decode option.
 * applyListeners hands scan callbacks to the shared SubpageRouter once the scanner view exists.
 * Torch changes reported by the camera update the torch button's text.
 */
package app.ui.subpage2;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.data.model.ActivityHost;
import app.data.model.BitUtils;
import app.data.model.ResourceInt;
import app.data.model.VersionCheck;
import app.qr.model.SubpageRouter;
import app.briterex.settings.AppSettings;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.subpage.GuardedSubpageActivity;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.BaseSubpageActivity;
import de.zentedor.tools.ui.CameraBase;
import de.zentedor.tools.ui.DefaultPermissionActivity;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.IntentPermissionActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ValidationException;
import de.zentedor.tools.zxing.ui.CsZxingCameraView;

public final class QrScanPage extends HeaderSubpage implements View.OnClickListener, UiInfoableButtonView.InfoClickListener, CameraBase.TorchListener {

	/**
	 * Argument key under which buildArguments stores the packed option bits and attach reads them
	 * back.
	 */
	private static final int flagsKey = ViewIds.c4;

	/**
	 * Set by attach from bit 1. It is passed to startCamera, and when it is false decode callbacks
	 * go to the router.
	 */
	private boolean decodeEnabled = true;
	/**
	 * Launch flag from bit 2, read only by onClick to choose what the help button does.
	 */
	private boolean torchOn = false;
	/**
	 * Launch flag from bit 4; when true, onSubpageLoaded enables scanning even if the owner is
	 * active.
	 */
	private boolean resumeScan = false;
	private CsZxingCameraView scanner;
	private UiInfoableButtonView torchButton = null;
	private UiInfoableButtonView helpButton = null;

	public QrScanPage() {
		super();
	}

	/**
	 * Launches the subpage as for result.
	 */
	public static final void openScannerForResult(final Activity activity, ResourceInt subpage, boolean decode, boolean torch,
			boolean resume) {
		createSubpageBuilder(activity, decode, torch, resume).launch(activity, subpage);
	}

	/**
	 * Shows the subpage in the given activity.
	 */
	public static final void openHelpScanner(final Activity activity, ResourceInt subpage) {
		// Shows the page inside the given activity instead of launching it, with all three option
		// bits clear, so decoding, the torch flag and resume are off.
		DialogHost.showInActivity(activity, ResourceInt.resolve(subpage, activity), buildArguments(activity, false, false, false));
	}

	/**
	 * Launches the subpage as for result.
	 */
	public static final void openScanner(final Activity activity, ResourceInt subpage) {
		createScanConfig().launch(activity, subpage);
	}

	private final void updateTorchButton(boolean on) {
		if (torchButton != null) {
			torchButton.setText(on ? StringIds.Lc : StringIds.Mc);
		}
	}

	private static final DefaultPermissionActivity.DefaultPermissionOptions createScanConfig() {
		return new DefaultPermissionActivity.DefaultPermissionOptions().addPermissions(CameraBase.CAMERA_PERMISSIONS);
	}

	/**
	 * Creates an intent to start the activity.
	 */
	private static final IntentPermissionActivity.IntentPermissionOptions createSubpageBuilder(Context context, boolean decode,
			boolean torch, boolean resume) {
		return new IntentPermissionActivity.IntentPermissionOptions().addPermissions(CameraBase.CAMERA_PERMISSIONS).fromFragment(
				buildArguments(context, decode, torch, resume));
	}

	/**
	 * Creates the arguments holding the scanner flags.
	 */
	private static final ActivityHost buildArguments(Context context, boolean decode, boolean torch, boolean resume) {
		final ActivityHost args = UiSubpageReflectionActivity.newBuilderFor(context, QrScanPage.class);
		// Packs decode into bit 1, torch into bit 2 and resume into bit 4. For example, decode and
		// resume give 1 | 4 = 5, which attach unpacks with the same masks.
		int flags;
		if (decode) {
			flags = 1;
		} else {
			flags = 0;
		}
		if (torch) {
			flags |= 2;
		}
		if (resume) {
			flags |= 4;
		}
		args.putInt(flagsKey, flags);
		return args;
	}

	/**
	 * Returns the QR code content.
	 */
	public static final String getResultText(final IntentResult result) {
		return CsZxingCameraView.getResultText(result);
	}

	/**
	 * Does nothing while scanner is null, that is, before onSubpageLoaded has looked the views up.
	 * The router gets decode callbacks only when decodeEnabled is false, and it always gets intent
	 * callbacks.
	 */
	private final void applyListeners() {
		if (this.scanner != null) {
			SubpageRouter router = SubpageRouter.getInstance();
			if (!decodeEnabled) {
				this.scanner.setDecodeListener(router);
			}
			this.scanner.setIntentListener(router);
		}
	}

	public static final void launchScanner(final Context context) {
		launchScannerWithTorch(context, false);
	}

	public static final void launchScannerWithTorch(final Context context, boolean torch) {
		// Launches with decoding on and resume off; only the torch flag varies.
		createSubpageBuilder(context, true, torch, false).show(context);
	}

	public static final void openScannerFromActivity(final Activity activity, ResourceInt subpage) {
		openScannerForResult(activity, subpage, false, false, false);
	}

	@Override
	public final void onResume2() {
		super.onResume2();
		// Listeners are applied again on each resume, since the scanner view is set only by
		// onSubpageLoaded.
		applyListeners();
	}

	@Override
	protected final void onSubpageResume() {
		super.onSubpageResume();
		if (this.scanner != null) {
			// The camera starts only after onSubpageLoaded has found the scanner view, with
			// decoding as set at launch.
			this.scanner.startCamera(getActivity(), this.decodeEnabled, 0, false);
		}
		applyListeners();
	}

	@Override
	protected final void onSubpageCreate() {
	}

	@Override
	protected final void onSubpageLoaded() {
		this.scanner = (CsZxingCameraView) findViewInContent(ViewIds.Ea);
		this.torchButton = (UiInfoableButtonView) findViewInContent(ViewIds.K3);
		this.helpButton = (UiInfoableButtonView) findViewInContent(ViewIds.L3);
		// The torch button is hidden when VersionCheck rejects this context, and the help button
		// is hidden when no app settings exist for this page.
		if (!VersionCheck.isSupported(getContext())) {
			ViewUtils.setVisibilityState(torchButton, false);
		}
		if (!AppSettings.hasSettingsFor(this)) {
			ViewUtils.setVisibilityState(helpButton, false);
		}
		ViewUtils.setClickListeners(this, helpButton, torchButton);
		UiInfoableButtonView.setInfoClickListenerFor(this, helpButton);
		if (this.scanner != null) {
			// Scanning is enabled right away when the owner is not active or when the resume flag
			// was set at launch.
			if (!isOwnerActive() || resumeScan) {
				this.scanner.enableScanning();
			}
			this.scanner.setOnTorchChangedListener(this);
		}
	}

	@Override
	protected final int getTitleResource() {
		return 0;
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.J;
	}

	@Override
	protected final boolean isServerCheckRequired() {
		return false;
	}

	@Override
	public final boolean handleNextPage() {
		return false;
	}

	@Override
	public final void onClick(final View v) {
		if (v != null) {
			if (v == this.helpButton) {
				// With the torch launch flag set, the help button closes the page; otherwise it
				// opens the status action.
				if (this.torchOn) {
					finishActivity();
				} else {
					GuardedSubpageActivity.showStatusAction(this);
				}
			} else if (v == this.torchButton) {
				if (this.scanner != null) {
					// Toggles against the camera's own torch state; the button text changes later
					// through onTorchChanged.
					this.scanner.setTorch(!this.scanner.isTorchOn());
				}
			}
		}
	}

	@Override
	public final void attach(BaseSubpageActivity<?> activity) {
		super.attach(activity);
		// Missing arguments read as 0, so all three options default to off.
		final int flags = activity.getArgs().getInt(flagsKey, 0);
		this.decodeEnabled = BitUtils.isSet(flags, 1);
		this.torchOn = BitUtils.isSet(flags, 2);
		this.resumeScan = BitUtils.isSet(flags, 4);
		ValidationException.requirePermissions(activity, CameraBase.CAMERA_PERMISSIONS);
	}

	@Override
	public final void onInfoClick(View clicked) {
		if (clicked == helpButton) {
			ImageTextSubpageActivity.startWithPrimaryImage(getContext(), StringIds.Qb, true);
		}
	}

	@Override
	public final void onTorchChanged(CameraBase sender, boolean on) {
		// Torch events from any camera other than this page's scanner are ignored.
		if (sender == scanner) {
			updateTorchButton(on);
		}
	}

}
