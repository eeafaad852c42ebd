/*
 * Forwards Wi‑Fi on/off state broadcasts to one WifiStateListener and offers static helpers that
 * switch Wi‑Fi through WifiNetworks. ScanConnector registers it before switching Wi‑Fi on and
 * waits for the enabled state.
 */
package wifi.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import app.android.receiver.ListenerReceiver;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.net.binding.WifiNetworks;

public final class WifiStateReceiver extends ListenerReceiver<WifiStateReceiver.WifiStateListener> {

    public interface WifiStateListener {
        void onWifiState(WifiStateReceiver wifiStateReceiver, Context context, int wifiState);
    }

    /**
     * Returns WifiNetworks' result; callers such as ScanConnector learn that Wi‑Fi is on from the
     * later broadcast.
     */
    public static boolean setWifiEnabled(Context c, WifiManager manager, boolean enabled) {
        return WifiNetworks.setWifiEnabled(c, manager, enabled);
    }

    public static boolean setWifiEnabledFor(ResourceContext c, WifiManager manager, boolean enabled) {
        return setWifiEnabled(c.getContext(), manager, enabled);
    }

    @Override
    protected final IntentFilter createFilter() {
        return new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
    }

    @Override
    protected final void handleIntent(Context context, Intent intent, WifiStateListener listener) {
        // A missing extra reads as WIFI_STATE_UNKNOWN, which is logged and dropped, like any value
        // not listed below.
        final int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        switch(state) {
            // The four known states (disabled, disabling, enabled, enabling) are logged and passed
            // on; without a listener they stop here.
            case WifiManager.WIFI_STATE_DISABLED:
                if(DebugLog.enabled)
                    DebugLog.info(this, "Wifi state disabled");
                if(listener == null)
                    return;
                break;

            case WifiManager.WIFI_STATE_DISABLING:
                if(DebugLog.enabled)
                    DebugLog.info(this, "Wifi state disabling");
                if(listener == null)
                    return;
                break;

            case WifiManager.WIFI_STATE_ENABLED:
                if(DebugLog.enabled)
                    DebugLog.info(this, "Wifi state enabled");
                if(listener == null)
                    return;
                break;

            case WifiManager.WIFI_STATE_ENABLING:
                if(DebugLog.enabled)
                    DebugLog.info(this, "Wifi state enabling");
                if(listener == null)
                    return;
                break;

            case WifiManager.WIFI_STATE_UNKNOWN:
                if(DebugLog.enabled)
                    DebugLog.warn(this, "Wifi state unknown");
                return;

            default:
                return;
        }

        // Reached only for the four known states, with a listener present.
        listener.onWifiState(this, context, state);
    }
}
