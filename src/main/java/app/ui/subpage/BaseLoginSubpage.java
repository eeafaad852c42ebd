/*
 * Abstract base for subpages that show a login view and handle its clicks. Subclasses supply the
 * layout, login view id, title and three request codes, and onActivityResult routes results by
 * those codes. onCreateContent sets the layout, finds the login view, registers this object as its
 * listener and fills the view from the session credentials. A login click opens a one-field
 * username dialog. On a positive result the new login is stored, the password is cleared, the view
 * is refreshed and, for a non-empty name, a cart session is posted. A register click stores the
 * typed credentials and starts a search page whose result returns under the login request code.
 */
package app.ui.subpage;

import android.content.Context;

import app.resources.ids.StringIds;
import app.ui.subpage2.RegistrationPage;
import app.shop.cart.CartSession;
import app.data.model.ResourceActivity;
import api.crypto.request.LoginSession;
import app.core.StringUtils;
import app.form.fields.EditTextField;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiLoginView;
import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.support.IntentResult;

/**
 * The result path depends on the request codes returned by the abstract getters, and the login
 * view must exist before any refreshLogin call.
 */
public abstract class BaseLoginSubpage extends UiReflectedSubpageActivityItem implements UiLoginView.LoginClickListener {

    /**
     * Assigned in onCreateContent. refreshLogin dereferences it, so calling refreshLogin before
     * content creation throws a NullPointerException.
     */
    private UiLoginView loginView;

    protected abstract int getLoginViewId();

    protected abstract int getTitleResId();

    protected abstract int getLayoutResId();

    /**
     * The dialog, login and action codes must differ from each other. onActivityResult tests login
     * first, then dialog, then action, so with equal codes only the first matching branch ever
     * runs.
     */
    protected abstract int getDialogRequestCode();

    protected abstract int getLoginRequestCode();

    protected abstract int getActionRequestCode();

    /**
     * Read only in onRegisterClick, where true adds the secondary mode to the search arguments.
     */
    protected abstract boolean isLoginRequired();

    /**
     * The registration page is started with the action request code, so its result lands in the
     * action branch of onActivityResult.
     */
    protected final void openStartPage() {
        RegistrationPage.startRegistration(getActivity(), getActionRequestCode(), getTitleResId());
    }

    @Override
    protected final boolean requiresSession() {
        return false;
    }

    protected final void refreshLogin() {
        // Copies the stored login, the password (read through a Context) and the remember flag
        // into the login view.
        final LoginSession.Credentials credentials = getSession().getCredentials();
        this.loginView.setCredentials(credentials.getLogin(), credentials.getPassword(getContext()), credentials.isRemember());
    }

    @Override
    protected boolean onActivityResult(final int requestCode, final int resultCode, final IntentResult result) {
        final Context context = getContext();
        if (requestCode == getLoginRequestCode()) {
            // -1 is the value of Activity.RESULT_OK. On success this page passes the same code on
            // as its own result and finishes. On any other code the view is refreshed instead.
            if (resultCode == -1) {
                setResultCodeAndFinish(-1);
            } else {
                refreshLogin();
            }
            return true;
        } else if (requestCode == getDialogRequestCode()) {
            if (resultCode == -1) {
                // If no dialog can be found for the result, nothing changes, but the code still
                // counts as handled.
                final MessageDialog dialog = (MessageDialog) ToolsDialogBase.find(context, result);
                if (dialog != null) {
                    // Index 0 is the single EditTextField that onLoginClick adds to the dialog.
                    final EditTextField field = dialog.getField(
                            0,
                            EditTextField.class
                    );
                    if (field != null) {
                        final String login = field.getTextSource().resolveText(context);
                        // The new login is saved with a null password, so refreshLogin then shows
                        // the new name with the cleared password.
                        getSession().getCredentials().setLogin(login).setPassword(context, null);
                        refreshLogin();

                        // The cart session is posted only when the login has text. A null or empty
                        // entry stops after the refresh.
                        if (StringUtils.hasText(login)) {
                            new CartSession.CartSessionFactory(login).createOptions().postResult(getContext());
                        }
                    }
                }
            }
            return true;
        } else if (requestCode == getActionRequestCode()) {
            if (resultCode == -1) {
                // The "registered" message appears only on success. Other result codes are still
                // consumed by returning true.
                refreshLogin();
                new MessageDialog()
                        .withTitle(StringIds.registeredTitle)
                        .withMessage(StringIds.registeredMessage)
                        .withNegativeButton(StringIds.closeButton)
                        .show(getContext());
            }
            return true;
        } else {
            // Codes outside the three subclass codes are passed to the superclass, and its return
            // value is returned unchanged.
            return super.onActivityResult(
                    requestCode,
                    resultCode,
                    result
            );
        }
    }

    @Override
    protected void onCreateContent(final ResourceActivity arg) {
        super.onCreateContent(arg);
        // The layout is set after super and before the lookup, so findViewById2 searches the
        // layout just applied.
        setContentLayout(getLayoutResId());
        this.loginView = (UiLoginView) findViewById2(getLoginViewId());
        this.loginView.setOnLoginClickListener(this);
        // Fills the freshly found view with the current session credentials.
        refreshLogin();
    }

    @Override
    public final void onLoginClick(final UiLoginView view) {
        final String username = view.getUsername();
        // The dialog is typed as AlertDialogBase, so the chained builder result has to be cast
        // back to MessageDialog before addField is available.
        final AlertDialogBase<MessageDialog> dialog = new MessageDialog();
        final EditTextField input = new EditTextField();
        input.getTextSource().setString(username); // use current name
        ((MessageDialog) dialog
                .withTitle(StringIds.usernameDialogTitle)
                .withMessage(StringIds.usernameDialogMessage)
                .withNegativeButton(StringIds.closeButton)
                .withPositiveButton(StringIds.usernameDialogConfirm))
                .addField(input)
                .show(getActivity(), getDialogRequestCode(), DialogResult.drPositive);
    }

    /**
     * The typed login, password and remember flag are written to the session before the search
     * page starts. If that page fails, the login branch of onActivityResult shows them again
     * through refreshLogin.
     */
    @Override
    public final void onRegisterClick(final UiLoginView view) {
        getSession()
                .getCredentials()
                .setLogin(view.getUsername())
                .setPassword(getContext(), view.getPassword())
                .setRemember(view.isRememberChecked());
        // Primary mode is always set. Secondary mode is added only when the subclass requires
        // login.
        final SearchSubpageItem.SearchArguments builder = new SearchSubpageItem.SearchArguments().withPrimaryMode();
        if (isLoginRequired()) {
            builder.withSecondaryMode();
        }
        builder.startResult(getActivity(), getLoginRequestCode());
    }
}
