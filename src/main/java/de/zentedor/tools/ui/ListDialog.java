/*
 * Shows a selectable list filled from a cursor, with an optional gray divider, and scrolls once to
 * the cursor's starting row. setupCursorItems opens the cursor, remembers its position and hands
 * it to the builder. onDialogReady later uses that position once and then resets it to -1. Only
 * the divider flag is written to parcels; the scroll position is runtime state that resetState
 * clears.
 */
package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ListView;

import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;
import app.format.cursor.FormattedCursor;

/**
 * List selection dialog whose items come from a cursor.
 */
public final class ListDialog extends ListSelectionDialog {
	/**
	 * newInstance supplies an empty ListDialog for loading from a parcel, and newArray backs array
	 * creation.
	 */
	public static final Parcelable.Creator<ListDialog> CREATOR = new ParcelLoadable.LoadableCreator<ListDialog>() {
		@Override
		protected final ListDialog newInstance() {
			return new ListDialog();
		}

		@Override
		public final ListDialog[] newArray(int size) {
			return new ListDialog[size];
		}
	};

	private boolean showDivider = false;
	/**
	 * -1 means no pending scroll; it is set from the cursor's position and used once by
	 * onDialogReady.
	 */
	private int scrollPosition = -1;

	@Override
	protected final void resetState() {
		this.scrollPosition = -1;

		super.resetState();
	}

	@Override
	protected final void restoreState(Parcel in, boolean parcelEntriesAvailable) {
		super.restoreState(in, parcelEntriesAvailable);

		if (parcelEntriesAvailable) {
			this.showDivider = ParcelUtils.readFlag(in);
		}
	}

	@Override
	protected final void writeState(Parcel out, boolean parcelEntriesAvailable) {
		super.writeState(out, parcelEntriesAvailable);

		if (parcelEntriesAvailable) {
			ParcelUtils.writeBoolean(out, this.showDivider);
		}
	}

	@Override
	protected final void onDialogReady(AlertDialog dialog) {
		super.onDialogReady(dialog);

		// The cursor position is only evaluated once after the cursor has been assigned.
		if (this.scrollPosition >= 0) {
			final ListView listView = dialog.getListView();

			if (listView != null) {
				final int selectedPosition = listView.getSelectedItemPosition();

				// Scrolls only when the target differs from the selected row and is not the first
				// row; a cursor at 7 with no selection scrolls to 7, while position 0 never
				// scrolls because the list already starts there.
				if ((this.scrollPosition != selectedPosition) && (this.scrollPosition != 0)) {
					listView.smoothScrollToPosition(this.scrollPosition);
				}
			}

			// Reset even when no list view was found, so the scroll is not tried again on a later
			// call.
			this.scrollPosition = -1;
		}

		if (this.showDivider) {
			final ListView listView = dialog.getListView();

			if (listView != null) {
				listView.setDivider(new ColorDrawable(Color.GRAY));
				// One pixel high, so the gray line separates rows without taking space.
				listView.setDividerHeight(1);
			}
		}
	}

	@Override
	protected final boolean setupCursorItems(Context context, AlertDialog.Builder builder, DialogInterface.OnClickListener listener, ListSelectionDialog.CursorProvider provider) {
		final FormattedCursor data = provider.openCursor(context);
		// An Android cursor that has not been moved reports -1, which leaves no pending scroll.
		this.scrollPosition = data.getPosition();

		// The label column supplies each row's text, and the listener gets the clicked row index.
		builder.setCursor(data, listener, data.getLabelColumn());

		return true;
	}

	/**
	 * Adds a gray divider between list lines.
	 *
	 * @return self
	 */
	public final ListDialog withDivider() {
		// Written to parcels through writeState whenever full entries are written.
		this.showDivider = true;

		return this;
	}
}
