/*
 * Tells a known SSID apart from a custom one.
 */
package app.bluetooth.device.protocol;

public enum WlanSsidType {
	wstKnownSsid,
	wstCustomSsid
}
