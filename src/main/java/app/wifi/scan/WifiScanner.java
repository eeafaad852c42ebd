/*
 * Performs one Wi-Fi scan on a handler thread and keeps the scan results. run checks the
 * permission and, if a scan can start, registers for scan broadcasts. Otherwise, when Wi-Fi is
 * off, it asks for Wi-Fi to be enabled and waits for the enabled broadcast before trying again.
 * Outcomes, success or failure, go through handleResults, which stores the results, reports the
 * final phase and interrupts; the interrupt drops the listener and unregisters both receivers.
 */
package app.wifi.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import app.core.ListUtils;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.data.model.VersionCheck;
import app.android.receiver.ListenerReceiver;
import app.net.binding.WifiNetworks;
import app.ui.worker.HandlerThreadHolder;
import wifi.receiver.ScanResultsReceiver;
import wifi.receiver.WifiStateReceiver;

import java.util.List;

public final class WifiScanner extends HandlerThreadHolder
    implements ScanResultsReceiver.ScanListener, WifiStateReceiver.WifiStateListener {

  private WifiManager wifiManager = null;
  private WifiStateReceiver enableTask = null;
  private ScanResultsReceiver searchTask = null;
  private ScanListener listener = null;
  private List<ScanResult> results = null;
  private boolean scanSucceeded = false;

  WifiScanner(ResourceContext owner) {
    super(owner);
  }

  private void setPhase(int phase) {
    if (DebugLog.enabled) {
      String phase2;
      switch (phase) {
        case 0:
          phase2 = "INIT";
          break;
        case 1:
          phase2 = "ACTIVATING_WIFI";
          break;
        case 2:
          phase2 = "SEARCHING_NETWORKS";
          break;
        default:
          phase2 = "FINISHED";
      }
      DebugLog.log(this, phase2);
    }
    // Read once into a local, because interrupt may clear the field between the check and the
    // call.
    ScanListener listener = this.listener;
    if (listener != null) {
      listener.onPhaseChanged(this, phase);
    }
  }

  @SuppressLint("MissingPermission")
  private void scanNow(boolean succeeded) {
    if (!isInterrupted()) {
      // Stops the scan receiver before reading results so no further broadcast triggers another
      // pass; without a WifiManager the results are null.
      stopSearch();
      WifiManager wifiManager = this.wifiManager;
      List<ScanResult> results = wifiManager == null ? null : ScanResultsReceiver.getScanResultsFor(owner, wifiManager);
      handleResults(succeeded, results);
    }
  }

  private void handleResults(boolean succeeded, List<ScanResult> results) {
    // Only the first outcome is handled, because the interrupt at the end makes later calls return
    // at once.
    if (!isInterrupted()) {
      stopEnable();
      stopSearch();
      if (DebugLog.enabled) {
        if (succeeded) {
          DebugLog.log(this, "Scan succeeded");
        } else {
          DebugLog.warn(this, "Scan failed");
        }
        DebugLog.log(this, "Networks: " + ListUtils.describe(results));
        if (results != null) {
          for (ScanResult result : results) {
            DebugLog.log(this, "Network: " + result);
          }
        }
      }
      synchronized (this) {
        scanSucceeded = succeeded;
        this.results = results;
      }
      // The final phase must be reported before interrupt, since interrupt clears the listener.
      setPhase(3);
      interrupt();
    }
  }

  private synchronized void startSearch() {
    // Guarded so a repeated call keeps a single receiver; its callbacks arrive on this holder's
    // handler thread.
    if (searchTask == null) {
      searchTask = new ScanResultsReceiver();
      searchTask.register(owner, this, getHandlerThread());
    }
  }

  private synchronized void startEnable() {
    if (enableTask == null) {
      enableTask = new WifiStateReceiver();
      enableTask.register(owner, this, getHandlerThread());
    }
  }

  private synchronized void stopSearch() {
    ListenerReceiver.unregisterQuietly(searchTask, owner);
    // Clearing the field makes onScanResults ignore any late broadcast from the old receiver.
    searchTask = null;
  }

  private synchronized void stopEnable() {
    ListenerReceiver.unregisterQuietly(enableTask, owner);
    enableTask = null;
  }

  // Returns true when a scan was started (or its results were already handled).
  private boolean tryStartSearch(WifiManager wifiManager) {
    if (ScanResultsReceiver.isScanAvailableFor(owner, wifiManager)) {
      setPhase(2);
      startSearch();
      // When a scan cannot be requested, the results available now are read at once and reported
      // as a failed scan.
      if (!ScanResultsReceiver.canScanWith(owner, wifiManager)) {
        scanNow(false);
      }
      return true;
    }
    return false;
  }

  /**
   * Null until handleResults runs, and also after a failure that produced no results.
   */
  public List<ScanResult> getResults() {
    return results;
  }

  public void setListener(ScanListener listener) {
    this.listener = listener;
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onScanResults(ScanResultsReceiver task, Context context, boolean succeeded) {
    if (task == searchTask) {
      scanNow(succeeded);
    }
  }

  @Override
  public void interrupt() {
    // Cleared first so no phase callback follows the interrupt.
    listener = null;
    stopEnable();
    stopSearch();
    super.interrupt();
  }

  @SuppressLint("MissingPermission")
  @Override
  public void run() {
    super.run();
    setPhase(0);
    if (VersionCheck.hasPermission(owner.getContext())) {
      wifiManager = WifiNetworks.getWifiManagerFor(owner);
      if (wifiManager != null) {
        if (tryStartSearch(wifiManager)) {
          return;
        } else if (!wifiManager.isWifiEnabled()) {
          setPhase(1);
          startEnable();
          if (WifiStateReceiver.setWifiEnabledFor(owner, wifiManager, true)) {
            return;
          }
        }
      }
    }
    handleResults(false, null);
  }

  @SuppressLint("MissingPermission")
  @Override
  public void onWifiState(WifiStateReceiver task, Context context, int wifiState) {
    // Other Wi-Fi states, such as enabling, are ignored and the receiver keeps waiting.
    if (task == enableTask && wifiState == WifiManager.WIFI_STATE_ENABLED) {
      if (!isInterrupted()) {
        stopEnable();
        WifiManager wifiManager = this.wifiManager;
        // With Wi-Fi now on, the scan is tried once more; if it still cannot start, the scan
        // fails.
        if (wifiManager == null || !tryStartSearch(wifiManager)) {
          handleResults(false, null);
        }
      }
    }
  }

  /**
   * Receives phase numbers 0 to 3, which setPhase logs as INIT, ACTIVATING_WIFI,
   * SEARCHING_NETWORKS and FINISHED.
   */
  public interface ScanListener {

    void onPhaseChanged(Object owner, int phase);
  }
}
