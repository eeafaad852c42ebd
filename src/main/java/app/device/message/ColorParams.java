package app.device.message;

import app.contact.sync.XmlUtils;

import org.w3c.dom.Node;

/**
 * Holds one parameter set; GradingSettings keeps four instances, for cool and warm, current and
 * previous. The cool prefix on the fields applies to every set, warm ones included.
 */
public abstract class ColorParams {
	// == properties ===================================================================
	protected int coolLevel = 0;
	protected int coolTint = 0;
	protected int coolCoverage = 0;
	protected int coolMode = 0;
	protected int coolFlags = 0;
	protected double coolValue = 0d;
	protected double coolVolume = 0d;

	// == parsing ======================================================================
	/**
	 * Read the color fields from the given node. The parameter sets only differ
	 * by their attribute names, which are passed in.
	 * @param shNode XML node containing the information
	 * @param level Key for the level field
	 * @param tint Key for the tint field
	 * @param value Key for the value field
	 * @param volume Key for the volume field
	 * @param coverage	Key for the coverage field
	 * @param mode Key for the mode field
	 * @param flags Key for the flags field
	 */
	final void readFields(Node shNode, String level, String tint, String value,
			String volume, String coverage, String mode, String flags) {
		// Extract the attributes from the node.
		coolFlags = XmlUtils.getInt(shNode, flags, coolFlags);
		// Each attribute falls back to the current field value, so a missing attribute keeps what
		// was read before (initially 0). The reads are independent, so their order does not
		// matter.
		coolLevel = XmlUtils.getInt(shNode, level, coolLevel);
		coolTint = XmlUtils.getInt(shNode, tint, coolTint);
		coolMode = XmlUtils.getInt(shNode, mode, coolMode);
		coolCoverage = XmlUtils.getInt(shNode, coverage, coolCoverage);
		coolValue = XmlUtils.getDouble(shNode, value, coolValue);
		coolVolume = XmlUtils.getDouble(shNode, volume, coolVolume);
	}
}
