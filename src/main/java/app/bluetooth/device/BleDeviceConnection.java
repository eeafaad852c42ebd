/*
 * Searches over Bluetooth Low Energy for a device with a given serial. Each discovered device gets
 * a GATT connection, and onServicesDiscovered keeps only those exposing the service with both the
 * write and the notify characteristic. Each kept GATT goes to a SerialSearchGatt, which polls the
 * hardware state and then asks for the serial, reporting back through markFound on a match and
 * onCommandDone when it ends. found, pendingCount and discovering are shared between those calls
 * and the discovery events under this object's monitor, so the not-found listener fires only once
 * discovery has finished, no check is pending and no match was marked.
 */
package app.bluetooth.device;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Parcelable;

import app.bluetooth.device.protocol.DeviceNotFoundListener;
import app.bluetooth.device.protocol.SerialSearchCallback;
import app.bluetooth.gatt.BluetoothController;
import app.bluetooth.gatt.BluetoothReceiver;
import app.bluetooth.gatt.common.BluetoothConfig;
import app.core.StringUtils;
import app.data.model.DebugLog;

import de.zentedor.tools.ui.DialogHost;

import java.util.List;
import java.util.UUID;

public final class BleDeviceConnection extends BluetoothController {

    // -------- constants

    private static final UUID       SERVICE_UUID     = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID       WRITE_CHAR_UUID  = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID       NOTIFY_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    // -------- private members

    private boolean                      found           = false;
    /**
     * Counts GATT serial checks still running. It goes up per accepted GATT, down in
     * onCommandDone, and back to zero when discovery starts.
     */
    private int                          pendingCount    = 0;
    /**
     * True from onDiscoveryStarted until onDiscoveryFinished; while it is set, onCommandDone never
     * reports, leaving the report to onDiscoveryFinished.
     */
    private boolean                      discovering     = false;
    /**
     * Normalized once in create and passed to every SerialSearchGatt, which compares it with the
     * serial the device returns.
     */
    private final String                 serial;
    /**
     * Passed to each new SerialSearchGatt; after onBeforeShutdown clears it, checks created later
     * receive null.
     */
    private SerialSearchCallback         callback;
    private DeviceNotFoundListener       notFoundListener;

    // -------- private methods

    private final synchronized void incrementPending() {
        pendingCount++;
    }

    // -------- public static methods

    public final static boolean isBleAvailable(Context context, CharSequence toSearch) {
        boolean result;
        // JELLY_BEAN_MR2 is API 18; below it, or for a null or empty search string, the answer is
        // false without asking the adapter.
        if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) || ((toSearch == null) || (toSearch.length() == 0))) {
            result = false;
        } else {
            result = BluetoothController.isAvailable(context, false);
        }
        return result;
    }

    /**
     * Callers must check for null, which is returned instead of an instance whenever
     * isBleAvailable fails.
     */
    public final static BleDeviceConnection create(DialogHost activity, String toSearch, SerialSearchCallback callback, DeviceNotFoundListener listener) {
        BleDeviceConnection result;
        if (!isBleAvailable(activity, toSearch)) {
            result = null;
        } else {
            result = new BleDeviceConnection(activity, StringUtils.normalize(toSearch), callback, listener);
        }
        return result;
    }

    /**
     * Static because it is evaluated as the super() argument, before any instance field exists.
     */
    private final static BluetoothConfig createConfig() {
        return new BluetoothConfig()
		            .withLowEnergy()
		            .withAdapter()
		            .withDiscovery()
		            .withGatt()
		            .withReceiver()
		            .build();
    }
    
    /**
     * Skipped entirely once markFound has run; both callers hold the monitor, so found is read
     * consistently, and a null listener leaves only the debug log.
     */
    private final void notifyDeviceNotFound() {
    	if (!found) {
    		if (DebugLog.enabled) {
    			DebugLog.debug(this, "device not found.");
    		}
    		if (notFoundListener != null) {
    			notFoundListener.onDeviceNotFound(this);
    		}
    	}
    }
    
    private BleDeviceConnection(DialogHost activity, String serial, SerialSearchCallback callback, DeviceNotFoundListener listener) {
        super(activity, false, createConfig());
        this.serial           = serial;
        this.callback         = callback;
        this.notFoundListener = listener;
    }

    // -------- public methods

	@Override
	public final void onDeviceFound(Context context, BluetoothDevice device) {
		// Devices are not filtered here; whether a connection is kept is decided by its services
		// in onServicesDiscovered.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			connectGatt(context, device);
		}
	}

    @Override
    public final void onUuidsFetched(BluetoothDevice device, Parcelable[] uuids) {
        // Only logs: with debugging on, each non-null UUID entry is printed, and nothing else uses
        // them.
        if (DebugLog.enabled) {
            for (Parcelable u : uuids) {
                String prepared = ((u == null) ? null : u.toString());
                if (prepared != null) {
                    DebugLog.debug(this, prepared);
                }
            }
        }
    }

    @Override
    public final void onServicesDiscovered(BluetoothGatt gatt, List<BluetoothGattService> services) {
        BluetoothGattCharacteristic writeChar;
        BluetoothGattCharacteristic readChar;
        // A device qualifies only with the service and both characteristics; any miss ends at
        // disconnectGatt below.
        BluetoothGattService bluetoothService = BluetoothReceiver.findService(services, SERVICE_UUID);
        handling: if (bluetoothService == null) {
            writeChar = null;
            readChar  = null;
        } else {
            if (DebugLog.enabled) {
                DebugLog.info(this, "Service-UUID found.");
            }
            List<BluetoothGattCharacteristic> allChars = getHelper().getGattCharacteristics(bluetoothService);
            writeChar = BluetoothReceiver.findCharacteristic(allChars, WRITE_CHAR_UUID);
            readChar  = BluetoothReceiver.findCharacteristic(allChars, NOTIFY_CHAR_UUID);
            if ((writeChar == null) || (readChar == null)) {
                // Leaves the labeled if without reaching the return, so a service lacking a
                // characteristic also gets its GATT disconnected.
                break handling;
            }
            if (DebugLog.enabled) {
                DebugLog.info(this, "Characteristics found.");
            }
            SerialSearchGatt connection = new SerialSearchGatt(this, serial, callback);
            // Counted before setupChannels, so any onCommandDone this check triggers decrements a
            // count that already includes it.
            incrementPending();
            connection.setupChannels(gatt, writeChar, readChar);
            return;
        }
        disconnectGatt(gatt);
    }
    
    // -------- overrides

	@Override
    protected final boolean shouldDisconnectOnPause() {
        // Only pausing drops connections; the other disconnect and enable hooks all return false.
        return true;
    }

	@Override
    protected final boolean shouldDisconnectOnHeight() {
        return false;
    }

	@Override
    protected final boolean shouldDisconnectOnStop() {
        return false;
    }

	@Override
    protected final boolean shouldEnableOnResume() {
        return false;
    }

	@Override
    protected final int getRequestCode() {
        return 3609;
    }

	@Override
	public final void onDiscoveryFinished(BluetoothReceiver receiver) {
		// Reads the flag and count under the same monitor as onCommandDone, so whichever runs last
		// sees both conditions; with two checks pending here, nothing is reported until the second
		// onCommandDone brings the count to 0.
		super.onDiscoveryFinished(receiver);
		synchronized (this) {
			discovering = false;
			// Reports not-found once discovery has finished and no check is pending, unless markFound has already run.
			if (pendingCount <= 0) {
				notifyDeviceNotFound();
			}
		}
	}

	@Override
	public final void onDiscoveryStarted(BluetoothReceiver receiver) {
		super.onDiscoveryStarted(receiver);
		synchronized (this) {
			// Each discovery round starts fresh, so a match from an earlier round does not hide
			// this round's not-found report.
			found = false;
			pendingCount = 0;
			// Setting discovering keeps onCommandDone calls from reporting not-found while discovery may still
			// find the device.
			discovering = true;
		}
	}

	@Override
	protected final void onBeforeShutdown() {
		callback = null;
		super.onBeforeShutdown();
	}
	
	/**
	 * Called from SerialSearchGatt.clearListener when a check ends; with pendingCount 1 and
	 * discovery finished, the decrement reaches 0 and reports unless found is set.
	 */
	final synchronized void onCommandDone() {
		// Only the last outstanding check reports, and only while discovery is not running.
		// notifyDeviceNotFound still skips it if markFound ran.
		if ((--pendingCount <= 0) && (!discovering)) {
			notifyDeviceNotFound();
		}
	}
	
	/**
	 * Called by SerialSearchGatt when the returned serial equals the search serial, before it
	 * stops discovery; synchronized so notifyDeviceNotFound sees the change.
	 */
	final synchronized void markFound() {
		found = true;
	}

    public final void setNotFoundListener(DeviceNotFoundListener listener) {
    	// Replaces the listener without locking; passing null silences further not-found reports.
    	this.notFoundListener = listener;
    }

}
