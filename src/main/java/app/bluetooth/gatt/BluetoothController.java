/*
 * Drives the Bluetooth adapter for a session: the constructor reads platform support, gets the
 * adapter only when the needed permissions are present, and records whether the adapter was off.
 * The constructor also registers for DialogHost lifecycle events and activity results. startScan
 * marks discovery as pending, starts the receiver, and either asks for Bluetooth to be enabled or
 * goes straight to onBluetoothStateChanged, which starts classic or LE discovery by mode and API
 * level. The lifecycle callbacks call startScan or shutdown as the subclass decides through the
 * abstract should* methods. Discovery events from the receiver are passed on to the
 * DiscoveryListener, and GATT connections are tracked in a synchronized device list.
 */
package app.bluetooth.gatt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.core.IntentFactory;
import app.core.Session;
import app.data.model.DebugLog;
import app.data.model.PermissionUtils;

import app.bluetooth.gatt.common.BluetoothConfig;
import app.bluetooth.gatt.discovery.DiscoveryListener;
import app.bluetooth.gatt.common.ScanListener;

import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.support.ActivityResultListener;
import de.zentedor.tools.ui.support.EventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Basisklasse für alle Klassen, die Bluetooth-Komponenten ansteuern.
 */
public abstract class BluetoothController extends Session implements EventListener.HeightListener, EventListener.WidthListener, EventListener.TopListener, EventListener.UpListener, EventListener.LeftListener, ScanListener, ActivityResultListener {
	private static final String TAG = BluetoothController.class.getSimpleName();

	/**
	 * Read once in the constructor; every adapter call checks it first.
	 */
	private final boolean bluetoothSupported;
	private final BluetoothReceiver callbackHelper;
	/**
	 * Required for both discovery modes, not just LE, and also for disabling the adapter in
	 * shutdown.
	 */
	private final boolean bleSupported;
	/**
	 * Selects LE scanning over classic discovery and chooses which permission set is checked.
	 */
	private final boolean lowEnergy;

	// very special variables:
	private boolean discoveryPending = false;
	/**
	 * Set when the enable request's result arrives, so the next onWidth skips one startScan.
	 */
	private boolean activityResultPending = false;

	/**
	 * Created lazily and only touched through the synchronized add and remove methods.
	 */
	private List<BluetoothDevice> connectedDevices = null;
	private final BluetoothAdapter adapter;
	private Context context;
	/**
	 * True when the adapter was off or unavailable at construction; shutdown then switches it off
	 * again.
	 */
	private final boolean disableOnExit;
	private DiscoveryListener<BluetoothController> listener;

	/**
	 * The adapter stays null when permissions are missing, and every method then returns early.
	 */
	protected BluetoothController(final DialogHost dh, final boolean lowEnergy, final BluetoothConfig config) {
		// Permissions:
		bluetoothSupported = PermissionUtils.isBluetoothSupported(dh);
		bleSupported = PermissionUtils.isBleSupported(dh);
		// Variables:
		callbackHelper = new BluetoothReceiver(config);
		this.lowEnergy = lowEnergy;
		adapter = getAdapter2(dh, lowEnergy);
		context = dh;
		// Must run after adapter is assigned, because isAdapterEnabled reads it.
		disableOnExit = !isAdapterEnabled();
		// Dependencies:
		callbackHelper.setListener(this);
		dh.registerEventListener(this);
		dh.addActivityResultListener(this);
	}

	/**
	 * Returns true only for a non-null device not yet in the list, so connectGatt never connects
	 * an equal device twice.
	 */
	private final synchronized boolean addConnectedDevice(final BluetoothDevice btd) {
		if (btd == null) {
			return false;
		} else {
			if (connectedDevices == null) {
				connectedDevices = new ArrayList<BluetoothDevice>();
			}
			if (connectedDevices.contains(btd)) {
				if (DebugLog.enabled) {
					DebugLog.warn(TAG, "already connected: " + btd.getAddress());
				}
				return false;
			} else {
				connectedDevices.add(btd);
				return true;
			}
		}
	}

	/**
	 * Needs a context, the permissions for the chosen mode, and both classic and BLE support,
	 * whichever mode is asked for.
	 */
	protected final static boolean isAvailable(final Context context, final boolean lowEnergy) {
		if (context == null) {
			return false;
		} else {
			if (!hasPermissions(context, lowEnergy)) {
				return false;
			} else {
				final boolean bluetoothSupported = PermissionUtils.isBluetoothSupported(context);
				final boolean bleSupported = PermissionUtils.isBleSupported(context);
				return bluetoothSupported && bleSupported;
			}
		}
	}

	/**
	 * Beendet die Discovery und schaltet den Adapter wieder aus, falls er beim Erzeugen ausgeschaltet war.
	 */
	private final boolean shutdown() {
		// The subclass hook runs first; the &= steps let any failure make the result false while
		// later steps still run.
		onBeforeShutdown();
		boolean result = true;
		result &= stopDiscovery();

		// Only an adapter that was off at construction is switched off.
		if (isAdapterEnabled() && disableOnExit) {
			if (adapter == null) {
				result = false;
			} else {
				DebugLog.debug(TAG, "disable");
				// When BLE is unsupported, short-circuiting skips disable() and the result becomes
				// false.
				result &= (bleSupported && adapter.disable());
			}
		}
		// The receiver is stopped even when an earlier step failed.
		callbackHelper.stopReceiving();
		return result;
	}

	/**
	 * Gibt, nur, wenn die Permissions da sind nen Adapter zurück.
	 * 
	 * @param context
	 * @param lowEnergy
	 * @return Den Adapter
	 */
	@SuppressWarnings("deprecation")
	private final static BluetoothAdapter getAdapter2(final Context context, final boolean lowEnergy) {
		// Returns null without permissions; below API 18 it uses the default adapter, otherwise
		// the BluetoothManager system service, with null if that service is absent.
		if (!hasPermissions(context, lowEnergy)) {
			return null;
		} else {
			if (Build.VERSION.SDK_INT < 18) {
				return BluetoothAdapter.getDefaultAdapter();
			} else {
				final Object sObj = context.getSystemService(Context.BLUETOOTH_SERVICE);
				if (sObj == null || !(sObj instanceof BluetoothManager)) {
					return null;
				} else {
					final BluetoothManager bm = (BluetoothManager) sObj;
					return bm.getAdapter();
				}
			}
		}
	}

	/**
	 * Testet ob die entsprechenden Permissions da sind.
	 * 
	 * @param context
	 * @param lowEnergy
	 */
	private final static boolean hasPermissions(final Context context, final boolean lowEnergy) {
		if (lowEnergy) {
			return PermissionUtils.hasBlePermissions(context);
		} else {
			return PermissionUtils.hasBluetoothPermissions(context);
		}
	}

	/**
	 * Gibt zurück, ob der Bluetooth-Adapter nicht gerade inaktiv ist, bzw. eingeschaltet ist.
	 */
	private final boolean isAdapterEnabled() {
		return adapter == null || !bluetoothSupported ? false : adapter.isEnabled();
	}

	/**
	 * Null devices and devices not in the list are ignored.
	 */
	private final synchronized void removeConnectedDevice(final BluetoothDevice btd) {
		if (btd != null && connectedDevices != null) {
			connectedDevices.remove(btd);
		}
	}

	/**
	 * Start device discovery with the BluetoothAdapter.
	 */
	private final boolean startDiscovery() {
		// Classic discovery returns true at once when it is already running; LE always starts a
		// new scan, because isDiscovering is only checked for classic mode.
		if (!bluetoothSupported) {
			return false;
		} else if (adapter != null) {
			if (lowEnergy || !adapter.isDiscovering()) {
				DebugLog.debug(TAG, "startDiscovery");
				if (!bleSupported) {
					return false;
				} else {
					if (lowEnergy) {
						DebugLog.debug(TAG, "startDiscovery lowEnergy");
						// API 21+ uses BluetoothLeScanner, API 18–20 the legacy startLeScan, and
						// below 18 LE scanning fails.
						if (Build.VERSION.SDK_INT >= 21) {
							DebugLog.debug(TAG, "startDiscovery API 21");
							final ScanCallback lescb = callbackHelper.getScanCallback();
							final BluetoothLeScanner bls = adapter.getBluetoothLeScanner();
							// The adapter returns no scanner while it is switched off.
							if (bls == null) {
								return false;
							} else {
								bls.startScan(lescb);
								return true;
							}
						} else if (Build.VERSION.SDK_INT >= 18) {
							DebugLog.debug(TAG, "startDiscovery API 18");
							final BluetoothAdapter.LeScanCallback lescb = callbackHelper.getLeScanCallback();
							return adapter.startLeScan(lescb);
						} else {
							return false;
						}
					} else {
						DebugLog.debug(TAG, "startDiscovery normal");
						return adapter.startDiscovery();
					}
				}
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Mirrors startDiscovery; the same callback objects from the receiver must be passed so the
	 * scan that was started is the one stopped.
	 */
	public final boolean stopDiscovery() {
		if (adapter == null) {
			return false;
		} else if (!bluetoothSupported) {
			return false;
		} else {
			if (!lowEnergy && !adapter.isDiscovering()) {
				return true;
			} else {
				DebugLog.debug(TAG, "cancelDiscovery");
				if (!bleSupported) {
					return false;
				} else {
					if (lowEnergy) {
						DebugLog.debug(TAG, "cancelDiscovery lowEnergy");
						if (Build.VERSION.SDK_INT >= 21) {
							DebugLog.debug(TAG, "cancelDiscovery API 21");
							final ScanCallback lescb = callbackHelper.getScanCallback();
							final BluetoothLeScanner bls = adapter.getBluetoothLeScanner();
							// no scanner while the adapter is switched off
							if (bls == null) {
								return false;
							}
							bls.stopScan(lescb);
							return true;
						} else if (Build.VERSION.SDK_INT >= 18) {
							DebugLog.debug(TAG, "cancelDiscovery API 18");
							final BluetoothAdapter.LeScanCallback lescb = callbackHelper.getLeScanCallback();
							adapter.stopLeScan(lescb);
							return true;
						} else {
							return false;
						}
					} else {
						DebugLog.debug(TAG, "cancelDiscovery normal");
						return adapter.cancelDiscovery();
					}
				}
			}
		}
	}

	protected final void connectGatt(final Context context, final BluetoothDevice device) {
		DebugLog.info(TAG, "connectViaGatt");
		if (addConnectedDevice(device)) {
			// autoConnect is false, and all GATT events go to the receiver's callback.
			device.connectGatt(context, false, callbackHelper.getGattCallback());
		}
	}

	protected abstract boolean shouldDisconnectOnPause();

	protected abstract boolean shouldDisconnectOnHeight();

	protected abstract boolean shouldDisconnectOnStop();

	/**
	 * Below API 18 nothing happens and the device stays in the list; close releases the client
	 * after disconnect.
	 */
	public final void disconnectGatt(final BluetoothGatt gatt) {
		if (Build.VERSION.SDK_INT >= 18) {
			DebugLog.info(TAG, "disconnectGatt");
			removeConnectedDevice(gatt.getDevice());
			gatt.disconnect();
			gatt.close();
		}
	}

	@Override
	public final void run() {
		startScan();
	}

	/**
	 * Returns false only without an adapter or Bluetooth support; both the enable-request path and
	 * the already-enabled path return true.
	 */
	public final boolean startScan() {
		if (adapter == null) {
			return false;
		} else if (!bluetoothSupported) {
			return false;
		} else {
			// Set before enabling so onBluetoothStateChanged() starts discovery once the adapter is on.
			discoveryPending = true;
			// Started before enabling so the adapter's state change reaches
			// onBluetoothStateChanged.
			callbackHelper.startReceiving(context);
			// Bluetooth itself:
			if (!isAdapterEnabled()) {
				DebugLog.debug(TAG, "enable");
				final Intent enableBtIntent = IntentFactory.createEnableIntent();
				final int requestCode = getRequestCode();
				// With request code 0 and a non-Activity context, the intent starts without a
				// result; otherwise the context is cast to Activity and a result is requested.
				if (requestCode == 0 && !(context instanceof Activity)) {
					context.startActivity(enableBtIntent);
				} else {
					((Activity) context).startActivityForResult(enableBtIntent, getRequestCode());
				}
				return true;
			} else {
				// The adapter is already on, so the state handler is called directly to start
				// discovery now.
				onBluetoothStateChanged(callbackHelper);
				return true;
			}
		}
	}

	protected abstract boolean shouldEnableOnResume();

	protected abstract int getRequestCode();

	protected final BluetoothReceiver getHelper() {
		return callbackHelper;
	}

	public final boolean isDiscovering() {
		return !bluetoothSupported || adapter == null ? false : adapter.isDiscovering();
	}

	@Override
	public final void onBluetoothStateChanged(final BluetoothReceiver helper) {
		// Discovery starts once per pending request; the flag is cleared even when startDiscovery
		// fails, and its result is ignored.
		if (isAdapterEnabled() && discoveryPending) {
			// (re-)start if NOT discovering:
			startDiscovery();
			discoveryPending = false;
		}
	}

	@Override
	public void onDiscoveryStarted(final BluetoothReceiver helper) {
		if (listener != null) {
			listener.onDiscoveryStarted(this);
		}
	}

	@Override
	public void onDiscoveryFinished(final BluetoothReceiver helper) {
		if (listener != null) {
			listener.onDiscoveryUpdated(this);
		}
	}

	/**
	 * Subclass hook called at the start of each shutdown; it does nothing by default.
	 */
	protected void onBeforeShutdown() {
	}

	public final void setListener(final DiscoveryListener<BluetoothController> listener) {
		this.listener = listener;
	}

	@Override
	public final void interrupt() {
		// Discovery is stopped and the adapter restored before the superclass interrupt runs.
		shutdown();
		super.interrupt();
	}

	@Override
	public final void onActivityResult(final DialogHost dh, final int requestCode, final int resultCode, final Intent data) {
		// Request code 0 never sets the flag, even when getRequestCode returns 0.
		if (requestCode != 0 && requestCode == getRequestCode()) {
			activityResultPending = true;
		}
	}

	@Override
	public final void onWidth(final DialogHost dh) {
		// The first onWidth after an enable result only consumes the flag instead of scanning
		// again.
		if (activityResultPending) {
			activityResultPending = false;
		} else {
			if (shouldEnableOnResume()) {
				startScan();
			}
		}
	}

	@Override
	public final void onLeft(final DialogHost dh) {
	}

	@Override
	public final void onUp(final DialogHost dh) {
		// Each of onUp, onHeight and onTop shuts down only when its should* method returns true.
		if (shouldDisconnectOnPause()) {
			shutdown();
		}
	}

	@Override
	public final void onHeight(final DialogHost dh) {
		if (shouldDisconnectOnHeight()) {
			shutdown();
		}
	}

	@Override
	public final void onTop(final DialogHost dh) {
		if (shouldDisconnectOnStop()) {
			shutdown();
		}
	}
}
