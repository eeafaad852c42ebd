package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Parcel;
import android.widget.ListView;

import app.data.model.ParcelUtils;
import app.format.ParamValue;
import app.format.cursor.FormattedCursor;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Dialog that lists the items of a {@link ParamValue}. A click on an item picks it and closes the dialog with the
 * positive result; {@link #getSelectedIndex()} then tells the item.
 */
public abstract class ListSelectionDialog extends DialogBuilder<ListSelectionDialog> {
	/**
	 * Opens the cursor over the items to list.
	 */
	public interface CursorProvider {
		FormattedCursor openCursor(Context context);
	}

	private ParamValue choices = null;
	private boolean singleChoice = false;
	private boolean choiceRequired = false;
	/**
	 * Picked item; -1 while none is picked.
	 */
	private int selectedIndex = -1;

	/**
	 * Adds the items of the cursor to the builder.
	 *
	 * @param listener Receives the clicks on the items.
	 * @return Whether items were added.
	 */
	protected abstract boolean setupCursorItems(Context context, AlertDialog.Builder builder, DialogInterface.OnClickListener listener, CursorProvider provider);

	/**
	 * Called once the dialog is shown. With single choice, the preset item of the choices is shown checked.
	 */
	protected void onDialogReady(AlertDialog dialog) {
		final ListView listView = dialog.getListView();

		if (this.singleChoice && (listView != null) && (this.choices != null) && (this.choices.getIndex() >= 0)) {
			listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			listView.setItemChecked(this.choices.getIndex(), true);
		}
	}

	@Override
	protected void restoreState(Parcel in, boolean parcelEntriesAvailable) {
		super.restoreState(in, parcelEntriesAvailable);

		if (parcelEntriesAvailable) {
			this.choices = ParcelUtils.readNullableParcelable(in);
			this.singleChoice = ParcelUtils.readFlag(in);
			this.choiceRequired = ParcelUtils.readFlag(in);
		}

		// Written in every parcel, so a dialog returned in a result tells the picked item.
		this.selectedIndex = ParcelUtils.readInt(in);
	}

	@Override
	protected void writeState(Parcel out, boolean parcelEntriesAvailable) {
		super.writeState(out, parcelEntriesAvailable);

		if (parcelEntriesAvailable) {
			ParcelUtils.writeNullableParcelable(out, this.choices);
			ParcelUtils.writeBoolean(out, this.singleChoice);
			ParcelUtils.writeBoolean(out, this.choiceRequired);
		}

		ParcelUtils.writeInt(out, this.selectedIndex);
	}

	@Override
	protected final AlertDialog buildDialog(final Context context, AlertDialog.Builder builder, AtomicBoolean dialogBuilt) {
		if (this.choices != null) {
			final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					final int count = choices.size();

					// A cyclic cursor has far more rows than items.
					selectedIndex = ((count > 0) ? (which % count) : which);

					onDismissed();
					dialog.dismiss();
					showResult(DialogResult.drPositive);
				}
			};

			if (setupCursorItems(context, builder, listener, new CursorProvider() {
				@Override
				public FormattedCursor openCursor(Context cursorContext) {
					return new FormattedCursor(cursorContext, choices);
				}
			})) {
				dialogBuilt.set(true);
			}
		}

		if (this.choiceRequired) {
			// Only an item or a button closes the dialog.
			builder.setCancelable(false);
		}

		return super.buildDialog(context, builder, dialogBuilt);
	}

	@Override
	protected final void displayDialog(Context context, AlertDialog dialog) {
		super.displayDialog(context, dialog);

		onDialogReady(dialog);
	}

	/**
	 * Shows the preset item of the choices checked.
	 *
	 * @return self
	 */
	public final ListSelectionDialog setSingleChoice() {
		this.singleChoice = true;

		return this;
	}

	/**
	 * Lets only an item or a button close the dialog.
	 *
	 * @return self
	 */
	public final ListSelectionDialog setChoiceRequired() {
		this.choiceRequired = true;

		return this;
	}

	/**
	 * Sets the items to list.
	 *
	 * @return self
	 */
	public final ListSelectionDialog setChoices(ParamValue choices) {
		this.choices = choices;

		return this;
	}

	/**
	 * Returns the picked item.
	 *
	 * @return Index, or -1, if no item was picked.
	 */
	public final int getSelectedIndex() {
		return this.selectedIndex;
	}
}
