package app.device.message;

import android.content.Context;

import app.chart.model.DeviceTimeUtils;
import app.chart.model.WifiKeyGroup;
import app.contact.sync.XmlUtils;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.data.model.ObjectRegistry;
import app.data.model.XmlUtil;
import app.device.model.SystemStatus;
import app.units.TextSink;
import app.water.setup.BindingActions;
import app.water.setup.PanelBase;
import app.water.setup.ViewHost;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Base class of a device model loaded from a server document: the contact and account it was
 * loaded for, its primary item, its device group and its status.
 * @param <Primary> Type of the item parsed from the document root
 * @param <Controller> Type of the controller that collects changes
 */
public abstract class ConfigBase<Primary, Controller> {
	// == properties =================================================================
	/** View registry shared by the devices of every model */
	protected static final AtomicReference<ObjectRegistry> registry = new AtomicReference<>(new ObjectRegistry());
	/** Contact the model was loaded for */
	protected Contact contact;
	/** Account the model was loaded with */
	protected UserAccount account;
	/** Created by the subclass on first use */
	protected Controller controller = null;
	/** Parsed from the document root; null until a document was loaded */
	protected Primary primaryItem = null;
	/** Device group of the loaded devices; null while none was loaded */
	protected DeviceTimeUtils.DeviceGroup<?> deviceGroup = null;
	/** Status of the loaded device */
	protected SystemStatus status = SystemStatus.defaultStatus;
	/** Set once a document was loaded */
	private boolean ready = false;
	/** Key group the last document was loaded for */
	private WifiKeyGroup keyGroup = null;

	// == constructor ==================================================================
	protected ConfigBase(Contact contact, UserAccount account) {
		this.contact = contact;
		this.account = account;
	}

	// == abstract ====================================================================
	/** The concrete model */
	protected abstract ConfigBase<Primary, Controller> getThis();

	/** Parses the primary item from the document root */
	protected abstract Primary parseItem(Node node);

	// == methods ====================================================================
	/**
	 * Reads the document: the primary item from its root. A null document leaves the model not
	 * ready.
	 */
	protected void load(Context context, Document doc, WifiKeyGroup items) {
		this.keyGroup = items;
		final Node root = doc == null ? null : XmlUtil.getRoot(doc);
		this.primaryItem = parseItem(root);
		this.ready = root != null;
		refresh();
	}

	/**
	 * Delivers the host of its panel to the model when the model is a TextSink, which tells its
	 * change listener.
	 */
	public void refresh() {
		final ConfigBase<Primary, Controller> model = getThis();
		if (model instanceof TextSink) {
			((TextSink) model).deliver(getHost());
		}
	}

	/** True once a document was loaded */
	public final boolean isReady() {
		return ready;
	}

	/** Title of the key group the model was loaded for; null before the first load */
	public final String getName() {
		return keyGroup == null ? null : keyGroup.getTitle();
	}

	/**
	 * True when a document was loaded and the controller holds changes, which toDocument then
	 * sends instead of a plain status request.
	 */
	public final boolean isUsable() {
		return ready && controller instanceof Collection && !((Collection<?>) controller).isEmpty();
	}

	/**
	 * Request document with the device info of the account and, under col/dcl, the key group
	 * title as dclg and the controller's changes.
	 */
	public final Document toDocument(Context context) {
		final XmlUtils.XmlRequestBuilder builder = XmlUtils.XmlRequestBuilder.forContext(context);
		final Node parent = builder.getNode();

		builder.addDeviceInfo(parent, account);

		final Node dcl = builder.findNode(builder.findNode(parent, "col"), "dcl");

		builder.setString(dcl, "dclg", getName());
		if (controller instanceof BindingActions.BindingAction) {
			((BindingActions.BindingAction) controller).writeState(builder, dcl);
		}
		return builder.getDocument();
	}

	/** The device group, which is the model's panel */
	public PanelBase getPanel() {
		return deviceGroup;
	}

	/** The panel when it is also a view host, else null */
	public final ViewHost getHost() {
		final PanelBase panel = getPanel();
		return panel instanceof ViewHost ? (ViewHost) panel : null;
	}
}
