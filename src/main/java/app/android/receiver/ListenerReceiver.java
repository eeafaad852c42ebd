/*
 * Adapts a BroadcastReceiver to a typed listener. register stores the listener and registers this
 * receiver, with the subclass's filter, on the given HandlerThread. onReceive then passes each
 * intent to handleIntent together with the stored listener, and unregister clears the listener
 * again. Subclasses supply createFilter and handleIntent.
 */
package app.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.HandlerThread;

import app.data.model.DebugLog;
import app.data.model.ResourceContext;

public abstract class ListenerReceiver<ListenerType> extends BroadcastReceiver {
  private ListenerType listener;
  
  /**
   * Lets callers tear down a receiver field that may never have been created; a null receiver is
   * skipped.
   */
  public static final void unregisterQuietly(ListenerReceiver<?> receiver, ResourceContext context) {
    if (receiver != null) {
      receiver.unregister(context);
    }
  }
  
  public ListenerReceiver() {
    
    this.listener = null;
  }
  
  protected abstract void handleIntent(Context context, Intent intent, ListenerType listener);
  
  protected abstract IntentFilter createFilter();
  
  public final void register(ResourceContext context, ListenerType listener, HandlerThread thread) {
    if (DebugLog.enabled) {
      DebugLog.log(this, "registerReceiverInWorkerThread");
    }
    this.listener = listener;
    context.registerReceiver(this, createFilter(), thread);
  }
  
  public final void unregister(ResourceContext context) {
    
    if (DebugLog.enabled) {
      DebugLog.log(this, "unregisterReceiver");
    }
    // The listener is cleared before unregistering, so a broadcast delivered in between reaches
    // handleIntent with a null listener.
    this.listener = null;
    context.unregisterReceiver(this);
  }
  
  @Override
  public final void onReceive(Context context, Intent intent) {
    // A null context or intent is dropped rather than passed to subclasses.
    if ((context != null) && (intent != null)) {
      handleIntent(context, intent, this.listener);
    }
  }
}
