package de.zentedor.briterex.ui.view;

import android.content.Context;

import app.core.StringUtils;
import app.resources.ids.StringIds;

import de.zentedor.tools.ui.MessageDialog;

/**
 * Confirmation shown when the service answered a registration: on success the registered message
 * with the login name to sign in with, otherwise the failure message.
 */
public final class UiBriteRexRegistrationConfirmView {

	private UiBriteRexRegistrationConfirmView() {
	}

	/**
	 * The password is never shown; only the login name is repeated to the user.
	 */
	public static final void show(Context context, boolean success, String loginName, String password) {
		final MessageDialog dialog = new MessageDialog();
		if (success) {
			dialog.withTitle(StringIds.registeredTitle).withDefaultLayout()
					.setMessage(StringUtils.join("\r\n", context.getString(StringIds.registeredMessage), loginName));
		} else {
			dialog.withTitle(StringIds.titleError).withDefaultLayout().setMessage(StringIds.Qc);
		}
		dialog.withNegativeButton(StringIds.closeButton).show(context);
	}

}
