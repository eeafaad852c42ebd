/*
 * Listens for Bluetooth adapter broadcasts and LE scan results, and runs GATT operations for
 * connected devices one at a time through a single shared callback queue. startReceiving builds an
 * IntentFilter from IntentAction values and has the intents delivered on a background
 * HandlerThread. onReceive maps each action back to an IntentAction and forwards it to the
 * ScanListener. GattCallbackQueue is created lazily and receives the GATT callbacks: it routes
 * characteristic changes to the registered GattCharacteristicHandler that owns the BluetoothGatt,
 * and starts the next PendingOperation whenever a read or write completes. stopReceiving closes
 * the registered devices before unregistering the receiver.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Parcelable;

import app.bluetooth.gatt.common.BluetoothConfig;
import app.bluetooth.gatt.common.ScanListener;
import app.core.ArrayUtils;
import app.core.ByteUtils;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.PermissionUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

public final class BluetoothReceiver extends BroadcastReceiver
{
	private static final String LOG_TAG = BluetoothReceiver.class.getSimpleName();
	private static final String CLASS_NAME = BluetoothReceiver.class.getCanonicalName();
	
	/**
	 * Pairs each handled broadcast with its action string. rfUnknown has no string and is the
	 * fallback for any unmatched action. rfUuid's string comes from getUuidAction, so below API
	 * level 15 it is null.
	 */
	private enum IntentAction
	{
		rfUnknown(null),
		rfStateChanged("android.bluetooth.adapter.action.STATE_CHANGED"),
		rfDiscoveryStarted("android.bluetooth.adapter.action.DISCOVERY_STARTED"),
		rfDiscoveryFinished("android.bluetooth.adapter.action.DISCOVERY_FINISHED"),
		rfDeviceFound("android.bluetooth.device.action.FOUND"),
		rfUuid(getUuidAction());
		
		private final String actionName;
		
		IntentAction(final String actionName)
		{
			this.actionName = actionName;
		}
		
		/**
		 * Adds the action string of every enum in the chosen set to the filter; an EnumSet
		 * iterates in declaration order.
		 */
		static final void addActions(IntentFilter intentFilter, EnumSet<IntentAction> actions)
		{
			for (IntentAction action : actions)
			{
				intentFilter.addAction(action.actionName);
			}
		}
		
		/**
		 * BluetoothDevice.ACTION_UUID is only used from API level 15 on; below that the action has
		 * no string.
		 */
		private static final String getUuidAction()
		{
			if (Build.VERSION.SDK_INT >= 15)
			{
				return BluetoothDevice.ACTION_UUID;
			}
			return null;
		}

		/**
		 * gets the corresponding enum for the given intent action, or rfUnknown if there is none.
		 */
		static final IntentAction fromAction(String actionName)
		{
			// Scans values() in declaration order and stops at the first match. For example,
			// "android.bluetooth.device.action.FOUND" stops at index 4 (after rfUnknown,
			// rfStateChanged, rfDiscoveryStarted and rfDiscoveryFinished) and returns
			// rfDeviceFound.
			boolean found = false;
			int i = 0;
			
			IntentAction[] values = values();
			
			int len = values.length;
			while (i < len && !found)
			{
				found = StringUtils.isEqual(actionName, values[i].actionName);
				if (!found) i++;
			}
			return found ? values[i] : IntentAction.rfUnknown;
		}
	}
	
	/**
	 * Callback for the android.bluetooth.le scanner. Only single results reach the owner; batch
	 * results and scan failures are just logged.
	 */
	private static final class ScanResultCallback extends ScanCallback
	{
		private static final String LOG_TAG = ScanResultCallback.class.getSimpleName();

		private final BluetoothReceiver owner;
		
		ScanResultCallback(final BluetoothReceiver owner)
		{
			super();
			this.owner = owner;
		}
		
		@Override
		public final void onBatchScanResults(List<ScanResult> results)
		{
			super.onBatchScanResults(results);
			
			DebugLog.info(LOG_TAG, "onBatchScanResults");
		}
		
		@Override
		public final void onScanFailed(int errorCode)
		{
			super.onScanFailed(errorCode);

			DebugLog.info(LOG_TAG, "onScanFailed: " + errorCode);
		}
		
		@Override
		public final void onScanResult(int callbackType, ScanResult result)
		{
			super.onScanResult(callbackType, result);
			
			DebugLog.info(LOG_TAG, "onScanResult");
			// A null result is ignored. A result without a scan record is still forwarded, with
			// null bytes.
			if (result != null)
			{
				ScanRecord record = result.getScanRecord();
				this.owner.handleScanResult(result.getDevice(), 
						result.getRssi(), 
						record != null ? record.getBytes() : null);
			}
		}
	}
	
	/**
	 * Callback for the older BluetoothAdapter LE scan API; each result is passed unchanged to the
	 * owner's handleScanResult.
	 */
	private static final class LegacyScanCallback implements BluetoothAdapter.LeScanCallback
	{
		private final BluetoothReceiver owner;
		
		LegacyScanCallback(final BluetoothReceiver owner)
		{
			super();
			this.owner = owner;
		}
		
		@Override
		public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			this.owner.handleScanResult(device, rssi, scanRecord);
		}
	}
	
	/**
	 * Supplies the logging switches and decides whether UUID broadcasts are registered; set once
	 * in the constructor.
	 */
	private final BluetoothConfig config;
	/**
	 * The context the receiver was registered with. It is kept so stopReceiving unregisters from
	 * the same context, and it is cleared afterwards.
	 */
	private Context context;
	private ScanListener listener = null;
	/**
	 * Created by the first startReceiving and reused by later ones, so repeated start/stop cycles
	 * share one delivery thread.
	 */
	private HandlerThread handlerThread = null;
	/**
	 * Guards startReceiving and stopReceiving so that each registers or unregisters at most once
	 * per cycle.
	 */
	private boolean receiving = false;
	private LegacyScanCallback leScanCallback = null;
	private ScanResultCallback scanCallback = null;
	private GattCallbackQueue gattQueue = null;
	
	/**
	 *  Describes a pending gatt operation.
	 */
	public interface PendingOperation
	{
		/**
		 *  Performs the operations and returns true on success.
		 */
		boolean perform();
	}

	/**
	 *  Receives gatt callbacks from several devices and unify all of them, so that they can be 
	 *  dispatched totally synchronized.
	 */
	private static final class GattCallbackQueue extends BluetoothGattCallback
	{
		private static final String LOG_TAG = GattCallbackQueue.class.getSimpleName();
		
		/**
		 * operations queued for execution; the first one is the one currently running.
		 */
		private final List<PendingOperation> pendingOperations;

		// list of currently registered devices, looked up via 
		// GattCharacteristicHandler.isConnectedTo()
		private final List<GattCharacteristicHandler> devices = new ArrayList<GattCharacteristicHandler>();
		
		/**
		 * Back-reference used to read the logging switches from the config and to hand discovered
		 * services on.
		 */
		private final BluetoothReceiver receiver;
		
		GattCallbackQueue(final BluetoothReceiver receiver)
		{
			super();
			
			this.pendingOperations = new ArrayList<PendingOperation>();
			this.receiver = receiver;
		}
		
		/**
		 * Called when the head operation has completed: it drops that operation and starts the new
		 * head. If perform returns false, no callback will come for it, so the method recurses to
		 * skip it. For example, with the queue [A, B, C], if A completes and B fails to start,
		 * both are removed and C runs. The logged count is taken before the removal, so it equals
		 * the number left afterwards.
		 */
		private final synchronized void executeNext()
		{
			if (DebugLog.enabled && this.receiver.getConfig().isQueueLoggingEnabled())
			{
				DebugLog.debug(LOG_TAG, "executeNext (" + (pendingOperations.size() - 1) + " queued).");
			}
			if (this.pendingOperations.size() > 0)
			{
				this.pendingOperations.remove(0);
			}
			if (this.pendingOperations.size() > 0)
			{
				if (!this.pendingOperations.get(0).perform())
				{
					executeNext();
				}
			}
		}
		
		/**
		 * Removes the handler if it is present and does nothing otherwise.
		 */
		private final synchronized void removeDevice(GattCharacteristicHandler device)
		{
			DebugLog.debug(LOG_TAG, "removeDevice");
			
			int index = devices.indexOf(device);
			if (index >= 0)
			{
				devices.remove(index);
			}
		}
		
		/**
		 * A handler already in the list (by equals) is not added again, so each is registered
		 * once.
		 */
		final synchronized void addDevice(GattCharacteristicHandler device)
		{
			DebugLog.debug(LOG_TAG, "addDevice");
			
			int index = devices.indexOf(device);
			if (index < 0)
			{
				devices.add(device);
			}
		}
		
		/**
		 * Drains the list from the front, taking each handler out of the list before closing it.
		 */
		final synchronized void closeAllDevices()
		{
			if (DebugLog.enabled)
			{
				DebugLog.debug(LOG_TAG, "closeAllDevices (" + devices.size() + ")");
			}
			while (devices.size() > 0)
			{
				GattCharacteristicHandler device = devices.get(0);
				devices.remove(0);
				
				device.close();
			}
		}
		
		/**
		 * Appends the operation and starts it at once only if the queue was empty before.
		 * Otherwise it waits until executeNext reaches it after the callbacks of earlier
		 * operations. If it fails to start, executeNext removes it at once.
		 */
		final synchronized void execute(PendingOperation operation)
		{
			if (DebugLog.enabled && this.receiver.getConfig().isQueueLoggingEnabled())
			{
				DebugLog.debug(LOG_TAG, "execute (" + pendingOperations.size() + " already stored).");
			}
			this.pendingOperations.add(operation);
			if (this.pendingOperations.size() == 1)
			{
				if (!this.pendingOperations.get(0).perform())
				{
					executeNext();
				}
			}
		}
		
		/**
		 * Returns the first registered handler whose isConnectedTo accepts the gatt, or null; the
		 * search is linear in the number of devices.
		 */
		final synchronized GattCharacteristicHandler findDevice(BluetoothGatt gatt)
		{
			boolean found = false;
			int i = 0;
			int len = devices.size();
			while (i < len && !found)
			{
				found = devices.get(i).isConnectedTo(gatt);
				if (!found)
				{
					i++;
				}
			}
			return found ? devices.get(i) : null;
		}
				
		@Override
		public final void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic)
		{
			super.onCharacteristicChanged(gatt, characteristic);
			
			// A change notification is not the result of a queued operation, so unlike the read
			// and write callbacks this one does not advance the queue.
			if (characteristic != null)
			{
				if (DebugLog.enabled && this.receiver.getConfig().isCharacteristicChangeLoggingEnabled())
				{
					DebugLog.debug(LOG_TAG, "onCharacteristicChanged: " + 
							characteristic.getUuid() + ", " + 
							"Value: " + characteristic.getStringValue(0));
				}
				
				GattCharacteristicHandler device = findDevice(gatt);
				if (device != null)
				{
					device.dispatchCharacteristic(characteristic);
				}
			}
		}
		
		@Override
		public final void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
			super.onCharacteristicRead(gatt, characteristic, status);
			
			// Success and failure both reach the executeNext below, so a failed read still
			// releases the queue.
			switch (status)
			{
			case BluetoothGatt.GATT_SUCCESS:
				
				if (DebugLog.enabled)
				{
					DebugLog.info(LOG_TAG, "onCharacteristicRead succeeded: " + characteristic.getStringValue(0));
				}
				break;
			default:
				DebugLog.info(LOG_TAG, "onCharacteristicRead other state: " + status);
				break;
			}
			
			executeNext();
		}
		
		@Override
		public final void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status)
		{
			super.onCharacteristicWrite(gatt, characteristic, status);
			
			// The status only chooses the log line; the queue advances whatever the status is.
			if (DebugLog.enabled)
			{
				switch (status)
				{
				case BluetoothGatt.GATT_SUCCESS:
					
					if (DebugLog.enabled)
					{
						DebugLog.info(LOG_TAG, "onCharacteristicWrite succeeded: " + 
								characteristic.getStringValue(0) + " bytes: " + 
								ArrayUtils.lengthOfBytes(characteristic.getValue()));
					}
					break;
				default:
					DebugLog.info(LOG_TAG, "onCharacteristicWrite other state: " + status);
					break;
				}
			}
			
			executeNext();
		}
		
		@Override
		public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
		{
			super.onConnectionStateChange(gatt, status, newState);
			
			if (gatt != null)
			{
				switch (newState)
				{
				case BluetoothProfile.STATE_CONNECTED:
	
					if (DebugLog.enabled)
					{
						DebugLog.info(LOG_TAG, "onConnectionStateChange (STATE_CONNECTED): " + status);
						logGatt(gatt);
					}
					// Service discovery starts on every connect, and its result arrives in
					// onServicesDiscovered.
					gatt.discoverServices();
					break;
					
				case BluetoothProfile.STATE_DISCONNECTED:

					if (DebugLog.enabled && this.receiver.getConfig().isDisconnectLoggingEnabled())
					{
						DebugLog.info(LOG_TAG, "onConnectionStateChange (STATE_DISCONNECTED): " + status);
						logGatt(gatt);
					}
					
					// A disconnected device is dropped from the registry here and closed.
					// Operations already queued for it stay in the queue.
					GattCharacteristicHandler device = findDevice(gatt);
					if (device != null)
					{
						if (DebugLog.enabled)
						{
							DebugLog.debug(LOG_TAG, "device closed.");
						}
						removeDevice(device);
						device.close();
					}
	
					break;
					
				default:
					
					if (DebugLog.enabled)
					{	
						DebugLog.info(LOG_TAG, "onConnectionStateChange (other state): " + status);
						logGatt(gatt);
					}
					break;
				}
			}
			else
			{
				DebugLog.error(LOG_TAG, "onConnectionStateChange (gatt is null): " + status);
			}
		}
		
		@Override
		public final void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status)
		{
			super.onDescriptorRead(gatt, descriptor, status);
			
			// executeNext below runs for any status, so a descriptor read always frees the queue.
			if (DebugLog.enabled)
			{
				UUID uuid = descriptor.getUuid();
				String value = StringUtils.bytesToString(descriptor.getValue());
				DebugLog.info(LOG_TAG, "onDescriptorRead: " + uuid + ", Value: " + value);
				
				logPermissions(descriptor);
			}
			
			executeNext();
		}
		
		@Override
		public final void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status)
		{
			super.onDescriptorWrite(gatt, descriptor, status);
			
			DebugLog.info(LOG_TAG, "onDescriptorWrite");
			
			// This completes a writeDescriptor queued by enableNotifications; advancing here lets
			// the next descriptor write start.
			executeNext();
		}
		
		@Override
		public final void onMtuChanged(BluetoothGatt gatt, int mtu, int status)
		{
			// MTU, RSSI and reliable-write results are only logged; unlike the read and write
			// callbacks, they do not call executeNext.
			super.onMtuChanged(gatt, mtu, status);
			
			DebugLog.info(LOG_TAG, "onMtuChanged");
		}
		
		@Override
		public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status)
		{
			super.onReadRemoteRssi(gatt, rssi, status);
			
			DebugLog.info(LOG_TAG, "onReadRemoteRssi");
		}
		
		@Override
		public final void onReliableWriteCompleted(BluetoothGatt gatt, int status)
		{
			super.onReliableWriteCompleted(gatt, status);
			
			DebugLog.info(LOG_TAG, "onReliableWriteCompleted");
		}
		
		@Override
		public final void onServicesDiscovered(BluetoothGatt gatt, int status)
		{
			super.onServicesDiscovered(gatt, status);
			
			DebugLog.info(LOG_TAG, "onServicesDiscovered");
			logGatt(gatt);
			// Services are forwarded only when both gatt and its service list are non-null;
			// logGatt above ignores a null gatt by itself.
			if (gatt != null)
			{
				List<BluetoothGattService> gattServices = gatt.getServices();
				if (gattServices != null)
				{
					this.receiver.onServicesFound(gatt, gattServices);
				}
			}
		}
	}
	
	/**
	 * Registers nothing; the receiver stays idle until startReceiving is called.
	 */
	public BluetoothReceiver(final BluetoothConfig config)
	{
		super();
		
		this.config = config;
	}
	
	/**
	 *  Finds a characteristic by UUID from characteristics. Returns null if no object was found.<br>
	 *  The function always returns null for SDKs < {@link Build.VERSION_CODES#JELLY_BEAN_MR2}.
	 */
	public static final BluetoothGattCharacteristic findCharacteristic(List<BluetoothGattCharacteristic> characteristics, final UUID uuid)
	{
		if (characteristics == null)
		{
			return null;
		}
			
		BluetoothGattCharacteristic result = null;

		// uuid must be non-null as soon as any entry has a UUID, because it is the receiver of
		// equals in indexOfCharacteristic.
		int index = indexOfCharacteristic(characteristics, uuid);
		if (index >= 0)
		{
			result = characteristics.get(index);
		}
		return result;
	}

	/**
	 *  Finds a service by UUID from list of services. Returns null if no object was found.<br>
	 *  The function always returns null for SDKs < {@link Build.VERSION_CODES#JELLY_BEAN_MR2}.
	 */
	public static final BluetoothGattService findService(List<BluetoothGattService> services, final UUID uuid)
	{
		BluetoothGattService result = null;
		
		// Precondition: services must not be null, because indexOfService calls size() on it
		// directly.
		int index = indexOfService(services, uuid);
		if (index >= 0)
		{
			result = services.get(index);
		}
		return result;
	}

	/**
	 *  Starts listening for bluetooth intents.
	 */
	public final void startReceiving(final Context context)
	{
        // Does nothing when already receiving or when PermissionUtils reports missing Bluetooth
        // permissions, so a second call registers nothing more.
        if (!receiving && 
        		PermissionUtils.hasBluetoothPermissions(context))
        {
        	DebugLog.debug(LOG_TAG, "beginReceive");
            this.context = context;
            receiving = true;

            IntentFilter intentFilter = new IntentFilter();
            EnumSet<IntentAction> actions = EnumSet.of(
            		IntentAction.rfStateChanged, 
            		IntentAction.rfDiscoveryStarted, 
            		IntentAction.rfDiscoveryFinished, 
            		IntentAction.rfDeviceFound);
            // The UUID broadcast is added to the filter only when the config asks for it.
            if (config.isUuidReceiveEnabled())
            {
            	actions.add(IntentAction.rfUuid);
            }

			IntentAction.addActions(intentFilter, actions);
            // Intents are delivered on the HandlerThread's looper. A null permission means senders
            // need no permission, and if createHandler returns null the platform uses the main
            // thread.
            context.registerReceiver(this, intentFilter, null, this.createHandler());
        }
	}
	
	/**
	 *  Stops receiving intents and closes all registered devices.
	 */
	public final void stopReceiving()
	{
		if (this.receiving)
		{
			DebugLog.debug(LOG_TAG, "stopReceive");
			// Devices are closed before unregistering. Nothing is closed if no GATT path has
			// created the queue yet, or below JELLY_BEAN_MR2.
			if (gattQueue != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				gattQueue.closeAllDevices();
			}
			if (context != null)
			{
				context.unregisterReceiver(this);
			}
			// Resetting context and receiving lets a later startReceiving register again; the GATT
			// queue and the HandlerThread are kept.
			this.context = null;
			this.receiving = false;
		}
	}
	
	/**
	 *  Sets an internal variable to handle callbacks.
	 */
	public final void setListener(final ScanListener listener)
	{
		// listener may be null; every dispatch in onReceive and onServicesFound checks for that.
		this.listener = listener;
	}
	
	/**
	 * handles Intents for bluetooth state, discovery and device detection.
	 */
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (context != null && 
				intent != null)
		{
			String actionName = intent.getAction();
			// Action strings missing from the IntentAction table map to rfUnknown and end in the
			// default branch.
			switch (IntentAction.fromAction(actionName))
			{
			case rfStateChanged:

				DebugLog.info(LOG_TAG, "onReceive rfStateChanged");
				if (listener != null)
				{
					listener.onBluetoothStateChanged(this);
				}
				break;
				
			case rfDiscoveryStarted:
				DebugLog.info(LOG_TAG, "onReceive rfDiscoveryStarted");
				if (this.listener != null)
				{
					this.listener.onDiscoveryStarted(this);
				}
				break;
				
			case rfDiscoveryFinished:
				DebugLog.info(LOG_TAG, "onReceive rfDiscoveryFinished");
				if (this.listener != null)
				{
					this.listener.onDiscoveryFinished(this);
				}
				break;
				
			case rfDeviceFound:
				// The device is forwarded only when the extra holds a device and a listener is
				// set; logging it depends on a separate config switch.
				BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (DebugLog.enabled && this.config.isDeviceFoundLoggingEnabled())
				{
					DebugLog.info(LOG_TAG, "onReceive rfDeviceFound");
					logDevice(device);
				}
				if (device != null && 
						this.listener != null)
				{
					this.listener.onDeviceFound(context, device);
				}
				break;
				
			case rfUuid:
				DebugLog.info(LOG_TAG, "onReceive rfUuid");
				// Reuses the device variable declared in the rfDeviceFound case, which is in scope
				// for the whole switch block and is assigned again here.
				device = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				logDevice(device);
				if (device != null)
				{
					Parcelable[] uuidExtra = getUuidExtras(intent);
					if (uuidExtra != null)
					{
						for (Parcelable uuid : uuidExtra)
						{
							DebugLog.debug(LOG_TAG, "uuidExtra - " + uuid);
						}
					}
					else
					{
						DebugLog.debug(LOG_TAG, "uuidExtra is null");
					}
					// The listener gets the UUIDs only when the extra array exists; a null array
					// is only logged.
					if (uuidExtra != null && 
							listener != null)
					{
						listener.onUuidsFetched(device, uuidExtra);
					}
				}

				break;
				
			default:
				DebugLog.info(LOG_TAG, "onReceive unknown action: " + actionName);
				break;
			}
		}
		else
		{
			DebugLog.error(LOG_TAG, "onReceive with Null-Context or -Intent");
		}
	}

	/**
	 * Registers the device, so that gatt callbacks for its connection are dispatched to it.
	 * @param characteristicDevice The device.
	 */
	final void registerDevice(GattCharacteristicHandler characteristicDevice)
	{
		// Below JELLY_BEAN_MR2 the device is not registered, so no characteristic changes are
		// dispatched to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			this.getGattQueue().addDevice(characteristicDevice);
		}
	}
	
	/**
	 * Enables notifications for the given characteristic and writes 
	 * {@link BluetoothGattDescriptor#ENABLE_NOTIFICATION_VALUE} to each of its notify descriptors
	 * (isNotifyDescriptor() == true).
	 * @return True if at least one notify descriptor was found. False if no matching descriptor was found or SDK is lower than {@link Build.VERSION_CODES#JELLY_BEAN_MR2}.
	 */
	public final boolean enableNotifications(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic)
	{
		// Notifications are switched on once per characteristic, at the first notify descriptor;
		// each matching descriptor then gets its own queued write.
		boolean flag = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			List<BluetoothGattDescriptor> descriptors = getDescriptors(characteristic);
			if (descriptors != null)
			{
				for (final BluetoothGattDescriptor descriptor : descriptors)
				{
					if (descriptor != null && 
							isNotifyDescriptor(descriptor))
					{	
						if (!flag)
						{
							gatt.setCharacteristicNotification(characteristic, true);
							flag = true;
						}
						
						// now, write a descriptor to the device, so that it sends us changes
						descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				        // The write is queued rather than issued directly, so it starts only after
				        // the previous operation's callback. The descriptor value is set now and
				        // sent when perform runs.
				        this.execute(new PendingOperation()
				        {
							@Override
							public final boolean perform()
							{
								boolean result = false;
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
								{
									// When writeDescriptor returns false, no onDescriptorWrite
									// will follow; returning false lets the queue skip this
									// operation instead of waiting.
									if (gatt.writeDescriptor(descriptor))
									{
										result = true;
										if (DebugLog.enabled)
										{
											DebugLog.debug(LOG_TAG, "writeDescriptor succeeded: characteristic: " + characteristic.getUuid());
										}
									}
									else
									{
										if (DebugLog.enabled)
										{
											DebugLog.error(LOG_TAG, "writeDescriptor failed: characteristic: " + characteristic.getUuid());
										}
									}
								}
								return result;
							}
				        });
					}
				}
			}
		}
		return flag;
	}
	
	/**
	 * Below JELLY_BEAN_MR2 the operation is dropped without running.
	 */
	synchronized final void execute(PendingOperation operation)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			this.getGattQueue().execute(operation);
		}
	}
	
	/**
	 * Returns the same lazily created queue that execute and registerDevice use, so every
	 * connection opened with this callback shares one operation queue.
	 */
	final BluetoothGattCallback getGattCallback()
	{
		return this.getGattQueue();
	}
	
	/**
	 *  Returns the characteristics of the given service. The function always returns null for SDKs < {@link Build.VERSION_CODES#JELLY_BEAN_MR2}.
	 */
	public final List<BluetoothGattCharacteristic> getGattCharacteristics(BluetoothGattService service)
	{
		// Both branches return service.getCharacteristics(). The first also logs the UUID of each
		// characteristic and its descriptors when characteristic logging is on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if (DebugLog.enabled && this.config.isCharacteristicLoggingEnabled())
			{
				DebugLog.debug(LOG_TAG, "getGattCharacteristics");
				List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
				if (characteristics != null)
				{
					for (BluetoothGattCharacteristic characteristic : characteristics)
					{
						if (characteristic != null)
						{
							DebugLog.debug(LOG_TAG, "Characteristic: " + characteristic.getUuid());
							List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
							if (descriptors != null)
							{
								for (BluetoothGattDescriptor descriptor : descriptors)
								{
									if (descriptor != null)
									{
										DebugLog.debug(LOG_TAG, "Descriptor: " + descriptor.getUuid());
									}
								}
							}
						}
					}
				}
				return characteristics;
			}
			else
			{
				return service.getCharacteristics();
			}
		}
		return null;
	}
	
	/**
	 * The thread is started before getLooper is called. getLooper waits until the looper exists
	 * and returns null if the thread is not alive, in which case no Handler is made.
	 */
	private final Handler createHandler()
	{
		if (this.handlerThread == null)
		{
			this.handlerThread = new HandlerThread(CLASS_NAME);
			this.handlerThread.start();
		}
		Looper looper = this.handlerThread.getLooper();
		if (looper != null)
		{
			return new Handler(looper);
		}
		return null;
	}
	
	protected static final String getDeviceName(BluetoothDevice device)
	{
    	return device.getName();
	}
	
	/**
	 * Yields null for a null characteristic and below JELLY_BEAN_MR2, which makes
	 * indexOfCharacteristic skip that entry.
	 */
	private static final UUID getCharacteristicUuid(final BluetoothGattCharacteristic characteristic)
	{
		if (characteristic == null)
		{
			return null;
		}
		
		UUID uuid = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			uuid = characteristic.getUuid();
		}
		return uuid;
	}
	
	/**
	 * returns the index of the characteristic with the given UUID, or -1.
	 */
	private static final int indexOfCharacteristic(final List<BluetoothGattCharacteristic> characteristics, final UUID uuid)
	{
		// Stops at the first matching UUID and skips entries without a UUID. For example, with
		// UUIDs [A, null, B] and uuid B, it returns index 2.
		boolean found = false;
		int i = 0;
		
		int count = characteristics.size();
		while (i < count && !found)
		{
			UUID reference = getCharacteristicUuid(characteristics.get(i));
			found = reference != null && uuid.equals(reference);
			if (!found) i++;
		}
		return found ? i : -1;
	}
	
	/**
	 * Yields null for a null service and below JELLY_BEAN_MR2, which makes indexOfService and
	 * onServicesFound skip it.
	 */
	private static final UUID getServiceUuid(final BluetoothGattService service)
	{
		if (service == null)
		{
			return null;
		}

		UUID uuid = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			uuid = service.getUuid();
		}
		return uuid;
	}
	
	/**
	 * returns the index of the service with the given UUID, or -1.
	 */
	private static final int indexOfService(final List<BluetoothGattService> services, final UUID uuid)
	{
		// Uses the same first-match scan as indexOfCharacteristic, so a repeated UUID resolves to
		// the earliest service in the list.
		boolean found = false;
		int i = 0;
		
		int count = services.size();
		while (i < count && !found)
		{
			UUID reference = getServiceUuid(services.get(i));
			found = reference != null && uuid.equals(reference);
			if (!found) i++;
		}
		return found ? i : -1;
	}

	/**
	 * Yields null below JELLY_BEAN_MR2, which enableNotifications treats as no descriptors and so
	 * returns false.
	 */
	private static final List<BluetoothGattDescriptor> getDescriptors(BluetoothGattCharacteristic characteristic)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			return characteristic.getDescriptors();
		}
		return null;
	}
	
	/**
	 * EXTRA_UUID is read only from API level 15 on. Otherwise the result is null, which onReceive
	 * logs and does not forward.
	 */
	private static final Parcelable[] getUuidExtras(Intent intent)
	{
		if (Build.VERSION.SDK_INT >= 15)
		{
			return intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID);
		}
		return null;
	}
	
	/**
	 * checks if the given descriptor is a notify-updateable descriptor.
	 */
	private static final boolean isNotifyDescriptor(final BluetoothGattDescriptor descriptor)
	{
		// A descriptor whose UUID is null is never counted as a notifier.
		boolean result = false;
		final UUID uuid = descriptor.getUuid();
		if (uuid != null)
		{
			// The short UUID sits in bits 32 to 47 of the most significant half. For example,
			// 0x0000290200001000 becomes 0x2902. 10498 is 0x2902 in decimal. Its top bit is clear,
			// so a logical shift gives the same comparison as a signed one.
			final long msb = uuid.getMostSignificantBits();
			final long msb_32 = ByteUtils.sirLong(msb, 32);
			final long low_32 = ByteUtils.slLong(msb_32, 48);
			final long low_32_land = ByteUtils.sirLong(low_32, 48);
			// 16-bit short UUID 0x2902 (client characteristic configuration)
			result = low_32_land == 10498L;
			if (DebugLog.enabled && result)
			{
				DebugLog.debug(LOG_TAG, "Discription is a notifier: " + uuid);
			}
		}
		return result;
	}

	/**
	 * Ignores a null device and logs the name and address only when debug logging is on.
	 */
	public static final void logDevice(BluetoothDevice device)
	{
		if (DebugLog.enabled && device != null)
		{
			DebugLog.debug(LOG_TAG, "name: " + getDeviceName(device));
			DebugLog.debug(LOG_TAG, "address: " + device.getAddress());
		}
	}

	/**
	 * Does nothing for a null gatt or below JELLY_BEAN_MR2.
	 */
	public static final void logGatt(BluetoothGatt gatt)
	{
		if (DebugLog.enabled && gatt != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			logDevice(gatt.getDevice());
		}
	}

	/**
	 * Tests each permission bit of the descriptor against the characteristic PERMISSION constants
	 * and appends a word for each set bit. For example, a value with only the read and write bits
	 * set yields "Permissions:  read write", with two spaces because each word brings its own
	 * leading space.
	 */
	static final void logPermissions(BluetoothGattDescriptor descriptor)
	{
		if (DebugLog.enabled)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
			{
				int permissions = descriptor.getPermissions();
				
				boolean read = (permissions & BluetoothGattCharacteristic.PERMISSION_READ) > 0;
				boolean readEncrypted = (permissions & BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED) > 0;
				boolean readEncryptedMitm = (permissions & BluetoothGattCharacteristic.PERMISSION_READ_ENCRYPTED_MITM) > 0;

				boolean write = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE) > 0;
				boolean writeEncrypted = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED) > 0;
				boolean writeEncryptedMitm = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_ENCRYPTED_MITM) > 0;
				
				boolean writeSigned = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED) > 0;
				boolean writeSignedMitm = (permissions & BluetoothGattCharacteristic.PERMISSION_WRITE_SIGNED_MITM) > 0;
				
				StringBuilder sb = new StringBuilder();
				sb.append("Permissions: ");
				if (read)
				{
					sb.append(" read");
				}
				if (readEncrypted)
				{
					sb.append(" readEncrypted");
				}
				if (readEncryptedMitm)
				{
					sb.append(" readEncryptedMitm");
				}

				if (write)
				{
					sb.append(" write");
				}
				if (writeEncrypted)
				{
					sb.append(" writeEncrypted");
				}
				if (writeEncryptedMitm)
				{
					sb.append(" writeEncryptedMitm");
				}

				if (writeSigned)
				{
					sb.append(" writeSigned");
				}
				if (writeSignedMitm)
				{
					sb.append(" writeSignedMitm");
				}

				DebugLog.debug(LOG_TAG, sb.toString());
			}
		}
	}
	
	final BluetoothConfig getConfig()
	{
		return this.config;
	}
	
	/**
	 * Creates the single queue on first use; every GATT path in this class goes through this
	 * getter.
	 */
	private final GattCallbackQueue getGattQueue()
	{
		if (this.gattQueue == null)
		{
			this.gattQueue = new GattCallbackQueue(this);
		}
		return this.gattQueue;
	}
	
	/**
	 * Returns the same instance on every call, so a scan can be stopped with the callback that
	 * started it.
	 */
	final BluetoothAdapter.LeScanCallback getLeScanCallback()
	{
		if (this.leScanCallback == null)
		{
			this.leScanCallback = new LegacyScanCallback(this);
		}
		return this.leScanCallback;
	}
	
	/**
	 * Returns the same instance on every call, so the scanner sees the same callback for starting
	 * and stopping a scan.
	 */
	final ScanCallback getScanCallback()
	{
		if (this.scanCallback == null)
		{
			this.scanCallback = new ScanResultCallback(this);
		}
		return this.scanCallback;
	}
	
	/**
	 * The per-result callbacks of both scan callback classes end here. rssi and scanRecord are
	 * accepted, but only the device is logged.
	 */
	final void handleScanResult(BluetoothDevice device, int rssi, byte[] scanRecord)
	{
		DebugLog.debug(LOG_TAG, "onLeScan");
		logDevice(device);
	}
	
	/**
	 * Called from GattCallbackQueue.onServicesDiscovered with a non-null list. It logs each
	 * service UUID that is not null when service logging is on, then hands the list to the
	 * listener if one is set.
	 */
	final void onServicesFound(BluetoothGatt gatt, List<BluetoothGattService> gattServices)
	{
		if (DebugLog.enabled && this.config.isServiceLoggingEnabled())
		{
			for (BluetoothGattService gattService : gattServices)
			{
				if (gattService != null)
				{
					UUID serviceUUID = getServiceUuid(gattService);
					if (serviceUUID != null)
					{
						DebugLog.debug(LOG_TAG, "Service-UUID: " + serviceUUID.toString());
					}
				}
			}
		}
		
		if (this.listener != null)
		{
			this.listener.onServicesDiscovered(gatt, gattServices);
		}
	}
}
