package de.zentedor.tools.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcel;
import android.text.Html;
import android.view.View;
import android.widget.LinearLayout;

import app.core.StringUtils;
import app.data.model.Bundle2;
import app.data.model.ParcelUtils;
import app.form.fields.FieldView;
import app.text.model.CompositeText;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Message dialog with title, message, an optional note and icon, up to three buttons and a list of form fields
 * shown below the message. The fields travel with the dialog into the activity result, so the values entered can
 * be read back with {@link #getField(int, Class)}.
 *
 * @param <ExtensionType> Concrete dialog class returned by the setters.
 */
public abstract class DialogBuilder<ExtensionType extends DialogBuilder<?>> extends AlertDialogBase<ExtensionType> implements FieldListener {
	private CompositeText message = null;
	private CompositeText note = null;
	private boolean html = false;
	private int iconResId = 0;
	/**
	 * Written in every parcel, like the tags, so a dialog returned in a result still holds its fields.
	 */
	private ArrayList<FieldView<?>> fields = new ArrayList<FieldView<?>>();

	@Override
	protected void restoreState(Parcel in, boolean parcelEntriesAvailable) {
		super.restoreState(in, parcelEntriesAvailable);

		// Same order as writeState().
		if (parcelEntriesAvailable) {
			this.message = CompositeText.readNullable(in);
			this.note = CompositeText.readNullable(in);
			this.html = ParcelUtils.readFlag(in);
			this.iconResId = ParcelUtils.readInt(in);
		}

		this.fields = ParcelUtils.readParcelableListOrEmpty(in);
	}

	@Override
	protected void writeState(Parcel out, boolean parcelEntriesAvailable) {
		super.writeState(out, parcelEntriesAvailable);

		if (parcelEntriesAvailable) {
			CompositeText.writeNullable(out, this.message);
			CompositeText.writeNullable(out, this.note);
			ParcelUtils.writeBoolean(out, this.html);
			ParcelUtils.writeInt(out, this.iconResId);
		}

		ParcelUtils.writeNullableParcelableCollection(out, this.fields);
	}

	/*
	 * Adds message, note, icon and the field views to the prepared builder. The dialog is shown if the base found
	 * something to show, or if there is a message or a field.
	 */
	@Override
	protected AlertDialog buildDialog(Context context, AlertDialog.Builder builder, AtomicBoolean dialogBuilt) {
		final String text = getMessageText(context);

		if (StringUtils.isNotEmpty(text)) {
			builder.setMessage(this.html ? Html.fromHtml(text) : text);
			dialogBuilt.set(true);
		}

		if (this.iconResId != 0) {
			builder.setIcon(this.iconResId);
		}

		if (this.fields.isEmpty() == false) {
			final LinearLayout layout = new LinearLayout(context);
			final int padding = ViewUtils.dpToPx(context, 16);

			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setPadding(padding, padding / 2, padding, 0);

			for (final FieldView<?> field : this.fields) {
				layout.addView(field.create(context, this));
			}

			builder.setView(layout);
			dialogBuilt.set(true);
		}

		return builder.create();
	}

	/*
	 * Message followed by the note on a new paragraph; null if neither is set.
	 */
	private final String getMessageText(Context context) {
		final String messageText = ((this.message == null) ? null : this.message.getDisplayText(context));
		final String noteText = ((this.note == null) ? null : this.note.getDisplayText(context));

		if (StringUtils.isNotEmpty(noteText)) {
			return (StringUtils.isNotEmpty(messageText) ? (messageText + (this.html ? "<br/><br/>" : "\n\n") + noteText) : noteText);
		}

		return messageText;
	}

	/* Takes the values shown in the field views into the fields. */
	private final void syncFields() {
		for (final FieldView<?> field : this.fields) {
			if (field.getView() != null) {
				field.syncFromView();
			}
		}
	}

	@Override
	protected final Activity getActivity(AlertDialog dialog) {
		return ViewUtils.getActivity(dialog.getContext());
	}

	@Override
	protected void displayDialog(Context context, AlertDialog dialog) {
		dialog.show();
	}

	@Override
	protected void releaseDialog(AlertDialog dialog) {
		super.releaseDialog(dialog);

		for (final FieldView<?> field : this.fields) {
			field.release();
		}
	}

	/*
	 * A dialog put into a result writes the short parcel form; the entered values are taken into the fields before.
	 */
	@Override
	protected final void setHiddenState(boolean hidden) {
		if (hidden) {
			syncFields();
		}
	}

	@Override
	protected final void onResultAvailable(DialogResult result) {
		syncFields();
	}

	/*
	 * On the first show the first focusable field gets the focus; a dialog shown again after its activity was
	 * recreated keeps the focus it had.
	 */
	@Override
	protected final void onVisibilityChanged(boolean hide) {
		if (hide == false) {
			for (final FieldView<?> field : this.fields) {
				final View view = field.getView();

				if (field.isFocusableView() && (view != null)) {
					view.requestFocus();
					break;
				}
			}
		}
	}

	@Override
	protected final void saveToBundle(Bundle2 bundle, String bundleName) {
		syncFields();

		for (int i = 0; i < this.fields.size(); i++) {
			this.fields.get(i).exportValue(bundle, bundleName + "_" + i);
		}
	}

	@Override
	protected final void restoreFromBundle(Bundle2 bundle, String bundleName) {
		for (int i = 0; i < this.fields.size(); i++) {
			this.fields.get(i).importValue(bundle, bundleName + "_" + i);
		}
	}

	/**
	 * Returns the message text, creating it if needed.
	 *
	 * @return Message text.
	 */
	public final CompositeText getMessage() {
		if (this.message == null) {
			this.message = new CompositeText();
		}

		return this.message;
	}

	public final ExtensionType setTitle(int textResId) {
		return withTitle(textResId);
	}

	public final ExtensionType setMessage(int textResId) {
		getMessage().setResId(textResId);

		return (ExtensionType)this;
	}

	public final ExtensionType setMessage(String text) {
		getMessage().setString(text);

		return (ExtensionType)this;
	}

	public final ExtensionType withMessage(int textResId) {
		return setMessage(textResId);
	}

	/**
	 * Sets a note shown as a paragraph below the message.
	 */
	public final ExtensionType withNote(int textResId) {
		if (this.note == null) {
			this.note = new CompositeText();
		}

		this.note.setResId(textResId);

		return (ExtensionType)this;
	}

	/**
	 * Shows the message (and note) as HTML.
	 */
	public final ExtensionType enableHtml() {
		this.html = true;

		return (ExtensionType)this;
	}

	public final ExtensionType setIcon(int drawableResId) {
		this.iconResId = drawableResId;

		return (ExtensionType)this;
	}

	public final ExtensionType setPositiveButton(int textResId) {
		return withPositiveButton(textResId);
	}

	public final ExtensionType setNegativeButton(int textResId) {
		return withNegativeButton(textResId);
	}

	/**
	 * Keeps only the positive button: the captions of the negative and neutral buttons are cleared, so they are not
	 * added to the dialog.
	 */
	public final ExtensionType setSingleButton() {
		getNegativeButton().setString(null);
		getNeutralButton().setString(null);

		return (ExtensionType)this;
	}

	/**
	 * Drops the form fields, so the dialog shows its message only.
	 */
	public final ExtensionType withDefaultLayout() {
		this.fields.clear();

		return (ExtensionType)this;
	}

	/**
	 * Adds a form field below the message.
	 */
	public final ExtensionType addField(FieldView<?> field) {
		this.fields.add(field);

		return (ExtensionType)this;
	}

	/**
	 * Returns the form field at the given position.
	 *
	 * @return Field, or null, if no field exists by that index.
	 */
	public final FieldView<?> getField(int index) {
		return (((index >= 0) && (index < this.fields.size())) ? this.fields.get(index) : null);
	}

	/**
	 * Returns the form field at the given position if it is of the given class.
	 *
	 * @return Field, or null, if no field of that class exists by that index.
	 */
	public final <T extends FieldView<?>> T getField(int index, Class<T> type) {
		final FieldView<?> field = getField(index);

		return (type.isInstance(field) ? type.cast(field) : null);
	}

	/**
	 * Ends the chain of setters.
	 *
	 * @return self
	 */
	public final ExtensionType build() {
		return (ExtensionType)this;
	}

	/**
	 * Shows this dialog in a {@link DialogActivity} without expecting a result.
	 */
	public final void show(Context context) {
		showInContext(context);
	}

	/**
	 * Shows this dialog in place and reports the result to the listener, if any.
	 */
	public final void show(Context context, ResultListener listener) {
		showWithListener(context, listener);
	}

	/**
	 * Shows this dialog in a {@link DialogActivity} started for result.
	 *
	 * @param buttons Buttons whose results return this dialog in the intent result.
	 */
	public final void show(Activity activity, int requestId, EnumSet<DialogResult> buttons) {
		showWithButtons(activity, requestId, buttons);
	}

	public final void showForResult(Activity activity, int requestId, EnumSet<DialogResult> buttons) {
		showWithButtons(activity, requestId, buttons);
	}

	public final void showForResult(Activity activity, int requestId, DialogResult button) {
		showWithButtons(activity, requestId, EnumSet.of(button));
	}
}
