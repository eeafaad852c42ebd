/*
 * Collects user data and acceptance of the terms, asks for confirmation, then sends a registration
 * request; on success it stores the credentials and returns RESULT_OK. attach sets RESULT_CANCELED
 * as the starting result. The submit click validates both views and opens a confirmation dialog
 * whose positive button calls sendRegistration. The request reports back through onResult, which
 * handles the result, shows a confirmation view, and posts to the UI thread both hiding the
 * progress bar and, on success, finishing the activity. The two request flags are read and written
 * under the page's lock.
 */
package app.ui.subpage2;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.core.StringUtils;
import app.data.model.ActivityHost;
import api.crypto.request.LoginSession;
import api.crypto.request.ReaderConstants;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.shop.cart.CartSession;
import app.shop.cart.view.EmptyCartPage;

import de.zentedor.briterex.ui.view.UiBriteRexRegistrationConfirmView;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.syr.connect.ui.view.UiScRegistrationAgbView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationUserDataView;
import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.BaseSubpageActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ResultListener;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;

/**
 * A page to register a new user account.
 */
public final class RegistrationPage extends HeaderSubpage implements View.OnClickListener {

	/**
	 * Argument key holding the header text resource id that startRegistration stores and
	 * onSubpageLoaded reads.
	 */
	private static final int flagsKey = ViewIds.d4;

	private Button submitButton;
	private UiScRegistrationAgbView agbView;
	private UiScRegistrationUserDataView userDataView;
	/**
	 * Kept from the last send so that a successful result can store them and show them in the
	 * confirmation view.
	 */
	private String loginName;
	private String password;
	private ProgressBar progressBar;
	/**
	 * The last request started; cancelRequest interrupts it, and onResult handles only callbacks
	 * from this exact object.
	 */
	private ReaderConstants<CartSession, EmptyCartPage> registrationRequest;
	private boolean requestRunning = false;
	private boolean requestDone = false;

	public static final void startRegistration(Activity activity, int requestCode, int titleResId) {
		ActivityHost builder = UiSubpageReflectionActivity.newBuilder(activity);
		builder.putInt(flagsKey, titleResId);
		UiSubpageReflectionActivity.startForResult2(activity, RegistrationPage.class, builder, requestCode);
	}

	private final void cancelRequest() {
		// Hides the progress bar and interrupts any earlier request; it is called before each
		// send, on load and on release.
		ViewUtils.setVisibleIf(false, this.progressBar);
		if (this.registrationRequest != null) {
			this.registrationRequest.interrupt();
		}
	}

	private final synchronized boolean isRequestRunning() {
		return this.requestRunning;
	}

	private final synchronized boolean isRequestDone() {
		return this.requestDone;
	}

	private final void sendRegistration() {
		cancelRequest();
		ViewUtils.setVisibilityState(this.progressBar, true);
		if (this.userDataView != null) {
			loginName = this.userDataView.getLoginName();
			password = this.userDataView.getPassword();
		} else {
			loginName = null;
			password = null;
		}
		CartSession session = new CartSession(this);
		// Builds the request body from a new CartSession, filled with the user data and the
		// credentials taken from the form.
		session.queryWithMember(getThreadSafeContext(), true);
		this.userDataView.populateRequest(session.getUser(), loginName, password);
		this.registrationRequest = new ReaderConstants<>(getContext(), EmptyCartPage.class);
		// The page is the result callback, so the outcome arrives in onResult; StringIds.Qc is set
		// as the request's error message resource.
		this.registrationRequest.setRequestData(session).setResultCallback(this).setErrorMessageRes(StringIds.Qc);
		boolean idle = (this.registrationRequest == null);
		this.requestRunning = idle;
		// Both flags end up false here, because the request was just created; onResult sets them
		// later.
		this.requestDone = idle;
		if (this.registrationRequest != null) {
			this.registrationRequest.start();
		}
	}

	private final void handleRegistrationResult(boolean success) {
		if (success) {
			final LoginSession loginSession = getController();
			// On success, the login and password become the stored, remembered credentials and are
			// persisted before the result is set to OK.
			loginSession.getCredentials().setLogin(this.loginName).setPassword(getContext(), this.password).setRemember(true);
			loginSession.persist(getContext());
			getActivity().setResult(Activity.RESULT_OK, null);
		}
	}

	private final synchronized void setRequestState(boolean running, boolean done) {
		this.requestRunning = running;
		this.requestDone = done;
	}

	@Override
	public final void release() {
		cancelRequest();
		super.release();
	}

	@Override
	protected final void onSubpageLoaded() {
		TextView headerText = (TextView) findViewInContent(ViewIds.s8);
		submitButton = (Button) findViewInContent(ViewIds.f0);
		userDataView = (UiScRegistrationUserDataView) findViewInContent(ViewIds.A6);
		agbView = (UiScRegistrationAgbView) findViewInContent(ViewIds.U5);
		progressBar = (ProgressBar) findViewInContent(ViewIds.F5);
		int headerResId = getArguments().getInt(flagsKey);
		ViewUtils.setTextResource(headerText, headerResId);
		ViewUtils.setClickListener(this, submitButton);
		if (userDataView != null) {
			userDataView.applyState(getActivity(), true);
		}
		if (agbView != null) {
			agbView.restoreState(getActivity(), true);
		}
		cancelRequest();
	}

	@Override
	protected final void onSubpageCreate() {
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.w;
	}

	@Override
	public final void onClick(final View v) {
		if (v == submitButton) {
			// Submission needs the terms accepted and valid user input; otherwise the click does
			// nothing.
			if (agbView != null && agbView.checkAgbAccepted()) {
				if (userDataView != null && userDataView.validateInput()) {
					final ResultListener listener = new ResultListener() {

						@Override
						public final void onResult(final ToolsDialogBase sender, final DialogResult result) {
							if (result == DialogResult.drPositive) {
								sendRegistration();
							}
						}
					};
					// The dialog message is a fixed string followed by the person info from the
					// form, joined with CR LF.
					final String message = StringUtils.join("\r\n", this.getString(StringIds.F0), this.userDataView.getRegistryPersonInfo());
					AlertDialogBase<MessageDialog> dialog = new MessageDialog();
					dialog.withTitle(StringIds.G0).withDefaultLayout().setMessage(message);
					dialog.withNegativeButton(StringIds.Ac).withPositiveButton(StringIds.k1).showWithListener(getContext(), listener);
				}
			}
		}
	}

	@Override
	public final void attach(BaseSubpageActivity<?> activity) {
		super.attach(activity);
		// Sets the default result to canceled; only a successful registration changes it to OK.
		setResultCode(Activity.RESULT_CANCELED);
	}

	@Override
	public final void onResult(final Object sender, final boolean success) {
		if (sender != null && sender == registrationRequest) {
			// Marks the request as running, with done equal to success. So isRequestRunning is
			// true at the next check, and the activity finishes only when success is true.
			setRequestState(true, success);
			handleRegistrationResult(success);
			UiBriteRexRegistrationConfirmView.show(getContext(), success, loginName, password);
			if (isRequestRunning()) {
				// Hiding the progress bar and finishing the activity are posted to the UI thread
				// instead of being done inline.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public final void run() {
						cancelRequest();
					}
				});
				if (isRequestDone()) {
					getActivity().runOnUiThread(new Runnable() {

						@Override
						public final void run() {
							finishActivity();
						}
					});
				}
			}
			// This request's result is passed on as true whatever the outcome; other senders pass
			// their own value.
			super.onResult(sender, true);
		} else {
			super.onResult(sender, success);
		}
	}

}
