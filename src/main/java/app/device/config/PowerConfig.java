/*
 * Device entry for valve, limit, temperature, volume, barrier and battery values parsed from XML
 * attributes. After parsing, onContextReady derives the firmware version and the presence state,
 * and onLoaded starts the valve movement. writeNodeData turns changed settings back into
 * set-commands. The limit and temperature settings feed both the presence state and the choice of
 * which commands get written.
 */
package app.device.config;

import android.content.Context;

import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.ListUtils;
import app.core.StringUtils;
import app.core.Version;
import app.data.model.XmlUtil;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.device.config.setting.DateSetting;
import app.device.config.setting.IntSetting;
import app.device.config.setting.SyncIntervalSetting;
import app.device.model.PresenceState;
import app.device.model.ValveState.ValveStateHolder;

import org.w3c.dom.Node;

/**
 * Device entry with valve state, limit, temperature, volume and battery values.
 */
public abstract class PowerConfig<GeneralData extends DeviceStatus<?>> extends DeviceEntry<GeneralData> {

	protected final ValveStateHolder valveState;
	protected PresenceState lifecycleState;
	protected final IntSetting lowEndLimit;
	protected int maxLevel;
	protected final IntSetting upperLimit;
	protected final IntSetting upperLimitMin;
	protected final DateSetting upperLimitSd;
	protected final DateSetting upperLimitEd;
	protected int idleIterations;
	protected final SyncIntervalSetting tempField;
	protected final IntSetting t1Field;
	protected long volume;
	protected int averageVolume, celsius, barrier;
	protected double batteryRate;
	protected String connectionNo;
	protected final Version stats;

	protected PowerConfig(GeneralData data) {
		super(data);
		this.valveState = new ValveStateHolder(this, null);
		this.lifecycleState = PresenceState.ltDeactivated;
		this.lowEndLimit = new IntSetting(this, 0);
		// -1 marks that no max has been received yet. The getLE branch keeps this value when the
		// node has no max attribute.
		this.maxLevel = -1;
		this.upperLimit = new IntSetting(this, 0);
		this.upperLimitMin = new IntSetting(this, 0);
		this.upperLimitSd = new DateSetting(this);
		this.upperLimitEd = new DateSetting(this);
		this.idleIterations = 0;
		this.tempField = new SyncIntervalSetting(this);
		this.t1Field = new IntSetting(this, 0);
		this.volume = 0;
		this.averageVolume = 0;
		this.celsius = 0;
		this.barrier = 0;
		this.batteryRate = 0;
		this.connectionNo = null;
		this.stats = new Version();
	}

	@Override
	protected final boolean applyAttribute(Node node, String name, String value) {
		if(super.applyAttribute(node, name, value))
			return true;
		else if(name.equalsIgnoreCase("getVLV"))
			this.valveState.loadValue(value);
		else if(name.equalsIgnoreCase("getLE")) {
			this.lowEndLimit.loadValue(value);
			// Passing the current value as the default keeps the previous max when the node lacks
			// a max attribute.
			this.maxLevel = XmlUtils.getInt(node, "max", this.maxLevel);
		}
		else if(name.equalsIgnoreCase("getUL")) {
			this.upperLimit.loadValue(value);
			// The minimum and the start and end dates come from attributes on the same getUL node.
			// A missing attribute passes null to loadValue.
			this.upperLimitMin.loadValue(XmlUtil.getString(node, "m", null));
			this.upperLimitSd.loadValue(XmlUtil.getString(node, "ulsd", null));
			this.upperLimitEd.loadValue(XmlUtil.getString(node, "uled", null));
			// Unlike maxLevel, a missing iis attribute resets the count to 0.
			this.idleIterations = XmlUtils.getInt(node, "iis", 0);
		}
		else if(name.equalsIgnoreCase("getTMP"))
			this.tempField.loadValue(value);
		else if(name.equalsIgnoreCase("getT1"))
			this.t1Field.loadValue(value);
		else if(name.equalsIgnoreCase("getVOL")) {
			// Only the first number of the list is used, with 0 as the fallback. The null check
			// still guards the unboxing.
			Long v = ListUtils.firstOrDefault(XmlUtils.parseLongList(value, 1), 0);
			this.volume = (v == null) ? 0 : v;
		}
		else if(name.equalsIgnoreCase("getAVO"))
			this.averageVolume = StringUtils.parseInt(StringUtils.replaceText(value, "mL", ""));
		else if(name.equalsIgnoreCase("getCEL"))
			this.celsius = StringUtils.parseInt(value);
		else if(name.equalsIgnoreCase("getBAR"))
			this.barrier = XmlUtils.parseMbar(value);
		else if(name.equalsIgnoreCase("getBAT"))
			this.batteryRate = XmlUtils.parseLeadingDouble(value);
		else if(name.equalsIgnoreCase("getCNO"))
			this.connectionNo= value;
		else
			return false;
		return true;
	}

	/** Parse the firmware version and derive the presence state. */
	@Override
	protected final void onContextReady(Context context) {
		super.onContextReady(context);
		// The version is taken from the data's secondary text, and the state is derived from the
		// temperature, upper limit and low-end limit loaded during parsing.
		this.stats.parseVersion(VersionParser.extractVersion(this.data.getSecondaryText()));
		this.lifecycleState = PresenceState.fromSensorsOrDefault(this.tempField.getValue(), this.upperLimit.getValue(), this.lowEndLimit.getValue());
	}

	@Override
	protected final void onLoaded() {
		super.onLoaded();
		this.valveState.startMovement();
	}

	/**
	 * Write node data
	 * @param builder XML builder
	 * @param root XML root node
	 */
	@Override
	protected final void writeNodeData(XmlRequestBuilder builder, Node root) {
		// The valve and temperature commands are added in every case. When the temperature is
		// enabled and changed, only the alarm message follows, and the parent data and limit
		// commands are skipped.
		this.valveState.addCmd(builder, root, "setAB");
		// Handle temperature update
		this.tempField.addCmd(builder, root, "setTMP");
		if(this.tempField.isEnabledAndChanged())
			this.data.applyAlarmMessage(builder, root);
		else {
			super.writeNodeData(builder, root);
			this.lowEndLimit.addCmd(builder, root, "setLE");
			// Handle upper limit
			Node fle = null;
			// Away state sends the full upper limit. Otherwise a setUL of 0 is written only when
			// the minimum changed, and the m attribute is added only when that minimum is
			// non-zero.
			if(this.lifecycleState == PresenceState.ltAway)
				fle = this.upperLimit.addCmd(builder, root, "setUL");
			else if(this.upperLimitMin.hasChanged()) {
				fle = builder.appendIntField(root, "setUL", 0);
				if(this.upperLimitMin.getValue() != 0)
					builder.setString(fle, "m", this.upperLimitMin.valueAsString());
			}
			// Handle upper limit start and end
			if(this.upperLimitSd.hasChanged()) {
				// A bare setUL element is created only when none exists yet, so both date
				// attributes attach to the same element.
				if(fle == null)
					fle = builder.appendField(root, "setUL", "");
				builder.setStringValue(fle, "ulsd", this.upperLimitSd.valueAsString(), true);
			}
			if(this.upperLimitEd.hasChanged()) {
				if(fle == null)
					fle = builder.appendField(root, "setUL", "");
				builder.setStringValue(fle, "uled", this.upperLimitEd.valueAsString(), true);
			}
			this.t1Field.addCmd(builder, root, "setT1");
		}
	}
}
