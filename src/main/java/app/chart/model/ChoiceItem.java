/*
 * Keeps a device model and one registered listener; applySelection records a task pairing the
 * device's current name with the chosen text, then tells the listener, passing this item as the
 * result.
 */
package app.chart.model;

import app.device.config.DeviceTask;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;
import app.device.BluetoothDeviceModel;
import app.core.StringUtils;

public final class ChoiceItem extends DeviceTask.DeviceTaskList implements ResultListener, Registrar {
    private ResultListener listener = null;
    private final BluetoothDeviceModel source;

    public ChoiceItem(BluetoothDeviceModel bluetoothDeviceModel, int i) {
        super(i);
        this.source = bluetoothDeviceModel;
    }

    @Override
    public final void register(ResultListener resultListener) {
        this.listener = resultListener;
    }

    public final boolean applySelection(String str, int i) {
        String name = this.source.getName();
        // An empty name, or a choice equal to it ignoring case, adds no task and sends no notice.
        if (StringUtils.isEmpty(name) || name.equalsIgnoreCase(str)) {
            return false;
        }
        super.addTask(name, str, i);
        onResult(this);
        return true;
    }

    @Override
    public final void onResult(Object obj) {
        // The argument is ignored: the listener always receives this item, and nothing is sent
        // before register is called.
        ResultListener resultListener = this.listener;
        if (resultListener != null) {
            resultListener.onResult(this);
        }
    }
}
