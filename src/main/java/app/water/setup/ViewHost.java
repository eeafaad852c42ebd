/*
 * Panel contract that attaches a TextSink, exposes indexed callbacks and builds a
 * BluetoothController for a page that is also a DeviceNotFoundListener.
 */
package app.water.setup;

import app.bluetooth.device.protocol.DeviceNotFoundListener;
import app.bluetooth.gatt.BluetoothController;
import app.ui.subpage2.BaseSubpage;
import app.units.TextSink;

public interface ViewHost extends PanelBase
{
    void attach(TextSink sink);

    BindingActions.Callback getAdapter(int index);

    <E extends BaseSubpage & DeviceNotFoundListener> BluetoothController createModel(E page);

    public static final class ViewHostHelper
    {
        /**
         * True when getAdapter(0) is non-null; other indexes are not checked.
         */
        public static final boolean isAdapterPresent(ViewHost host)
        {
            return host.getAdapter(0) != null;
        }
    }
}
