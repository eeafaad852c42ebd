/*
 * Shows one ConnectionInfo as a result page with a title, detail text, an optional footer and two
 * buttons, and reports OK or no result to its caller. launchResult passes the info and a flag,
 * derived from UserAccount.checkRequest, that enables the positive button. onCreate2 fills the
 * views. onClick either confirms through a dialog when the info is highlighted or sets OK
 * directly, and the dialog's answer returns through onActivityResult under backRequest.
 */
package app.connect.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.contact.sync.model.UserAccount;
import app.core.StringUtils;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import app.device.ConnectionInfo;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewKeys;

import de.zentedor.syr.connect.ui.activity.UiReflectedActivity;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class ResultActivity
        extends CsReflectedActivity.Page
        implements View.OnClickListener {
    private static final int resultKey = ViewIds.dataId;
    private static final int flagKey = ViewIds.flagId;
    private static final ResourceInt backRequest = ViewKeys.keyA;

    private Button positiveButton;
    private Button negativeButton;
    /**
     * Copied from result.isHighlighted, this decides whether the positive button asks for
     * confirmation before reporting OK.
     */
    private boolean retryable = false;

    public static final void launchResult(DialogHost host, int requestCode,
                                           ConnectionInfo result,
                                           UserAccount task) {
        ActivityHost intent = new ActivityHost(host, UiReflectedActivity.AppLowTransparent.class);
        intent.putParcelable(resultKey, result);
        // The positive button is enabled only when checkRequest returns false for this host.
        intent.putBoolean(flagKey, !task.checkRequest(host));

        CsReflectedActivity.SimpleActivity.startForResult(host, ResultActivity.class, requestCode, intent);
    }

    public static final void launchResultFromTarget(DialogHost host,
                                                     ResourceInt requestCode, ConnectionInfo result,
                                                     UserAccount task) {
        int request = requestCode.get(host);
        launchResult(host, request, result, task);
    }

    @Override
    protected final boolean onActivityResult(int request, int resultCode, IntentResult data) {
        // Only confirming the dialog sets OK. Cancelling it still closes the page, but without
        // setting OK.
        if (request == getValue(backRequest)) {
            if (resultCode == Activity.RESULT_OK)
                setResultCodeOnly(Activity.RESULT_OK);

            this.finish2();
            return true;
        }

        return super.onActivityResult(request, resultCode, data);
    }

    @Override
    protected final void onCreate2(ResourceActivity registry) {
        super.onCreate2(registry);

        setContentLayout(ViewIds2.resultLayout);

        BundleAccessor intent = getActivityParams();
        ConnectionInfo result = (ConnectionInfo) intent.getParcelable(resultKey);

        TextView textField = (TextView) findViewById2(ViewIds.titleId);
        TextView detailField = (TextView) findViewById2(ViewIds.detailId);
        View container = findViewById2(ViewIds.footerContainerId);
        TextView text = (TextView) findViewById2(ViewIds.footerTextId);

        positiveButton = (Button) findViewById2(ViewIds.okButtonId);
        negativeButton = (Button) findViewById2(ViewIds.cancelButtonId);

        Context context = getContext();
        retryable = result.isHighlighted();

        ViewUtils.setTextSafe(textField, result.resolveTitleText(context));

        // The value is appended only when the detail text is non-empty and the result is enabled.
        // For example, detail "Signal" with value "80" gives "Signal (80)".
        String str = result.resolveDetailText(context);
        if (StringUtils.isNotEmpty(str)) {
            String value = result.isEnabled() ? result.getValueText() : null;
            if (!StringUtils.isEmpty(value)) {
                str += (" (" + value + ")");
            }
        }

        ViewUtils.setTextSafe(detailField, str);

        String scanCode = result.resolveFooterText(context);
        ViewUtils.setTextSafe(text, scanCode);
        ViewUtils.setTextResource(positiveButton, result.getIconResId());

        ViewUtils.setEnabledState(intent.getBoolean(flagKey), this.positiveButton);
        // The footer container and text are shown only when the footer text is non-empty.
        ViewUtils.setVisibilityStates(StringUtils.isNotEmpty(scanCode), container, text);

        ViewUtils.setClickListeners(this, positiveButton, negativeButton);
    }

    @Override
    public final void onClick(View field) {
        if (field == null)
            return;

        // Positive with retryable shows the dialog and returns, so the page stays open until the
        // dialog answers. Otherwise positive sets OK and falls through to finish2. Negative
        // finishes without setting a result, and any other view is ignored.
        if (field == positiveButton) {
            if (this.retryable) {
                ((MessageDialog) new MessageDialog()
                        .setMessage(StringIds.confirmMessage)
                        .setPositiveButton(StringIds.confirmTitle)
                        .setNegativeButton(StringIds.cancelLabel)
                        .setIcon(android.R.drawable.ic_dialog_alert))
                        .showWithButtonSet(getActivity(), backRequest, DialogResult.STANDARD);

                return;
            }
            setResultCodeOnly(Activity.RESULT_OK);
        } else if (field != negativeButton)
            return;

        finish2();
    }
}
