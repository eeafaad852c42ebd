package app.device.message;

import app.contact.sync.ReportRequests;
import app.contact.sync.XmlUtils;
import app.data.model.XmlUtil;
import app.device.config.DeviceConfig;
import app.device.model.ValveType;
import app.model.NodeVisitor;

import org.w3c.dom.Node;

/**
 * Settings class modeling an empty parsable and builder implementation of
 * the exposure settings.
 */
public abstract class ExposureSettings implements NodeVisitor {
	// == properties ===================================================================
	// Return values from visitor
	protected String powerKey = null;
	protected String powerMode = null;
	protected String currentMode = null;
	protected String value = null;
	protected String deviceVersion = null;
	protected double scaleSpeed = 0;
	protected double powerCoefficient = 0;
	protected double powerMultiplier = 0;
	protected double currentMultiplier = 0;

	// == reply handling ===============================================================
	@Override
	public final void visit(Node node) {
		// Expects the reply path col/dcl/sh, like MeteringSettings.
		Node colNode = XmlUtil.getChild(node, "col");
		Node dclNode = XmlUtil.getChild(colNode, "dcl");
		Node shNode = XmlUtil.getChild(dclNode, "sh");
		value = XmlUtils.getRawString(shNode, "v");
		// Extract the fields.
		powerKey = XmlUtils.getString(shNode, "pwk", null);
		powerCoefficient = XmlUtils.getDouble(shNode, "pwc", powerCoefficient);
		powerMode = XmlUtils.getString(shNode, "pmo", null);
		powerMultiplier = XmlUtils.getDouble(shNode, "pmc", powerMultiplier);
		currentMode = XmlUtils.getString(shNode, "cmo", null);
		currentMultiplier = XmlUtils.getDouble(shNode, "cmc", currentMultiplier);
		scaleSpeed = XmlUtils.getDouble(shNode, "scs", scaleSpeed);
		deviceVersion = XmlUtils.getString(shNode, "dvv", deviceVersion);
	}

	/**
	 * Reply handling for exposure requests.
	 * @param <Output> Concrete exposure settings type.
	 */
	public static final class ExposureRequest
			<Output extends ExposureSettings>
			extends ReportRequests.ReportRequest<Output> {
		// == constructor ==============================================================
		/**
		 * Standard constructor.
		 * @param params Request parameters to use
		 * @param outputType Output type to build
		 */
		public ExposureRequest(ReportRequests.ReportRequest.RequestParams params,
				Class<Output> outputType) {
			super(params, outputType);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected final ValveType getPeriod() {
			// The stLimex period and path 0 distinguish this request from MeteringRequest.
			return ValveType.stLimex;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected final String getRequestName(DeviceConfig cache) {
			return cache.getRestApi().resolveTertiaryPath(0);
		}
	}
}
