/*
 * Subpage that, once its layout is loaded, reads the user code stored in the login singleton and
 * hands it to the unlock-code view for display. It is started with the caller's request code and
 * returns false from isServerCheckRequired, so no server check is asked for.
 */
package app.ui.subpage2;

import android.app.Activity;

import app.briterex.api.BriteRexLogin;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.briterex.ui.view.UiBriteRexUnlockCodeView;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

/**
 * Shows the dealer's stored unlock code as a QR image, for the sales representative to scan.
 */
public final class BriteRexUnlockScreen extends HeaderSubpage {

	public static final void start(final Activity activity, final int requestCode) {
		UiSubpageReflectionActivity.startForResult2(activity, BriteRexUnlockScreen.class, UiSubpageReflectionActivity.newBuilder(activity), requestCode);
	}

	@Override
	protected final void onSubpageCreate() {
	}

	@Override
	protected final void onSubpageLoaded() {
		// The cast assumes the content's unlockCodeView has that view type; the null check covers
		// a layout without it, and the page then shows nothing.
		final UiBriteRexUnlockCodeView codeView = (UiBriteRexUnlockCodeView) findViewInContent(ViewIds.unlockCodeView);
		if (codeView != null) {
			codeView.setCode(BriteRexLogin.getInstance(getContext()).getUserCode());
		}
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.briterex_code_screen;
	}

	@Override
	protected final boolean isServerCheckRequired() {
		return false;
	}

}
