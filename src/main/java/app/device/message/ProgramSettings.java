/*
 * Holds a set of program settings read from an XML reply, and supplies the request that fetches
 * them. ProgramSettingsLoader builds that request for a chosen subclass; it fixes the period to
 * ValveType.stSafeT and takes the request name from secondary path 4 of the device's REST API.
 * When the reply is visited, visit walks the col, dcl and sh children and copies the attributes of
 * that node into the protected fields, which subclasses then read. The initial field values last
 * only until the first visit, because visit assigns every field.
 */
package app.device.message;

import app.contact.sync.ReportRequests;
import app.contact.sync.XmlUtils;
import app.data.model.XmlUtil;
import app.device.config.DeviceConfig;
import app.device.model.ValveType;
import app.model.NodeVisitor;
import app.units2.VolumeUnit;

import org.w3c.dom.Node;

public abstract class ProgramSettings implements NodeVisitor {

	protected String prodDay = null;
	protected String pumpMode = null;
	protected String coolingMode = null;
	protected String value = null;

	protected double volume = 0.0;
	protected double deltaValue = 0.0;
	protected double pressureChange = 0.0;
	protected int prodDayCode = 0;
	protected int pumpModeCode = 0;
	protected int coolingModeCode = 0;
	protected VolumeUnit volumeUnit = VolumeUnit.DEFAULT_UNIT;
	protected VolumeUnit pumpModeUnit = VolumeUnit.DEFAULT_UNIT;
	protected VolumeUnit coolingModeUnit = VolumeUnit.DEFAULT_UNIT;
	protected VolumeUnit dayCountUnit = VolumeUnit.DEFAULT_UNIT;
	protected VolumeUnit volumeUnitDisplay = VolumeUnit.DEFAULT_UNIT;

	public static final class ProgramSettingsLoader<Output extends ProgramSettings>
		extends ReportRequests.ReportRequest<Output> {

		public ProgramSettingsLoader(ReportRequests.ReportRequest.RequestParams params, Class<Output> output) {
			super(params, output);
		}

		@Override
		protected final ValveType getPeriod() {
			return ValveType.stSafeT;
		}

		@Override
		protected final String getRequestName(DeviceConfig config) {
			return config.getRestApi().resolveSecondaryPath(4);
		}
	}

	/**
	 * Declared final, so every subclass fills its fields through this one parsing path.
	 */
	@Override
	public final void visit(Node input) {
		// settings live under col/dcl/sh
		Node programSettingsContainer = XmlUtil.getChild(XmlUtil.getChild(XmlUtil.getChild(input, "col"), "dcl"), "sh");
		// Each getter is given a fallback for a missing attribute: null for texts and 0 for codes
		// and numbers. The raw v value is read without a fallback argument.
		value = XmlUtils.getRawString(programSettingsContainer, "v");
		prodDay = XmlUtils.getString(programSettingsContainer, "pdy", null);
		prodDayCode = XmlUtils.getInt(programSettingsContainer, "pdc", 0);
		pumpMode = XmlUtils.getString(programSettingsContainer, "pmo", null);
		pumpModeCode = XmlUtils.getInt(programSettingsContainer, "pmc", 0);
		coolingMode = XmlUtils.getString(programSettingsContainer, "cmo", null);
		coolingModeCode = XmlUtils.getInt(programSettingsContainer, "cmc", 0);
		volume = XmlUtils.getDouble(programSettingsContainer, "vol", 0);
		pressureChange = XmlUtils.getDouble(programSettingsContainer, "pyc", 0);
		deltaValue = XmlUtils.getDouble(programSettingsContainer, "dvv", 0);

		// volumeUnit and volumeUnitDisplay both read the same volu attribute, so they hold the
		// same unit right after a visit. Each unit id falls back to 0 before VolumeUnit.fromId
		// maps it.
		volumeUnit = VolumeUnit.fromId(XmlUtils.getInt(programSettingsContainer, "volu", 0));
		volumeUnitDisplay = VolumeUnit.fromId(XmlUtils.getInt(programSettingsContainer, "volu", 0));
		pumpModeUnit = VolumeUnit.fromId(XmlUtils.getInt(programSettingsContainer, "pmcu", 0));
		coolingModeUnit = VolumeUnit.fromId(XmlUtils.getInt(programSettingsContainer, "cmcu", 0));
		dayCountUnit = VolumeUnit.fromId(XmlUtils.getInt(programSettingsContainer, "pdcu", 0));

	}

}
