/*
 * Runs a WifiConnector on a worker thread and keeps what its state updates report. At state 1 it
 * records the connector's elapsed time; at state 5 it records whether the connector connected and,
 * on Android 5.0 and later, its network binding. Every update is stored as the current state and
 * forwarded to the registered listeners under the tracker's lock. applyResult starts the
 * connector, onThreadSet subscribes the tracker to it, and resetState returns all fields to their
 * starting values.
 */
package app.wifi.scan;

import android.os.Build;

import app.data.model.ResourceContext;
import app.net.binding.NetworkBinding;
import app.ui.worker.ThreadFragment;

import java.util.List;

public final class ScanStateTracker extends ThreadFragment<WifiConnector, WifiConnector.StateListener>
    implements WifiConnector.StateListener {

  private boolean ready = false;
  private NetworkBinding binding = null;
  private int state2 = 0;
  private long timestamp = 0;

  public synchronized NetworkBinding getBinding() {
    return binding;
  }

  public synchronized long getTimestamp() {
    return timestamp;
  }

  public synchronized ScanStateTracker applyResult(ResourceContext context, WifiConnector.Options options) {
    initThread(options.createConnector(context));
    return this;
  }

  public synchronized boolean isReady() {
    return ready;
  }

  @Override
  protected Runnable createListenerTask(WifiConnector.StateListener listener) {
    // Snapshot of the state when the task is built for a listener that attaches later, so a stale
    // task is dropped rather than replaying an old state.
    final int state2 = this.state2;
    return new Runnable() {
      @Override
      public void run() {
        // Only deliver if the state has not changed since the task was created.
        if (state2 == ScanStateTracker.this.state2) {
          listener.onStateUpdated(ScanStateTracker.this, ScanStateTracker.this.state2);
        }
      }
    };
  }

  @Override
  protected void onThreadSet(WifiConnector thread) {
    thread.register(this);
  }

  @Override
  public void onStateUpdated(Object owner, int state2) {
    if (state2 == 1) {
      if (owner instanceof WifiConnector) {
        WifiConnector connector = (WifiConnector) owner;
        synchronized (this) {
          timestamp = connector.getElapsedMillis();
        }
      }
    } else if (state2 == 5) {
      if (owner instanceof WifiConnector) {
        WifiConnector connector = (WifiConnector) owner;
        synchronized (this) {
          ready = connector.isConnected();
          // The Network type exists only from API 21, so on older devices the binding stays null.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            binding = connector.getNetwork();
          }
        }
      }
    }
    // Listener callbacks run while the lock is held, so they see fields consistent with the state
    // they are given.
    synchronized (this) {
      this.state2 = state2;
      List<WifiConnector.StateListener> listeners = getListeners();
      if (listeners != null) {
        for (WifiConnector.StateListener listener : listeners) {
          listener.onStateUpdated(this, state2);
        }
      }
    }
  }

  @Override
  protected synchronized void resetState() {
    ready = false;
    binding = null;
    state2 = 0;
    timestamp = 0;
  }
}
