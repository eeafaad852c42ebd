package app.device.message;

import android.content.Context;

import app.auth.scopedload.ScopedStreamLoader;
import app.config.AppConfig;
import app.contact.sync.XmlUtils;
import app.core.Session;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.data.model.LocaleInfo;
import app.data.model.XmlUtil;
import app.device.config.DeviceConfig;
import app.download.form.FormBody;
import app.model.Factory;
import app.model.NodeVisitor;
import app.model.RemovableException;
import app.net.operation.AttributeOperation;
import app.net.operation.XmlTask;
import app.ui.worker.Interruptible;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A class representing an empty instance of the grading settings.
 * @param <Value> Concrete color parameter type
 */
public abstract class GradingSettings
		<Value extends ColorParams> implements NodeVisitor {
	// == properties ===================================================================
	/** The two current returned parameters */
	protected final Value coolCurrent;
	protected final Value warmCurrent;
	/** The two previous returned parameters */
	protected final Value coolPrevious;
	protected final Value warmPrevious;

	// == constructor ==================================================================
	/**
	 * Standard constructor.
	 */
	protected GradingSettings(Value coolCurrent, Value coolPrevious,
			Value warmCurrent, Value warmPrevious) {
		// Parameter order (cool current, cool previous, warm current, warm previous) differs from
		// the field declaration order, and callers must follow the parameters.
		super();
		// Add members
		this.coolCurrent = coolCurrent;
		this.coolPrevious = coolPrevious;
		this.warmCurrent = warmCurrent;
		this.warmPrevious = warmPrevious;
	}

	// == reply handling ===============================================================
	@Override
	public final void visit(Node node) {
		Node colNode = XmlUtil.getChild(node, "col");
		Node dclNode = XmlUtil.getChild(colNode, "dcl");
		Node shNode = XmlUtil.getChild(dclNode, "sh");
		// Without an sh node, all four sets keep their previous values.
		if (shNode != null) {
			// Extract the fields.
			coolCurrent.readFields(shNode, "ccsc", "cctc", "clcv", "ccvo", "cccc", "ccmc", "ctcfc");
			coolPrevious.readFields(shNode, "pcsc", "pctc", "plcv", "pcvo", "pccc", "pcmc", "ptcfc");
			warmCurrent.readFields(shNode, "cwsc", "cwtc", "clwv", "cwvo", "cwcc", "cwmc", "ctwfc");
			warmPrevious.readFields(shNode, "pwsc", "pwtc", "plwv", "pwvo", "pwcc", "pwmc", "ptwfc");
		}
	}

	/**
	 * Reply handling for grading requests.
	 * @param <Output> Concrete grading settings type.
	 */
	public static abstract class GradingRequest
			<Output extends GradingSettings>
			extends AttributeOperation<Session, Output, GradingSettings.GradingRequest.GradingParams> {
		// == auxiliary ====================================================================
		protected GradingRequest(GradingParams params) {
			super(params);
		}

		/**
		 * Supplies the instances that XmlTask builds from the reply.
		 */
		protected abstract Factory.InstanceFactory<Output> getFactory();

		/**
		 * Build the XML to send
		 * @param context Context to use
		 * @param userGroup User group to request data for
		 * @param dclGroup Device group to request data for
		 * @param locale Locale settings to send
		 * @return Properly set up XML request
		 */
		private static final String buildXml(
				Context context, String userGroup,
				String dclGroup, DeviceConfig.LocaleSettings locale) {
			// Set up XML and the root node
			XmlUtils.XmlRequestBuilder xml = XmlUtils.XmlRequestBuilder.forContext(context);
			Node root = xml.getNode();
			// Add the user group
			xml.addUserGroup(root, userGroup);
			// Add the statistic message around the actual device group
			Node colNode = xml.findNode(root, "col");
			Node dclgNode = xml.findNode(colNode, "dcl");
			// The device group goes on dcl as dclg; the period and locale fields below go on its
			// sh child.
			xml.setString(dclgNode, "dclg", dclGroup);
			// Add the statistic message around the data
			Node dclNode = xml.findNode(dclgNode, "sh");
			// Set up the from and to dates
			Calendar cal = new GregorianCalendar(Locale.ENGLISH);
			// All month boundaries are computed in UTC, not in the device's zone.
			cal.setTimeZone(TimeZone.getTimeZone("UTC"));
			// Setting day 1 before adding months avoids day clipping, as when adding one month to
			// the 31st.
			cal.set(Calendar.DATE, 1); // Day 1
			cal.add(Calendar.MONTH, 1); // One month ahead
			cal.set(Calendar.HOUR_OF_DAY, 23); // Last moment of the day
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MILLISECOND, 999);
			// Example: run on any day in April, the end is 30 April 23:59:59.999 (1 May moved back
			// one day).
			cal.add(Calendar.DAY_OF_MONTH, -1); // Back one day
			Date stopDate = cal.getTime();
			cal.set(Calendar.DATE, 1); // Day 1
			// The start is the first day of the previous month at midnight. Run in April, it is 1
			// March 00:00:00.000, so the period spans two whole months.
			cal.add(Calendar.MONTH, -1); // one month ago
			cal.set(Calendar.HOUR_OF_DAY, 0); // Midnight
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			// Add the period
			xml.setDate(dclNode, "sdt", cal.getTime()); // Start date
			xml.setDate(dclNode, "edt", stopDate); // End date
			// Locale settings
			xml.setString(dclNode, "lg", locale.getLanguage());
			xml.setString(dclNode, "rg", locale.getRegion());
			// Width and height are always sent as 1.
			xml.setInt(dclNode, "wdt", 1); // Fixed width
			xml.setInt(dclNode, "hgt", 1); // Fixed height
			// Empty string payload value
			xml.setStringValue(dclNode, "v", "", true);

			// Get the document
			Document doc = xml.getDocument();
			if (DebugLog.enabled) {
				DebugLog.log(GradingRequest.class, doc);
			}
			return XmlUtil.toXml(doc, false);
		}

		// == responses ====================================================================
		/**
		 * Get the grading settings for the given user group
		 * @param session Session to use
		 * @param params Request parameters to use
		 * @return Properly constructed object
		 */
		@Override
		protected final Output computeWith(Session session, GradingParams params)
				throws RemovableException, InterruptedException {
			// Create the command to use
			DeviceConfig cache = AppConfig.wifiCacheFor(params.resources);
			// Interruption is checked before the request is built or sent.
			Interruptible.InterruptibleHelper.checkInterrupted(session);
			ScopedStreamLoader.ScopedStream stream = new ScopedStreamLoader.ScopedStream(params.resources);
			String url = cache.getRestApi().resolveSecondaryPath(5);
			stream.setUrl(url);
			// The XML travels as the xml field of the POST body sent to endpoint 5. The cast of
			// the result to Output is unchecked, so getFactory decides the actual type.
			stream.setPostBody(new FormBody().add("xml",
					buildXml(params.resources.getContext(), params.userGroup,
							params.dclGroup, cache.getStatisticFor(params.statistic))));
			// Wrap scoping around the command we just built
			return (Output) attach(ScopedStreamLoader.createRaw(
					new XmlTask.XmlNodeTask<Session, Output>(getFactory()), stream)).call(session);
		}

		/**
		 * Request parameters for this request.
		 */
		public static final class GradingParams {
			// == properties ===============================================================
			private final ResourceContext resources;
			/**
			 * These fields are private but readable from the enclosing request class, as Java
			 * allows for nested classes.
			 */
			private final String userGroup;
			private final String dclGroup;
			private final LocaleInfo statistic;

			/**
			 * Standard constructor.
			 * @param resources Resource information to use
			 * @param userGroup User group name to use
			 * @param dclGroup Device group to use
			 * @param statistic Statistic to use
			 */
			public GradingParams(
					ResourceContext resources, String userGroup, String dclGroup, LocaleInfo statistic) {
				// Add parameters
				this.resources = resources;
				this.userGroup = userGroup;
				this.dclGroup = dclGroup;
				this.statistic = statistic;
			}
		}
	}
}
