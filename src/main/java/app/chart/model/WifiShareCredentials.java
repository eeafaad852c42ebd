package app.chart.model;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig;
import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.config.AppConfig.ConnectSection.ConnectSettings.WifiAp;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.data.model.ResourceInt;
import app.device.config.StatusMessage;
import app.resources.ids.ViewIds;
import app.text.model.CompositeText;
import app.wifi.connect.WifiConnectActivity;
import app.wifi.scan.WifiConnector;

import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.support.IntentResult;

/**
 * Credentials of a device's Wi-Fi access point, taken from a scanned or typed code, together with
 * the kind of device (its connect page profile) they were made for.
 */
public final class WifiShareCredentials implements Parcelable {

    public static final Parcelable.Creator<WifiShareCredentials> CREATOR = new Parcelable.Creator<WifiShareCredentials>() {
        @Override
        public final WifiShareCredentials createFromParcel(Parcel from) {
            return new WifiShareCredentials(from);
        }

        @Override
        public final WifiShareCredentials[] newArray(int num) {
            return new WifiShareCredentials[num];
        }
    };

    /**
     * Key of the credentials in the arguments of the details dialog.
     */
    private static final int detailsKey = ViewIds.keyDialogEntry;

    private final PageBase deviceKind;
    private final String ssid;

    private WifiShareCredentials(PageBase deviceKind, String ssid) {
        this.deviceKind = deviceKind;
        this.ssid = ssid;
    }

    /**
     * Fields are read in the order writeToParcel writes them: page first, then the SSID.
     */
    private WifiShareCredentials(Parcel from) {
        this.deviceKind = PageBase.readPage(from);
        this.ssid = ParcelUtils.readString(from);
    }

    /**
     * Credentials for the access point of page, named for the device identifier text. Null when
     * the page has no access point or the text is empty.
     */
    public static final WifiShareCredentials of(PageBase page, String text) {
        final WifiAp ap = (page == null) ? null : page.getWifiAp();
        if ((ap == null) || StringUtils.isEmpty(text))
            return null;

        return new WifiShareCredentials(page, ap.ssidFor(text));
    }

    /**
     * A scanned or typed code is taken as the name of a device's access point. The device kind is
     * the connect page whose access point has that name; null when no page has.
     */
    public static final WifiShareCredentials fromScanData(ResourceContext.ContextHolder holder, String code) {
        final String name = StringUtils.trim(code);
        final PageBase page = AppConfig.connectSectionOf(holder).getSettings().getDeviceKindVersions().pageForSsid(name);
        if (page == null)
            return null;

        return new WifiShareCredentials(page, page.getWifiAp().ssidFor(page.getWifiAp().snBaseOf(name)));
    }

    /**
     * The credentials shown by showDetails, when its dialog was closed with OK; otherwise null.
     */
    public static final WifiShareCredentials fromActivityResult(Context context, int code, IntentResult intent) {
        if (code != Activity.RESULT_OK)
            return null;

        final MessageDialog dialog = ToolsDialogBase.find(context, intent);
        return (dialog == null) ? null : (WifiShareCredentials) dialog.getArguments().getParcelable(detailsKey);
    }

    public static final WifiShareCredentials readParcelable(Parcel from) {
        return new WifiShareCredentials(from);
    }

    public static final void writeParcelable(Parcel to, WifiShareCredentials list) {
        list.writeToParcel(to, 0);
    }

    /**
     * Asks the user to prepare the device, with the access point's prepare title and message (the
     * page title when no prepare title is set). The answer comes back under request; the dialog
     * carries these credentials for fromActivityResult.
     */
    public final void showDetails(Activity activity, ResourceInt request) {
        final WifiAp ap = this.deviceKind.getWifiAp();
        final MessageDialog dialog = new MessageDialog();

        dialog.setTitle(((ap != null) && (ap.getPrepareTitle() != 0)) ? ap.getPrepareTitle() : this.deviceKind.getTitleId());
        if ((ap != null) && (ap.getPrepareMessage() != 0))
            dialog.setMessage(ap.getPrepareMessage());
        dialog.withPositiveButtonDefault();
        dialog.withNegativeButtonDefault();

        dialog.getArguments().putParcelable(detailsKey, this);
        dialog.showWithButtonSet(activity, request, DialogResult.STANDARD);
    }

    /**
     * Connect request for the access point: it is looked for by a scan, and the status texts name
     * it.
     */
    public final WifiConnectActivity.ConnectRequest toWifiConfig(ResourceContext.ContextHolder holder) {
        return new StatusMessage(new CompositeText().appendString(this.ssid), WifiConnector.Options.SecureOptions.create(this.ssid));
    }

    /**
     * The connect page profile of the device these credentials belong to; the device page is
     * opened with it.
     */
    public final PageBase getDeviceKind() {
        return this.deviceKind;
    }

    /**
     * Name of the device's access point.
     */
    public final String getSsid() {
        return this.ssid;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel to, int flags) {
        PageBase.writePage(to, this.deviceKind);
        ParcelUtils.writeString(to, this.ssid);
    }
}
