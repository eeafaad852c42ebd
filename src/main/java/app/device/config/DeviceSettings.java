/*
 * Holds a device's general settings and moves them between four forms: an Android Parcel
 * (constructor and writeToParcel2), device XML attributes (applyAttribute), JSON records
 * (handleRecord), and outgoing set commands (writeNodeData for XML requests, collectSettings for a
 * FlaggedList). Each override calls the parent first and only handles names the parent did not
 * take. Plain fields hold readings that are only read in. The setting objects are also written
 * back as commands. The parcel layout is positional, so the constructor's read order must match
 * writeToParcel2's write order exactly.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.DeviceTimeUtils.DeviceData;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.model.ParcelWritable.ParcelWriters;
import app.device.config.setting.BooleanSetting;
import app.device.config.setting.IntSetting;
import app.device.model.HardnessUnit;
import app.device.model.HeatingType;
import app.device.model.HeatingType.HeatingTypeHolder;
import app.water.setup.CalibrationStep;
import app.water.setup.CalibrationStep.CalibrationStepParceler;
import app.water.setup.ChartDuration;
import app.water.setup.ChartDuration.ChartDurationParceler;
import app.water.setup.FillingMode;
import app.water.setup.WaterVolume;
import app.water.setup.WaterVolume.WaterVolumeParceler;
import org.w3c.dom.Node;

/**
 * General device settings
 */
abstract public class DeviceSettings<GeneralData extends DeviceData> extends DeviceEntry<GeneralData> {
	/**
	 * Null means the device has not reported this value. The null-parcel branch starts all the
	 * Integer readings this way.
	 */
	protected Integer batteryAlarm;
	protected Integer pressureCode;
	protected Integer loadCode;
	protected Integer initialBattery;
	/**
	 * A primitive double, so an unreported voltage and a reported 0.0 both read as 0.0.
	 */
	protected double batteryVoltage;
	protected Integer lowFuelValue;
	protected Integer lowWaterLevel1;
	protected Integer lowWaterLevel2;
	/**
	 * Starts as HardnessUnit.DEFAULT and is replaced from the getWHU code.
	 */
	protected HardnessUnit wheelUnit;

	/**
	 * Read from getTPR, sent as setTPR, and collected under TPR with the commit flag.
	 */
	protected final IntSetting tprSetting;

	// 'getMQT'
	protected boolean mqtEnabled;
	// 'getWIP'
	protected String wipCode;
	// 'getMAC'
	protected String macAddress;
	// 'getWGW'
	protected String wgwAddress;
	// 'getWFC'
	protected String wfcCode;

	// 'getSTA'
	protected FillingMode status;
	// 'getWTR'
	protected final IntSetting wtrSetting;
	// 'crt'
	protected final HeatingTypeHolder crtSetting;
	// 'crs'
	protected final WaterVolumeParceler crsSetting;
	// 'rmn'
	protected final IntSetting rmnSetting;
	// 'rcd'
	protected final ChartDurationParceler rcdSetting;
	// 'rvt'
	protected final IntSetting rvtSetting;
	// 'fvt'
	protected final IntSetting fvtSetting;
	// 'iwh'
	protected final IntSetting iwhSetting;
	// 'owh'
	protected final IntSetting owhSetting;
	// 'rmt'
	protected final IntSetting rmtSetting;
	// 'fmt'
	protected final IntSetting fmtSetting;
	// 'mfl'
	protected final BooleanSetting mflSetting;
	// 'ccs'
	protected final CalibrationStepParceler ccsSetting;
	// 'ifl'
	protected final BooleanSetting iflSetting;

	/**
	 * Parcelled after ccsSetting and before dfiSetting, and part of the positional layout.
	 */
	protected final BooleanSetting spareSetting;
	/**
	 * Read from getDFI and sent back as setDFI.
	 */
	protected final BooleanSetting dfiSetting;

	/**
	 * Read from getCWL and sent as setCWL without a commit.
	 */
	protected final IntSetting cwlSetting;
	/**
	 * Read from getFCS and sent as setFCS.
	 */
	protected final IntSetting fcsSetting;

	protected DeviceSettings(final Parcel data, final GeneralData owner) {
		// The parent reads its part of the parcel first, so the fields below start at the position
		// where it stopped.
		super(data, owner);
		// A null parcel means a new object: readings stay null, strings become empty, and enums
		// take their DEFAULT constants.
		if (null == data) {
			this.batteryAlarm = null;
			this.pressureCode = null;
			this.loadCode = null;
			this.initialBattery = null;
			this.batteryVoltage = 0.0d;
			this.lowFuelValue = null;
			this.lowWaterLevel1 = null;
			this.lowWaterLevel2 = null;
			this.wheelUnit = HardnessUnit.DEFAULT;
			this.mqtEnabled = false;
			this.wipCode = "";
			this.macAddress = "";
			this.wgwAddress = "";
			this.wfcCode = "";
			this.status = FillingMode.DEFAULT;
		} else {
			// This sequence of reads is the parcel layout and must stay in step with the writes in
			// writeToParcel2.
			this.batteryAlarm = ParcelUtils.readNullableInt(data);
			this.pressureCode = ParcelUtils.readNullableInt(data);
			this.loadCode = ParcelUtils.readNullableInt(data);
			this.initialBattery = ParcelUtils.readNullableInt(data);
			this.batteryVoltage = ParcelUtils.readDouble(data);
			this.lowFuelValue = ParcelUtils.readNullableInt(data);
			this.lowWaterLevel1 = ParcelUtils.readNullableInt(data);
			this.lowWaterLevel2 = ParcelUtils.readNullableInt(data);
			// An unknown or missing enum value falls back to HardnessUnit.DEFAULT instead of
			// failing.
			this.wheelUnit = ParcelUtils.readEnumOrDefault(data, HardnessUnit.DEFAULT);
			this.mqtEnabled = ParcelUtils.readFlag(data);
			this.wipCode = ParcelUtils.readNullableString(data);
			this.macAddress = ParcelUtils.readNullableString(data);
			this.wgwAddress = ParcelUtils.readNullableString(data);
			this.wfcCode = ParcelUtils.readNullableString(data);
			this.status = ParcelUtils.readEnumOrDefault(data,
					FillingMode.DEFAULT);
		}
		// Every setting gets the same parcel and reads its own part in turn, so the order of these
		// constructor calls is part of the layout. It runs wtr, tpr, crt, crs, fcs, rmn, cwl, iwh,
		// owh, rcd, rvt, fvt, rmt, fmt, mfl, ifl, ccs, spare, dfi, matching writeAll.
		this.wtrSetting = new IntSetting(this, data, 1);
		this.tprSetting = new IntSetting(this, data, 20);
		this.crtSetting = new HeatingTypeHolder(this, data, HeatingType.rtHwe);
		this.crsSetting = new WaterVolumeParceler(this, data,
				WaterVolume.cst2_5Liters);
		this.fcsSetting = new IntSetting(this, data, 0);
		this.rmnSetting = new IntSetting(this, data, 5);
		this.cwlSetting = new IntSetting(this, data, 10);
		this.iwhSetting = new IntSetting(this, data, 20);
		this.owhSetting = new IntSetting(this, data, 1);
		this.rcdSetting = new ChartDurationParceler(this, data,
				ChartDuration.cdDay);
		this.rvtSetting = new IntSetting(this, data, 100);
		this.fvtSetting = new IntSetting(this, data, 100);
		this.rmtSetting = new IntSetting(this, data, 30);
		this.fmtSetting = new IntSetting(this, data, 60);
		this.mflSetting = new BooleanSetting(this, data, false);
		this.iflSetting = new BooleanSetting(this, data, false);
		this.ccsSetting = new CalibrationStepParceler(this, data,
				CalibrationStep.FIRST);

		this.spareSetting = new BooleanSetting(this, data, false);
		this.dfiSetting = new BooleanSetting(this, data, false);
	}

	@Override
	protected boolean applyAttribute(final Node node, final String name,
			final String textValue) {
		// Names the parent class takes never reach the matching below.
		if (super.applyAttribute(node, name, textValue)) {
			return true;
		}
		// Attribute names are compared case-insensitively, so "getbar" and "GETBAR" both match
		// here.
		if (name.equalsIgnoreCase("getBAR")) {
			// getBAR and getIBA go through XmlUtils.parseMbar, while the other integer readings
			// use StringUtils.toInteger.
			this.batteryAlarm = XmlUtils.parseMbar(textValue);
		} else if (name.equalsIgnoreCase("getTPR")) {
			this.tprSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getPRC")) {
			this.pressureCode = StringUtils.toInteger(textValue);
		} else if (name.equalsIgnoreCase("getLRC")) {
			this.loadCode = StringUtils.toInteger(textValue);
		} else if (name.equalsIgnoreCase("getIBA")) {
			this.initialBattery = XmlUtils.parseMbar(textValue);
		} else if (name.equalsIgnoreCase("getBAT")) {
			this.batteryVoltage = XmlUtils.parseLeadingDouble(textValue);
		} else if (name.equalsIgnoreCase("getLFV")) {
			this.lowFuelValue = StringUtils.toInteger(textValue);
		} else if (name.equalsIgnoreCase("getIWH")) {
			this.iwhSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getOWH")) {
			this.owhSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getWHU")) {
			// The device sends the hardness unit as a numeric code, which HardnessUnit.fromCode
			// turns into a constant.
			this.wheelUnit = HardnessUnit.fromCode(StringUtils
					.toInteger(textValue), true);
		} else if (name.equalsIgnoreCase("getLW1")) {
			this.lowWaterLevel1 = StringUtils.toInteger(textValue);
		} else if (name.equalsIgnoreCase("getLW2")) {
			this.lowWaterLevel2 = StringUtils.toInteger(textValue);
		} else if (name.equalsIgnoreCase("getCRT")) {
			this.crtSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getCRS")) {
			this.crsSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getCWL")) {
			this.cwlSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getRMN")) {
			this.rmnSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getRCD")) {
			this.rcdSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getRVT")) {
			this.rvtSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getRMT")) {
			this.rmtSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getMQT")) {
			this.mqtEnabled = StringUtils.toBoolean(textValue);
		} else if (name.equalsIgnoreCase("getWIP")) {
			// toNonNullString is used so these string fields take a non-null value from XML.
			this.wipCode = StringUtils.toNonNullString(textValue);
		} else if (name.equalsIgnoreCase("getMAC")) {
			this.macAddress = StringUtils.toNonNullString(textValue);
		} else if (name.equalsIgnoreCase("getWGW")) {
			this.wgwAddress = StringUtils.toNonNullString(textValue);
		} else if (name.equalsIgnoreCase("getWFC")) {
			this.wfcCode = StringUtils.toNonNullString(textValue);
		} else if (name.equalsIgnoreCase("getMFL")) {
			this.mflSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getDFI")) {
			this.dfiSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getIFL")) {
			this.iflSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getWTR")) {
			this.wtrSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getFCS")) {
			this.fcsSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getFVT")) {
			this.fvtSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getFMT")) {
			this.fmtSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getCCS")) {
			this.ccsSetting.loadValue(textValue);
		} else if (name.equalsIgnoreCase("getSTA")) {
			// getSTA carries a numeric id that FillingMode.byId maps to a filling mode.
			this.status = FillingMode.byId(StringUtils.toInteger(textValue));
		} else {
			// An unknown name returns false, so the caller can pass it on to other handlers.
			return false;
		}

		return true;
	}

	@Override
	protected boolean handleRecord(final JsonReader jr, final int itemIdx) {
		// JSON counterpart of applyAttribute, with the same names and targets. Keep the two chains
		// in step when adding a field.
		if (super.handleRecord(jr, itemIdx)) {
			return true;
		}
		if (jr.isNamed("getBAR")) {
			// The JSON value is turned into text first, so getBAR and getIBA go through the same
			// parseMbar as in XML.
			this.batteryAlarm = XmlUtils.parseMbar(jr.value().toString());
		} else if (jr.isNamed("getTPR")) {
			this.tprSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getPRC")) {
			this.pressureCode = jr.value().asInteger();
		} else if (jr.isNamed("getLRC")) {
			this.loadCode = jr.value().asInteger();
		} else if (jr.isNamed("getIBA")) {
			this.initialBattery = XmlUtils.parseMbar(jr.value().toString());
		} else if (jr.isNamed("getBAT")) {
			// getBAT is also read as text, and only its leading number is used.
			this.batteryVoltage = XmlUtils.parseLeadingDouble(jr.value().toString());
		} else if (jr.isNamed("getLFV")) {
			this.lowFuelValue = jr.value().asInteger();
		} else if (jr.isNamed("getIWH")) {
			this.iwhSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getOWH")) {
			this.owhSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getWHU")) {
			this.wheelUnit = HardnessUnit.fromCode(jr.value().asInteger(), true);
		} else if (jr.isNamed("getLW1")) {
			this.lowWaterLevel1 = jr.value().asInteger();
		} else if (jr.isNamed("getLW2")) {
			this.lowWaterLevel2 = jr.value().asInteger();
		} else if (jr.isNamed("getCRT")) {
			this.crtSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getCRS")) {
			this.crsSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getCWL")) {
			this.cwlSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getRMN")) {
			this.rmnSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getRCD")) {
			this.rcdSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getRVT")) {
			this.rvtSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getRMT")) {
			this.rmtSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getMQT")) {
			this.mqtEnabled = jr.value().asBoolean();
		} else if (jr.hasAnyName("getMAC", "MAC")) {
			this.macAddress = jr.value().toString();
		} else if (jr.isNamed("getWIP")) {
			this.wipCode = jr.value().toString();
		} else if (jr.isNamed("getWGW")) {
			this.wgwAddress = jr.value().toString();
		} else if (jr.isNamed("getWFC")) {
			this.wfcCode = jr.value().toString();
		} else if (jr.isNamed("getMFL")) {
			this.mflSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getDFI")) {
			this.dfiSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getIFL")) {
			this.iflSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getWTR")) {
			this.wtrSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getFCS")) {
			this.fcsSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getFVT")) {
			this.fvtSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getFMT")) {
			this.fmtSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getCCS")) {
			this.ccsSetting.loadFromRecord(jr);
		} else if (jr.isNamed("getSTA")) {
			this.status = FillingMode.byId(jr.value().asInteger());
		} else {
			// Returning false leaves the record unclaimed, so the reader can deal with it in
			// another way.
			return false;
		}
		return true;
	}

	@Override
	public void writeToParcel2(final Parcel dest) {
		// The parent writes first, matching the constructor, where the parent reads first.
		super.writeToParcel2(dest);
		ParcelUtils.writeNullableInt(dest, this.batteryAlarm);
		ParcelUtils.writeNullableInt(dest, this.pressureCode);
		ParcelUtils.writeNullableInt(dest, this.loadCode);
		ParcelUtils.writeNullableInt(dest, this.initialBattery);
		// The voltage is always written, even when it is 0.0, so its slot is always present.
		ParcelUtils.writeDouble(dest, this.batteryVoltage);
		ParcelUtils.writeNullableInt(dest, this.lowFuelValue);
		ParcelUtils.writeNullableInt(dest, this.lowWaterLevel1);
		ParcelUtils.writeNullableInt(dest, this.lowWaterLevel2);
		// Enums are written so that readEnumOrDefault can restore them, falling back to DEFAULT
		// for values it does not recognise.
		ParcelUtils.writeEnum(dest, this.wheelUnit);
		ParcelUtils.writeBoolean(dest, this.mqtEnabled);
		ParcelUtils.writeStringValue(dest, this.wipCode);
		ParcelUtils.writeStringValue(dest, this.macAddress);
		ParcelUtils.writeStringValue(dest, this.wgwAddress);
		ParcelUtils.writeStringValue(dest, this.wfcCode);
		ParcelUtils.writeEnum(dest, this.status);
		// The settings are written in the same order the constructor creates them. Moving one here
		// without moving it there shifts every later field.
		ParcelWriters.writeAll(dest, this.wtrSetting, this.tprSetting,
				this.crtSetting, this.crsSetting, this.fcsSetting,
				this.rmnSetting, this.cwlSetting, this.iwhSetting,
				this.owhSetting, this.rcdSetting, this.rvtSetting,
				this.fvtSetting, this.rmtSetting, this.fmtSetting,
				this.mflSetting, this.iflSetting, this.ccsSetting,
				this.spareSetting, this.dfiSetting);
	}

	@Override
	protected void writeNodeData(final XmlRequestBuilder rqb, final Node dest) {
		// Only the setting objects become commands. The plain readings above are never sent back
		// to the device.
		super.writeNodeData(rqb, dest);

		// These 18 calls cover the same settings, in the same order, as collectSettings. Each call
		// passes the XML command name used for that setting.
		this.tprSetting.addCmd(rqb, dest, "setTPR");
		this.cwlSetting.addCmd(rqb, dest, "setCWL");
		this.iwhSetting.addCmd(rqb, dest, "setIWH");
		this.owhSetting.addCmd(rqb, dest, "setOWH");
		this.rmnSetting.addCmd(rqb, dest, "setRMN");
		this.rcdSetting.addCmd(rqb, dest, "setRCD");
		this.dfiSetting.addCmd(rqb, dest, "setDFI");
		this.crtSetting.addCmd(rqb, dest, "setCRT");
		this.rvtSetting.addCmd(rqb, dest, "setRVT");
		this.rmtSetting.addCmd(rqb, dest, "setRMT");
		this.crsSetting.addCmd(rqb, dest, "setCRS");
		this.wtrSetting.addCmd(rqb, dest, "setWTR");
		this.fcsSetting.addCmd(rqb, dest, "setFCS");
		this.fvtSetting.addCmd(rqb, dest, "setFVT");
		this.fmtSetting.addCmd(rqb, dest, "setFMT");
		this.ccsSetting.addCmd(rqb, dest, "setCCS");
		this.iflSetting.addCmd(rqb, dest, "setIFL");
		this.mflSetting.addCmd(rqb, dest, "setMFL");
	}

	@Override
	protected void collectSettings(final FlaggedList ss) {
		// Same 18 settings and order as writeNodeData, keyed by the bare three-letter code without
		// the "set" prefix.
		super.collectSettings(ss);

		// TPR, RMN, RCD, RVT, RMT, FVT and FMT go through addAndCommit with true. All the others
		// use addSetCmd.
		this.tprSetting.addAndCommit(ss, "TPR", true);
		this.cwlSetting.addSetCmd(ss, "CWL");
		this.iwhSetting.addSetCmd(ss, "IWH");
		this.owhSetting.addSetCmd(ss, "OWH");
		this.rmnSetting.addAndCommit(ss, "RMN", true);
		this.rcdSetting.addAndCommit(ss, "RCD", true);
		this.dfiSetting.addSetCmd(ss, "DFI");
		this.crtSetting.addSetCmd(ss, "CRT");
		this.rvtSetting.addAndCommit(ss, "RVT", true);
		this.rmtSetting.addAndCommit(ss, "RMT", true);
		this.crsSetting.addSetCmd(ss, "CRS");
		this.wtrSetting.addSetCmd(ss, "WTR");
		this.fcsSetting.addSetCmd(ss, "FCS");
		this.fvtSetting.addAndCommit(ss, "FVT", true);
		this.fmtSetting.addAndCommit(ss, "FMT", true);
		this.ccsSetting.addSetCmd(ss, "CCS");
		this.iflSetting.addSetCmd(ss, "IFL");
		this.mflSetting.addSetCmd(ss, "MFL");
	}
}
