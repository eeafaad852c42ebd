/*
 * Base for device subpages: bindDevice binds views using the device's availability and then draws
 * values, markPending arms a one-shot refresh flag, and refreshDevice either reapplies the
 * selection or redraws values.
 */
package app.ui.subpage;

import app.chart.model.SyncCycleItem;
import app.water.setup.PanelBase;

abstract class BaseDeviceSubpage<DeviceType extends PanelBase> extends AbstractDevicePage<DeviceType> {

	private boolean pendingRefresh = false;

	@Override
	final boolean isRefreshable() {

		// One-shot: the first call after markPending returns true and clears the flag, so later
		// calls return false until markPending runs again.
		if(pendingRefresh) {

			pendingRefresh = false;
			return (true);
		}

		return (false);
	}

	@Override
	final boolean shouldReload() {

		return (true);
	}

	@Override
	final void bindDevice(DeviceType device) {

		boolean available = isDeviceAvailable(device);

		bindViews(device, available);
		refreshValues(device);
	}

	final void markPending() {

		pendingRefresh = true;
	}

	final void refresh(DeviceType device) {

		refreshDevice(device, false);
	}

	final void refreshDevice(DeviceType device, boolean update) {

		if(update || getCurrentProfile() instanceof SyncCycleItem) {

			applySelection(device, false, false);
		}
		else {

			refreshValues(device);
		}
	}

	abstract void bindViews(DeviceType device, boolean available);

	abstract void refreshValues(DeviceType device);

}
