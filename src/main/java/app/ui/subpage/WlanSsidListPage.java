/*
 * Lets the user pick a WLAN network reported by a device, or type a custom SSID, and sends the
 * SSID and password to the device. On create the page registers as the scan callback on the
 * device's first connection adapter and requests the list. onDevicesFound puts a custom-SSID row
 * first, stores the list and reports loading as done; bindViews builds the list from the stored
 * items. A row click opens a dialog for the password, plus the SSID in the custom case. A positive
 * result comes back through onHandleResult, which connects, returns the SSID as a result extra and
 * closes. release unregisters the callback.
 */
package app.ui.subpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ListView;

import app.bluetooth.device.DeviceTag;
import app.bluetooth.device.protocol.ScanListener;
import app.bluetooth.device.protocol.WlanSsidType;
import app.chart.model.ConnectionStatusView;
import app.chart.model.ConnectionStatusView.Summary.ConnectionState;
import app.chart.model.ScreenBase;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.core.StringUtils;
import app.form.fields.EditTextField;
import app.form.fields.TextViewField;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewKeys;
import app.ui.list.SimpleRowAdapter;
import app.water.setup.PanelBase;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.adapter.BaseArrayAdapter;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ItemClickListener;

import java.util.List;

/**
 * A wizard page allowing to select or enter and send a WLAN configuration to a device.
 */
public final class WlanSsidListPage extends BaseDeviceSubpage<ConnectionStatusView> implements ScanListener, ItemClickListener<DeviceTag> {

    /**
     * The two request keys tell the dialog types apart; onHandleResult resolves both to request
     * codes to know which fields to read.
     */
    private static final ResourceInt ACTION_PASSWORD = ViewKeys.requestWlanPassword, ACTION_CUSTOM_SSID = ViewKeys.requestCustomSsid;

    /**
     * Null until onDevicesFound stores the scanned list.
     */
    private List<DeviceTag> ssidItems = null;

    /**
     * Shows a list of WLAN network configs available for the device.
     *
     * @param parent  an activity to launch the page from
     * @param request request ID for identifying the result of the page again
     * @param setup   represents the current device to get the list for
     */
    public static final void start(Activity parent, int request, ScreenBase setup) {

        ActivityHost arguments = UiSubpageReflectionActivity.newBuilder(parent);

        AbstractDevicePage.putDevice(arguments, setup);
        UiSubpageReflectionActivity.startForResult2(parent, WlanSsidListPage.class, arguments, request);
    }

    /**
     * @see #start
     */
    public static final void startWithSelector(Activity parent, ResourceInt request, ScreenBase setup) {

        // Resolves the resource into an int request code for the parent, then delegates.
        start(parent, request.get(parent), setup);
    }

    @Override
    final ConnectionStatusView castDevice(PanelBase widget) {

        return widget instanceof ConnectionStatusView ? (ConnectionStatusView) widget : null;
    }

    @Override
    public final void onItemClick(BaseArrayAdapter<DeviceTag> adapter, View view, int position, DeviceTag value) {

        WlanSsidType connection = value.getConnection();
        ResourceInt query = null;
        MessageDialog dialog = new MessageDialog();

        dialog.withNegativeButton(StringIds.dialogDismiss).withPositiveButton(StringIds.dialogConfirm);

        // Field layout per case: the custom dialog has the SSID editor at index 0. The other
        // dialog has a read-only SSID label at index 0 and keeps the SSID as tag 0. The password
        // editor is then added at index 1 in both, which onHandleResult relies on.
        switch (connection) {

            case wstCustomSsid:
                query = ACTION_CUSTOM_SSID;

                EditTextField customSsid = new EditTextField();

                customSsid.setHintSize(StringIds.labelSsid);
                dialog.withTitle(StringIds.titleCustomSsid).addField(customSsid);
                break;
            default: {
                query = ACTION_PASSWORD;

                TextViewField stub = new TextViewField();
                // The formatted SSID is shown in the label and also stored as the dialog tag, so
                // the formatted value is the one sent.
                String ssid = StringUtils.formatSsid(value.getSerial());

                stub.getHint().setString(getString(StringIds.labelSsid) + ": " + ssid);
                stub.setTextStyle(Typeface.BOLD);
                dialog.withTitle(StringIds.titleWlanPassword).addField(stub).addTag(ssid);
                break;
            }
        }

        EditTextField password = new EditTextField();

        password.setHintSize(StringIds.hintWlanPassword).setPassword();
        dialog.addField(password).showWithResource(getActivity(), query, DialogResult.drPositive);
    }

    @Override
    final void bindViews(ConnectionStatusView s, boolean finished) {

        ListView root = (ListView) findViewInContent(ViewIds.wlanSsidList);

        if (null != root) {
            // A divider height of 0 removes the separators between rows.
            root.setDividerHeight(0);

            BaseArrayAdapter<DeviceTag> adapter = new SimpleRowAdapter(getActivity(), this.ssidItems);

            adapter.attachTo(root, this);
            root.setAdapter(adapter);
        }
    }

    @Override
    final void refreshValues(ConnectionStatusView widget) {
        // Nothing to do
    }

    /**
     * Removes the page as callback of the connection and releases the page.
     */
    @Override
    public final void release() {

        ConnectionState connection = getConnectionState();

        if (null != connection) {
            // Clearing the callback stops the connection from calling back into a released page.
            connection.setCallback(null);
        }
        super.release();
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected final void onSubpageCreate() {

        // The result is cancelled by default; only a completed WLAN send replaces it with
        // RESULT_OK.
        setResultCode(Activity.RESULT_CANCELED);

        ConnectionState connection = getConnectionState();

        if (null != connection) {
            connection.setCallback(this);
            connection.requestWlanList();
        } else {
            // Without a connection adapter there is nothing to scan, so loading is reported as
            // failed at once.
            onResult(this, false);
        }
    }

    @Override
    protected final int getLayoutResId() {

        return ViewIds2.pageWlanSsidList;
    }


    /**
     * Receives the found WLAN entries and shows them as list, preceded by an entry for a custom SSID.
     *
     * @param results list of entries for display
     */
    @Override
    public final void onDevicesFound(List<DeviceTag> results) {

        // Index 0 is the custom SSID entry, so scanned networks start at position 1. The caller's
        // list itself is changed and kept.
        results.add(0, new DeviceTag(WlanSsidType.wstCustomSsid));
        this.ssidItems = results;
        onResult(this, true);
    }

    @Override
    protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult result) {

        // Both request codes are handled here and return true, even when cancelled or incomplete;
        // other codes go to the base class.
        if (requestCode == resolveWith(ACTION_CUSTOM_SSID) || requestCode == resolveWith(ACTION_PASSWORD)) {
            if (resultCode == Activity.RESULT_OK) {

                MessageDialog dialog = (MessageDialog) ToolsDialogBase.find(getContext(), result);

                if (null != dialog) {

                    String ssid;

                    // The custom case reads the text of field 0; the password case uses tag 0, set
                    // in onItemClick.
                    if (requestCode == resolveWith(ACTION_CUSTOM_SSID)) {
                        EditTextField ssidField = dialog.getField(0, EditTextField.class);

                        ssid = null == ssidField ? null : ssidField.getTextSource().resolveText(getContext());
                    } else {
                        ssid = dialog.getTag(0);
                    }

                    EditTextField passwordField = dialog.getField(1, EditTextField.class);
                    String password = null == passwordField ? null : passwordField.getTextSource().resolveText(getContext());

                    // Without both values nothing happens and the page stays open.
                    if (null != ssid && null != password) {
                        ConnectionState connection = getConnectionState();

                        if (null != connection) {
                            connection.connectWlan(ssid, password);

                            IntentResult wizardResult = IntentResult.createEmpty();

                            // The chosen SSID is returned under the key wlanSsid together with
                            // RESULT_OK.
                            wizardResult.putString("wlanSsid", ssid);
                            startSubpage(Activity.RESULT_OK, wizardResult);
                        } else {
                            // If the adapter is gone since the dialog opened, the result stays
                            // cancelled but the page still closes.
                            setResultCode(Activity.RESULT_CANCELED);
                        }
                        finishActivity();
                    }
                }
            }

            return true;
        }
        return super.onHandleResult(requestCode, resultCode, result);
    }


    private final ConnectionState getConnectionState() {

        ConnectionStatusView s = getCurrentDevice();

        // Adapter 0 of the device view serves as its connection state; with no device the result
        // is null.
        return null == s ? null : s.getAdapter(0);
    }

}
