/*
 * Gathers the string resource IDs for the Wi-Fi not-connected title and message and for two scan
 * result messages.
 */
package app.res2;

public final class StringIds {
    public static final int wifiTitle = R.string.wifi_not_connected_title;
    public static final int wifiMessage = R.string.wifi_not_connected_message;
    public static final int wifiErrorPrimary = R.string.wifi_scan_result_message_S;
    public static final int wifiErrorSecondary = R.string.wifi_scan_result_message;
}
