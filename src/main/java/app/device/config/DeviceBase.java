/*
 * Holds one device's identity, Wi-Fi, valve, battery, SRO setting and flow readings, filled either
 * from XML attributes or from JSON records, and writes commands back. Each parse method first
 * offers the key to the superclass, then to the profiles, self-learning phase and sensor settings
 * objects, and only then to the fields here, so a key claimed earlier is not stored here. The
 * constructor registers the device with the profiles and self-learning objects. After loading, the
 * valve starts moving. Output goes in a fixed order: superclass data, then the collaborators, then
 * the valve and SRO commands.
 */
package app.device.config;

import app.chart.model.DeviceTimeUtils.DeviceData;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.device.config.setting.IntSetting;
import app.device.model.ValveState.ValveStateHolder;
import app.water.setup.NodeMatcher;
import app.water.setup.NodeMatchers;
import app.water.setup.NodeMatchers.Matcher;

import org.w3c.dom.Node;

import java.util.List;

public abstract class DeviceBase<GeneralData extends DeviceData,
									Profiles extends DeviceItem.ItemCollection,
									SelfLearningPhase extends SleepPlanHolder,
									SensorType extends DeviceBase.SensorSettings>
extends DeviceEntry<GeneralData>
{
	protected String cno = "";
	protected String mac = "";

	protected String wifiIp = "";
	protected String wifiGateway = "";
	protected boolean mqttEnabled = false;
	protected String wifiChannel = "";

	protected final ValveStateHolder valve = new ValveStateHolder(this, null);
	protected double battery = 0.0d;
	protected final IntSetting sro = new IntSetting(this, 0);
	protected int flow = 0;

	protected final Profiles profiles;
	protected final SelfLearningPhase selfLearningPhase;
	protected final SensorType sensorType;

	protected DeviceBase(
		final GeneralData info,
		final Profiles profiles,
		final SelfLearningPhase selfLearningSettings,
		SensorType sensorType)
	{
		super(info);
		this.profiles = profiles;
		this.selfLearningPhase = selfLearningSettings;
		this.sensorType = sensorType;
		// Registration runs inside this constructor, so both collaborators receive the device
		// before any subclass constructor body has run.
		profiles.register(this);
		selfLearningSettings.register(this);
	}
	@Override
	protected final boolean applyAttribute(Node n, String e, String v) {
		// Returns true when any handler in the chain consumed the key, and false only when nobody
		// did, so an outer caller can still try its own handlers.
		if(super.applyAttribute(n, e, v) == false &&
			NodeMatchers.matchesAny(n, e, v, this.profiles, this.selfLearningPhase, this.sensorType) == false)
		{
			// XML keys are compared ignoring case and keep their get prefix; string values pass
			// through StringUtils.clean before they are stored.
			if(e.equalsIgnoreCase("getCNO")) this.cno = StringUtils.clean(v);
			else if(e.equalsIgnoreCase("getMAC")) this.mac = StringUtils.clean(v);
			else if(e.equalsIgnoreCase("getWIP")) this.wifiIp = StringUtils.clean(v);
			else if(e.equalsIgnoreCase("getWGW")) this.wifiGateway = StringUtils.clean(v);
			else if(e.equalsIgnoreCase("getMQT")) this.mqttEnabled = StringUtils.parseBoolean(v);
			else if(e.equalsIgnoreCase("getWFC")) this.wifiChannel = StringUtils.clean(v);
			else if(e.equalsIgnoreCase("getVLV")) this.valve.loadValue(v);
			else if(e.equalsIgnoreCase("getBAT")) this.battery = XmlUtils.parseLeadingDouble(v);
			else if(e.equalsIgnoreCase("getSRO")) this.sro.loadValue(v);
			else if(e.equalsIgnoreCase("getFLO")) this.flow = StringUtils.parseInt(v);
			else return false;
		}
		return true;
   }
	@Override
	protected boolean handleRecord(JsonReader parser, int level) {
		if(super.handleRecord(parser, level) == false &&
			NodeMatchers.matchesAnyRecord(parser, level, this.profiles, this.selfLearningPhase, this.sensorType) == false)
		{
			// Only value tokens are handled; arrays and objects fall through to false. CNO, MAC,
			// WIP, WGW and MQT are accepted with or without the get prefix, but WFC, VLV, SRO, BAT
			// and FLO only with it.
			if(parser.isValueAt(level)) {
				if(parser.hasAnyName("getCNO", "CNO")) this.cno = parser.value().toString();
				else if (parser.hasAnyName("getMAC", "MAC")) this.mac = parser.value().toString();
				else if (parser.hasAnyName("getWIP", "WIP")) this.wifiIp = parser.value().toString();
				else if (parser.hasAnyName("getWGW", "WGW")) this.wifiGateway = parser.value().toString();
				else if (parser.hasAnyName("getMQT", "MQT")) this.mqttEnabled = parser.value().asBoolean();
				else if (parser.isNamed("getWFC")) this.wifiChannel = parser.value().toString();
				else if (parser.isNamed("getVLV")) this.valve.loadFromRecord(parser);
				else if (parser.isNamed("getSRO")) this.sro.loadFromRecord(parser);
				else if (parser.isNamed("getBAT")) this.battery = XmlUtils.parseLeadingDouble(parser.value().toString());
				else if (parser.isNamed("getFLO")) this.flow = parser.value().asInt();
				else return false;
			}
			else return false;
		}
		return true;
	}
	@Override
	protected final void onLoaded() {
		super.onLoaded();
		// The valve's movement starts only after the superclass has finished loading, and the
		// method is final so subclasses cannot skip this step.
		this.valve.startMovement();
	}
	@Override
	protected void writeNodeData(XmlRequestBuilder req, Node n) {
		super.writeNodeData(req, n);
		// The sensor settings object is parsed but never written here; only profiles, the
		// self-learning phase, the valve (as setAB) and SRO (as setSRO) produce commands.
		this.profiles.writeState(req, n);
		this.selfLearningPhase.writeState(req, n);
		this.valve.addCmd(req, n, "setAB");
		this.sro.addCmd(req, n, "setSRO");
	}
	@Override
	protected void collectSettings(FlaggedList dst) {
		super.collectSettings(dst);
		// This is the same order as in writeNodeData, with the valve listed under AB and SRO under
		// SRO.
		this.profiles.writeAll(dst);
		this.selfLearningPhase.acceptList(dst);
		this.valve.addSetCmd(dst, "AB");
		this.sro.addAndCommit(dst, "SRO", true);
	}
	/**
	 * Parses three sensor readings for the device; it only reads input and has no output side. BAR
	 * is converted with XmlUtils.parseMbar in both formats, while CEL and CND are read as plain
	 * integers.
	 */
	public abstract static class SensorSettings 
		implements NodeMatcher, Matcher
	{
		protected int barValue = 0;
		protected int celValue = 0;
		protected int cndValue = 0;

		@Override
		public final boolean matches(Node n, String e, String v) {
			if(e.equalsIgnoreCase("getBAR")) this.barValue = XmlUtils.parseMbar(v);
			else if(e.equalsIgnoreCase("getCEL")) this.celValue = StringUtils.parseInt(v);
			else if(e.equalsIgnoreCase("getCND")) this.cndValue = StringUtils.parseInt(v);
			else return false;
			return true;
		}
		@Override
		public final boolean matches(JsonReader parser, int level) {
			if(parser.isValueAt(level)) {
				if(parser.hasAnyName("getBAR", "BAR")) this.barValue = XmlUtils.parseMbar(parser.value().toString());
				else if(parser.hasAnyName("getCEL", "CEL")) this.celValue = parser.value().asInt();
				else if(parser.isNamed("getCND")) this.cndValue = parser.value().asInt();
				else return false;
				return true;
			}
			return false;
		}
	}
	@Override
	protected final void addGetters(List<String> dst, boolean isFull) {
		super.addGetters(dst, isFull);
		// Only MQT and SRO are appended after the superclass getters, whatever the value of
		// isFull.
		dst.add("get/MQT");
		dst.add("get/SRO");
    }
	@Override
	protected final boolean needsSetCommand() {
		return true;
	}
}
