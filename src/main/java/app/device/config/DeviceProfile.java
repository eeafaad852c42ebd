/*
 * Base device entry that fills basic device fields (flow, temperature, precision, LRC type, IBA
 * level, battery and MQTT flags, Wi-Fi and MAC strings) from XML attributes or JSON records keyed
 * by get-style names. The same fields round-trip through a parcel in a fixed order. Each parse
 * method asks the parent first, returns true when it consumes a name and false to let callers keep
 * looking.
 */
package app.device.config;

import android.os.Parcel;

import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.chart.model.DeviceTimeUtils.DeviceData;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.device.config.setting.BooleanSetting;
import app.water.setup.DpaType;

import org.w3c.dom.Node;

/** Simplified device configuration with basic device information. */
public abstract class DeviceProfile<GeneralData extends DeviceData> extends DeviceEntry<GeneralData> {

	protected int flowRate;
	protected int temperature;
	/**
	 * Boxed so that it can stay null when no precision has been loaded or parcelled.
	 */
	protected Integer precision;
	protected DpaType lrcCode;
	protected int ibaLevel;
	protected boolean batteryEnabled, mqttEnabled;
	protected String wifiIp;
	protected String macAddress;
	protected String wifiGateway;
	protected String wifiChannel;
	protected final BooleanSetting lastFrameView;

	/**
	 * A null source means a fresh entry, so every field gets a zero, false, null or empty default
	 * instead of being read.
	 */
	protected DeviceProfile(Parcel source, GeneralData data) {
		super(source, data);
		if(source == null) {
			this.flowRate = 0;
			this.temperature = 0;
			this.precision = null;
			this.lrcCode = null;
			this.ibaLevel = 0;
			this.batteryEnabled = false;
			this.mqttEnabled = false;
			this.wifiIp = "";
			this.macAddress = "";
			this.wifiGateway = "";
			this.wifiChannel = "";
		}
		else {
			// Read order must mirror writeToParcel2 exactly: four numeric values, the enum, the
			// IBA level, two flags, then four strings. Any reordering shifts every later field.
			this.flowRate = ParcelUtils.readInt(source);
			this.temperature = ParcelUtils.readInt(source);
			this.precision = ParcelUtils.readNullableInt(source);
			this.lrcCode = ParcelUtils.readEnum(source, DpaType.class);
			this.ibaLevel = ParcelUtils.readInt(source);
			this.batteryEnabled = ParcelUtils.readFlag(source);
			this.mqttEnabled = ParcelUtils.readFlag(source);
			this.wifiIp = ParcelUtils.readNullableString(source);
			this.macAddress = ParcelUtils.readNullableString(source);
			this.wifiGateway = ParcelUtils.readNullableString(source);
			this.wifiChannel = ParcelUtils.readNullableString(source);
		}
		// Built after both branches and handed the same source, so it reads its own state last,
		// matching its position as the final write in writeToParcel2.
		this.lastFrameView = new BooleanSetting(this, source, false);
	}

	@Override
	protected boolean applyAttribute(Node node, String name, String value) {
		// Names are compared ignoring case, so getFLO and getflo both set flowRate.
		if(super.applyAttribute(node, name, value))
			return true;
		else if(name.equalsIgnoreCase("getFLO"))
			this.flowRate = StringUtils.parseInt(value);
		else if(name.equalsIgnoreCase("getTPR"))
			this.temperature = StringUtils.parseInt(value);
		else if(name.equalsIgnoreCase("getPRC"))
			this.precision = StringUtils.parseInt(value);
		else if(name.equalsIgnoreCase("getLRC"))
			this.lrcCode = DpaType.byId(StringUtils.parseInt(value));
		else if(name.equalsIgnoreCase("getIBA"))
			this.ibaLevel = StringUtils.parseInt(value);
		else if(name.equalsIgnoreCase("getBAT"))
			this.batteryEnabled = StringUtils.parseBoolean(value);
		else if(name.equalsIgnoreCase("getLFV"))
			this.lastFrameView.loadValue(value);
		else if(name.equalsIgnoreCase("getMQT"))
			this.mqttEnabled = StringUtils.parseBoolean(value);
		else if(name.equalsIgnoreCase("getWIP"))
			this.wifiIp = StringUtils.asString(value);
		else if(name.equalsIgnoreCase("getMAC"))
			this.macAddress = StringUtils.asString(value);
		else if(name.equalsIgnoreCase("getWGW"))
			this.wifiGateway = StringUtils.asString(value);
		else if(name.equalsIgnoreCase("getWFC"))
			this.wifiChannel = StringUtils.asString(value);
		else
			return false;
		return true;
	}

	@Override
	protected boolean handleRecord(JsonReader reader, int index) {
		// JSON counterpart of applyAttribute. The MAC address is also accepted under the bare key
		// MAC, and string fields take the value's toString form here, while the XML path uses
		// StringUtils.asString.
		if(super.handleRecord(reader, index))
			return true;
		else if(reader.isNamed("getFLO"))
			this.flowRate = reader.value().asInt();
		else if(reader.isNamed("getTPR"))
			this.temperature = reader.value().asInt();
		else if(reader.isNamed("getPRC"))
			this.precision = reader.value().asInt();
		else if(reader.isNamed("getLRC"))
			this.lrcCode = DpaType.byId(reader.value().asInt());
		else if(reader.isNamed("getIBA"))
			this.ibaLevel = reader.value().asInt();
		else if(reader.isNamed("getBAT"))
			this.batteryEnabled = reader.value().asBoolean();
		else if(reader.isNamed("getLFV"))
			this.lastFrameView.loadFromRecord(reader);
		else if(reader.isNamed("getMQT"))
			this.mqttEnabled = reader.value().asBoolean();
		else if(reader.hasAnyName("getMAC", "MAC"))
			this.macAddress = reader.value().toString();
		else if(reader.isNamed("getWIP"))
			this.wifiIp = reader.value().toString();
		else if(reader.isNamed("getWGW"))
			this.wifiGateway = reader.value().toString();
		else if(reader.isNamed("getWFC"))
			this.wifiChannel = reader.value().toString();
		else
			return false;
		return true;
	}

	@Override
	public void writeToParcel2(Parcel dest) {
		super.writeToParcel2(dest);
		ParcelUtils.writeInt(dest, this.flowRate);
		ParcelUtils.writeInt(dest, this.temperature);
		ParcelUtils.writeNullableInt(dest, this.precision);
		ParcelUtils.writeNullableEnum(dest, this.lrcCode);
		ParcelUtils.writeInt(dest, this.ibaLevel);
		ParcelUtils.writeBoolean(dest, this.batteryEnabled);
		ParcelUtils.writeBoolean(dest, this.mqttEnabled);
		ParcelUtils.writeStringValue(dest, this.wifiIp);
		ParcelUtils.writeStringValue(dest, this.macAddress);
		ParcelUtils.writeStringValue(dest, this.wifiGateway);
		ParcelUtils.writeStringValue(dest, this.wifiChannel);
		// Written last to match the constructor, which builds this setting after all other fields.
		this.lastFrameView.writeToParcel2(dest);
	}

	@Override
	protected void writeNodeData(XmlRequestBuilder builder, Node node) {
		super.writeNodeData(builder, node);
	}

	@Override
	protected void collectSettings(FlaggedList output) {
		super.collectSettings(output);
	}
}
