/*
 * Runs one Wi-Fi network query for a command prefix and returns the networks it finds to the
 * activity that launched it. launch packs the prefix and the force-dialog flag into the intent.
 * onCreate presets a cancelled result, reuses a loader restored from saved state or creates one
 * through startWifiLoad, and starts it with this activity as listener. When that loader reports,
 * accept stores the network set under KEY_WIFI_LIST with RESULT_OK and finishes; callers read it
 * back through getWifiList.
 */
package app.connect.ui;

import android.annotation.SuppressLint;
import android.app.Activity;

import app.core.storage.Consumer;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.DebugLog;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import app.data.resource.ResourceRegistry;
import app.device.config.CommandPrefix;
import app.device.config.WifiListQuery;
import app.device.config.WifiNetwork;
import app.net.operation.AsyncTask;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.worker.SimpleResultFragment;

import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.ArrayList;

public final class WifiScanActivity extends CsReflectedActivity.Delegate implements Consumer<Object> {

	private static final int LOADER_ID = ViewIds.prefix;
	private static final int KEY_PREFIX = ViewIds.items;
	private static final int KEY_FORCE = ViewIds.force_dialog;
	private static final int KEY_WIFI_LIST = ViewIds.scan_result;

	private boolean forceDialog = false;
	private SimpleResultFragment.SimpleActivityResultFragment<AsyncTask.SimpleAsyncTask<WifiNetwork.WifiNetworkSet>, WifiNetwork.WifiNetworkSet> wifiLoader = null;

	/**
	 * Returns null both for a missing result and for a result without a list. An OK result whose
	 * query produced no network set carries null data, so a caller sees null here too.
	 */
	final static ArrayList<WifiNetwork> getWifiList(IntentResult intentResult) {
		if (intentResult == null) {
			return null;
		} else {
			return intentResult.getParcelableList(KEY_WIFI_LIST);
		}
	}

	@SuppressLint("MissingPermission")
	private void startWifiLoad(CommandPrefix prefix) {
		if (DebugLog.enabled) {
			DebugLog.log(this, "get wifis for prefix: " + prefix);
		}

		WifiListQuery query = new WifiListQuery(getThreadSafeContext(), prefix);
		// onCreate calls this only when no loader was restored. The else branch gives an existing
		// loader a new task for the same query instead of registering a second component.
		if (wifiLoader == null) {
			wifiLoader = getOrAddComponent(LOADER_ID, SimpleResultFragment.SimpleActivityResultFragment.ofCallback(query));
		} else {
			wifiLoader.attachThread(new AsyncTask.SimpleAsyncTask<WifiNetwork.WifiNetworkSet>(query));
		}
	}

	final static void launch(Activity activity, ResourceInt requestCode, CommandPrefix prefix, boolean forceDialog) {
		ActivityHost intent = new ActivityHost(activity, CsReflectedActivity.SimpleActivity.OsLowTransparent.class);
		intent.putParcelable(KEY_PREFIX, prefix);
		intent.putBoolean(KEY_FORCE, forceDialog);
		CsReflectedActivity.SimpleActivity.startForResult(activity, WifiScanActivity.class, requestCode, intent);
	}

	@Override
	protected final void onCreate(ResourceActivity savedInstanceState) {
		super.onCreate(savedInstanceState);

		BundleAccessor intent = getActivityParams();
		forceDialog = intent.getBoolean(KEY_FORCE);
		// Preset so that leaving before the loader reports returns RESULT_CANCELED.
		if (isResultRequested()) {
			setResultCodeOnly(Activity.RESULT_CANCELED);
		}

		setTitle(ViewIds2.wifi_scan_title);
		ResourceRegistry restoredState = (savedInstanceState == null) ? null : savedInstanceState
				.getRegistry();
		if (restoredState != null) {
			wifiLoader = (SimpleResultFragment.SimpleActivityResultFragment) restoredState.find(LOADER_ID);
		}

		if (wifiLoader == null) {
			startWifiLoad((CommandPrefix) intent.getParcelable(KEY_PREFIX));
		}
		// Covers both the restored and the newly created loader. Adding the listener again after a
		// restore is what routes the loader's result to accept.
		if (wifiLoader != null) {
			wifiLoader.addListener(this);
			wifiLoader.start();
		}
	}

	@Override
	public final void accept(Object loader) {
		if (loader == wifiLoader) {
			WifiNetwork.WifiNetworkSet networkList = (WifiNetwork.WifiNetworkSet) wifiLoader.getDataOrPrompt(getActivity());

			if (isResultRequested()) {
				IntentResult intentResult = null;
				if (networkList != null) {
					intentResult = IntentResult.createEmpty();
					intentResult.putList(KEY_WIFI_LIST, networkList);
				}
				// RESULT_OK is set even when networkList is null, with null data;
				// WifiSetupActivity treats that as a failed scan.
				setResultCodeAndData(Activity.RESULT_OK, intentResult);
			}
			finish2();
		}
	}

	@Override
	public final boolean isForceDialog() {
		return this.forceDialog;
	}
}
