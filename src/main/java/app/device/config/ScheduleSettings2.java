/*
 * Adds six integer settings to a BaseChartFragment: getHSD, getHSM, getHSY, getHED, getHEM and
 * getHEY are read from XML attributes, and each is sent back as the matching set command.
 * Attributes and elements the parent does not take are first offered to NodeMatchers together with
 * adminInfos, and only then checked against the six names. Unlike DeviceSettings, these settings
 * are built without a parcel. The parse and write methods are final, so subclasses cannot change
 * this routing.
 */
package app.device.config;

import app.chart.model.BaseChartFragment;
import app.chart.model.DeviceTimeUtils.ScheduledDevice;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.device.config.setting.IntSetting;
import app.water.setup.NodeMatchers;
import org.w3c.dom.Node;

abstract public class ScheduleSettings2<AdminInfos extends NetworkSettings>
			extends BaseChartFragment {

	final protected IntSetting hsdSetting;
	final protected IntSetting hsmSetting;
	final protected IntSetting hsySetting;
	final protected IntSetting hedSetting;
	final protected IntSetting hemSetting;
	final protected IntSetting heySetting;

	/**
	 * Given to NodeMatchers on every attribute and element the parent does not take.
	 */
	final protected AdminInfos adminInfos;

	protected ScheduleSettings2(final ScheduledDevice owner, final AdminInfos adminInfos) {
		super(owner);

		this.hsdSetting = new IntSetting(this, 1);
		this.hsmSetting = new IntSetting(this, 1);
		this.hsySetting = new IntSetting(this, 0);
		this.hedSetting = new IntSetting(this, 1);
		this.hemSetting = new IntSetting(this, 1);
		this.heySetting = new IntSetting(this, 0);
		this.adminInfos = adminInfos;
	}

	@Override
	protected final boolean applyAttribute(final Node node, final String name,
			final String textValue) {
		if (super.applyAttribute(node, name, textValue)) {
			return true;
		}
		// Any name NodeMatchers accepts is consumed here and never checked against the six
		// settings.
		if (NodeMatchers.matchesRequired(node, name, textValue, this.adminInfos)) {
			return true;
		}

		// The chain only picks a setting, and one loadValue call below loads it. Null means none
		// of the six names matched. Matching ignores case, so "gethsd" selects hsdSetting.
		IntSetting settingFn = null;
		if (name.equalsIgnoreCase("getHSD")) {
			settingFn = this.hsdSetting;
		} else if (name.equalsIgnoreCase("getHSM")) {
			settingFn = this.hsmSetting;
		} else if (name.equalsIgnoreCase("getHSY")) {
			settingFn = this.hsySetting;
		} else if (name.equalsIgnoreCase("getHED")) {
			settingFn = this.hedSetting;
		} else if (name.equalsIgnoreCase("getHEM")) {
			settingFn = this.hemSetting;
		} else if (name.equalsIgnoreCase("getHEY")) {
			settingFn = this.heySetting;
		} 
		if (settingFn == null) {
			// Unknown names return false so the caller can keep looking for a handler.
			return false;
		}

		settingFn.loadValue(textValue);
		return true;
	}

	@Override
	protected final boolean handleElement(final boolean userHasRights, final String name,
			final Node node) {
		if (super.handleElement(userHasRights, name, node)) {
			return true;
		}
		// userHasRights is passed through unchanged, so NodeMatchers decides what a user without
		// rights may apply.
		if (NodeMatchers.matchesBoolean(userHasRights, name, node, this.adminInfos)) {
			return true;
		}
		return false;
	}

	@Override
	protected final void writeNodeData(final XmlRequestBuilder rqb, final Node dest) {
		super.writeNodeData(rqb, dest);

		// Commands are added in a fixed order: start fields D, M, Y, then end fields D, M, Y.
		this.hsdSetting.addCmd(rqb, dest, "setHSD");
		this.hsmSetting.addCmd(rqb, dest, "setHSM");
		this.hsySetting.addCmd(rqb, dest, "setHSY");
		this.hedSetting.addCmd(rqb, dest, "setHED");
		this.hemSetting.addCmd(rqb, dest, "setHEM");
		this.heySetting.addCmd(rqb, dest, "setHEY");
	}
}
