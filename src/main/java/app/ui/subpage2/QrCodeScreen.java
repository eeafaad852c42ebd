/*
 * Subpage that shows the user code already stored in the login, then starts a background request
 * for the logged-in user's QR list page and shows the code again when that request reports back.
 * Each load interrupts any earlier request before starting a new one, and release interrupts the
 * current one.
 */
package app.ui.subpage2;

import android.app.Activity;

import api.crypto.request.ReaderConstants;
import app.briterex.api.BriteRexLogin;
import app.qr.page.QrListPage;
import app.qr.state.QrUserState;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.briterex.ui.view.UiBriteRexUnlockCodeView;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;

/**
 * The dealer's QR-code page: asks the dealer service for the logged-in dealer's code list, which
 * stores the unlock code in the login, and shows that code as a QR image.
 */
public final class QrCodeScreen extends HeaderSubpage {

	private ReaderConstants<QrListPage, QrUserState> codeRequest = null;
	private UiBriteRexUnlockCodeView codeView = null;

	public static final void start(final Activity activity, final int requestCode) {
		UiSubpageReflectionActivity.startForResult2(activity, QrCodeScreen.class, UiSubpageReflectionActivity.newBuilder(activity), requestCode);
	}

	@Override
	protected final void onSubpageCreate() {
	}

	@Override
	protected final void onSubpageLoaded() {
		this.codeView = (UiBriteRexUnlockCodeView) findViewInContent(ViewIds.unlockCodeView);
		// Shows the code already stored before the request starts, so the view isn't blank while
		// it runs.
		showCode();
		// An earlier request is interrupted before the field is replaced; if it still reports, its
		// sender no longer equals codeRequest and onResult passes it on to the base class.
		if (this.codeRequest != null) {
			this.codeRequest.interrupt();
		}
		final QrListPage page = new QrListPage(this, BriteRexLogin.getInstance(getContext()).getUser());
		this.codeRequest = new ReaderConstants<>(getContext(), QrUserState.class);
		this.codeRequest.setRequestData(page).setResultCallback(this).setErrorMessageRes(StringIds.Qc);
		this.codeRequest.start();
	}

	private final void showCode() {
		if (this.codeView != null) {
			this.codeView.setCode(BriteRexLogin.getInstance(getContext()).getUserCode());
		}
	}

	@Override
	public final void onResult(final Object sender, final boolean success) {
		// The callback may arrive off the UI thread, so the view update is posted with
		// runOnUiThread; results from any other sender go to the base handler.
		if (sender != null && sender == this.codeRequest) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public final void run() {
					showCode();
				}
			});
		} else {
			super.onResult(sender, success);
		}
	}

	@Override
	public final void release() {
		if (this.codeRequest != null) {
			this.codeRequest.interrupt();
		}
		super.release();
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
