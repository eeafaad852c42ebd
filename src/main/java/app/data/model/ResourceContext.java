/*
 * Holds the application context derived from the Context passed in and forwards flag, integer and
 * string resource lookups and broadcast receiver registration to helper classes. The nested
 * interfaces let other code ask for a ResourceContext instance.
 */
package app.data.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import app.core.Session;
import app.core.StringUtils;

public final class ResourceContext implements app.model.ContextHolder {

    private final Context context;

    public ResourceContext(Context context) {
        // Stores the application-level context rather than the one passed in.
        this.context = context.getApplicationContext();
    }

    public final Context getContext() {
        return context;
    }

    public final boolean isFlagSet (int resourceId) {
        // A flag that cannot be resolved reads as false.
        return isFlagSetOrDefault(resourceId, false);
    }

    public final boolean isFlagSetOrDefault(int resourceId, boolean defaultValue) {
        return ClassNames.flagOrDefault(context, resourceId, defaultValue);
    }

    public final int getIntFlag (int resourceId, int defaultValue) {
        return ClassNames.intFlagOrDefault(context, resourceId, defaultValue);
    }

    public final String getResourceString (int resourceId) {
        return StringUtils.loadString(context, resourceId);
    }

    public final Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, HandlerThread thread) {
        // The receiver's callbacks run on this thread's handler. When Session.handlerOf yields
        // null, nothing is registered and null is returned, the same value a registration with no
        // sticky broadcast returns.
        Handler handler = Session.handlerOf(thread);
        if (handler == null) return null;
        return context.registerReceiver(receiver, filter, null, handler);
    }

    public final void unregisterReceiver(BroadcastReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public interface ContextHolder {
        ResourceContext getThreadSafeContext();
    }

    public interface ContextProvider extends ContextHolder, app.model.ContextHolder {}
}
