package app.device.message;

import android.content.Context;

import app.chart.model.DeviceTimeUtils;
import app.chart.model.WifiKeyGroup;
import app.contact.sync.XmlUtils;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.data.model.ObjectRegistry;
import app.data.model.XmlUtil;
import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.device.BluetoothDeviceModel;
import app.device.config.DeviceStatus;
import app.device.model.SystemStatus;
import app.units.TextSink;
import app.water.setup.BindingActions;
import app.water.setup.PanelBase;
import app.water.setup.ViewHost;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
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
		this.deviceGroup = root == null || items == null ? null : createGroup(context, root, items);
		this.ready = root != null;
		refresh();
	}

	/**
	 * One device per dvs/d node whose display group (dg) is a device of the key group, made for
	 * that device's kind and filled from the node's attributes and c children; the group of the
	 * key group's page holds them, and their most severe status is the model's.
	 */
	private DeviceTimeUtils.DeviceGroup<?> createGroup(Context context, Node root, WifiKeyGroup items) {
		final PageBase page = items.getKeyType();
		final List<DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice>> devices = new ArrayList<>();
		final Node dvs = XmlUtil.getChild(root, "dvs");
		for (Node d = dvs == null ? null : dvs.getFirstChild(); d != null; d = d.getNextSibling()) {
			if (!"d".equals(XmlUtil.getNodeName(d))) continue;
			final String dg = DeviceStatus.getDisplayGroup(d);
			final DeviceKind kind = items.kindOf(dg);
			if (kind != null && getThis() instanceof BluetoothDeviceModel) {
				devices.add(DeviceTimeUtils.ScheduledDevice.createDevice(context, d, page.getType(), kind, dg, (BluetoothDeviceModel) getThis(), items.getTags(), registry));
			}
		}
		// The model's status is the most severe status of its devices.
		SystemStatus worst = SystemStatus.defaultStatus;
		for (DeviceTimeUtils.DeviceEntry<? extends DeviceTimeUtils.ScheduledDevice> device : devices) {
			worst = SystemStatus.mostSevere(worst, device.getConfig().getDeviceState());
		}
		this.status = worst;
		return DeviceTimeUtils.DeviceGroup.createGroup(page, devices);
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
	 * True when a document was loaded and the controller or a device holds changes, which
	 * toDocument then sends instead of a plain status request.
	 */
	public final boolean isUsable() {
		return ready && (controller instanceof Collection && !((Collection<?>) controller).isEmpty() || hasDeviceChanges());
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
		writeDevices(builder, dcl);
		return builder.getDocument();
	}

	/**
	 * The group writes the c nodes of its device's changed settings under the node.
	 */
	private void writeDevices(XmlUtils.XmlRequestBuilder builder, Node parent) {
		final DeviceTimeUtils.DeviceGroup<?> group = deviceGroup;
		if (group != null) group.writeXml(builder, parent);
	}

	/** True when a device of the group has a changed setting to send */
	private boolean hasDeviceChanges() {
		final XmlUtil.DocumentNode scratch = XmlUtil.newDocumentNode("sc");
		if (deviceGroup == null || scratch == null) return false;
		writeDevices(XmlUtils.XmlRequestBuilder.fromDocument(scratch.getDocument()), scratch.getNode());
		return XmlUtil.getChildCount(scratch.getNode()) > 0;
	}

	/** The panel the device group shows as: the group, or a single section's device */
	public PanelBase getPanel() {
		return deviceGroup == null ? null : deviceGroup.asGroup();
	}

	/** The panel when it is also a view host, else null */
	public final ViewHost getHost() {
		final PanelBase panel = getPanel();
		return panel instanceof ViewHost ? (ViewHost) panel : null;
	}
}
