/*
 * Extends a device entry so that XML attributes the parent does not claim are first offered to the
 * network-settings object, then matched case-insensitively against getBSA, getBAT and getCNO to
 * fill a flag, a parsed number and the raw string. Element handling falls through the same way,
 * from the parent to the settings object.
 */
package app.device.config;

import app.contact.sync.XmlUtils;
import app.core.StringUtils;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.water.setup.NodeMatchers;

import org.w3c.dom.Node;

/** Device entry with administrative settings and BSA/battery status. */
public abstract class AdminDeviceConfig<GeneralData extends DeviceStatus<?>, AdminInfos extends NetworkSettings> extends DeviceEntry<GeneralData> {

	protected final AdminInfos adminInfos;
	protected boolean bsaEnabled = false;
	protected double batteryLevel = 0;
	protected String connectionId = null;

	protected AdminDeviceConfig(GeneralData data, AdminInfos infos) {
		super(data);
		this.adminInfos = infos;
	}

	@Override
	protected final boolean applyAttribute(Node node, String name, String value) {
		// The parent is asked first, so a name it consumes never reaches the settings object or
		// the local fields.
		if(super.applyAttribute(node, name, value))
			return true;
		if(NodeMatchers.matchesOne(node, name, value, adminInfos))
			return true;
		else if(name.equalsIgnoreCase("getBSA"))
			bsaEnabled = StringUtils.parseBoolean(value);
		else if(name.equalsIgnoreCase("getBAT"))
			batteryLevel = XmlUtils.parseLeadingDouble(value);
		else if(name.equalsIgnoreCase("getCNO"))
			connectionId= value;
		else
			return false;
		return true;
	}

	@Override
	protected final boolean handleElement(boolean first, String name, Node node) {
		return super.handleElement(first, name, node)
			|| NodeMatchers.matchesBoolean(first, name, node, adminInfos);
	}
}
