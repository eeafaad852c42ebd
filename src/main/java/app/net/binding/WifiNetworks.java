/*
 * Connects the device to a chosen Wi-Fi network and binds the app process to networks.
 * SecurityType.parseSecurity maps a scan capabilities string to one of three security kinds.
 * createConfigurationWithPriority turns that kind, an SSID and a password into a
 * WifiConfiguration. TargetNetwork holds such a configuration and, on connect, saves it through
 * the WifiManager and enables it. CallbackList keeps a shared static list of ManagedCallback
 * network requests under the class lock; unbinding the process on Android M and later unregisters
 * and releases every listed callback. Most static helpers check a PermissionUtils permission first
 * and return false or null when that check fails.
 */
package app.net.binding;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiConfiguration.AuthAlgorithm;
import android.net.wifi.WifiConfiguration.GroupCipher;
import android.net.wifi.WifiConfiguration.KeyMgmt;
import android.net.wifi.WifiConfiguration.PairwiseCipher;
import android.net.wifi.WifiConfiguration.Protocol;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;

import app.core.ArrayUtils;
import app.core.ListUtils;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.PermissionUtils;
import app.data.model.ResourceContext;

import java.util.ArrayList;
import java.util.List;

public final class WifiNetworks{
	
	/**
	 * The three security kinds createConfigurationWithPriority can build a configuration for; a
	 * capabilities string naming neither WPA nor WEP is treated as ctOpen.
	 */
	public enum SecurityType {
		
		ctOpen, ctWep, ctWpa2;
		
		/**
		 * Classifies by substring after upper-casing, so matching ignores case. A null or empty
		 * string gives ctOpen. Example: "[wep][ess]" becomes "[WEP][ESS]" and gives ctWep.
		 */
		public static final SecurityType parseSecurity(String casedCapabilities) {
			SecurityType type;
			if (StringUtils.isEmpty(casedCapabilities)) type = ctOpen;
			else {
				casedCapabilities = StringUtils.toUpperCase(casedCapabilities);
				// WPA (which includes WPA2) is tested before WEP, so a string naming both gives ctWpa2,
				// and a list naming only WPA also gives ctWpa2. Example: "[WPA2-PSK-CCMP][ESS]" gives ctWpa2.
				if (casedCapabilities.contains("WPA")) type = ctWpa2; 
				else if (casedCapabilities.contains("WEP")) type = ctWep;
				else type = ctOpen;
			}
			
			// The log shows the upper-cased string, not the caller's input.
			if (DebugLog.enabled) DebugLog.log(WifiNetworks.class, "capabilities: " + casedCapabilities + " => " + type);
			
			return type;
		}
	}
	
	/**
	 * Keeps requested network callbacks referenced until they are released or unregistered.
	 */
	public static final class CallbackList extends ArrayList<CallbackList.ManagedCallback>{
		
		/**
		 * Adds the callback to the shared list (creating the list on first use and skipping a
		 * duplicate) before asking the system for the network, so the list already holds it once
		 * the request exists. The list update runs under the class lock; the registration itself
		 * runs outside it, under the callback's own lock.
		 */
		private static final void requestNetwork(ConnectivityManager manager, NetworkRequest networkRequest, ManagedCallback callback, Handler handler, int timeoutMillis) {
			if (DebugLog.enabled) DebugLog.log(CallbackList.class, "requestNetwork: " + networkRequest);
			
			final boolean debugging = DebugLog.enabled;
			
			synchronized (CallbackList.class) {
				if (instance == null) instance = new CallbackList();
				if (instance.indexOf(callback) < 0) instance.add(callback);
				
				if (debugging) DebugLog.log(instance, "Callbacks: " + instance.size());
			}
			
			callback.registerRequest(manager, networkRequest, handler, timeoutMillis);
		}
		
		/**
		 * Detaches the shared list under the class lock, so a later requestNetwork starts a fresh
		 * one, then releases the detached callbacks outside the lock, one at a time from the head.
		 * A null manager leaves the list untouched.
		 */
		private static final void unbindAllCallbacks(ConnectivityManager manager) {
			if (DebugLog.enabled) DebugLog.log(CallbackList.class, "unbindAllNetworkCallbacks");
			
			if (manager != null) {
				CallbackList oldList;
				
				synchronized (CallbackList.class) {
					oldList = instance;
					instance = null;
					
					// unregister does nothing for a callback whose requested flag is already
					// false, so callbacks unregistered earlier are not unregistered twice.
					if (oldList != null) for (ManagedCallback callback : oldList) callback.unregister(manager);
				}
				
				// release may call unregisterCallback, which works on the current instance and not
				// on this detached list, so the explicit remove is what empties it.
				if (oldList != null) {
					while (!oldList.isEmpty()) {
						oldList.get(0).release();
						oldList.remove(0);
					}
				}
			}
		}
		
		/**
		 * Unregisters from the system only when a manager is given, then drops the callback from
		 * the shared list and discards the list once empty, so the next requestNetwork recreates
		 * it.
		 */
		private static final void unregisterCallback(ConnectivityManager manager, ManagedCallback callback) {
			if (manager != null) callback.unregister(manager);
			
			synchronized (CallbackList.class) {
				if (instance != null) {
					while (instance.remove(callback)); //remove every callback occurrence
					
					if (instance.isEmpty()) instance = null;
				}
				
				if (DebugLog.enabled) DebugLog.log(CallbackList.class, "unregisterNetworkCallback. New size: " + ListUtils.size(instance));
			}
		}
		
		
		private CallbackList() {}
		
		/**
		 * The shared list of requests, guarded by the CallbackList class lock; set to null when
		 * emptied by unregisterCallback or detached by unbindAllCallbacks.
		 */
		private static CallbackList instance;
		
		/**
		 * A network callback that records whether its request is registered and whether it has
		 * bound an available network. The registration flag makes a second unregister do nothing.
		 */
		public static abstract class ManagedCallback extends ConnectivityManager.NetworkCallback {
			protected final ResourceContext host;
			
			protected ManagedCallback(ResourceContext host) {
				super();
				
				this.host = host;
			}
			
			/**
			 * Written by bindNetworkState; while true, release() keeps the callback registered.
			 */
			private boolean available = false;
			
			/**
			 * Reads the available flag under the same instance lock that bindNetworkState writes
			 * it with.
			 */
			private synchronized final boolean isSecure() {
				return available;
			}
			
			/**
			 * Removes this callback from the system and from the shared list using the host's
			 * connectivity manager; with no manager only the list entry is dropped.
			 */
			private final void unregisterSelf() {
				unregisterCallback(getConnectivityManagerFor(host), this);
			}
			
			/**
			 * For subclasses: binds the whole process to network, then records whether it is
			 * available. On Android M and later a null network unbinds the process and clears
			 * every listed callback through bindProcess.
			 */
			protected final void bindNetworkState(Network network, boolean available) {
				bindNetworkFor(host, network);
				
				synchronized (this) {
					this.available = available;
				}
			}
			
			/**
			 * Hook run at the end of startRequest with whether the request was handed to the
			 * system; the base version only logs.
			 */
			protected void onNetworkRequested(boolean success) {
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "onNetworkRequested: " + success);
			}
			
			/**
			 * True between registerRequest and unregister; guarded by the instance lock.
			 */
			private boolean requested = false;
			
			/**
			 * Sets the flag before calling requestNetwork under the lock unregister also takes, so
			 * an unregister cannot run between the two steps. With this timed overload the system
			 * calls onUnavailable if no network matches within timeoutMillis.
			 */
			final synchronized void registerRequest(ConnectivityManager manager, NetworkRequest networkRequest, Handler handler, int timeoutMillis) {
				requested = true;
				
				manager.requestNetwork(networkRequest, this, handler, timeoutMillis);
			}
			
			/**
			 * Always drops any earlier request first, so one callback object does not hold two
			 * system registrations. The new request is made only when there is a connectivity
			 * manager, a handler and the change-network-state permission. Otherwise nothing is
			 * registered and onNetworkRequested(false) is reported.
			 */
			public final void startRequest(NetworkRequest networkRequest, Handler handler, int timeoutMillis) {
				unregisterSelf();
				
				boolean success = false;
				
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "requestNetwork: " + networkRequest);
				
				final ConnectivityManager connectivityManager = getConnectivityManagerFor(host);
				if (connectivityManager != null && handler != null && PermissionUtils.canChangeNetworkState(host.getContext())) {
					CallbackList.requestNetwork(connectivityManager, networkRequest, this, handler, timeoutMillis);
					success = true;
				}
				
				onNetworkRequested(success);
			}
			
			/**
			 * Unregisters only while no available network has been bound through bindNetworkState;
			 * a callback holding an available network stays registered.
			 */
			public void release() {
				if (!isSecure()) unregisterSelf();
			}
			
			/**
			 * Package-visible so CallbackList can call it under its own lock. The requested check
			 * skips callbacks that are not registered, which unregisterNetworkCallback would
			 * otherwise reject with an exception.
			 */
			final synchronized void unregister(ConnectivityManager connectivityManager) {
				if (requested) {
					requested = false;
					
					connectivityManager.unregisterNetworkCallback(this);
				}
			}
			
			/**
			 * The overrides below only log and then defer to the base callback; subclasses
			 * override them to act on network changes.
			 */
			@Override
			public void onAvailable(Network network) {
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "onAvailable: " + network);
				
				super.onAvailable(network);
			}
			
			@Override
			public void onBlockedStatusChanged(Network network, boolean blocked) {
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "onBlockedStatusChangedChanged: " + network + ", " + blocked);
				
				super.onBlockedStatusChanged(network, blocked);
			}
			
			@Override
			public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "onCapabilitiesChanged: " + network + ", " + networkCapabilities);
				
				super.onCapabilitiesChanged(network, networkCapabilities);
			}
			
			@Override
			public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "onLinkPropertiesChanged: " + network + ", " + linkProperties);
				
				super.onLinkPropertiesChanged(network, linkProperties);
			}
			
			@Override
			public void onLosing(Network network, int maxMsToLive) {
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "onLosing: " + network + ", " + maxMsToLive);
				
				super.onLosing(network, maxMsToLive);
			}
			
			@Override
			public void onLost(Network network) {
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "onLost: " + network);
				
				super.onLost(network);
			}
			
			@Override
			public void onUnavailable() {
				if (DebugLog.enabled) DebugLog.log(ManagedCallback.this, "onUnavailable: ");
				
				super.onUnavailable();
				
				// A request that timed out or cannot be met is removed from the system and from
				// the shared list, so CallbackList no longer holds it.
				unregisterSelf();
			}
		}
		
	}
	
	/**
	 * Holds one target Wi-Fi configuration and the WifiManager to apply it with. connect and
	 * reconnect return false until setTarget has supplied a manager.
	 */
	public static final class TargetNetwork{
		
		/**
		 * Pairs a built WifiConfiguration with the inputs it was built from, so an unchanged
		 * target keeps the same holder and its cached idChanged and saved results.
		 */
		private static final class NetConfigHolder{
			/**
			 * Returns current when all four inputs match it, a new holder when any differs, and
			 * null when createConfiguration rejects the inputs (a null ssid). Example: a second
			 * call with the same SSID and password returns the same object, so connect does not
			 * save it again.
			 */
			static final NetConfigHolder create(NetConfigHolder current, SecurityType securityType, String ssid, String password, boolean hidden) {
				final WifiConfiguration config;
				if (current == null || current.differsFrom(securityType, ssid, password, hidden)) {
					config = createConfiguration(securityType, ssid, password, hidden);
					if (config == null) {
						if (DebugLog.enabled) DebugLog.error(NetConfigHolder.class, "invalid configuration: " + securityType + ", " + ssid + ", " + hidden);
						
						return null;
					}else{
						if (DebugLog.enabled) DebugLog.log(NetConfigHolder.class, "netConfig changed: " + config);
						
						return new NetConfigHolder(config, securityType, ssid, password, hidden);
					}
				}else{
					if (DebugLog.enabled) DebugLog.log(NetConfigHolder.class, "netConfig is unchanged: " + current);
					
					return current;
				}
			}
			
			private NetConfigHolder(WifiConfiguration config, SecurityType securityType, String ssid, String password, boolean hidden) {
				super();
				
				this.config = config;
				this.security = securityType;
				this.ssid = ssid;
				this.password = password;
				this.hidden = hidden;
			}
			
			final WifiConfiguration config;
			
			private final SecurityType security;
			private final String ssid, password;
			private final boolean hidden;
			
			private final boolean differsFrom(SecurityType securityType, String ssid, String password, boolean hidden) {
				// Security and hidden are compared by value and the strings with
				// StringUtils.areEqual; any single change forces a new configuration.
				return (securityType != this.security) || (hidden != this.hidden) || !StringUtils.areEqual(ssid, this.ssid) || !StringUtils.areEqual(password, this.password);
			}
			
			@Override
			public String toString() {
				return config.toString();
			}
			
			/**
			 * Results of updateNetworkId and saveConfig, cached by connect on its first call for
			 * this holder; null means not yet tried.
			 */
			Boolean idChanged = null,
					saved = null;
		}
		
		
		private final ResourceContext host;
		/**
		 * Set by setTarget; null until then.
		 */
		private WifiManager manager;
		
		public TargetNetwork(ResourceContext host) {
			super();
			
			this.host = host;
		}
		
		/**
		 * Null until setTarget runs or after it received invalid inputs; connect reads it under
		 * the instance lock.
		 */
		private NetConfigHolder currentConfig = null;
		
		/**
		 * Requires Wi-Fi to be on and both Wi-Fi permissions. On the first call for a holder it
		 * copies the id of an already saved network with the same SSID and saves or adds the
		 * configuration; later calls reuse the cached results. It then disconnects and enables the
		 * saved entry, but only if one of those steps reported success.
		 */
		public final boolean connect() {
			final WifiManager wifiManager = manager;
			
			if (wifiManager == null || !wifiManager.isWifiEnabled() || !PermissionUtils.canAccessWifiState(host.getContext()) || !PermissionUtils.canChangeWifiState(host.getContext())) return false;
			else{
				final NetConfigHolder config;
				
				
				synchronized (this) {
					config = currentConfig;
				}
				
				if (config == null) return false;
				else{
					// The assignment inside the conditional stores the result in the holder, so
					// these system calls run once per holder. Order matters: updateNetworkId fills
					// networkId first, so saveConfig can update the existing entry instead of
					// adding another.
					final Boolean idChanged = config.idChanged != null ? config.idChanged : (config.idChanged = updateNetworkId(wifiManager, config.config));
					final Boolean saved = config.saved != null ? config.saved : (config.saved = saveConfig(wifiManager, config.config)); 
					
					boolean success = false;
					
					// The saved entry is looked up again by quoted SSID because saveConfig keeps
					// only whether addNetwork succeeded, not the id it returned.
					final WifiConfiguration savedConfig = findConfiguration(wifiManager, config.config.SSID);
					if (savedConfig != null) {
						wifiManager.disconnect();
						// With true as the second argument, enableNetwork disables the other
						// configured networks, so the device tries to join this one.
						if (saved || idChanged) success = wifiManager.enableNetwork(savedConfig.networkId, true);
					}
					
					return success;
				}
			}
		}
		
		/**
		 * @return the SSID of the selected Wifi-Configuration or <code>null</code>, if nothing is selected.
		 * 
		 * @see #setTarget(WifiManager, SecurityType, String, String, boolean)
		 */
		public final String getSsid() {
			// Reads the field once into a local, so a concurrent setTarget cannot change it
			// between the null check and the read. The returned SSID is the quoted form stored in
			// the configuration.
			final NetConfigHolder config = currentConfig;
			return config == null ? null : config.config.SSID;
		}
		
		public final boolean hasConfig() {
			return currentConfig != null;
		}
		
		/**
		 * @return {@code true}, if the device is connected to the Wifi-network, that was selected through 
		 * {@link #setTarget(WifiManager, SecurityType, String, String, boolean)}.
		 */
		public final boolean reconnect() {
			// Makes no connection attempt: it only checks, via isConnectedTo, whether the stored
			// quoted SSID is the current connection. Example: a stored "\"Home\"" equals a
			// reported "\"Home\"" through the first comparison there.
			final WifiManager wifiManager = manager;
			if (wifiManager == null) return false;
			else{
				final String ssid = getSsid();
				if (StringUtils.isEmpty(ssid)) return false;
				else return isConnectedTo(host, wifiManager, ssid);
			}
		}
		
		public final boolean isWifiEnabled() {
			final WifiManager wifiManager = manager;
			return wifiManager != null && wifiManager.isWifiEnabled();
		}
		
		/**
		 * Builds or reuses the holder outside the lock, then stores manager and holder under the
		 * instance lock that connect reads the holder with. Invalid inputs clear the target, and
		 * hasConfig then returns false.
		 */
		public final TargetNetwork setTarget(WifiManager wifiManager, SecurityType securityType, String ssid, String password, boolean hidden) {
			final NetConfigHolder netConfig = NetConfigHolder.create(currentConfig, securityType, ssid, password, hidden);
			
			synchronized (TargetNetwork.this) {
				this.manager = wifiManager;
				currentConfig = netConfig;
			}
			
			return this;
		}
		
		/**
		 * Fills in only a configuration with no id yet (-1), taking the id of a saved network with
		 * the same quoted SSID, and returns true only when an id was copied. Example: a new
		 * configuration for an SSID saved with id 7 gets networkId 7 and the method returns true.
		 */
		private static final boolean updateNetworkId(WifiManager wifiManager, WifiConfiguration config) {
			if (config.networkId == -1) {
				final WifiConfiguration savedConfig = findConfiguration(wifiManager, config.SSID);
				if (savedConfig != null) {
					config.networkId = savedConfig.networkId;
					
					if (DebugLog.enabled) DebugLog.info(WifiNetworks.class, "change Network in networkID: " + config.networkId);
					
					return true;
				}
			}
			return false;
		}
		
		/**
		 * updateNetwork returns -1 when the id is -1 or unknown, which leads to the addNetwork
		 * fallback. saveConfiguration runs only after one of the two succeeded.
		 */
		private static final boolean saveConfig(WifiManager wifiManager, WifiConfiguration config) {
			boolean success = wifiManager.updateNetwork(config) != -1;
			if (!success) success = wifiManager.addNetwork(config) != -1;
			
			if (success) wifiManager.saveConfiguration();
			return success;
		}
		
	}
	
	/**
	 * <p>
	 * Determines, whether a Wifi network with SSID "<i>ssid</i>" is {@linkplain SupplicantState#COMPLETED connected}.
	 * </p><p>
	 * The SSID is compared as given and also enclosed in quotes.
	 * </p>       
	 */
	public static final boolean isConnectedTo(ResourceContext host, WifiManager wifiManager, String ssid) {
		if (wifiManager.isWifiEnabled()) {
			final WifiInfo connectionInfo = getConnectionInfoFor(host, wifiManager);
			
			if (DebugLog.enabled) DebugLog.info(WifiNetworks.class, "WIFI-Info: " + connectionInfo);
			
			// Without location permission the SSID is never compared and the result is false.
			if (!isCompleted(connectionInfo)) return false;
			else if (PermissionUtils.hasLocationPermission(host.getContext())) {
				final String ssid2 = connectionInfo.getSSID();
				
				// Example: ssid Home matches a reported "\"Home\"" through the quoted comparison;
				// an ssid that is already quoted matches through the first comparison.
				return StringUtils.areEqual(ssid, ssid2) || StringUtils.areEqual("\"" + ssid + "\"", ssid2);
			}else return false;
		}else return false;
	}
	
	/**
	 * A null info, as getConnectionInfo returns without wifi-state permission, counts as not
	 * connected.
	 */
	public static final boolean isCompleted(WifiInfo wifiInfo) {
		return wifiInfo != null && getSupplicantState(wifiInfo) == SupplicantState.COMPLETED;
	}
	
	public static final boolean isWifiEnabled(Context context) {
		final WifiManager wifiManager = getWifiManager(context);
		
		return wifiManager != null && wifiManager.isWifiEnabled();
	}
	
	/**
	 * Enables or disables Wifi, if the permission check passes.
	 *  
	 * @return {@code true}, if the WifiManager accepted the change
	 */
	public static final boolean setWifiEnabled(Context context, WifiManager wifiManager, boolean enabled) {
		if (PermissionUtils.canChangeWifiState(context)) return wifiManager.setWifiEnabled(enabled);
		else return false;
	}
	
	/**
	 * Starts a scan as a side effect: thanks to short-circuit evaluation startScan runs only after
	 * both permission checks pass, and its result is returned.
	 */
	public final static boolean canScan(Context context, WifiManager wifiManager) {
		return PermissionUtils.canChangeWifiState(context) && PermissionUtils.hasLocationPermission(context) && wifiManager.startScan();
	}
	
	public static final boolean canScanFor(ResourceContext host, WifiManager wifiManager) {
		return canScan(host.getContext(), wifiManager);
	}
	
	
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	public static final void unbindNetwork(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) bindNetwork(context, null);
	}
	
	/**
	 * Uses bindProcessToNetwork from Marshmallow on and the older static setProcessDefaultNetwork
	 * before it. A null network unbinds the process.
	 */
	public static final void bindNetwork(Context context, Network network) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			final ConnectivityManager connectivityManager = getConnectivityManager(context);	
			
			if (connectivityManager != null) bindProcess(connectivityManager, network);
			else if (network == null) CallbackList.unbindAllCallbacks(null);
		}else setDefaultNetwork(network);
	}
	
	public static final void bindNetworkManager(ConnectivityManager connectivityManager, Network network) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) bindProcess(connectivityManager, network);
		else setDefaultNetwork(network);
	}
	
	public static final void bindNetworkFor(ResourceContext host, Network network) {
		bindNetwork(host.getContext(), network);
	}
	
	@SuppressWarnings("deprecation")
	private static final void setDefaultNetwork(Network network) {
		if (DebugLog.enabled) DebugLog.log(WifiNetworks.class, network == null ? "unbind network" : "bindProcessToNetwork: " + network);
		
		try{
			ConnectivityManager.setProcessDefaultNetwork(network);
		}catch (Exception e) {
			DebugLog.error(WifiNetworks.class, e);
		}
		
		if (network == null) CallbackList.unbindAllCallbacks(null);
	}
	
	@TargetApi(Build.VERSION_CODES.M)
	private static final void bindProcess(ConnectivityManager connectivityManager, Network network) {
		if (DebugLog.enabled) DebugLog.log(WifiNetworks.class, network == null ? "unbind network" : "bindProcessToNetwork: " + network);
		
		try{
			connectivityManager.bindProcessToNetwork(network);
		}catch(Exception e){
			DebugLog.error(WifiNetworks.class, e);
		}
		
		if (network == null) CallbackList.unbindAllCallbacks(connectivityManager);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static final void bindWifiNetwork(Context context, ConnectivityManager connectivityManager) {
		final Network network = findWifiNetwork(context, connectivityManager);
		
		if (DebugLog.enabled) DebugLog.log(WifiNetworks.class, "bindProcessToWifiNetwork: " + network);
		
		if (network!= null) bindNetworkManager(connectivityManager, network);
	}
	
	/**
	 * @param ssid			should be the SSID, not the {@linkplain WifiInfo#getSSID() "getSSID()"}-string.
	 * 
	 * @return 				a {@link WifiConfiguration} object that can be used to connect to the specified Wifi
	 * 
	 * @see #createConfigurationWithPriority(SecurityType, String, String, boolean, int)
	 */
	public static final WifiConfiguration createConfiguration(SecurityType securityType, String ssid, String password, boolean hiddenNetwork) {
		return createConfigurationWithPriority(securityType, ssid, password, hiddenNetwork, 40);
	}
	
	/**
	 * @param ssid			should be the SSID, not the {@linkplain WifiInfo#getSSID() "getSSID()"}-string.
	 * 
	 * @return 				a {@link WifiConfiguration} object that can be used to connect to the specified Wifi
	 */
	public static final WifiConfiguration createConfigurationWithPriority(SecurityType securityType, String ssid, String password, boolean hiddenNetwork, int priority) {
		// A null ssid yields null, which NetConfigHolder.create treats as invalid input. The SSID
		// is wrapped in quotes, the WifiConfiguration form for a plain-text name, so Home is
		// stored as "\"Home\"".
		if (ssid == null) return null;
		else{
			WifiConfiguration config = new WifiConfiguration();	
		
			config.SSID = "\"" + ssid + "\"";
			// The configuration starts disabled; TargetNetwork.connect enables the saved entry
			// afterwards.
			config.status = WifiConfiguration.Status.DISABLED;
			config.priority = priority;
			config.hiddenSSID = hiddenNetwork;
			
			// A null security type is built as an open network.
			if (securityType == null) securityType = SecurityType.ctOpen;
			
			switch (securityType) {
			
			case ctWpa2:
				//WPA2-PSK with a pre-shared key
				config.allowedProtocols.set(Protocol.RSN);				//Enables WPA2
				config.allowedProtocols.set(Protocol.WPA);				//Enables WPA
				config.allowedKeyManagement.set(KeyMgmt.WPA_PSK);		//Uses WPA/WPA2 pre-shared key
				config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);	//Enables WPA2
				config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);	//Enables WPA
				config.allowedGroupCiphers.set(GroupCipher.WEP40);		//WEP 40-bit
				config.allowedGroupCiphers.set(GroupCipher.WEP104);		//WEP 104-bit
				config.allowedGroupCiphers.set(GroupCipher.CCMP);		//Enables WPA2
				config.allowedGroupCiphers.set(GroupCipher.TKIP);		//Enables WPA
				// The passphrase is quoted, the form WifiConfiguration uses for a text passphrase;
				// a null password becomes an empty quoted string.
				config.preSharedKey = "\"" + StringUtils.nullToEmpty(password) + "\"";
				break;
				
			case ctWep:
				//WEP
				config.allowedKeyManagement.set(KeyMgmt.NONE);		
				config.allowedProtocols.set(Protocol.RSN);				//Enables WPA2
				config.allowedProtocols.set(Protocol.WPA);				//Enables WPA
				config.allowedAuthAlgorithms.set(AuthAlgorithm.OPEN);	//Open System authentication
				config.allowedAuthAlgorithms.set(AuthAlgorithm.SHARED);	//Shared Key authentication
				config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);	//Enables WPA2
				config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);	//Enables WPA
				config.allowedGroupCiphers.set(GroupCipher.WEP40);		//WEP 40-bit
				config.allowedGroupCiphers.set(GroupCipher.WEP104);		//WEP 104-bit
				// A hex key of 10, 26 or 58 digits is passed unquoted; every other key is quoted
				// and so read as ASCII.
				if (StringUtils.isHex(password) && (password.length() == 10 || password.length() == 26 || password.length() == 58)) config.wepKeys[0] = password; //wep key is not ASCII encoded							
				else config.wepKeys[0] = "\"" + StringUtils.nullToEmpty(password) + "\"";			
				// Only key slot 0 is filled, and it is made the transmit key.
				config.wepTxKeyIndex = 0;
				break;
				
			default: //open
				// No key management and no auth algorithms; the protocol and cipher bits match the
				// WPA2 case.
				config.allowedKeyManagement.set(KeyMgmt.NONE);
				config.allowedProtocols.set(Protocol.RSN);				//Enables WPA2
				config.allowedProtocols.set(Protocol.WPA);				//Enables WPA
				config.allowedAuthAlgorithms.clear();
				config.allowedPairwiseCiphers.set(PairwiseCipher.CCMP);	//Enables WPA2
				config.allowedPairwiseCiphers.set(PairwiseCipher.TKIP);	//Enables WPA
				config.allowedGroupCiphers.set(GroupCipher.WEP40);		//WEP 40-bit
				config.allowedGroupCiphers.set(GroupCipher.WEP104);		//WEP 104-bit
				config.allowedGroupCiphers.set(GroupCipher.CCMP);		//Enables WPA2
				config.allowedGroupCiphers.set(GroupCipher.TKIP);		//Enables WPA
				break;
			}
			
			return config;
		}
	}
		
	/**
	 * @see #deleteNetworkBySsid(Context, String, boolean) equivalent method with instance-created! WifiManager
	 */
	public static final void deleteNetwork(Context context, WifiManager wifiManager, String ssid, boolean withQuotes) {
		// withQuotes wraps a bare name so it matches the quoted SSID that saved configurations
		// hold. The outcome is only logged, never returned.
		boolean deleted = false;
		
		if (wifiManager != null && !StringUtils.isEmpty(ssid)) {
			if (withQuotes) ssid = "\"" + ssid + "\"";
			
			// Without wifi-state access the lookup is skipped, so nothing is found and nothing is
			// deleted.
			final WifiConfiguration existingNetwork = PermissionUtils.canAccessWifiState(context) ? findConfiguration(wifiManager, ssid) : null;
			if (existingNetwork == null) {
				if (DebugLog.enabled) DebugLog.log(WifiNetworks.class, "could not delete network " + ssid + ". Network not found in saved configurations");
			}else if (PermissionUtils.canChangeWifiState(context) && wifiManager.removeNetwork(existingNetwork.networkId)) deleted = true; 
		}
		
		if (DebugLog.enabled) DebugLog.log(WifiNetworks.class, "delete network: " + ssid + " " + (deleted ? "succeeded" : "failed"));
	}
	
	/**
	 * Deletes the requested Wifi-Profile on a separate WifiManager from your Context 
	 * 
	 * @see	#deleteNetwork(Context, WifiManager, String, boolean)
	 */
	public static final void deleteNetworkBySsid(Context context, String ssid, boolean withQuotes) {
		// getWifiManager returns null without wifi-state permission, which deleteNetwork treats as
		// nothing to delete.
		final WifiManager wifiManager = getWifiManager(context);
		
		deleteNetwork(context, wifiManager, ssid, withQuotes);
	}
	
	/**
	 * @return				the matching {@link ScanResult} with the strongest signal. Returns {@code null}, if not found.
	 */
	public static final ScanResult findBestScanResult(List<ScanResult> scanResults, String ssid) {
		// ScanResult.SSID holds the bare name, so ssid must be unquoted. The strict greater-than
		// keeps the first of equally strong results; level is in dBm, so -40 beats -70.
		ScanResult scanResult = null;
		
		if (scanResults != null && !StringUtils.isEmpty(ssid)) {
			for (ScanResult scan : scanResults) {
				if (StringUtils.areEqual(scan.SSID, ssid) && (scanResult == null || scan.level > scanResult.level)) scanResult = scan;
			}
		}
		
		return scanResult;
	}
	
	/**
	 * Searches for a saved WIFI Configuration which matches the given SSID.
	 */
	public static final WifiConfiguration findConfiguration(WifiManager wifiManager, String ssid) {
		// Stops at the first configured network whose SSID equals ssid exactly, so callers must
		// pass the quoted form. A null manager, a null list or an empty ssid gives null.
		final List<WifiConfiguration> wifiConfigurations = wifiManager != null ? wifiManager.getConfiguredNetworks() : null;
		
		WifiConfiguration savedConfig = null;
		
		if (wifiConfigurations != null && StringUtils.isNotEmpty(ssid)) {
			for (int i = 0; savedConfig == null && i < wifiConfigurations.size(); i++) {
				final WifiConfiguration config = wifiConfigurations.get(i);
				if (config != null && StringUtils.areEqual(config.SSID, ssid)) savedConfig = config;
			}
		}
		
		return savedConfig;
	}
	
	
	public static final ConnectivityManager getConnectivityManager(Context context) {
		// A null context gives null instead of throwing.
		return context == null ? null 
							   : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	}
	/**
	 * @see #getConnectivityManager(Context) 
	 */
	public static final ConnectivityManager getConnectivityManagerFor(ResourceContext host) {
		return getConnectivityManager(host.getContext());
	}
	
			
	/**
	 * @see #getWifiManager(Context)
	 * */
	public static final WifiInfo getConnectionInfo(Context applicationContext, WifiManager wifiManager) {
		// Returns null without wifi-state access, so callers must handle null; wifiManager itself
		// must not be null.
		return PermissionUtils.canAccessWifiState(applicationContext) ? wifiManager.getConnectionInfo() : null;
	}
	
	/**
	 * @see #getConnectionInfo(Context, WifiManager)
	 */
	public static final WifiInfo getConnectionInfoFor(ResourceContext host, WifiManager wifiManager) {
		return getConnectionInfo(host.getContext(), wifiManager);
	}
	
	/**
	 * @see #getWifiManager(Context)
	 */
	public static final WifiManager getWifiManagerFor(ResourceContext host) {
		return getWifiManager(host.getContext());
	}
	
	/**
	 * Tries to retrieve a {@link WifiManager}.
	 * 
	 * @return the requested {@link WifiManager} or {@code null}, if it cannot be retrieved
	 */
	public static final WifiManager getWifiManager(Context context) {
		// Returns null without a context or wifi-state permission, and when the lookup throws. The
		// application context is used, so the manager is not tied to the lifetime of an activity.
		if (context == null || !PermissionUtils.canAccessWifiState(context)) return null;
		else{
			try{
				return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			}catch (Exception e) {
				DebugLog.error(WifiNetworks.class, e, true);
			}
			
			return null;
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static final Network findWifiNetwork(Context context, ConnectivityManager connectivityManager) {
		if (PermissionUtils.canAccessNetworkState(context)) {
			final Network[] networks = connectivityManager.getAllNetworks();

			if (!ArrayUtils.isObjectArrayEmpty(networks)) {
				for (Network network : networks) {
					final NetworkInfo networkInfo = getNetworkInfo(context.getApplicationContext(), connectivityManager, network);

					if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						if (DebugLog.enabled) DebugLog.log(WifiNetworks.class, "getWifiNetwork: " + network + " - info: " + networkInfo);

						return network;
					}
				}
			}
		}
		
		return null;
	}
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static final Network findWifiNetworkFor(ResourceContext host, ConnectivityManager connectivityManager) {
		return findWifiNetwork(host.getContext(), connectivityManager);
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public static final NetworkInfo getNetworkInfo(Context context, ConnectivityManager connectivityManager, Network network) {
		// Null without network-state permission or without a manager.
		return !PermissionUtils.canAccessNetworkState(context) || connectivityManager == null ? null 
																		  : connectivityManager.getNetworkInfo(network);
	}
	
	public static final SupplicantState getSupplicantState(WifiInfo wifiInfo) {
		// A null state is reported as INVALID, so callers can compare without a null check;
		// wifiInfo itself must not be null.
		final SupplicantState state = wifiInfo.getSupplicantState();
		if (DebugLog.enabled) DebugLog.log(WifiNetworks.class, "SupplicantState: " + state);
		
		return state == null ? SupplicantState.INVALID : state;
	}
	
}
