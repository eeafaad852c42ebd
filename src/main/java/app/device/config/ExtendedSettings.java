/*
 * Adds an optional upgrade toggle to a BasePanel. In the parcel, a presence flag comes before the
 * toggle's own data, and the constructor reads the toggle only when that flag is set. getUpgrade
 * creates the toggle on first use. From then on, writeToParcel2 stores it and writeNodeData adds a
 * setUPG command.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.SettingsScreens.BasePanel;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.data.model.ParcelUtils;
import app.device.config.setting.SettingBase;
import app.device.config.setting.ToggleSetting;
import org.w3c.dom.Node;

abstract public class ExtendedSettings<GeneralData extends DeviceStatus<?>>
		extends BasePanel<GeneralData> {
	private ToggleSetting upgradeSettings;

	protected ExtendedSettings(final Parcel data, final GeneralData bi) {
		super(data, bi);

		// The || stops early, so a null parcel never reaches readFlag. A cleared flag means no
		// toggle data follows.
		if (data == null || !ParcelUtils.readFlag(data)) {
			this.upgradeSettings = null;
		} else {
			this.upgradeSettings = readUpgrade(data);
		}
	}

	private ToggleSetting readUpgrade(final Parcel data) {
		return new ToggleSetting(this, data);
	}

	final protected ToggleSetting getUpgrade() {
		if (this.upgradeSettings == null) {
			// Built without a parcel on first use. Once it exists, writeToParcel2 writes the flag
			// as true and appends the toggle's data.
			this.upgradeSettings = readUpgrade(null);
		}
		return this.upgradeSettings;
	}

	@Override
	final public void writeToParcel2(final Parcel dest) {
		super.writeToParcel2(dest);
		// The flag must come before the toggle data so the constructor can tell whether to read
		// it.
		if (this.upgradeSettings == null) {
			ParcelUtils.writeBoolean(dest, false);
		} else {
			ParcelUtils.writeBoolean(dest, true);
			this.upgradeSettings.writeToParcel2(dest);
		}
	}

	@Override
	final protected void writeNodeData(final XmlRequestBuilder rqb, final Node dest) {
		super.writeNodeData(rqb, dest);
		// Nothing is sent unless the toggle was read from the parcel or created by getUpgrade.
		final SettingBase settings = this.upgradeSettings;
		if (settings != null) {
			settings.addCmdOpt(rqb, dest, "setUPG", true);
		}
	}
}
