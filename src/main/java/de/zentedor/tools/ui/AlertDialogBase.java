package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;

import app.resources.ids.StringIds;
import app.data.model.ParcelUtils;
import app.model.ParcelWritable;
import app.core.StringUtils;
import app.text.model.CompositeText;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dialog model for {@link AlertDialog}s with an optional title and up to three buttons.
 *
 * @param <ExtensionType> Concrete dialog class returned by the setters.
 */
public abstract class AlertDialogBase<ExtensionType extends AlertDialogBase<?>> extends ToolsDialogBase<AlertDialog> {
	/*
	 * Caption of one dialog button together with the result reported when it is clicked.
	 */
	private abstract static class ButtonConfig implements DialogInterface.OnClickListener, ParcelWritable {
		private final AlertDialogBase<?> owner;
		private final DialogResult which;
		/**
		 * The caption text. applyTo() adds the button only when it resolves to a non-empty string.
		 */
		private final CompositeText config = new CompositeText();

		ButtonConfig(AlertDialogBase<?> owner, DialogResult which) {
			this.owner = owner;
			this.which = which;
		}

		final CompositeText getConfig() {
			return this.config;
		}

		public final void readConfig(Parcel in) {
			this.config.readFromParcel(in);
		}

		/*
		 * Adds the button to the builder if its caption is not empty.
		 */
		final boolean applyTo(Context context, AlertDialog.Builder builder) {
			final String valueText = this.config.getDisplayText(context);

			if (StringUtils.isNotEmpty(valueText)) {
				addButtonTo(builder, this, valueText);

				return true;
			} else {
				return false;
			}
		}

		abstract void addButtonTo(AlertDialog.Builder builder, DialogInterface.OnClickListener target, String valueText);

		@Override
		public final void onClick(DialogInterface dialog, int resultId) {
			// The dismissed handling runs before dismiss() while the dialog still exists.
			// showResult() then publishes this button's result and releases the dialog.
			this.owner.onDismissed();
			dialog.dismiss();
			this.owner.showResult(this.which);
		}

		@Override
		public final void writeToParcel2(Parcel out) {
			this.config.writeToParcel(out, 0);
		}

		/**
		 * Writes a button configuration to a parcel, preceded by a flag telling whether it is present.
		 *
		 * @param out          Parcel to write to.
		 * @param buttonConfig Button configuration to write, or null.
		 */
		public static final void writeButton(Parcel out, ButtonConfig buttonConfig) {
			// The presence flag must precede the config; restoreState() creates the button only
			// when the flag reads true.
			if (buttonConfig == null) {
				ParcelUtils.writeBoolean(out, false);
			} else {
				ParcelUtils.writeBoolean(out, true);

				buttonConfig.writeToParcel2(out);
			}
		}
	}

	private static final class PositiveButton extends ButtonConfig {
		PositiveButton(AlertDialogBase<?> owner) {
			super(owner, DialogResult.drPositive);
		}

		@Override
		final void addButtonTo(AlertDialog.Builder builder, DialogInterface.OnClickListener target, String valueText) {
			builder.setPositiveButton(valueText, target);
		}
	}

	private static final class NegativeButton extends ButtonConfig {
		NegativeButton(AlertDialogBase<?> owner) {
			super(owner, DialogResult.drNegative);
		}

		@Override
		final void addButtonTo(AlertDialog.Builder builder, DialogInterface.OnClickListener target, String valueText) {
			builder.setNegativeButton(valueText, target);
		}
	}

	private static final class NeutralButton extends ButtonConfig {
		NeutralButton(AlertDialogBase<?> owner) {
			super(owner, DialogResult.drNeutral);
		}

		@Override
		final void addButtonTo(AlertDialog.Builder builder, DialogInterface.OnClickListener target, String valueText) {
			builder.setNeutralButton(valueText, target);
		}
	}

	private boolean cancelable = true;
	private CompositeText titleText = null;
	private PositiveButton positiveButton = null;
	private NegativeButton negativeButton = null;
	private NeutralButton neutralButton = null;
	private DialogLifecycleListener dismissListener = null;

	@Override
	protected void restoreState(Parcel in, boolean parcelEntriesAvailable) {
		super.restoreState(in, parcelEntriesAvailable);

		// The read order must match writeState(): cancelable, title, then the positive, negative
		// and neutral buttons, each behind a presence flag.
		if (parcelEntriesAvailable) {
			this.cancelable = ParcelUtils.readFlag(in);
			this.titleText = CompositeText.readNonNull(in);

			if (ParcelUtils.readFlag(in)) {
				(this.positiveButton = new PositiveButton(this)).readConfig(in);
			} else {
				this.positiveButton = null;
			}

			if (ParcelUtils.readFlag(in)) {
				(this.negativeButton = new NegativeButton(this)).readConfig(in);
			} else {
				this.negativeButton = null;
			}

			if (ParcelUtils.readFlag(in)) {
				(this.neutralButton = new NeutralButton(this)).readConfig(in);
			} else {
				this.neutralButton = null;
			}
		}
	}

	@Override
	protected void writeState(Parcel out, boolean bundleContainsFragment) {
		super.writeState(out, bundleContainsFragment);

		if (bundleContainsFragment) {
			ParcelUtils.writeBoolean(out, this.cancelable);
			CompositeText.writeNonNull(out, this.titleText);
			ButtonConfig.writeButton(out, this.positiveButton);
			ButtonConfig.writeButton(out, this.negativeButton);
			ButtonConfig.writeButton(out, this.neutralButton);
		}
	}

	protected abstract AlertDialog buildDialog(Context context, AlertDialog.Builder builder, AtomicBoolean dialogBuilt);

	/*
	 * Prepares a builder with title and buttons. The dialog is marked to be shown if the title or any button caption
	 * is not empty; the subclass may change that in buildDialog().
	 */
	@Override
	protected final AlertDialog createDialog(Context context, AtomicBoolean dismissDialog) {
		// The flag starts false and is set if the title or any caption is non-empty. A null title
		// and only an empty positive caption leave it false, so the dialog is released after
		// creation.
		dismissDialog.set(false);

		final AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(this.cancelable);

		if (this.titleText != null) {
			final String titleStr = this.titleText.getDisplayText(context);
			builder.setTitle(titleStr);
			dismissDialog.set(dismissDialog.get() || StringUtils.isNotEmpty(titleStr));
		}

		if (this.negativeButton != null) {
			// applyTo() stands before the || so each button is added to the builder even when the
			// flag is already true.
			dismissDialog.set(this.negativeButton.applyTo(context, builder) || dismissDialog.get());
		}

		if (this.positiveButton != null) {
			dismissDialog.set(this.positiveButton.applyTo(context, builder) || dismissDialog.get());
		}

		if (this.neutralButton != null) {
			dismissDialog.set(this.neutralButton.applyTo(context, builder) || dismissDialog.get());
		}

		// buildDialog() receives the flag and may change the decision.
		final AlertDialog result = buildDialog(context, builder, dismissDialog);

		// Only one lifecycle listener is kept. releaseDialog() clears it so the next created
		// dialog gets its own.
		if (this.dismissListener == null) {
			this.dismissListener = new DialogLifecycleListener(this, result);
		}

		return result;
	}

	/**
	 * Returns the caption of the negative button, creating the button if needed.
	 *
	 * @return Caption of the negative button.
	 */
	public final CompositeText getNegativeButton() {
		if (this.negativeButton == null) {
			this.negativeButton = new NegativeButton(this);
		}

		return this.negativeButton.getConfig();
	}

	/**
	 * Returns the caption of the neutral button, creating the button if needed.
	 *
	 * @return Caption of the neutral button.
	 */
	public final CompositeText getNeutralButton() {
		if (this.neutralButton == null) {
			this.neutralButton = new NeutralButton(this);
		}

		return this.neutralButton.getConfig();
	}

	/**
	 * Returns the caption of the positive button, creating the button if needed.
	 *
	 * @return Caption of the positive button.
	 */
	public final CompositeText getPositiveButton() {
		if (this.positiveButton == null) {
			this.positiveButton = new PositiveButton(this);
		}

		return this.positiveButton.getConfig();
	}

	/**
	 * Returns the title text, creating it if needed.
	 *
	 * @return Title text.
	 */
	public final CompositeText getTitle() {
		if (this.titleText == null) {
			this.titleText = new CompositeText();
		}

		return this.titleText;
	}

	@Override
	protected final void onDialogCreated(AlertDialog dialog) {
		ViewUtils.hideDialogKeyboard(dialog);
	}

	@Override
	protected void releaseDialog(AlertDialog dialog) {
		super.releaseDialog(dialog);

		// Listeners are detached before dismiss() so that dismissing does not call back into
		// onDismissed().
		if (this.dismissListener != null) {
			this.dismissListener.detach(dialog);
			this.dismissListener = null;
		}

		dialog.dismiss();
	}

	public final ExtensionType withNegativeButtonDefault() {
		return withNegativeButton(StringIds.negative);
	}

	public final ExtensionType withNegativeButton(int textResId) {
		getNegativeButton().setResId(textResId);

		// The unchecked cast requires ExtensionType to be the class of this object.
		return (ExtensionType)this;
	}

	public final ExtensionType withNeutralButton(int textResId) {
		getNeutralButton().setResId(textResId);

		return (ExtensionType)this;
	}

	public final ExtensionType withPositiveButtonDefault() {
		return withPositiveButton(StringIds.positive);
	}

	public final ExtensionType withPositiveButton(int textResId) {
		getPositiveButton().setResId(textResId);

		return (ExtensionType)this;
	}

	public ExtensionType withoutCancel() {
		this.cancelable = false;

		return (ExtensionType)this;
	}

	public final ExtensionType setCancelable() {
		this.cancelable = true;

		return (ExtensionType)this;
	}

	public final ExtensionType withTitle(int textResId) {
		getTitle().setResId(textResId);

		return (ExtensionType)this;
	}
}
