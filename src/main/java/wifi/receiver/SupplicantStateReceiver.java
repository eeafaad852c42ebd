/*
 * Forwards supplicant state-change broadcasts to one StateListener, logging each state when debug
 * logging is on.
 */
package wifi.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import app.android.receiver.ListenerReceiver;
import app.data.model.DebugLog;

public final class SupplicantStateReceiver extends ListenerReceiver<SupplicantStateReceiver.StateListener> {

    public interface StateListener {
        void onStateChanged(SupplicantStateReceiver supplicantStateReceiver, Context context, SupplicantState state);
    }

    @Override
    protected final IntentFilter createFilter() {
        return new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    }

    @Override
    protected final void handleIntent(Context context, Intent intent, StateListener listener) {
        // The new state comes from EXTRA_NEW_STATE as a Parcelable SupplicantState.
        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
        if(DebugLog.enabled) {
            DebugLog.debug(this, "state: "+state);
        }
        if(listener != null) {
            // A broadcast without a state is passed on as INVALID, so the listener never receives
            // null; with no listener, nothing is delivered.
            if(state == null)
                state = SupplicantState.INVALID;
            listener.onStateChanged(this, context, state);
        }
    }
}
