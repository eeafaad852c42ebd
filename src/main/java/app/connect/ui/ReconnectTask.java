package app.connect.ui;

import android.annotation.SuppressLint;
import android.net.wifi.WifiManager;

import app.core.Session;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.net.binding.WifiNetworks;
import app.net.operation.SimpleOperation;

/**
 * After the device got the home network, the phone leaves the device's network: the process is
 * unbound from it and Wi-Fi reconnects to the phone's own networks. The result is null when Wi-Fi
 * cannot reconnect.
 */
final class ReconnectTask extends SimpleOperation<Session, Object> {
	private final ResourceContext context;

	private ReconnectTask(ResourceContext context) {
		this.context = context;
	}

	static ReconnectTask create(ResourceContext context) {
		return new ReconnectTask(context);
	}

	@SuppressLint("MissingPermission")
	@Override
	protected final Object applyCaller(Session caller) {
		WifiNetworks.unbindNetwork(context.getContext());
		final WifiManager wifiManager = WifiNetworks.getWifiManagerFor(context);
		final boolean reconnecting = wifiManager != null && wifiManager.isWifiEnabled() && wifiManager.reconnect();
		if (DebugLog.enabled)
			DebugLog.log(this, "reconnect: " + reconnecting);
		return reconnecting ? Boolean.TRUE : null;
	}
}
