/*
 * Runs one Wi‑Fi connection attempt on its own handler thread and reports progress as integer
 * states to a single StateListener. run() fetches the Wi‑Fi and connectivity managers and calls
 * attemptConnect, which retries through retryConnect and hands each try to a subclass's
 * connectWithManager. The Options subclass picks the path. SecureOptions yields a ScanConnector,
 * which scans for the SSID, reads its security type, then lets a SupplicantWaiter start the join
 * and wait for supplicant completion. OpenOptions yields a NetworkConnector, which files a
 * NetworkRequest and waits for NetworkCallback. Success and failure are recorded through
 * completeConnection, which stores the result, reports the finished state and interrupts the
 * thread.
 */
package app.wifi.scan;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Parcel;
import android.os.Parcelable;

import app.android.receiver.ListenerReceiver;
import app.core.StringUtils;
import app.core.storage.PairListener;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.model.ListenerRegistrar;
import app.net.binding.NetworkBinding;
import app.net.binding.WifiNetworks;
import app.net.binding.WifiNetworks.SecurityType;
import app.net.binding.WifiNetworks.TargetNetwork;
import app.ui.worker.HandlerThreadHolder;
import wifi.receiver.SupplicantStateReceiver;
import wifi.receiver.WifiStateReceiver;

import java.util.Date;

/**
 * OptionsType ties each connector subclass to the options class that creates it, so ScanConnector
 * can call SecureOptions methods such as findNetwork and NetworkConnector can call
 * buildNetworkRequest.
 */
public abstract class WifiConnector<OptionsType extends WifiConnector.Options> extends HandlerThreadHolder implements ListenerRegistrar<WifiConnector.StateListener> {

    /**
     * Connector for SecureOptions. It listens to three sources whose callbacks carry their sender:
     * the scanner's phase events, the Wi‑Fi state broadcast and the SupplicantWaiter's pair
     * result. Each handler ignores a sender that is no longer the current field, so a stopped
     * helper cannot move the flow on.
     */
    private static final class ScanConnector extends WifiConnector<Options.SecureOptions> implements
            WifiScanner.ScanListener,
            WifiStateReceiver.WifiStateListener,
            PairListener<Object, Boolean> {

        private WifiStateReceiver stateReceiver;
        private WifiScanner scanner;
        private SupplicantWaiter waiter;

        ScanConnector(ResourceContext c, Options.SecureOptions options) {
            super(c, options);
            this.stateReceiver = null;
            this.waiter = null;
        }

        /**
         * The state receiver is registered before Wi‑Fi is switched on so the enabled broadcast
         * cannot arrive unheard; onWifiState then continues with connectAfterScan.
         */
        private void enableWifiAndWait(WifiManager manager) {
            notifyState(STATE_ENABLING_WIFI);
            registerStateReceiver();
            WifiStateReceiver.setWifiEnabledFor(owner, manager, true);
        }

        /**
         * The managers are read into locals once; they stay null until run() has fetched them, and
         * without them the attempt fails at once. findNetwork returns null while no security type
         * is known (parseEncryption sets it after a scan, or a parcel restores it), and that case
         * goes back to attemptConnect, which retries or gives up.
         */
        private synchronized void connectAfterScan() {
            final WifiManager wifiManager = this.wifiManager;
            final ConnectivityManager connectivityManager = this.connectivityManager;
            if(wifiManager != null && connectivityManager != null) {
                final TargetNetwork connector = options.findNetwork(owner, wifiManager);
                if(connector == null) {
                    attemptConnect();
                } else {
                    notifyState(STATE_CONNECTING_WIFI);
                    // Any earlier waiter is interrupted first; the new one gets the scan timeout
                    // (10000 ms by default) as its completion deadline and reports back through
                    // onPair.
                    stopWaiter();
                    (this.waiter = new SupplicantWaiter(owner, connectivityManager, options.getScanTimeout(), connector)).setCallback(this);
                    this.waiter.start();
                }
            } else {
                completeConnection(false, null);
            }
        }

        /**
         * The field is cleared before the interrupt, so a late onPair from the old waiter fails
         * its sender check.
         */
        private synchronized void stopWaiter() {
            final Thread thread = this.waiter;
            this.waiter = null;
            if(thread != null) {
                thread.interrupt();
            }
        }

        /**
         * The scanner is taken and cleared under the lock but interrupted outside it; once
         * cleared, the old scanner's onPhaseChanged calls are ignored.
         */
        private void stopScanner() {
            final Thread thread;
            synchronized(this) {
                thread = this.scanner;
                this.scanner = null;
            }
            if(thread != null) {
                thread.interrupt();
            }
        }

        /**
         * Creates at most one receiver; calls while one is registered do nothing.
         */
        private synchronized void registerStateReceiver() {
            if(this.stateReceiver == null) {
                (this.stateReceiver = new WifiStateReceiver()).register(owner, this, getHandlerThread());
            }
        }

        /**
         * The field is cleared after unregistering so a later registerStateReceiver builds a fresh
         * receiver.
         */
        private synchronized void unregisterStateReceiver() {
            ListenerReceiver.unregisterQuietly(this.stateReceiver, owner);
            this.stateReceiver = null;
        }

        /**
         * Any running scanner is stopped first. The field is set before start() inside the lock so
         * the new scanner's first phase event already matches this.scanner.
         */
        private void startScanner() {
            stopScanner();
            final WifiScanner scanner = new WifiScanner(owner);
            scanner.setListener(this);
            synchronized(this) {
                this.scanner = scanner;
                scanner.start();
            }
        }

        /**
         * A hidden SSID skips the scan and goes straight to connectAfterScan, switching Wi‑Fi on
         * first if needed; any other SSID is scanned first so its security type can be read from
         * the scan result.
         */
        @Override
        final void connectWithManager(WifiManager wifiManager) {
            if(this.options.isHiddenSsid()) {
                if(wifiManager.isWifiEnabled()) {
                    connectAfterScan();
                } else {
                    enableWifiAndWait(wifiManager);
                }
            } else {
                startScanner();
            }
        }

        /**
         * Only the current waiter's result counts. Success binds the network through finish(true);
         * failure goes to attemptConnect, which retries or gives up once the retry count is used
         * up.
         */
        @Override
        public final void onPair(Object sender, Boolean success) {
            if(sender == waiter) {
                stopWaiter();
                if(success) {
                    finish(true);
                } else {
                    attemptConnect();
                }
            }
        }

        /**
         * Events from a replaced scanner or arriving after interrupt are dropped.
         */
        @Override
        public final void onPhaseChanged(Object sender, int event) {
            if(sender != this.scanner || isInterrupted()) {
                return;
            }
            switch(event) {
                // WifiScanner's phase codes map onto this class's states: 1 to enabling Wi‑Fi, 2
                // to searching, 3 to handling the results; other codes are ignored.
                case 1:
                    notifyState(STATE_ENABLING_WIFI);
                    break;

                case 2:
                    notifyState(STATE_SEARCHING_NETWORKS);
                    break;

                case 3:
                    // scan finished: pick the result for the wanted SSID
                    final WifiScanner scanner = (WifiScanner)sender;
                    // A null result (nothing matched the SSID), like a missing WifiManager, leads
                    // to attemptConnect and so to a retry.
                    final ScanResult result = WifiNetworks.findBestScanResult(scanner.getResults(), options.getSsid());
                    stopScanner();
                    if(result != null && this.wifiManager != null) {
                        // The result's capabilities string sets the security type findNetwork
                        // needs; Wi‑Fi may have been switched off since the scan, so its state is
                        // checked again.
                        options.parseEncryption(result.capabilities);
                        final WifiManager wifiManager = this.wifiManager;
                        if(!wifiManager.isWifiEnabled()) {
                            enableWifiAndWait(wifiManager);
                        } else {
                            connectAfterScan();
                        }
                    } else {
                        attemptConnect();
                    }
                    break;

                default:
                    break;
            }
        }

        /**
         * Stops the waiter, then the receiver, then the scanner, before the thread itself.
         * completeConnection calls this override too, so each finished connection tears the
         * helpers down.
         */
        @Override
        public final void interrupt() {
            stopWaiter();
            unregisterStateReceiver();
            stopScanner();
            super.interrupt();
        }

        /**
         * Reacts only to the current receiver reporting the enabled state; unregistering first
         * keeps a second enabled broadcast from starting another connect.
         */
        @Override
        public final void onWifiState(WifiStateReceiver wifiStateReceiver, Context context, int wifiState) {
            if(wifiStateReceiver == this.stateReceiver &&
                    wifiState == WifiManager.WIFI_STATE_ENABLED &&
                    !isInterrupted()) {
                unregisterStateReceiver();
                connectAfterScan();
            }
        }
    }

    /**
     * Thread that asks a TargetNetwork to connect and then waits for the supplicant to report
     * COMPLETED, reporting true or false at most once to its PairListener.
     */
    private static final class SupplicantWaiter extends HandlerThreadHolder implements SupplicantStateReceiver.StateListener {

        private final ConnectivityManager connectivity;
        private SupplicantStateReceiver connector;
        private PairListener<Object, Boolean> callback;
        private final long timeoutMillis;
        private final TargetNetwork options;

        SupplicantWaiter(ResourceContext c, ConnectivityManager connectivity, long timeoutMillis, TargetNetwork options) {
            super(c);
            this.callback = null;
            this.connector = null;
            this.connectivity = connectivity;
            this.timeoutMillis = timeoutMillis;
            this.options = options;
        }

        /**
         * The callback is taken and cleared under the lock, so it fires at most once even if
         * timeout and completion race; the waiter then interrupts itself, which the polling loop
         * in run checks for.
         */
        private void finishWaiting(boolean value) {
            final PairListener<Object, Boolean> callback;
            synchronized(this) {
                callback = this.callback;
                this.callback = null;
            }
            if(callback != null) {
                callback.onPair(this, value);
            }
            interrupt();
        }

        private synchronized void registerStateReceiver() {
            if(connector == null) {
                (connector = new SupplicantStateReceiver()).register(owner, this, getHandlerThread());
            }
        }

        private synchronized void unregisterStateReceiver() {
            ListenerReceiver.unregisterQuietly(connector, owner);
            connector = null;
        }

        /**
         * Set before start() by ScanConnector; a result reached before a callback is set is not
         * delivered.
         */
        final void setCallback(PairListener<Object, Boolean> callback) {
            this.callback = callback;
        }

        /**
         * Clearing the callback first means an outside interrupt, such as from stopWaiter, reports
         * nothing back to the connector.
         */
        @Override
        public final void interrupt() {
            callback = null;
            unregisterStateReceiver();
            super.interrupt();
        }

        @Override
        public final void onStateChanged(SupplicantStateReceiver supplicantStateReceiver, Context context, SupplicantState state) {
            // Only COMPLETED matters. When options.reconnect() returns false, the code logs that
            // the device is not on the target SSID and keeps waiting for a later state or the
            // timeout.
            if(state == SupplicantState.COMPLETED && !isInterrupted()) {
                if(this.options.reconnect()) {
                    if(DebugLog.enabled) {
                        DebugLog.info(this, "state is completed, device is connected with ssid "+this.options.getSsid());
                    }
                    // On API 21 and later the Wi‑Fi network is bound through WifiNetworks before
                    // success is reported.
                    if(android.os.Build.VERSION.SDK_INT >= 21) {
                        WifiNetworks.bindWifiNetwork(context, this.connectivity);
                    }
                    // The receiver is removed before finishWaiting so no further supplicant
                    // broadcasts reach this waiter.
                    unregisterStateReceiver();
                    finishWaiting(true);
                } else if(DebugLog.enabled) {
                    DebugLog.warn(this, "state is completed, but device is not connected with ssid "+this.options.getSsid());
                }
            }
        }

        @Override
        public final void run() {
            super.run();
            // The waiter fails at once through finishWaiting(false) if Wi‑Fi is off, if the
            // TargetNetwork has no config, or if connect() returns false. The receiver is
            // registered before connect() so an early COMPLETED broadcast is caught.
            if(this.options.isWifiEnabled() && this.options.hasConfig()) {
                registerStateReceiver();
                if(this.options.connect()) {
                    final long startTime = new Date().getTime();
                    // wait for the supplicant to report completion until the timeout
                    while(!isInterrupted()) {
                        waitFor(100, 100);
                        // Math.abs treats a clock jump in either direction as elapsed time. With
                        // the default 10000 ms timeout and 100 ms waits, the loop checks about 100
                        // times before failing.
                        if(Math.abs(new Date().getTime() - startTime) >= this.timeoutMillis) {
                            finishWaiting(false);
                        }
                    }
                    // The loop ends only on interrupt, either from finishWaiting or from outside,
                    // so nothing more is reported here.
                    return;
                }
            }
            finishWaiting(false);
        }
    }

    /**
     * Connector for OpenOptions: one NetworkRequest per try, answered by NetworkCallback with a
     * network or null.
     */
    private static final class NetworkConnector extends WifiConnector<Options.OpenOptions> implements NetworkCallback.NetworkListener {

        private NetworkCallback callback = null;

        NetworkConnector(ResourceContext c, Options.OpenOptions options) {
            super(c, options);
        }

        /**
         * The field is taken and cleared under the lock, then released outside it; a cleared field
         * makes onNetworkResult ignore that callback.
         */
        private void releaseCallback() {
            NetworkCallback callback;
            synchronized(this) {
                callback = this.callback;
                this.callback = null;
            }
            if(callback != null) {
                callback.release();
            }
        }

        @Override
        final void connectWithManager(WifiManager wifiManager) {
            // Any earlier request is released first. With Wi‑Fi off the try fails outright,
            // because this path does not switch Wi‑Fi on.
            releaseCallback();
            if(!wifiManager.isWifiEnabled()) {
                completeConnection(false, null);
            } else {
                final NetworkCallback callback = new NetworkCallback(owner);
                callback.register(this);
                // The field is set before startRequest inside the lock, so even a fast reply
                // passes the sender check in onNetworkResult.
                synchronized(this) {
                    this.callback = callback;
                    callback.startRequest(options.buildNetworkRequest(), getHandler(), options.getTimeoutMillis());
                }
            }
        }

        @Override
        public final void interrupt() {
            releaseCallback();
            super.interrupt();
        }

        @Override
        public final void onNetworkResult(Object sender, Network network) {
            // A non-null network becomes the stored NetworkHandle and a success. Null
            // (unavailable, or the request was not made) ends as a failure without another try.
            if(sender == this.callback) {
                releaseCallback();
                completeConnection(network != null, network == null ? null : new NetworkBinding.NetworkHandle(network));
            }
        }
    }

    /**
     * Wraps a managed callback and turns the framework's outcomes into a single onNetworkResult
     * call.
     */
    private static final class NetworkCallback extends WifiNetworks.CallbackList.ManagedCallback implements ListenerRegistrar<NetworkCallback.NetworkListener> {

        interface NetworkListener {
            void onNetworkResult(Object sender, Network network);
        }

        private NetworkListener listener = null;

        NetworkCallback(ResourceContext c) {
            super(c);
        }

        /**
         * The listener is cleared under the lock, so only the first outcome is delivered.
         */
        private void notifyListener(Network network) {
            final NetworkListener listener;
            synchronized(this) {
                listener = this.listener;
                this.listener = null;
            }
            if(listener != null) {
                listener.onNetworkResult(this, network);
            }
        }

        @Override
        protected final void onNetworkRequested(boolean networkRequested) {
            super.onNetworkRequested(networkRequested);
            // A request that was not made counts as no network.
            if(!networkRequested) {
                notifyListener(null);
            }
        }

        /**
         * The listener is cleared before the base release, so nothing is reported after release.
         */
        @Override
        public final void release() {
            this.listener = null;
            super.release();
        }

        @Override
        public final void register(NetworkListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onAvailable(Network network) {
            super.onAvailable(network);
            // The network state is bound before the listener hears of the network.
            bindNetworkState(network, true);
            notifyListener(network);
        }

        @Override
        public final void onUnavailable() {
            super.onUnavailable();
            notifyListener(null);
        }
    }

    /**
     * Receives the STATE_ constants below, on whichever thread calls notifyState.
     */
    public interface StateListener {
        void onStateUpdated(Object sender, int state);
    }

    /**
     * Parcelable connection settings. The base writes ssid, passphrase and hidden flag in that
     * order, and subclasses append their own fields after them, so each Parcel constructor must
     * read in the same order as the matching writeToParcel.
     */
    public static abstract class Options implements Parcelable {

        private String passphrase;
        private boolean hiddenSsid;
        private final String ssid;

        public abstract WifiConnector createConnector(ResourceContext scontext);

        public abstract boolean isSecure();

        public abstract boolean isScanRequired();

        @Override
        public final int describeContents() {
            return 0;
        }

        private Options(String ssid) {
            this.passphrase = null;
            this.hiddenSsid = false;
            this.ssid = ssid;
        }

        /**
         * Fields are set to defaults, then overwritten in the order writeToParcel writes them.
         */
        private Options(Parcel parcel) {
            this.passphrase = null;
            this.hiddenSsid = false;
            this.ssid = ParcelUtils.readNullableString(parcel);
            this.passphrase = ParcelUtils.readString(parcel);
            this.hiddenSsid = ParcelUtils.readFlag(parcel);
        }

        /**
         * Read by retryConnect: tries allowed, the wait step, and the total wait between tries.
         */
        abstract int getRetryCount();

        abstract long getRetryDelay();

        abstract long getRetryInterval();

        public final String getSsid() {
            return this.ssid;
        }

        String getPassphrase() {
            return this.passphrase;
        }

        final boolean isHiddenSsid() {
            return this.hiddenSsid;
        }

        /**
         * Returns this for chaining; SecureOptions overrides it to also reset its encrypted flag.
         */
        public Options setPassphrase(String passphrase) {
            this.passphrase = passphrase;
            return this;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            ParcelUtils.writeStringValue(parcel, this.ssid);
            ParcelUtils.writeString(parcel, this.passphrase);
            ParcelUtils.writeBoolean(parcel, this.hiddenSsid);
        }

        /**
         * Reads an Options written by writeOptions; the class-tagged form lets the concrete
         * subclass be rebuilt through its CREATOR.
         */
        public static final Options fromParcel(Parcel parcel) {
            return (Options) ParcelUtils.readRequiredParcelable(parcel);
        }

        public static final void writeOptions(Parcel parcel, Options options) {
            ParcelUtils.writeParcelableWithClass(parcel, options);
        }

        /**
         * Settings for a network joined after a scan. The scan-derived security type is parceled
         * behind a presence flag; finder is not parceled and is rebuilt when needed.
         */
        public static final class SecureOptions extends Options {

            public static final Creator<SecureOptions> CREATOR = new Creator<SecureOptions>() {
                @Override
                public final SecureOptions createFromParcel(Parcel source) {
                    return new SecureOptions(source);
                }

                @Override
                public final SecureOptions[] newArray(int size) {
                    return new SecureOptions[size];
                }
            };
            private long retryInterval;
            private boolean encrypted;
            private SecurityType encryption;
            private long retryDelay;
            private int retryCount;
            /**
             * Passed to SupplicantWaiter as its completion deadline, not used as a scan limit.
             */
            private long scanTimeout;
            private TargetNetwork finder;

            @Override
            public final boolean isScanRequired() {
                return true;
            }

            /**
             * Defaults: 3 tries, a 30000 ms retry interval waited in 1000 ms steps, and 10000 ms
             * for the supplicant to finish. With these, a first failure is followed by about 30
             * one-second waits before the second try.
             */
            private SecureOptions(String ssid) {
                super(ssid);
                this.encrypted = false;
                this.encryption = null;
                this.scanTimeout = 10000;
                this.retryCount = 3;
                this.retryInterval = 30000;
                this.retryDelay = 1000;
                this.finder = null;
            }

            private SecureOptions(Parcel parcel) {
                super(parcel);
                this.encrypted = false;
                this.encryption = null;
                this.scanTimeout = 10000;
                this.retryCount = 3;
                this.retryInterval = 30000;
                this.retryDelay = 1000;
                this.finder = null;
                this.encrypted = ParcelUtils.readFlag(parcel);
                // A false flag restores a null security type, so findNetwork returns null until a
                // new scan parses one.
                this.encryption = ParcelUtils.readFlag(parcel) ? ParcelUtils.readEnumOrDefault(parcel, SecurityType.ctOpen) : null;
                this.scanTimeout = ParcelUtils.readLong(parcel);
                this.retryCount = ParcelUtils.readInt(parcel);
                this.retryInterval = ParcelUtils.readLong(parcel);
                this.retryDelay = ParcelUtils.readLong(parcel);
            }

            public static final SecureOptions create(String ssid) {
                return new SecureOptions(ssid);
            }

            /**
             * Called with a scan result's capabilities string; the parsed type drives findNetwork.
             */
            final void parseEncryption(String capabilities) {
                this.encryption = SecurityType.parseSecurity(capabilities);
            }

            /**
             * Narrows the return type; a passphrase set this way is marked as not encrypted.
             */
            @SuppressLint("MissingSuperCall")
            @Override
            public final SecureOptions setPassphrase(String passphrase) {
                return setPassphraseAndEncrypted(passphrase, false);
            }

            public final SecureOptions setPassphraseAndEncrypted(String passphrase, boolean encrypted) {
                super.setPassphrase(passphrase);
                this.encrypted = encrypted;
                return this;
            }

            @Override
            public final boolean isSecure() {
                return true;
            }

            @Override
            public final WifiConnector createConnector(ResourceContext c) {
                return new ScanConnector(c, this);
            }

            @Override
            final int getRetryCount() {
                return this.retryCount;
            }

            @Override
            final long getRetryDelay() {
                return this.retryDelay;
            }

            @Override
            final long getRetryInterval() {
                return this.retryInterval;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                ParcelUtils.writeBoolean(dest, this.encrypted);
                if(this.encryption == null) {
                    ParcelUtils.writeBoolean(dest, false);
                } else {
                    ParcelUtils.writeBoolean(dest, true);
                    ParcelUtils.writeEnum(dest, this.encryption);
                }
                ParcelUtils.writeLong(dest, this.scanTimeout);
                ParcelUtils.writeInt(dest, this.retryCount);
                ParcelUtils.writeLong(dest, this.retryInterval);
                ParcelUtils.writeLong(dest, this.retryDelay);
            }

            final long getScanTimeout() {
                return this.scanTimeout;
            }

            /**
             * Synchronized because it reuses one TargetNetwork. Each call retargets that finder
             * with the current SSID, passphrase, security type and encrypted flag, and no security
             * type means no target.
             */
            final synchronized TargetNetwork findNetwork(ResourceContext c, WifiManager manager) {
                final SecurityType securityType = this.encryption;
                if(securityType == null) {
                    return null;
                }
                if(this.finder == null) {
                    this.finder = new TargetNetwork(c);
                }
                return this.finder.setTarget(manager, securityType, getSsid(), getPassphrase(), this.encrypted);
            }
        }

        /**
         * Settings for a network requested through WifiNetworkSpecifier: one try, no wait between
         * tries, and a request timeout defaulting to 600000 ms.
         */
        public static final class OpenOptions extends Options {

            public static final Creator<OpenOptions> CREATOR = new Creator<OpenOptions>() {
                @Override
                public final OpenOptions createFromParcel(Parcel source) {
                    return new OpenOptions(source);
                }

                @Override
                public final OpenOptions[] newArray(int size) {
                    return new OpenOptions[size];
                }
            };
            private long timeoutMillis;
            private final SecurityType encryption;

            @Override
            public final boolean isScanRequired() {
                return false;
            }

            private OpenOptions(Parcel parcel) {
                super(parcel);
                this.timeoutMillis = 600000;
                // ctOpen is the fallback value when the security type is read.
                this.encryption = ParcelUtils.readEnumOrDefault(parcel, SecurityType.ctOpen);
                this.timeoutMillis = ParcelUtils.readLong(parcel);
            }

            public OpenOptions(String ssid, boolean hiddenSsid, SecurityType encryption) {
                super(ssid);
                this.timeoutMillis = 600000;
                this.encryption = encryption;
                // hiddenSsid has no setter, so the subclass writes the base field directly.
                super.hiddenSsid = hiddenSsid;
            }

            public final OpenOptions setTimeoutMillis(long millis) {
                // Clamped so the int cast in getTimeoutMillis cannot overflow: 3000000000 becomes
                // 2147483647. Negative values pass through unchanged.
                this.timeoutMillis = Math.min(millis, Integer.MAX_VALUE);
                return this;
            }

            public final OpenOptions setTimeout(int millis) {
                return setTimeoutMillis((long)millis);
            }

            @Override
            public final boolean isSecure() {
                return false;
            }

            @Override
            public final WifiConnector createConnector(ResourceContext c) {
                return new NetworkConnector(c, this);
            }

            /**
             * With a count of 1, retryConnect makes one try; NetworkConnector then reports its own
             * outcome through completeConnection.
             */
            @Override
            final int getRetryCount() {
                return 1;
            }

            @Override
            final long getRetryDelay() {
                return 0;
            }

            @Override
            final long getRetryInterval() {
                return 1;
            }

            @Override
            public final void writeToParcel(Parcel dest, int flags) {
                super.writeToParcel(dest, flags);
                ParcelUtils.writeEnum(dest, this.encryption);
                ParcelUtils.writeLong(dest, this.timeoutMillis);
            }

            /**
             * WifiNetworkSpecifier exists from API 29. Security types other than ctOpen get a WPA2
             * passphrase when one is set; without a passphrase the specifier carries no
             * credential.
             */
            final NetworkRequest buildNetworkRequest() {
                final WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder()
                        .setSsid(getSsid())
                        .setIsHiddenSsid(isHiddenSsid());
                switch(this.encryption) {
                    case ctOpen:
                        // Open networks are requested as plain open, not enhanced open.
                        builder.setIsEnhancedOpen(false);
                        break;

                    default: {
                        final String passphrase = getPassphrase();
                        if(passphrase != null) {
                            builder.setWpa2Passphrase(passphrase);
                        }
                        break;
                    }
                }
                // Removing the INTERNET capability lets a network without internet access satisfy
                // the request; the specifier limits the match to the SSID.
                return new NetworkRequest.Builder()
                        .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                        .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .setNetworkSpecifier(builder.build())
                        .build();
            }

            /**
             * The int cast relies on the clamp in setTimeoutMillis.
             */
            final int getTimeoutMillis() {
                return (int)this.timeoutMillis;
            }
        }
    }

    /**
     * Values passed to StateListener.onStateUpdated; notifyState maps them to log names.
     */
    private static final int STATE_INIT = 0;
    private static final int STATE_RETRY = 1;
    private static final int STATE_ENABLING_WIFI = 2;
    private static final int STATE_SEARCHING_NETWORKS = 3;
    private static final int STATE_CONNECTING_WIFI = 4;
    private static final int STATE_FINISHED = 5;

    private boolean connected;
    private int attempts;
    /**
     * Holds the time left in the current retry wait, as set by retryConnect.
     */
    private long elapsedMillis;
    private NetworkBinding network;
    /**
     * Single listener; register replaces it.
     */
    private StateListener listener;
    final OptionsType options;

    final NetworkBinding getNetwork() {
        synchronized(this) {
            return this.network;
        }
    }

    public final synchronized long getElapsedMillis() {
        return this.elapsedMillis;
    }

    public final synchronized boolean isConnected() {
        return this.connected;
    }

    private WifiConnector(ResourceContext c, OptionsType options) {
        super(c);
        attempts = 0;
        connected = false;
        elapsedMillis = 0;
        network = null;
        listener = null;
        wifiManager = null;
        connectivityManager = null;
        this.options = options;
    }

    /**
     * Fetched in run(). Null before that, or when the lookup returns null, in which case
     * attemptConnect fails the connection.
     */
    WifiManager wifiManager;
    ConnectivityManager connectivityManager;

    /**
     * On Lollipop and later, looks up the current Wi‑Fi network and wraps it in a NetworkHandle.
     * Older releases and a failed lookup give null, so a successful finish may store no network.
     */
    private NetworkBinding bindNetwork() {
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            final Network connection = this.connectivityManager == null ? null : WifiNetworks.findWifiNetworkFor(this.owner, this.connectivityManager);
            if(DebugLog.enabled) {
                DebugLog.debug(this, "network binding: "+connection);
            }
            return connection == null ? null : new NetworkBinding.NetworkHandle(connection);
        } else {
            return null;
        }
    }

    /**
     * An empty SSID never matches; otherwise WifiNetworks.isConnectedTo decides, and a match
     * counts as success in retryConnect.
     */
    private boolean hasSavedNetwork(WifiManager wifiManager) {
        final String ssid = this.options.getSsid();
        return StringUtils.isEmpty(ssid) ? false : WifiNetworks.isConnectedTo(this.owner, wifiManager, ssid);
    }

    /**
     * attempts counts tries made. Once it reaches getRetryCount the connection fails; if the
     * target already matches, it succeeds. The first try runs without delay, and each later try
     * first waits the retry interval while polling for the target. With SecureOptions' 3 tries,
     * try 1 runs at once, tries 2 and 3 run after 30000 ms waits, and a fourth call fails.
     */
    private void retryConnect(WifiManager wifiManager) {
        if(this.attempts >= this.options.getRetryCount()) {
            finish(false);
            return;
        } else if(hasSavedNetwork(wifiManager)) {
            finish(true);
        } else {
            if(++this.attempts > 1) {
                long timeRemaining;
                final long retryDelay = this.options.getRetryDelay();
                final long timeout = this.options.getRetryInterval();
                if(retryDelay > 0) {
                    // wait in steps of retryDelay until the retry interval has passed
                    final long now = new Date().getTime();
                    // timeRemaining starts as the whole interval and is recomputed from the clock
                    // after each wait rather than decremented, so an early wakeup does not shorten
                    // the total wait.
                    final long deadline = timeout + now;
                    timeRemaining = Math.max(deadline - now, 0);
                    while(true) {
                        synchronized(this) {
                            this.elapsedMillis = timeRemaining;
                        }
                        // Waits one full step, or only the last partial one. For example, 30000 ms
                        // in 1000 ms steps gives 30 waits, each after a STATE_RETRY report.
                        if(timeRemaining >= retryDelay) {
                            notifyState(STATE_RETRY);
                            waitFor(retryDelay, retryDelay);
                        } else if(timeRemaining > 0) {
                            notifyState(STATE_RETRY);
                            waitFor(timeRemaining, timeRemaining);
                        }
                        timeRemaining = Math.max(deadline - new Date().getTime(), 0);
                        // finish(true) ends in interrupt(); the isInterrupted check below is what
                        // then stops the loop and the next try.
                        if(hasSavedNetwork(wifiManager)) {
                            finish(true);
                        }
                        if(isInterrupted()) {
                            break;
                        }
                        else if(timeRemaining <= 0) {
                            break;
                        }
                    }
                } else {
                    // Without a step size, the whole interval is waited in one go.
                    synchronized(this) {
                        this.elapsedMillis = timeout;
                    }
                    notifyState(STATE_RETRY);
                    waitFor(timeout, timeout);
                    if(hasSavedNetwork(wifiManager)) {
                        finish(true);
                    }
                }
            }
            // A try is skipped when the thread was interrupted during the wait.
            if(!isInterrupted()) {
                connectWithManager(wifiManager);
            }
        }
    }

    /**
     * Starts one try; implementations report the outcome through finish, completeConnection or
     * attemptConnect.
     */
    abstract void connectWithManager(WifiManager wifiManager);

    /**
     * Entry point for the first try and for ScanConnector's retries. Without both managers it
     * fails without counting an attempt.
     */
    final void attemptConnect() {
        WifiManager wifiManager = this.wifiManager;
        if (wifiManager != null) {
            ConnectivityManager connectivityManager = this.connectivityManager;
            if (connectivityManager != null) {
                retryConnect(wifiManager);
                return;
            }
        }
        completeConnection(false, null);
    }

    /**
     * A failure stores no network; a success tries bindNetwork.
     */
    final synchronized void finish(boolean connected) {
        final NetworkBinding connectionBinding = connected ? bindNetwork() : null;
        completeConnection(connected, connectionBinding);
    }

    /**
     * The result fields are set before STATE_FINISHED is reported, so a listener can read
     * isConnected and getNetwork in its callback. interrupt() then stops the thread and, in
     * subclasses, their helpers.
     */
    final synchronized void completeConnection(boolean connected, NetworkBinding network) {
        this.connected = connected;
        setNetwork(network);
        notifyState(STATE_FINISHED);
        interrupt();
    }

    private synchronized void setNetwork(NetworkBinding network) {
        this.network = network;
    }

    final void notifyState(int state) {
        if(DebugLog.enabled) {
            DebugLog.debug(this, state == STATE_INIT ? "INIT" : state == STATE_RETRY ? "RETRY" : state == STATE_ENABLING_WIFI ? "ACTIVATING_WIFI" : state == STATE_SEARCHING_NETWORKS ? "SEARCHING_NETWORKS" : state == STATE_CONNECTING_WIFI ? "CONNECTING_WIFI" : state == STATE_FINISHED ? "FINISHED" : "N/A");
        }
        // The listener is read once into a local, so a concurrent register cannot null it between
        // the check and the call.
        final StateListener listener = this.listener;
        if(listener != null) {
            listener.onStateUpdated(this, state);
        }
    }

    /**
     * Replaces any previous listener; passing null stops notifications.
     */
    @Override
    public final void register(StateListener listener) {
        this.listener = listener;
    }

    /**
     * super.run() goes first. The managers are then fetched on this thread before the first try.
     */
    @Override
    public final void run() {
        super.run();
        notifyState(STATE_INIT);
        this.wifiManager = WifiNetworks.getWifiManagerFor(this.owner);
        this.connectivityManager = WifiNetworks.getConnectivityManagerFor(this.owner);
        attemptConnect();
    }
}
