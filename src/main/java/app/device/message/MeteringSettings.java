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
 * the metering settings.
 */
public abstract class MeteringSettings implements NodeVisitor {
	// == properties ===================================================================
	// Return values from visitor
	protected String value = null;
	protected int lastFrameValue = 0;
	protected int frameValueCy = 0;
	protected int frameValuePy = 0;
	protected int frameCountCy = 0;
	protected int frameCount = 0;

	// == reply handling ===============================================================
	@Override
	public final void visit(Node node) {
		// Expects the reply path col/dcl/sh.
		Node colNode = XmlUtil.getChild(node, "col");
		Node dclNode = XmlUtil.getChild(colNode, "dcl");
		Node shNode = XmlUtil.getChild(dclNode, "sh");
		// value is replaced on every visit, while each integer falls back to its current value. A
		// missing attribute therefore keeps what an earlier visit set, or 0 at first.
		value = XmlUtils.getRawString(shNode, "v");
		lastFrameValue = XmlUtils.getInt(shNode, "lfv", lastFrameValue);
		frameValueCy = XmlUtils.getInt(shNode, "fvcy", frameValueCy);
		frameValuePy = XmlUtils.getInt(shNode, "fvpy", frameValuePy);
		frameCountCy = XmlUtils.getInt(shNode, "fccy", frameCountCy);
		frameCount = XmlUtils.getInt(shNode, "fc", frameCount);
	}

	/**
	 * Reply handling for metering requests.
	 * @param <Output> Concrete metering settings type.
	 */
	public static final class MeteringRequest
			<Output extends MeteringSettings>
			extends ReportRequests.ReportRequest<Output> {
		// == constructor ==============================================================
		/**
		 * Standard constructor.
		 * @param params Request parameters to use
		 * @param outputType Output type to build
		 */
		public MeteringRequest(ReportRequests.ReportRequest.RequestParams params,
				Class<Output> outputType) {
			super(params, outputType);
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected final ValveType getPeriod() {
			// This request uses the stHva period and endpoint 6; ExposureRequest uses stLimex and
			// resolveTertiaryPath(0) instead.
			return ValveType.stHva;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		protected final String getRequestName(DeviceConfig cache) {
			return cache.getRestApi().resolveSecondaryPath(6);
		}
	}
}
