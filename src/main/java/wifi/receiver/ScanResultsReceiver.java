/*
 * Listens for the scan-results-available broadcast and tells one ScanListener whether the scan
 * produced new results. Static helpers read scan results and check whether a scan can run.
 */
package wifi.receiver;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import app.android.receiver.ListenerReceiver;
import app.data.model.DebugLog;
import app.data.model.PermissionUtils;
import app.data.model.ResourceContext;
import app.net.binding.WifiNetworks;

import java.util.List;

public final class ScanResultsReceiver extends ListenerReceiver<ScanResultsReceiver.ScanListener> {

    public interface ScanListener {
        void onScanResults(ScanResultsReceiver scanResultsReceiver, Context context, boolean wasScanSuccessful);
    }

    /**
     * Returns null without fine or coarse location permission instead of calling getScanResults,
     * so callers must treat null as no results.
     */
    @SuppressLint("MissingPermission")
    public static List<ScanResult> getScanResults(Context c, WifiManager manager) {
        if(PermissionUtils.hasFineLocation(c) || PermissionUtils.hasCoarseLocation(c)) {
            return manager.getScanResults();
        }
        return null;
    }

    @SuppressLint("MissingPermission")
    public static List<ScanResult> getScanResultsFor(ResourceContext c, WifiManager manager) {
        return getScanResults(c.getContext(), manager);
    }

    /**
     * Wi‑Fi being on is enough. With Wi‑Fi off, API 18 and later still allow scans when the app
     * can read Wi‑Fi state and scan-always mode is on; older releases cannot scan.
     */
    public static boolean isScanAvailable(Context c, WifiManager manager) {
        if(manager.isWifiEnabled()) {
            return true;
        } else if(android.os.Build.VERSION.SDK_INT >= 18) {
            return PermissionUtils.canAccessWifiState(c) && manager.isScanAlwaysAvailable();
        } else {
            return false;
        }
    }
    
    public static boolean isScanAvailableFor(ResourceContext c, WifiManager manager) {
        return isScanAvailable(c.getContext(), manager);
    }

    public static boolean canScanWith(ResourceContext c, WifiManager manager) {
        return WifiNetworks.canScanFor(c, manager);
    }

    @Override
    protected final IntentFilter createFilter() {
        return new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    }

    @Override
    protected final void handleIntent(Context context, Intent intent, ScanListener listener) {
        boolean success;
        // EXTRA_RESULTS_UPDATED exists from API 23 and defaults to false here; older releases have
        // no such flag, so every broadcast counts as success.
        if(android.os.Build.VERSION.SDK_INT >= 23) {
            success = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
        } else {
            success = true;
        }
        if(DebugLog.enabled) {
            if(success) {
                DebugLog.debug(this, "scan succeeded.");
            } else {
                DebugLog.warn(this, "scan failed");
            }
        }
        if(listener != null) {
            listener.onScanResults(this, context, success);
        }
    }
}
