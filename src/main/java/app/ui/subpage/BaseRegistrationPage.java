/*
 * Runs the common registration flow: subclasses give view ids, the response type and session
 * setup, and this class runs the form, the request and the outcome. On create it sets a cancelled
 * result and requests details for the registration code, which restoreArguments read from the
 * arguments in attach. On load it looks up the device, user data and terms views, restores their
 * state and wires the submit button. A click checks terms, device input and user data in that
 * order and may ask the user to confirm their personal data. submitRegistration then builds a
 * CartSession and starts a ReaderConstants task. The task's completion reaches onResult, which
 * stores credentials, sets the result, calls the subclass hook and closes the page.
 */
package app.ui.subpage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import api.crypto.request.ApiResponse;
import api.crypto.request.LoginSession;
import api.crypto.request.ReaderConstants;
import app.chart.model.NetworkEntry;
import app.contact.sync.ReportRequests;
import app.contact.sync.data.type.CountMode;
import app.core.StringUtils;
import app.data.model.ActivityHost;
import app.device.PdfSource;
import app.download.AbstractUrlLoader;
import app.download.StoredFileLoader;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.shop.cart.CartSession;
import app.ui.subpage2.HeaderSubpage;
import de.zentedor.syr.connect.ui.view.UiScRegistrationAgbView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationDeviceView;
import de.zentedor.syr.connect.ui.view.UiScRegistrationUserDataView;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.AlertDialogBase;
import de.zentedor.tools.ui.BaseSubpageActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ResultListener;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;

/**
 * Response is the server reply type; getResponseClass must return its class so the task can
 * produce that type.
 */
abstract class BaseRegistrationPage<Response extends ApiResponse> extends HeaderSubpage implements View.OnClickListener {

    //region static fields
    private static final int ARG_CODE_KEY = ViewIds.argRegistrationCode;
    //endregion

    //region instance fields

    private UiScRegistrationDeviceView deviceView;
    /**
     * Each view is optional: a null view skips its check, its state restore and its part of the
     * request.
     */
    private UiScRegistrationUserDataView userDataView;
    private UiScRegistrationAgbView agbView;
    private CsButton submitButton;
    //endregion

    //region transition fields
    private String registrationCode;

    /**
     * Non-null from the first submit on; onResult compares it by identity to spot its completion,
     * and cancelRegistration interrupts it.
     */
    private ReaderConstants<CartSession, Response> registrationTask;
    private ProgressDialog progressDialog;
    /**
     * The credentials are taken at submit time so finishWithResult can store them once the request
     * succeeds.
     */
    private String loginName;
    private String password;
    private Class<Response> responseClass;
    //endregion

    /**
     * Sets up the base arguments for a registration page call.
     *
     * @param args     arguments of the resulting wizard or activity
     * @param codeInfo a unique code identifying the setup
     */
    static final void putRegistrationCode(ActivityHost args, String codeInfo) {

        args.putString(ARG_CODE_KEY, codeInfo);
    }

    @Override
    protected final void onSubpageResume() {

        super.onSubpageResume();

        PdfSource source = PdfSource.getInstance(this);

        // A true return only hides the content below; the listener passed in finishes the activity
        // when it gets a dialog result.
        if (!executeActionWithResult(source, new ResultListener() {
            @Override
            public final void onResult(ToolsDialogBase dialog, DialogResult result) {
                getActivity().finish();
            }
        })) {
            int error;

            // Content that is present but not a registration slave fills the device view and keeps
            // the page open. A registration slave gives errorCodeNotAvailable. No content at all
            // gives errorRegistration.
            if (source.hasContent()) {
                if (!source.isRegistrationSlave()) {
                    if (null != this.deviceView) {
                        this.deviceView.setRegisterCode(source);
                    }
                    return;
                }
                error = StringIds.errorCodeNotAvailable;
            } else {
                error = StringIds.errorRegistration;
            }

            // The content is hidden before the error dialog, and dismissing that dialog finishes
            // the activity.
            ViewUtils.setVisibilityState(getContentView(), false);
            showError(error);
        } else {
            ViewUtils.setVisibilityState(getContentView(), false);
        }

    }

    /**
     * Allows initialization of export specific fields.
     *
     * @param session the session on which the query is based regarding the registration code
     */
    protected abstract void onRegistrationStarted(CartSession session);

    abstract void onRegistrationSucceeded(Response response, NetworkEntry deviceItem);

    @Override
    public final void release() {

        cancelRegistration();
        super.release();
    }

    @Override
    protected final void onSubpageCreate() {

        // Sets the outcome to cancelled by default, so every exit except a successful registration
        // reports RESULT_CANCELED.
        getActivity().setResult(Activity.RESULT_CANCELED, null);

        // Uses registrationCode, which restoreArguments reads in attach.
        ReportRequests.requestDetails(getThreadSafeContext(), this, this.registrationCode);
    }

    protected abstract int getUserDataViewId();

    @Override
    protected final void onSubpageLoaded() {

        this.deviceView = (UiScRegistrationDeviceView) findViewInContent(getDeviceViewId());
        this.userDataView = (UiScRegistrationUserDataView) findViewInContent(getUserDataViewId());
        this.agbView = (UiScRegistrationAgbView) findViewInContent(getAgbViewId());
        this.submitButton = (CsButton) findViewInContent(getSubmitButtonId());

        if (null != this.deviceView) {
            this.deviceView.restoreState(getActivity(), true);
        }
        if (null != this.userDataView) {
            this.userDataView.applyState(getActivity(), true);
        }
        if (null != this.agbView) {
            this.agbView.restoreState(getActivity(), true);
        }
        Button button = this.submitButton;

        if (null != button) {
            button.setOnClickListener(this);
        }
        // Closes any progress dialog and interrupts a task still held from before, so the page
        // starts with no pending request.
        cancelRegistration();
    }

    @Override
    public final void onClick(View v) {

        // The checks short-circuit in this order: terms, device inputs, user data. The first one
        // that fails stops the submit, with no further action here.
        if (v == this.submitButton) {
            if (null == this.agbView || this.agbView.checkAgbAccepted()) {
                if (null == this.deviceView || this.deviceView.validateInputs()) {
                    if (null == this.userDataView || this.userDataView.validateInput()) {
                        // Only pages with a user data view ask for confirmation. The message is a
                        // prompt line and the person info joined with CRLF, and only a positive
                        // answer submits.
                        if (null != this.userDataView) {

                            ResultListener confirmer = new ResultListener() {
                                @Override
                                public final void onResult(ToolsDialogBase dialog, DialogResult result) {
                                    if (result == DialogResult.drPositive) {

                                        submitRegistration();
                                    }
                                }
                            };
                            String content = StringUtils.join("\r\n", getString(StringIds.confirmPersonInfo), this.userDataView
                                    .getRegistryPersonInfo());
                            AlertDialogBase<MessageDialog> dialog = new MessageDialog();

                            dialog.withTitle(StringIds.titleConfirmPersonInfo).withDefaultLayout().setMessage(content);

                            dialog.withNegativeButton(StringIds.dialogDismiss).withPositiveButton(StringIds.dialogConfirm)
                                    .showWithListener(getContext(), confirmer);
                        } else {
                            submitRegistration();
                        }
                    }
                }
            }
        }
    }

    @Override
    public final void attach(BaseSubpageActivity<?> activity) {
        super.attachSync(activity, true);

        // Arguments are restored right after attaching, then the response class is cached for the
        // task that submitRegistration creates.
        restoreArguments(getArguments());
        this.responseClass = getResponseClass();
    }

    /**
     * Called after completion of a task. For the registration task, the progress dialog is hidden and, on success,
     * {@link #onRegistrationSucceeded} is called before the page is finished.
     */
    @Override
    public final void onResult(Object object, boolean isOK) {

        if (null != object) {
            // Identity check: only the task held now counts; any other object goes to the base
            // class unchanged.
            if (object == this.registrationTask) {

                // Runs at once on the calling thread, before the posted work below, so credentials
                // and RESULT_OK are set before finishActivity runs.
                finishWithResult(isOK);

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {

                        // Closing the dialog and interrupting the task are posted to the UI thread
                        // instead of running on the calling thread.
                        cancelRegistration();
                    }
                });

                if (isOK) {
                    // The result and device request are read now and captured as finals. A null
                    // response still finishes the activity but skips onRegistrationSucceeded.
                    final Response response = this.registrationTask.getResult();
                    final NetworkEntry item = null == this.deviceView ? null : this.deviceView.createDeviceRequest();

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {

                            if (null != response) {
                                onRegistrationSucceeded(response, item);
                            }
                            finishActivity();
                        }
                    });
                }
                // Set to true so the base class sees the registration task as completed. A failed
                // registration keeps the RESULT_CANCELED set in onSubpageCreate.
                isOK = true;
            }
            super.onResult(object, isOK);
        } else {
            super.onResult(null, isOK);
        }
    }

    /**
     * Last step of the registration.
     * <p/>
     * Shows a progress dialog and starts a new {@link #registrationTask task} to send the request to the server,
     * handled by {@link #onResult}.
     *
     * @see #cancelRegistration()
     */
    private final void submitRegistration() {

        // Clears the dialog and task first, so a repeated submit interrupts the earlier task
        // before replacing it.
        cancelRegistration();

        // Create the progress

        this.progressDialog = ProgressDialog.show(getContext(), getStringOrDefault(StringIds.progressTitle, ""), getStringOrDefault
                (StringIds.progressMessage, ""), true, false);
        this.progressDialog.show();

        this.loginName = null == this.userDataView ? null : this.userDataView.getLoginName();
        this.password = null == this.userDataView ? null : this.userDataView.getPassword();

        CartSession session = new CartSession(this);

        // The subclass hook runs before the user data and code are added, so it gets a fresh
        // session.
        onRegistrationStarted(session);

        if (null != this.userDataView) {
            this.userDataView.populateRequest(session.getUser(), this.loginName, this.password);
        }
        // The registration code goes in last as the cart number, typed as a code-at-registration
        // count.
        session.getCartNo().setValue(this.registrationCode).setType(CountMode.cntCodeAtRegistration);

        if (null != this.deviceView) {
            this.deviceView.submitRegistration(session, this.userDataView);
        }

        this.registrationTask = new ReaderConstants<>(getContext(), this.responseClass);
        this.registrationTask.setRequestData(session).setResultCallback(this).setErrorMessageRes(StringIds.errorRegistration);

        // Started through its StoredFileLoader type; completion comes back into onResult through
        // setResultCallback(this).
        StoredFileLoader starter = this.registrationTask;

        if (null != starter) {
            starter.start();
        }
    }

    private final void finishWithResult(boolean isOK) {

        if (isOK) {
            // Only pages that collect user data store and persist the credentials, with remember
            // turned on.
            if (hasUserStep()) {

                LoginSession controller = getController();

                controller.getCredentials().setLogin(this.loginName).setPassword(getContext(), this.password)
                        .setRemember(true);
                controller.persist(getContext());
            }
            getActivity().setResult(Activity.RESULT_OK, null);
        }
    }

    private final void showError(int errorMsg) {

        ResultListener mayFinish = new ResultListener() {
            @Override
            public final void onResult(ToolsDialogBase dialog, DialogResult result) {


                getActivity().finish();
            }
        };

        new MessageDialog().withTitle(StringIds.titleError).withMessage(errorMsg).withNegativeButton(StringIds.dialogDismiss).showWithListener(getContext(), mayFinish);

    }

    /**
     * Dismisses the progress dialog and interrupts a running registration task.
     *
     * @see #submitRegistration()
     */
    private final void cancelRegistration() {

        if (null != this.progressDialog) {
            this.progressDialog.cancel();
        }
        this.progressDialog = null;

        AbstractUrlLoader registration = this.registrationTask;

        if (null != registration) {
            registration.interrupt();
        }
    }

    protected abstract boolean hasUserStep();

    protected abstract Class<Response> getResponseClass();

    protected abstract int getDeviceViewId();

    protected abstract int getSubmitButtonId();

    protected abstract int getAgbViewId();

    void restoreArguments(ActivityHost arguments) {

        // Subclasses may override this to read extra arguments, but they must call super so the
        // code is still read.
        this.registrationCode = arguments.getString(ARG_CODE_KEY);
    }

}
