package app.chart.model;

import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;

/**
 * Credentials of a device's Wi-Fi access point, taken from a scanned or typed code, together with
 * the kind of device (its connect page profile) they were made for.
 */
public final class WifiShareCredentials {

    private final PageBase deviceKind;

    WifiShareCredentials(PageBase deviceKind) {
        this.deviceKind = deviceKind;
    }

    /**
     * The connect page profile of the device these credentials belong to; the device page is
     * opened with it.
     */
    public final PageBase getDeviceKind() {
        return this.deviceKind;
    }
}
