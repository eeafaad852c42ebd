package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;

import app.res.ThemeIds;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.ResourceInt;
import app.model.ParcelLoadable;
import app.core.EnumUtil;
import app.core.ListUtils;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Common base class for dialogs described by a parcelable model. The actual dialog is created from the model each
 * time it is shown, and the chosen {@link DialogResult} is reported to a {@link ResultListener} or, when shown in a
 * {@link DialogActivity}, returned as activity result.
 *
 * @param <DialogType> The dialog class to be displayed.
 */
public abstract class ToolsDialogBase<DialogType> implements ParcelLoadable {
	/*
	 * Runtime state of the displayed dialog. It is not written to parcels.
	 */
	private static final class DialogState<DialogType> {
		/**
		 * Set by prepare() so the dialog is created only once per state. resetState() drops the
		 * whole state, so the next prepare() builds a new dialog.
		 */
		private boolean initialized = false;
		private ResultListener listener = null;
		private DialogType dialog = null;
		/**
		 * pendingShow and shown each let onShown() and onDismissed() do their work once per state.
		 */
		private boolean pendingShow = true;
		private boolean shown = false;
		/**
		 * Taken from prepare(). It is true when the hosting activity was recreated from saved
		 * state, and it is passed to onVisibilityChanged() on the first show.
		 */
		private boolean hideOnRestore = false;
	}

	/**
	 * Created lazily by getState() and set back to null by resetState(). It is never parcelled, so
	 * a restored object starts with fresh state.
	 */
	private DialogState<DialogType> state;
	private EnumSet<DialogResult> returnButtons;
	/**
	 * Reported by showResultNow() on cancel or when no live activity exists. It stays drCancel
	 * unless read from a parcel.
	 */
	private DialogResult result = DialogResult.drCancel;
	private List<String> tags = null;
	private boolean autoRestore = true;
	private boolean useDefaultTheme = true;
	private DialogResultListener resultCallback = null;
	/**
	 * Only true after setHiddenFlag(true). A hidden object writes just its tags and arguments to
	 * parcels.
	 */
	private boolean hidden = false;
	private Bundle2 arguments = null;

	final void attachContext(Context context) {
		if (arguments != null) {
			arguments.initContext(context);
		}
	}

	/**
	 * Stores this object in the launch parameters of a host activity.
	 *
	 * @param host Host to attach this object to.
	 */
	final void attachHost(ActivityHost host) {
		host.putFragment("dialog", this);
	}

	/**
	 * Invoked to close an open dialog.
	 *
	 * @param dialog Dialog to be closed.
	 */
	protected void releaseDialog(DialogType dialog) {
	}

	/* Takes the current dialog out of the state and releases it. */
	private final void dispatchPendingResult() {
		// state may be null here, e.g. after resetState(); then nothing is released.
		final DialogType value = ((state == null) ? null : state.dialog);

		if (value != null) {
			// Cleared before releaseDialog() so a repeated call releases the dialog only once.
			state.dialog = null;
			releaseDialog(value);
		}
	}

	/**
	 * Retrieves the activity of a dialog.
	 *
	 * @param dialog Dialog to query the activity from.
	 * @return Activity of the given dialog.
	 */
	protected abstract Activity getActivity(DialogType dialog);

	/**
	 * Called once when the dialog is dismissed.
	 *
	 * @param dialog Dismissed dialog.
	 */
	protected abstract void onDialogCreated(DialogType dialog);

	private final boolean isReturnButton(DialogResult result) {
		// Without a button set (showInContext()), no result carries the dialog back.
		return ((returnButtons == null) ? false : returnButtons.contains(result));
	}

	private final DialogState<DialogType> getState() {
		if (state == null) {
			state = new DialogState<DialogType>();
		}

		return state;
	}

	/**
	 * Puts this dialog into the intent result if the given button is one of the buttons the dialog was shown with,
	 * and removes it from the result otherwise.
	 *
	 * @param result Result to add this dialog to or remove it from.
	 * @param button Button the dialog was closed with.
	 */
	final void bindButtonTo(IntentResult result, DialogResult button) {
		if (isReturnButton(button)) {
			result.putFragment("dialog", this);
		} else {
			result.removeFragment("dialog");
		}
	}

	/*
	 * Marks the dialog as dismissed; runs only once per dialog state.
	 */
	final void onDismissed() {
		// onClick() and showResult() both call this, so the check keeps the keyboard handling to a
		// single run per state.
		if (getState().shown == false) {
			getState().shown = true;

			// Hiding the keyboard needs the dialog's activity, so this is skipped once the dialog
			// has been released.
			if (autoRestore && (getState().dialog != null)) {
				onDialogCreated(getState().dialog);
				ViewUtils.hideKeyboard(getActivity(getState().dialog));
			}
		}
	}

	protected abstract void setHiddenState(boolean hidden);

	/**
	 * Releases the current dialog and discards the runtime state.
	 */
	protected void resetState() {
		dispatchPendingResult();

		state = null;
	}

	protected abstract void restoreFromBundle(Bundle2 bundle, String bundleName);

	protected abstract void onResultAvailable(DialogResult result);

	/**
	 * Reads the model from a parcel. Override if sub-objects are to be read as well.
	 */
	protected void restoreState(Parcel in, boolean parcelEntriesAvailable) {
		if (parcelEntriesAvailable) {
			// The read order must match writeState(): result, buttons, two flags and callback,
			// then tags and arguments, which are always present.
			this.result = ParcelUtils.readEnumOrDefault(in, this.result);
			this.returnButtons = ParcelUtils.readEnumSet(in, DialogResult.class);
			this.autoRestore = ParcelUtils.readFlag(in);
			this.useDefaultTheme = ParcelUtils.readFlag(in);
			this.resultCallback = (DialogResultListener)ParcelUtils.readNullableParcelable(in);
		}

		// Tags and arguments are read whether or not the other entries were written, so hidden
		// objects keep them.
		this.tags = ParcelUtils.readStringArrayList(in);

		final Bundle args = ParcelUtils.readParcelableOfClass(in, Bundle.class);
		// The arguments are wrapped again without a bound context; find() binds one through
		// attachContext().
		this.arguments = ((args == null) ? null : new Bundle2(args));
	}

	protected abstract void saveToBundle(Bundle2 bundle, String bundleName);

	/**
	 * Clears the flag that selects the default dialog theme.
	 *
	 * @return self
	 */
	public final ToolsDialogBase<DialogType> withoutDefaultTheme() {
		useDefaultTheme = false;

		return this;
	}

	final boolean isThemeDefault() {
		return useDefaultTheme;
	}

	/*
	 * Creates the dialog once per dialog state. If the dialog creation reports that nothing is to be shown, the
	 * dialog is released right away.
	 */
	final void prepare(Context context, boolean attachedToFragment) {
		final DialogState<DialogType> state = getState();

		// Repeated calls, e.g. from showInternal() after onCreate2(), keep the first dialog and
		// its hideOnRestore value.
		if (state.initialized == false) {
			state.hideOnRestore = attachedToFragment;
			state.initialized = true;

			final AtomicBoolean dialogBuilt = new AtomicBoolean(false);
			// createDialog() sets the flag when there is something to show. Otherwise the dialog
			// is released right away, state.dialog becomes null and showInternal() displays
			// nothing.
			state.dialog = createDialog(context, dialogBuilt);

			if (dialogBuilt.get() == false) {
				dispatchPendingResult();
			}
		}
	}

	final void setHiddenFlag(boolean hiddenFlag) {
		this.hidden = hiddenFlag;

		setHiddenState(hiddenFlag);
	}

	/**
	 * Returns the current dialog.
	 *
	 * @return Current dialog, or null, if none is available.
	 */
	final DialogType getDialog() {
		return getState().dialog;
	}

	/**
	 * Called when the dialog has been shown; runs only once per dialog state.
	 */
	protected final void onShown() {
		final DialogState<DialogType> state = getState();

		// Only the first show event reports the visibility; later ones are ignored until
		// resetState().
		if (state.pendingShow) {
			state.pendingShow = false;

			if (autoRestore) {
				onVisibilityChanged(state.hideOnRestore);
			}
		}
	}

	protected abstract void onVisibilityChanged(boolean hide);

	/*
	 * Publishes a result: notifies the implementation, marks the dialog as dismissed, informs the listener and
	 * releases the dialog.
	 */
	final void showResult(DialogResult result) {
		if (DebugLog.enabled) {
			DebugLog.log(this, "showResult: " + result.name());
		}

		// The implementation sees the result first. The dismissed handling then runs while the
		// dialog still exists, the listener is informed, and only then is the dialog released.
		onResultAvailable(result);
		onDismissed();

		final DialogState<DialogType> state = getState();

		if (state.listener != null) {
			state.listener.onResult(this, result);
		}

		dispatchPendingResult();
	}

	/**
	 * Passes the result to the assigned result callback, if any.
	 *
	 * @param host   Host the dialog was shown in.
	 * @param result Result of the dialog.
	 */
	protected void notifyResult(DialogHost host, DialogResult result) {
		final DialogResultListener callback = this.resultCallback;

		if (callback != null) {
			callback.onDialogResult(host, this, result);
		}
	}

	/**
	 * Writes the model to a parcel. Override if sub-objects are to be written as well.
	 */
	protected void writeState(Parcel out, boolean parcelEntriesAvailable) {
		// Same field order as restoreState(). The flag written first by writeToParcel() tells the
		// reader whether this block is present.
		if (parcelEntriesAvailable) {
			ParcelUtils.writeEnum(out, this.result);
			ParcelUtils.writeEnumSet(out, this.returnButtons);
			ParcelUtils.writeBoolean(out, this.autoRestore);
			ParcelUtils.writeBoolean(out, this.useDefaultTheme);
			ParcelUtils.writeNullableParcelable(out, (Parcelable)this.resultCallback);
		}

		ParcelUtils.writeStringList(out, this.tags);

		final Bundle bundle = ((this.arguments == null) ? null : this.arguments.toBundle());
		ParcelUtils.writeParcelable(out, bundle);
	}

	public final ToolsDialogBase<DialogType> addTag(String tag) {
		// The list is created on the first tag; duplicate tags are kept.
		if (this.tags == null) {
			this.tags = new ArrayList<String>();
		}

		this.tags.add(tag);

		return this;
	}

	/**
	 * Returns a count of tags assigned to this object.
	 *
	 * @return Count of assigned tags.
	 */
	public final int getTagCount() {
		return ListUtils.size(tags);
	}

	/**
	 * Returns the assigned tag for a given position.
	 *
	 * @param index Index of tag to retrieve.
	 * @return Tag from given index, or null, if no tag exists by that index.
	 */
	public final String getTag(int index) {
		return ListUtils.getOrDefault(tags, index, null);
	}

	/**
	 * Returns the arguments of this dialog, creating empty ones if none exist yet.
	 *
	 * @return Arguments of this dialog.
	 */
	public final Bundle2 getArguments() {
		if (arguments == null) {
			arguments = new Bundle2(new Bundle());
		}

		return arguments;
	}

	/**
	 * Finds a dialog stored in an intent result.
	 *
	 * @param context Context to bind the dialog's arguments to.
	 * @param result Result to search for a dialog.
	 * @return Found dialog, or null, if no one is there.
	 */
	@SuppressWarnings("unchecked")
	public static final <Sub extends ToolsDialogBase<?>> Sub find(Context context, IntentResult result) {
		// The cast to Sub is unchecked, so asking for the wrong subclass fails at the caller's
		// assignment.
		final ToolsDialogBase<?> fragmentDialog = ((result == null) ? null : (ToolsDialogBase<?>)result.findFragment("dialog"));

		if (fragmentDialog != null) {
			fragmentDialog.attachContext(context);
		}

		return (Sub)fragmentDialog;
	}

	protected abstract void displayDialog(Context context, DialogType dialog);

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * Creates the dialog to be displayed.
	 *
	 * @param context     Context this dialog should belong to.
	 * @param dialogBuilt Flag to be set to true if the dialog is to be shown.
	 * @return Created dialog.
	 */
	protected abstract DialogType createDialog(Context context, AtomicBoolean dialogBuilt);

	@Override
	public final void readFromParcel(Parcel in) {
		restoreState(in, ParcelUtils.readFlag(in));
	}

	@Override
	public final void writeToParcel(Parcel out, int flags) {
		// A hidden dialog only writes its tags and arguments.
		final boolean readAdditionalFlags = (this.hidden == false);

		// The flag goes first so readFromParcel() knows whether restoreState() must read the full
		// block.
		ParcelUtils.writeBoolean(out, readAdditionalFlags);
		writeState(out, readAdditionalFlags);
	}

	/**
	 * Shows this dialog in a {@link DialogActivity} started for result.
	 *
	 * @param caller    Activity starting the dialog.
	 * @param requestId Request ID of the started activity.
	 * @param button    Button whose result returns this dialog in the intent result.
	 * @param buttons   Further such buttons.
	 */
	public final void show(Activity caller, int requestId, DialogResult button, DialogResult... buttons) {
		showWithButtons(caller, requestId, EnumUtil.enumSetOf(button, buttons));
	}

	public final void showWithResource(Activity activity, ResourceInt requestId, DialogResult button, DialogResult... buttons) {
		show(activity, requestId.get(activity), button, buttons);
	}

	/**
	 * Shows this dialog in a {@link DialogActivity} started for result.
	 *
	 * @param activity  Activity starting the dialog.
	 * @param requestId Request ID of the started activity.
	 * @param buttons   Buttons whose results return this dialog in the intent result.
	 */
	public final void showWithButtons(Activity activity, int requestId, EnumSet<DialogResult> buttons) {
		// The button set is kept on the object before it goes into the launch request, where
		// bindButtonTo() later checks it.
		this.returnButtons = buttons;

		DialogActivity.showInActivity(activity, requestId, this);
	}

	public final void showWithButtonSet(Activity activity, ResourceInt requestId, EnumSet<DialogResult> buttons) {
		showWithButtons(activity, requestId.get(activity), buttons);
	}

	/**
	 * Shows this dialog in a {@link DialogActivity} without expecting a result.
	 *
	 * @param context Context to start the activity from.
	 */
	public final void showInContext(Context context) {
		// Without buttons, the dialog is never put into an intent result.
		this.returnButtons = null;

		DialogActivity.showInContext(context, this);
	}

	final void showResultNow() {
		showResult(this.result);
	}

	/**
	 * Closes this dialog from context without an answer: the stored result (drCancel unless read
	 * from a parcel) is published and the dialog released.
	 *
	 * @param context Context to bind the dialog's arguments to.
	 */
	public final void dismiss(Context context) {
		attachContext(context);
		showResultNow();
	}

	/**
	 * Shows this dialog directly in the given context and reports the result to a listener.
	 *
	 * @param context  The caller context.
	 * @param listener Listener to handle the dialog's result.
	 */
	public final void showWithListener(Context context, ResultListener listener) {
		showInternal(context, (this.useDefaultTheme ? ThemeIds.defaultDialog : ThemeIds.plainDialog), listener);
	}

	/**
	 * Shows this dialog. If the activity of the context is gone or finishing, the stored result is published instead.
	 *
	 * @param context  The caller context.
	 * @param themeId  Theme to create the dialog with, or 0 to use the context's theme.
	 * @param listener Listener to handle the dialog's result.
	 */
	final void showInternal(Context context, int themeId, ResultListener listener) {
		final DialogState<DialogType> state = getState();

		state.listener = listener;

		// A theme id of 0 uses the context as it is; DialogActivity passes 0.
		prepare(((themeId != 0) ? (new ContextThemeWrapper(context, themeId)) : context), false);

		if (state.dialog != null) {
			final Activity activity = ViewUtils.getActivity(context);

			// With no live activity the dialog cannot be displayed, so the stored result is
			// published and the dialog released.
			if (activity == null || activity.isFinishing()) {
				showResultNow();
			} else {
				displayDialog(context, state.dialog);
			}
		}
	}

	/**
	 * Forwards the cancel, show and dismiss events of a dialog to its owner.
	 */
	protected static final class DialogLifecycleListener implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener, DialogInterface.OnDismissListener {
		private final ToolsDialogBase<?> owner;

		/**
		 * Connects the listener to a given dialog.
		 *
		 * @param owner  Owner presenting the dialog.
		 * @param dialog Dialog to be observed.
		 */
		DialogLifecycleListener(ToolsDialogBase<?> owner, Dialog dialog) {
			this.owner = owner;

			// Replaces any listeners already set on the dialog; detach() clears all three.
			dialog.setOnCancelListener(this);
			dialog.setOnShowListener(this);
			dialog.setOnDismissListener(this);
		}

		final void detach(Dialog dialog) {
			dialog.setOnCancelListener(null);
			dialog.setOnShowListener(null);
			dialog.setOnDismissListener(null);
		}

		@Override
		public final void onCancel(DialogInterface dialog) {
			// Cancel reports the stored result, which is drCancel unless a parcel set another.
			this.owner.showResultNow();
		}

		@Override
		public final void onDismiss(DialogInterface dialog) {
			if (dialog != null) {
				this.owner.onDismissed();
			}
		}

		@Override
		public final void onShow(DialogInterface dialog) {
			if (dialog != null) {
				this.owner.onShown();
			}
		}
	}
}
