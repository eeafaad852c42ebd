/*
 * Frames data sent and received over one or two GATT characteristics of a connected device.
 * setupChannels stores the gatt, builds one CharacteristicChannel for each given characteristic
 * with the subclass's delimiters, registers with the controller's receiver, and enables
 * notifications. Incoming values reach dispatchCharacteristic, which routes them by identity to a
 * channel; that channel rebuilds packets across notifications and passes each one to onData.
 * Writes go through the primary channel, which splits a message into chunks of at most 20 bytes
 * and queues each on the receiver, spaced apart by throttle and the shared lastWriteTime.
 */
package app.bluetooth.gatt;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Build;

import app.bluetooth.gatt.common.HandlerListener;
import app.data.model.DebugLog;
import app.data.model.IoUtils;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public abstract class GattCharacteristicHandler {
	private static final String TAG = "b";

	/**
	 * Holds one characteristic's delimiters and the bytes of an unfinished incoming packet between
	 * notifications.
	 */
	private static final class CharacteristicChannel {
		private static final String TAG = "b$a";

		private final BluetoothGattCharacteristic characteristic;
		/**
		 * A delimiter value of 0 means none, which the has* flags record.
		 */
		private final char endDelimiter;
		private final char startDelimiter;
		private final boolean hasEndDelimiter;
		private final boolean hasStartDelimiter;
		private ByteArrayOutputStream receiveBuffer;
		private final GattCharacteristicHandler owner;

		private int txCount = 0;
		private int rxCount = 0;

		CharacteristicChannel(final BluetoothGattCharacteristic characteristic, final char startDelimiter, final char endDelimiter, final GattCharacteristicHandler owner) {
			this.characteristic = characteristic;
			this.hasStartDelimiter = startDelimiter != 0;
			this.startDelimiter = startDelimiter;
			this.hasEndDelimiter = endDelimiter != 0;
			this.endDelimiter = endDelimiter;
			this.owner = owner;
		}

		/**
		 * Passes a copy to onData and then resets the buffer for reuse; the debug counter wraps to
		 * MIN_VALUE on reaching MAX_VALUE.
		 */
		private final void deliverPacket(final ByteArrayOutputStream receiveBuffer) {
			if (DebugLog.enabled) {
				this.rxCount++;
				if (this.rxCount == Integer.MAX_VALUE) {
					this.rxCount = Integer.MIN_VALUE;
				}
				final byte[] buffer = receiveBuffer.toByteArray();
				DebugLog.debug(TAG, "Receive: " + new String(buffer) + "(Rxs: " + this.rxCount + ")");
				this.owner.onData(buffer);
			} else {
				this.owner.onData(receiveBuffer.toByteArray());
			}
			receiveBuffer.reset();
		}

		final boolean matches(final BluetoothGattCharacteristic characteristic) {
			return this.characteristic == characteristic;
		}

		/**
		 * Example with start '<' and end '>' and input "ab<cd>e<f": "ab" is dropped, "cd" is
		 * delivered, "e" is dropped, and "f" stays buffered for the next notification.
		 */
		final synchronized void receive(final byte[] bytes) {
			final int length = bytes.length;
			if (length > 0) {
				if (this.receiveBuffer == null) {
					this.receiveBuffer = new ByteArrayOutputStream();
				}

				// Without delimiters, each notification is one packet.
				if (!this.hasStartDelimiter && !this.hasEndDelimiter) {
					this.receiveBuffer.write(bytes, 0, length);
					deliverPacket(this.receiveBuffer);
				} else {
					int startIndex = 0;
					int index = 0;
					boolean started = false;
					while (index < length) {
						int size;
						if (this.hasEndDelimiter && bytes[index] == this.endDelimiter) {
							size = index - startIndex;
							if (size > 0) {
								this.receiveBuffer.write(bytes, startIndex, size);
							}
							deliverPacket(this.receiveBuffer);
							startIndex = index + 1;
							started = false;
						} else if (this.hasStartDelimiter && bytes[index] == this.startDelimiter) {
							// A start delimiter also ends a buffered packet; bytes before it are
							// dropped when nothing was buffered and no start delimiter preceded them.
							if (receiveBuffer.size() > 0 || (started && index > startIndex)) {
								size = index - startIndex;
								if (size > 0) {
									this.receiveBuffer.write(bytes, startIndex, size);
								}
								deliverPacket(this.receiveBuffer);
							}
							startIndex = index + 1;
							started = true;
						}
						index++;
					}

					// The tail stays buffered; started is not kept across calls, but a non-empty
					// buffer still lets a later start delimiter deliver it.
					final int size = length - startIndex;
					if (size > 0) {
						this.receiveBuffer.write(bytes, startIndex, size);
					}
				}
			}
		}

		/**
		 * Uses the platform default charset.
		 */
		final boolean writeString(final String value, final long delay) {
			return writeBytes(value.getBytes(), delay);
		}

		/**
		 * Returns false without gatt, with empty bytes, or below API 18; true means the chunks
		 * were queued, not written.
		 */
		final boolean writeBytes(final byte[] bytes, final long delay) {
			if (this.owner.gatt != null && bytes.length > 0 && Build.VERSION.SDK_INT >= 18) {
				if (DebugLog.enabled) {
					this.txCount++;
					DebugLog.debug(TAG, "Transmit (full): " + new String(bytes) + "(Txs: " + this.txCount + ")");
				}
				int maxMessageSize, messageSize, index = 0;
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// Counts the end delimiter as one extra position in the message length.
				final int length = bytes.length + (this.endDelimiter != 0 ? 1 : 0);
				// The helper's lock keeps this message's chunks together in the queue, apart from other
				// threads' messages.
				synchronized (owner.controller.getHelper()) {
					while (index < length) {
						baos.reset();
						// Write sendStart (or not?):
						if (index == 0 && this.startDelimiter != 0) {
							baos.write(this.startDelimiter);
							// The first chunk gives up one byte to the start delimiter.
							maxMessageSize = 19;
						} else {
							maxMessageSize = 20;
						}
						// Write body:
						messageSize = Math.min(maxMessageSize, bytes.length - index);
						if (messageSize > 0) {
							baos.write(bytes, index, messageSize);
							index += messageSize;
						}
						// Write end delimiter (or not?):
						if (index == length - 1) {
							if (baos.size() < 20 && this.endDelimiter != 0) {
								baos.write(this.endDelimiter);
								index++;
							}
						}
						// Copied per chunk because baos is reset on the next loop.
						final byte[] data = baos.toByteArray();
						// Runs later from the receiver's queue; any failure in setValue or
						// writeCharacteristic returns false.
						owner.controller.getHelper().execute(new BluetoothReceiver.PendingOperation() {

							@Override
							public final boolean perform() {
								if (Build.VERSION.SDK_INT < 18) {
									return false;
								} else {
									owner.throttle(delay);
									if (!characteristic.setValue(data)) {
										DebugLog.warn(TAG, "setValue failed");
									} else if (!owner.gatt.writeCharacteristic(characteristic)) {
										DebugLog.warn(TAG, "writeCharacteristic failed");
									} else {
										return true;
									}
									return false;
								}
							}
						});
					}
				}
				IoUtils.closeQuietly(baos);
				return true;
			} else {
				DebugLog.warn(TAG, "setValue failed");
				return false;
			}
		}

	}

	/**
	 * Null when no characteristic was given for that slot; only the primary channel is written in
	 * this class.
	 */
	private CharacteristicChannel primaryChannel;
	private CharacteristicChannel secondaryChannel;

	protected final BluetoothController controller;
	/**
	 * Null until setupChannels runs, and writes are refused until then.
	 */
	protected BluetoothGatt gatt;
	private HandlerListener listener = null;
	private Date lastWriteTime = null;
	/**
	 * Default delay in milliseconds; setupChannels replaces it with getWriteDelay.
	 */
	private long writeDelay = 100;

	protected GattCharacteristicHandler(final BluetoothController owner) {
		this.controller = owner;
	}

	/**
	 * Example: with delay 100 and the last write 30 ms ago, it sleeps 70 ms. There is no wait
	 * before the first write, and an interrupt is only logged.
	 */
	private final void throttle(final long delay) {
		if (this.lastWriteTime != null && delay > 0) {
			final long lastTime = this.lastWriteTime.getTime();
			final long nowTime = (new Date()).getTime();
			final long difference = nowTime - lastTime;
			if (difference < delay) {
				final long sleeptime = delay - difference;
				try {
					DebugLog.debug(TAG, "sleep: " + sleeptime);
					Thread.sleep(sleeptime);
				} catch (final InterruptedException e) {
					DebugLog.error(TAG, e, true);
				}
			}
		}
		this.lastWriteTime = new Date();
	}

	/**
	 * The listener is notified and cleared before the gatt is disconnected.
	 */
	public final void close() {
		clearListener();
		if (gatt != null) {
			controller.disconnectGatt(gatt);
		}
	}

	protected char getStartDelimiter() {
		return 0;
	}

	protected char getEndDelimiter() {
		return 0;
	}

	protected long getWriteDelay() {
		return this.writeDelay;
	}

	final boolean isConnectedTo(final BluetoothGatt gatt) {
		return this.gatt == gatt;
	}

	/**
	 * Notifies the listener once and then drops it, so a second call only logs.
	 */
	protected void clearListener() {
		DebugLog.debug(TAG, "onClose");
		if (listener != null) {
			listener.onHandlerClosed(this);
		}
		listener = null;
	}

	protected abstract void onData(byte[] data);

	/**
	 * Secondary is checked first, so it wins when both channels wrap the same characteristic;
	 * values are ignored below API 18.
	 */
	final void dispatchCharacteristic(final BluetoothGattCharacteristic characteristic) {
		if (Build.VERSION.SDK_INT >= 18) {
			if (secondaryChannel != null && secondaryChannel.matches(characteristic)) {
				secondaryChannel.receive(characteristic.getValue());
			} else if (primaryChannel != null && primaryChannel.matches(characteristic)) {
				primaryChannel.receive(characteristic.getValue());
			}
		}
	}

	protected void setupChannels(final BluetoothGatt gatt, final BluetoothGattCharacteristic primaryCharacteristic, final BluetoothGattCharacteristic secondaryCharacteristic) {
		this.gatt = gatt;
		// An overridden getWriteDelay is read once here.
		this.writeDelay = getWriteDelay();
		final char start = getStartDelimiter();
		final char end = getEndDelimiter();
		this.primaryChannel = primaryCharacteristic == null ? null : new CharacteristicChannel(primaryCharacteristic, start, end, this);
		this.secondaryChannel = secondaryCharacteristic == null ? null : new CharacteristicChannel(secondaryCharacteristic, start, end, this);
		this.controller.getHelper().registerDevice(this);
		if (Build.VERSION.SDK_INT >= 18) {
			if (primaryCharacteristic != null) {
				this.controller.getHelper().enableNotifications(gatt, primaryCharacteristic);
			}
			// Avoids enabling notifications twice for the same characteristic.
			if (secondaryCharacteristic != null && secondaryCharacteristic != primaryCharacteristic) {
				this.controller.getHelper().enableNotifications(gatt, secondaryCharacteristic);
			}
		}
	}

	public final void setCallback(final HandlerListener listener) {
		this.listener = listener;
	}

	protected final boolean writeString(final String value) {
		return writeStringDelayed(value, this.writeDelay);
	}

	protected final boolean writeStringDelayed(final String value, final long delay) {
		// Returns false when no primary channel is set up.
		return this.primaryChannel != null && this.primaryChannel.writeString(value, delay);
	}

}
