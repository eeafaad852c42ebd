package app.bluetooth.device;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import app.bluetooth.device.protocol.CommandSink;
import app.bluetooth.device.protocol.CommandType;
import app.bluetooth.device.protocol.ResponseListener;
import app.bluetooth.device.protocol.SerialSearchCallback;
import app.bluetooth.device.protocol.SetCommand;
import app.bluetooth.gatt.BluetoothController;
import app.bluetooth.gatt.GattCharacteristicHandler;
import app.core.PollingThread;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.model.ThreadAcceptor;
import app.device.model.HardwareState;

import de.zentedor.tools.ui.support.ThreadConsumer;

public class SerialSearchGatt extends GattCharacteristicHandler implements CommandSink<SetCommand> {

    // -------- private support classes

    private static final class HardwarePoller implements ThreadConsumer, ThreadAcceptor {

        private boolean             hardwareActive = false;
        private boolean             started        = false;
        private PollingThread       poller         = new PollingThread(new PollingThread.Builder(1000L).setMaxInterval(10000L)
            .setDaemon(false).setConsumer(this).setAcceptor(this));
        private final SerialSearchGatt owner;

        HardwarePoller(SerialSearchGatt owner) {
            this.owner = owner;
        }

        @Override
        public final void accept2(Thread thread) {
            owner.sendCommand(CommandType.getHardwareStatus, null);
        }
        
        @Override
        public final void accept(Thread thread) {
            if (DebugLog.enabled) {
                DebugLog.debug(this, "Hardware is active: " + (hardwareActive ? "yes" : "no"));
            }
            owner.clearPoller();
            if (hardwareActive) {
                owner.requestSerialNo();
            } else {
    	        owner.handleSerialNo(null);
            }
        }
        
        final void setHardwareActive(boolean active) {
            hardwareActive = active;
            stop();
        }
        
        final void start() {
            if (!started) {
                started = true;
                poller.start();
            }
        }
        
        final void stop() {
            poller.interrupt();
        }

    }

    // -------- private members

    private HardwarePoller      poller = null;
    private SerialSearchCallback      callback;
    private final String        searchSerial;
    private ResponseListener    listener2 = null;
    private boolean             found = false;
    
    // -------- private stuff
    
    private final boolean matchKey(String key, String value) {
        String toprint = joinKey(key, value);
        if ((toprint != null) && writeString(toprint)) {
            return true;
        }
        return false;
    }
    
    private final boolean matchKeyWithTimeout(String key, String value, long timeout) {
        String toprint = joinKey(key, value);
        if ((toprint != null) && writeStringDelayed(toprint, timeout)) {
            return true;
        }
        return false;
    }

    private final void handleHardwareStatus(String value) {
        if (poller != null) {
            if (HardwareState.fromCode(StringUtils.toInt(value)) == HardwareState.hsHardwareReady) {
                try {
                    poller.setHardwareActive(true);
                } catch (Exception e) {
                    if (DebugLog.enabled) {
                        DebugLog.error(this, e, true);
                    }
                }
            }
        }
    }
    
    private final synchronized void handleSerialNo(String serialNo) {
        if (DebugLog.enabled) {
            DebugLog.debug(this, "serialNo: " + serialNo + "(searching: " + searchSerial + ")");
        }
    	if (searchSerial.equals(serialNo)) {
            if (callback != null) {
            	found = true;
        		if (controller instanceof BleDeviceConnection) {
        			((BleDeviceConnection)controller).markFound();
        		}
                callback.onGattReady(this);
                callback = null;
                controller.stopDiscovery();
            }
        } else {
        	BluetoothGatt localGatt = gatt;
        	if ((localGatt != null) && (!found)) {
        		controller.disconnectGatt(localGatt);
        	}
        }
    }
    
    private final void clearPoller() {
        poller = null;
    }
    
    private final String joinKey(String key, String value) {
        String result;
        if (key.length() == 0) {
            result = null;
        } else {
            if (value != null) {
                result = key + ":" + value;
            } else {
                result = key;
            }
        }
        return result;
    }
    
    private final void requestSerialNo() {
        sendCommand(CommandType.getSerial, null);
    }
    
    // -------- public stuff
    
    SerialSearchGatt(BluetoothController controller, String serial, SerialSearchCallback callback) {
        super(controller);
        this.searchSerial = serial;
        this.callback = callback;
        setCallback(callback);
    }

    public final String getSearchSerial() {
        return searchSerial;
    }
    
    public final void setListener(ResponseListener listener) {
        this.listener2 = listener;
    }
    
    public final boolean sendCommand(CommandType comm, String param) {
        return matchKey(comm.getValue(), param);
    }

    public final boolean sendCommandTimed(CommandType comm, String param, long delay) {
        return matchKeyWithTimeout(comm.getValue(), param, delay);
    }

    public final boolean sendSetTimed(SetCommand comm, String param, long delay) {
        return matchKeyWithTimeout(comm.getValue(), param, delay);
    }

	@Override
	public final boolean send(SetCommand command, String value) {
        return matchKey(command.getValue(), value);
	}

    // -------- overrides

	@Override
	protected final char getStartDelimiter() {
		return '\u0002'; // STX
	}

	@Override
	protected final char getEndDelimiter() {
		return '\u0003'; // ETX
	}

    @Override
    protected final long getWriteDelay() {
	    return 75L;
    }
    
	@Override
	protected final void clearListener() {
		if (poller != null) {
			poller.stop();
		}
        listener2 = null;
        callback = null;
		if (controller instanceof BleDeviceConnection) {
			((BleDeviceConnection)controller).onCommandDone();
		}
		super.clearListener();
	}

	@Override
	protected final void onData(byte[] data) {
        String value  = new String(data);
        int p = value.indexOf(':');
        String head  = ((p < 0) ? value : value.substring(0, p));
        String tail  = ((p < 0) ? null  : value.substring(p + 1));
        CommandType ct = CommandType.fromValue(head);
        switch (ct) {
            case getHardwareStatus : {
                handleHardwareStatus(tail);
                break;
            }
            case getSerial : {
                handleSerialNo(tail);
                break;
            }
            default : break;
        }
        if (listener2 != null) {
            listener2.onResponse(ct, tail);
        }
	}
    
	@Override
	protected final void setupChannels(BluetoothGatt gatt, BluetoothGattCharacteristic rxChar, BluetoothGattCharacteristic txChar) {
		super.setupChannels(gatt, rxChar, txChar);
		found = false;
		if (poller == null) {
			poller = new HardwarePoller(this);
			poller.start();
		}
	}

}
