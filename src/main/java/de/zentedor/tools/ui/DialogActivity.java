/*
 * Shows a dialog model inside a transparent activity and returns the chosen button as the activity
 * result. createHost picks a launch request from the model's theme flag and stores the model under
 * "dialog". onCreate2 takes the model back out and builds it, restoring saved state if there is
 * any. onStart2 shows it with this activity as listener, and onResult records the button and
 * finishes. onFinish2 then reports the result to the model's callback and sets the result code and
 * returned model. A launch without a model finishes at once and reports cancel.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;

import app.data.model.ActivityHost;
import app.data.model.ResourceActivity;
import app.data.model.Bundle2;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.TransitionConfig;

/**
 * Transparent activity that displays a {@link ToolsDialogBase} passed in its launch parameters and returns the
 * chosen {@link DialogResult} as activity result.
 */
public final class DialogActivity extends ActivityDelegate implements ResultListener {
	private static final String DIALOG_TAG = (DialogActivity.class.getSimpleName() + "_d");

	/*
	 * Creates the launch request for this activity and stores the dialog in it.
	 */
	static final ActivityHost createHost(Context context, ToolsDialogBase<?> dialog) {
		// A model with the default-theme flag set gets the low transparent launch request;
		// onCreate2 clears that flag once the model is inside the activity.
		final ActivityHost result = (dialog.isThemeDefault() ? CsReflectedActivity.SimpleActivity.OsLowTransparent.newLaunchRequest(context, DialogActivity.class) :
			CsReflectedActivity.SimpleActivity.OsTransparent.newLaunchRequest(context, DialogActivity.class));

		dialog.attachHost(result);

		return result;
	}

	static final void showInActivity(Activity activity, int requestId, ToolsDialogBase<?> dialog) {
		DialogHost.showInActivity(activity, requestId, createHost(activity, dialog));
	}

	static final void showInContext(Context context, ToolsDialogBase<?> dialog) {
		DialogHost.show(context, createHost(context, dialog));
	}

	private ToolsDialogBase<?> dialog = null;
	/**
	 * Stays drCancel until onResult records a button, so a finish without a click reports cancel.
	 */
	private DialogResult result = DialogResult.drCancel;

	@Override
	protected final TransitionConfig getTransitionMode() {
		return TransitionConfig.defaults();
	}

	@Override
	protected final void onCreate2(ResourceActivity savedState) {
		super.onCreate2(savedState);

		this.dialog = (ToolsDialogBase<?>)getActivityParams().findFragment("dialog");

		if (this.dialog != null) {
			this.dialog.withoutDefaultTheme();

			// Whether saved state exists becomes the hide flag that onShown later passes to
			// onVisibilityChanged; prepare builds the dialog only once per dialog state.
			this.dialog.prepare(getContext(), (savedState != null));

			if (savedState != null) {
				this.dialog.restoreFromBundle(savedState, DIALOG_TAG);
			}
		} else {
			// With no model in the launch parameters nothing can be shown, so the activity closes
			// and onFinish2 reports drCancel.
			finish2();
		}
	}

	@Override
	protected final void onDestroy2() {
		if (this.dialog != null) {
			// Releases the built dialog and drops the runtime state, so a later prepare builds a
			// fresh dialog.
			this.dialog.resetState();
		}

		super.onDestroy2();
	}

	@Override
	protected final boolean isTransparent() {
		// Called only for its side effect of turning off the transition animation.
		isFullScreen();

		return true;
	}

	@Override
	protected final void onFinish2() {
		if (this.dialog != null) {
			this.dialog.notifyResult(getActivity(), this.result);
		}

		if (isTopLevel()) {
			int resultId;
			final IntentResult outIntent = IntentResult.createEmpty();

			// The result code is the chosen button; the dialog is returned only for the buttons it was shown with.
			if (this.dialog != null) {
				resultId = this.result.getValue();

				// Marking the model hidden makes writeToParcel write only its tags and arguments
				// into the returned intent.
				this.dialog.setHiddenFlag(true);
				this.dialog.bindButtonTo(outIntent, this.result);
			} else {
				resultId = DialogResult.drCancel.getValue();
			}

			setResultCodeAndData(resultId, outIntent);
		}

		super.onFinish2();
	}

	@Override
	protected final void onSaveState(Bundle2 out) {
		super.onSaveState(out);

		if (this.dialog != null) {
			this.dialog.saveToBundle(out, DIALOG_TAG);
		}
	}

	@Override
	protected final void onStart2() {
		super.onStart2();

		if (this.dialog != null) {
			// Theme 0 keeps the activity's own theme, and this activity receives the button
			// through onResult.
			this.dialog.showInternal(getContext(), 0, this);
		}
	}

	/**
	 * Disables the activity transition animation.
	 */
	@Override
	protected final boolean isFullScreen() {
		this.getActivity().overridePendingTransition(0, 0);

		return true;
	}

	@Override
	public final void onResult(ToolsDialogBase<?> dialog, DialogResult result) {
		this.result = result;

		finish2();
	}
}
