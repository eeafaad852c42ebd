/*
 * Adds network admin settings, a valve state, a battery level and a configuration number to the
 * chart base, filled while device attributes are parsed. An attribute goes first to the base
 * class, then to the admin matchers, and only then to the keys handled here.
 */
package app.device.config;

import org.w3c.dom.Node;

import app.chart.model.AbstractChartBase;
import app.contact.sync.XmlUtils;
import app.core.StringUtils;
import app.device.model.ValveState;
import app.water.setup.NodeMatchers;

public abstract class ConfiguredDevice<GeneralData extends DeviceStatus<?>, AdminInfos extends NetworkSettings> extends AbstractChartBase<GeneralData> {

	protected final AdminInfos adminInfos;
	protected ValveState voltageLevel = ValveState.vbUnknown;
	protected double batteryLevel = 0d;
	protected String configNo = null;

	protected ConfiguredDevice(GeneralData from, AdminInfos data) {
		super(from);
		adminInfos = data;
	}

	@Override
	protected final boolean applyAttribute(Node node, String key, String value) {
		// applyAttribute returns false only when the base class, NodeMatchers.matchesRequired and
		// the getVLV, getBAT and getCNO keys all fail to match.
		if (super.applyAttribute(node, key, value))
			return true;
		if (NodeMatchers.matchesRequired(node, key, value, adminInfos))
			return true;
		if (key.equalsIgnoreCase("getVLV"))
			voltageLevel = ValveState.fromCode(StringUtils.parseInt(value));
		else if (key.equalsIgnoreCase("getBAT"))
			batteryLevel = XmlUtils.parseLeadingDouble(value);
		else if (key.equalsIgnoreCase("getCNO"))
			configNo = value;
		else return false;
		return true;
	}

	@Override
	protected final boolean handleElement(boolean attribute, String key, Node node) {
		// The admin boolean matcher is consulted only when the base handler did not claim the key.
		return super.handleElement(attribute, key, node) || NodeMatchers.matchesBoolean(attribute, key, node, adminInfos);
	}
}
