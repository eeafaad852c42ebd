/*
 * Declares Wi-Fi operations that each take an Android Context and return a boolean. They cover
 * saving, updating, configuring, enabling, disabling, removing and forgetting networks identified
 * by SSID, and connecting with an array of keys. They also cover scheduling a network for a time
 * window and set of weekdays, and checking whether a network is connected or known and whether a
 * location lies within a radius.
 */
package app.wifi.api;

import android.content.Context;

import java.util.Date;
import java.util.List;

public interface WifiApi {
    boolean addSchedule(Context context, String SSID, String signal, Date scheduleStart, Date scheduleEnd, String daysOfWeek);

    boolean connectWithKeys(Context context, String[] WifiKeys, String SSID);

    boolean removeNetwork(Context context, String SSID);

    boolean enableNetwork(Context context, String SSID);

    boolean disableNetwork(Context context, String SSID);

    boolean isConnected(Context context, String SSID);

    boolean addNetwork(Context context, String SSID, String passphrase, String securityType);

    boolean isKnown(Context context, String SSID);

    boolean updateNetwork(Context context, String SSID, String passphrase, String securityType);

    boolean configureNetwork(Context context, String SSID, String passphrase, List<String> allowedKeyMgmt, List<String> allowedProtocols, List<String> allowedAuthAlgorithms, List<String> allowedPairwiseCiphers, List<String> allowedGroupCiphers, List<String> allowedGroupManagementCiphers);

    boolean forget(Context context, String SSID);

    boolean isInRange(Context context, double latitude, double longitude, double radius);

    /**
     * A callback variant that inherits every operation above and also receives onNetworkEvent with
     * the context and the SSID concerned.
     */
    public interface WifiApiCallback extends WifiApi {
        void onNetworkEvent(Context context, String SSID);
    }

}
