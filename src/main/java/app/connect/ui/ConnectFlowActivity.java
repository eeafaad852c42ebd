/*
 * Runs a connect flow as a chain of activity results: get share text, turn it into
 * WifiShareCredentials, show their details, connect to the Wi-Fi network and hand back a
 * PendingRequest. onCreate2 either starts from data passed in by launchWithData or begins input
 * through startNetworkCheck, which opens the scanner when VersionCheck allows it and otherwise a
 * code entry dialog. Each step's result comes back to onActivityResult under its own request key,
 * and a non-OK result at any input step ends the flow through finish2. The caller reads the
 * outcome with fromResult.
 */
package app.connect.ui;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.chart.model.CodeNumberCodec;
import app.chart.model.WifiShareCredentials;
import app.core.StringUtils;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import app.data.model.VersionCheck;
import app.device.config.CommandPrefix;
import app.form.fields.EditTextField;
import app.net.binding.NetworkBinding;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import d.a.c.a.j.callbacks.ViewKeys;
import app.ui.subpage2.QrScanPage;
import app.wifi.connect.WifiConnectActivity;

import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.TransparentActivityDelegate;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultData;

public final class ConnectFlowActivity extends TransparentActivityDelegate {
    /**
     * Each key identifies one step when its result returns to onActivityResult, where getValue
     * turns it into the request code to compare against.
     */
    private static final ResourceInt scannerRequest = ViewKeys.keyA;
    private static final ResourceInt helpScannerRequest = ViewKeys.keyB;
    private static final ResourceInt codeEntryRequest = ViewKeys.keyC;
    private static final ResourceInt errorDialogRequest = ViewKeys.keyD;
    private static final ResourceInt resultRequest = ViewKeys.keyE;
    private static final ResourceInt finishRequest = ViewKeys.keyF;

    /**
     * Intent extra keys: contextKey holds the title string id, textKey and dataKey hold the preset
     * input, and entryKey holds the parcelled credentials or PendingRequest.
     */
    private static final int contextKey = ViewIds.contextId;
    private static final int textKey = ViewIds.textId;
    private static final int dataKey = ViewIds.dataId;
    private static final int entryKey = ViewIds.entryId;

    /**
     * Only an OK result that carries an intent yields a PendingRequest. Any other code, or a
     * missing intent, gives null, so callers must check for it.
     */
    public static final PendingRequest fromResult(int code, IntentResult intent) {
        if (code == Activity.RESULT_OK) {
            if (intent == null)
                return null;

            return (PendingRequest) intent.getParcelable(entryKey);
        }

        return null;
    }

    /**
     * Empty input, from a cancelled scan or a blank dialog, ends the flow. Input that yields no
     * credentials shows an error, and closing that error restarts code entry through
     * errorDialogRequest.
     */
    private final void processInput(String str) {
        if (StringUtils.isEmpty(str))
            finish2();
        else {
            WifiShareCredentials list = WifiShareCredentials.fromScanData(this, str);
            if (list == null)
                showErrorDialog(StringIds.noMatchMessage);
            else
                list.showDetails(getActivity(), resultRequest);
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK. That result arrives under
     * errorDialogRequest and starts code entry again.
     */
    private final void showErrorDialog(int idx) {
        ((MessageDialog) new MessageDialog()
                .setTitle(StringIds.errorTitle)
                .setMessage(idx)
                .withoutCancel()
                .setPositiveButton(StringIds.okLabel))
                .showWithButtonSet(getActivity(), errorDialogRequest, DialogResult.STANDARD);
    }

    public static final void launch(Activity activity, int request) {
        // No preset data is passed, so onCreate2 goes straight to startNetworkCheck. The title
        // extra becomes that code dialog's title.
        ActivityHost intent = TransparentActivityDelegate.newLaunchRequest(activity, ConnectFlowActivity.class);
        intent.putInt(contextKey, StringIds.connectTitle);

        ActivityDelegate.startActivityWithHelper(activity, request, intent, null);
    }

    public static final void launchWithData(Activity activity, int request,
                                             PageBase page,
                                             String text) {
        ActivityHost intent = TransparentActivityDelegate.newLaunchRequest(activity, ConnectFlowActivity.class);
        intent.putInt(contextKey, StringIds.connectTitle);
        // The preset path needs both extras, because onCreate2 ignores page when text is empty.
        intent.putParcelable(dataKey, page);
        intent.putString(textKey, text);

        ActivityDelegate.startActivityWithHelper(activity, request, intent, null);
    }

    public static final void launchWithIdentifier(Activity activity, ResourceInt key,
                                                   PageBase page,
                                                   String text) {
        // Resolves the resource key to this activity's request code before delegating to
        // launchWithData.
        int request = key.get(activity);
        launchWithData(activity, request, page, text);
    }

    private final void startNetworkCheck() {
        // When VersionCheck allows it, input comes from the scanner. Otherwise the user types a
        // code, filtered by CodeInputFilter, into a dialog that cannot be cancelled and that
        // reports under codeEntryRequest.
        if (VersionCheck.isSupported(getContext()))
            QrScanPage.openScanner(getActivity(), scannerRequest);
        else {
            EditTextField editText = new EditTextField();
            editText
                    .setHintSize(StringIds.hintText)
                    .setInputType(528529)
                    .addFilter(new CodeNumberCodec.CodeInputFilter());

            new MessageDialog()
                    .withPositiveButtonDefault()
                    .withNegativeButtonDefault()
                    .withoutCancel()
                    .setTitle(getActivityParams().getInt(contextKey))
                    .setMessage(StringIds.enterCodeTitle)
                    .addField(editText)
                    .showWithResource(getActivity(), codeEntryRequest, DialogResult.drPositive);
        }
    }

    @Override
    protected final boolean onActivityResult(int request, int code, IntentResult intent) {
        // The first scanner's result is not read here. An OK result only opens the help scanner,
        // and only that second step's text is processed.
        if (request == getValue(scannerRequest)) {
            if (code == Activity.RESULT_OK) {
                QrScanPage.openHelpScanner(getActivity(), helpScannerRequest);
            } else
                finish2();

            return true;
        }

        // Empty text from getResultText reaches processInput, which treats it as the end of the
        // flow.
        if (request == getValue(helpScannerRequest)) {
            if (code == Activity.RESULT_OK)
                processInput(QrScanPage.getResultText(intent));
            else
                finish2();

            return true;
        }

        if (request == getValue(codeEntryRequest)) {
            if (code == Activity.RESULT_OK) {
                // The dialog and its first EditTextField are looked up from the result. If either
                // is missing, processInput gets null and the flow ends.
                MessageDialog dialog = (MessageDialog) ToolsDialogBase.find(getContext(), intent);
                EditTextField editText = (dialog == null) ? null : (EditTextField) dialog.getField(0, EditTextField.class);

                processInput((editText == null) ? null : editText.getTextSource().resolveText(getContext()));
            } else
                finish2();

            return true;
        }

        // OK on the error dialog runs startNetworkCheck again, so the user can retry a code that
        // failed any number of times.
        if (request == getValue(errorDialogRequest)) {
            if (code == Activity.RESULT_OK)
                startNetworkCheck();
            else
                finish2();

            return true;
        }

        if (request == getValue(resultRequest)) {
            // A null result ends the flow. Otherwise the credentials travel in helper under
            // entryKey, so they come back with the connect step's result under finishRequest.
            WifiShareCredentials list = WifiShareCredentials.fromActivityResult(getContext(), code, intent);
            if (list == null)
                finish2();
            else {
                ResultData helper = new ResultData(Activity.RESULT_OK);
                helper.putParcelable(entryKey, list);

                WifiConnectActivity.connectForResult(getActivity(), finishRequest, list.toWifiConfig(this), helper);
            }

            return true;
        }

        if (request == getValue(finishRequest)) {
            // A result is set only when the connect step returned OK and this activity is top
            // level. It rebuilds the credentials from the returned bundle and pairs them with the
            // network state found in the intent. In every case the flow then ends.
            if ((code == Activity.RESULT_OK) && isTopLevel()) {
                BundleAccessor bundle = ActivityDelegate.newHelper(getContext(), intent);
                if (bundle != null) {
                    WifiShareCredentials list = (WifiShareCredentials) bundle.getParcelable(entryKey);
                    if (list != null) {
                        IntentResult helper = IntentResult.createEmpty();
                        helper.putParcelable(entryKey, new PendingRequest(list, WifiConnectActivity.findOrDefaultWifiState(intent)));

                        setResultCodeAndData(Activity.RESULT_OK, helper);
                    }
                }
            }

            finish2();
            return true;
        }

        return super.onActivityResult(request, code, intent);
    }

    @Override
    protected final void onCreate2(ResourceActivity registry) {
        super.onCreate2(registry);

        // A non-null registry means the activity is being recreated during the flow, so no step is
        // started again here.
        if (registry == null) {
            BundleAccessor intent = getActivityParams();

            String str = intent.getString(textKey);
            // The page is read only when text is non-empty. With no page, the flow falls back to
            // scanning or code entry.
            PageBase page = StringUtils.isEmpty(str) ? null : (PageBase) intent.getParcelable(dataKey);
            if (page == null)
                startNetworkCheck();
            else {
                // If the preset page and text yield no credentials, a toast is shown and the flow
                // ends without setting a result.
                WifiShareCredentials list = WifiShareCredentials.of(page, str);
                if (list == null) {
                    ViewUtils.showToast(getActivity(), StringIds.toastText, 0);
                    finish2();
                } else
                    list.showDetails(getActivity(), resultRequest);
            }
        }
    }

    /**
     * Outcome of the flow: the credentials, plus a CommandPrefix built from the access point URL and
     * the network binding reported by the connect step.
     */
    public static final class PendingRequest
            implements Parcelable {
        /**
         * CREATOR rebuilds instances through the private Parcel constructor.
         */
        public static final Parcelable.Creator<PendingRequest> CREATOR = new Creator<PendingRequest>() {
            @Override
            public final PendingRequest createFromParcel(Parcel from) {
                return new PendingRequest(from);
            }

            @Override
            public final PendingRequest[] newArray(int num) {
                return new PendingRequest[num];
            }
        };

        private final WifiShareCredentials request;
        private final CommandPrefix session;

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * Fields are read in the same order writeToParcel writes them: credentials first, then the
         * prefix.
         */
        private PendingRequest(Parcel from) {
            this.request = WifiShareCredentials.readParcelable(from);
            this.session = CommandPrefix.readFromParcel(from);
        }

        PendingRequest(WifiShareCredentials list, NetworkBinding binding) {
            this.request = list;
            // list must not be null, because its access point URL is read to build the prefix.
            this.session = new CommandPrefix(list.getDeviceKind().getWifiAp().getUrl(), binding);
        }

        public final WifiShareCredentials getRequest() {
            return this.request;
        }

        public final CommandPrefix getSession() {
            return this.session;
        }

        @Override
        public final void writeToParcel(Parcel to, int flags) {
            WifiShareCredentials.writeParcelable(to, this.request);
            CommandPrefix.writeTo(to, this.session);
        }
    }
}
