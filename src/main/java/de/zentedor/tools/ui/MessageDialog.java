package de.zentedor.tools.ui;

import android.os.Parcelable;

import app.model.ParcelLoadable;

/**
 * Message dialog: title, message and buttons, optionally with form fields (see {@link DialogBuilder}).
 */
public final class MessageDialog extends DialogBuilder<MessageDialog> {
	public static final Parcelable.Creator<MessageDialog> CREATOR = new ParcelLoadable.LoadableCreator<MessageDialog>() {
		@Override
		protected final MessageDialog newInstance() {
			return new MessageDialog();
		}

		@Override
		public final MessageDialog[] newArray(int size) {
			return new MessageDialog[size];
		}
	};
}
