/*
 * Pairs a WLAN SSID kind, fixed at construction, with a serial that starts as null and may be set
 * later; neither value is checked.
 */
package app.bluetooth.device;

import app.bluetooth.device.protocol.WlanSsidType;

public final class DeviceTag {

    private String                      serial         = null;
    private final WlanSsidType          connection;

    public DeviceTag(WlanSsidType connection) {
        this.connection = connection;
    }

    public final String getSerial() {
        return serial;
    }
    
    public final WlanSsidType getConnection() {
        return connection;
    }

    public final void setSerial(String serial) {
        this.serial = serial;
    }
    
}
