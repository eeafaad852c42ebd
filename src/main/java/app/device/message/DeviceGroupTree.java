package app.device.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig;
import app.contact.sync.XmlUtils;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.core.ListUtils;
import app.core.StringUtils;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.XmlUtil;
import app.device.GroupedItemList;
import app.device.config.DeviceModel;
import app.device.model.TreeItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A class representing a tree structure of devices and their groups.
 * @param <Area> Type of area node in the tree
 * @param <Device> Type of device represented in the tree
 * @param <Message> Message response for this group tree
 * @param <Collection> Collection (group) type for this tree
 */
public abstract class DeviceGroupTree <
		Area extends AreaNode<Collection>,
		Device extends DeviceModel<Area, Collection, Device>,
		Message extends MessageHeader,
		Collection extends AreaGroup<Area, Device, Collection>>
	extends MessageBase<Message> {

	/**
	 * Parcelable class used to represent the state of a group tree. A tree can be
	 * created from this structure instead of from XML.
	 * @param <Message>	Message response type for this group tree.
	 */
	public static abstract class Snapshot <Message extends MessageHeader>
		implements Parcelable {
		// Values read from tree
		final Message message;
		final Contact settings;
		final List<AreaGroup.AreaGroupInfo> groups;
		final List<AreaNode.ContactInfo> areas;
		final ArrayList<DeviceModel.DeviceInfo> devices;

		// == parcelability ============================================================
		/**
		 * Parcelable factory constructor.
		 * @param in Stream to load from
		 * @param messageClass Message type class
		 */
		protected Snapshot(Parcel in, Class<Message> messageClass) {
			// Read the message
			message = ParcelUtils.readParcelableOfType(in, messageClass);
			// Read the personal settings
			settings = Contact.readOne(in);
			// Read the lists
			groups = ParcelUtils.readTypedArrayListOrEmpty(in, AreaGroup.AreaGroupInfo.CREATOR);
			// Read order must match writeToParcel exactly: message, settings, groups, areas,
			// devices. Reordering either side misreads every later field.
			areas = ParcelUtils.readTypedArrayListOrEmpty(in, AreaNode.ContactInfo.CREATOR);
			// Devices use a different parcel helper from the two typed lists; it pairs with
			// writeNullableParcelableCollection on the write side.
			devices = ParcelUtils.readParcelableListOrEmpty(in);
		}

		/**
		 * Create a snapshot object from an existing group tree.
		 * @param tree Tree to create from
		 * @param areaType Area type class
		 * @param collectionType Collection type class
		 */
		@SuppressWarnings("unchecked,rawtypes")
		protected Snapshot(DeviceGroupTree<?, ?, Message, ?> tree,
				Class<? extends AreaNode<?>> areaType,
				Class<? extends AreaGroup<?, ?, ?>> collectionType) {
			// Copy the message values
			message = tree.getMessage();
			// Copy settings values
			settings = tree.settings;
			// Traverse areas and collections in the tree
			java.util.Collection<AreaGroup<?, ?, ?>> collections = new ArrayList<>();
			// The raw casts let the wildcard-typed lists receive the class-filtered items. They
			// are what the unchecked and rawtypes suppression covers.
			TreeItem.TreeUtil.collectOfType(tree.roots, collectionType, (java.util.Collection) collections);
			java.util.Collection<AreaNode<?>> areas = new ArrayList<>();
			TreeItem.TreeUtil.collectOfType(tree.roots, areaType, (java.util.Collection) areas);
			// Extract filter parameters from the found objects
			this.groups = new ArrayList<>(collections.size());
			for (AreaGroup<?, ?, ?> item : collections) {
				groups.add(item.info);
			}
			this.areas = new ArrayList<>(areas.size());
			for (AreaNode<?> item : areas) {
				this.areas.add(item.info);
			}
			// Collect device information
			this.devices = new ArrayList<>();
			// Devices are gathered group by group, in the order the groups were collected. The
			// snapshot constructor re-attaches them in that same order.
			for (AreaGroup<?, ?, ?> collection : collections) {
				List<? extends DeviceModel<?, ?, ?>> collectionDevices = collection.devices;
				ListUtils.ensureCapacity(this.devices, collectionDevices.size());
				for (DeviceModel<?, ?, ?> device : collectionDevices) {
					this.devices.add(DeviceModel.getInfo(device));
				}
			}
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final int describeContents() {
			// No file descriptors are written, so no content flags are reported.
			return 0;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public final void writeToParcel(Parcel out, int flags) {
			// Write the message header
			ParcelUtils.writeParcelable(out, message);
			// Write personal settings
			Contact.writeOne(out, settings);
			// Write all the lists
			ParcelUtils.writeTypedList(out, groups);
			ParcelUtils.writeTypedList(out, areas);
			ParcelUtils.writeNullableParcelableCollection(out, devices);
		}
	}

	// == properties ===================================================================
	/** Contact settings loaded with this tree */
	protected final Contact settings;
	/** List of areas in this tree */
	protected final List<Area> areas = new ArrayList<>();
	/** List of root level nodes in this tree */
	protected final GroupedItemList<Collection> roots = new GroupedItemList<>();

	// == constructor ==================================================================
	/**
	 * Constructor from response XML.
	 * @param context Application context to use
	 * @param form Response XML
	 * @param connectSection Connection section to use
	 * @param areaType Area type class
	 * @param collectionType Collection type class
	 */
	protected DeviceGroupTree(Context context, Document form,
			AppConfig.ConnectSection connectSection,
			Class<Area> areaType, Class<Collection> collectionType) {
		// Delegate to the base class
		super(context, form, false);
		// Read the settings section into the settings object
		Node root = XmlUtil.getRoot(form);
		// Settings come from root/prs/pr, the same path buildPostXml writes the settings id back
		// under.
		Node settingsSection = XmlUtil.getChild(XmlUtil.getChild(root, "prs"), "pr");
		settings = new Contact();
		settings.readXml(settingsSection, true);

		// Collect all collections
		List<Collection> collections = new ArrayList<>();
		Node collectionsSection = XmlUtil.getChild(root, "col");
		// Only dcl children are read; other children of col are ignored.
		List<Node> collectionNodes = XmlUtil.getChildren(collectionsSection, "dcl");
		for (Node node : collectionNodes) {
			// Read the collection from a node
			AreaGroup.AreaGroupInfo collectionInfo =
					XmlUtil.readInto(node, new AreaGroup.AreaGroupInfo());
			collections.add(createCollection(collectionInfo, connectSection));
		}

		// Sort the collections
		Collections.sort(collections);

		// Read all areas
		Node areasSection = XmlUtil.getChild(root, "ars");
		List<Node> areaNodes = XmlUtil.getChildren(areasSection, "a");
		for (Node node : areaNodes) {
			// Read the area from the node
			AreaNode.ContactInfo areaInfo = XmlUtil.readInto(node, new AreaNode.ContactInfo());
			areas.add(createArea(areaInfo));
		}
		// This must run after every area is loaded, since it looks areas up by id. It must also
		// run before devices are attached, so collections created by attachDevice are never
		// linked.
		linkCollections(collections);

		// Read all devices
		Node devicesSection = XmlUtil.getChild(root, "dvs");
		List<Node> devicesNodes = XmlUtil.getChildren(devicesSection, "d");
		for (Node node : devicesNodes) {
			attachDevice(createDeviceFromNode(connectSection, node),
					collections, connectSection);
		}

		// Organize the collections
		arrangeCollections(areaType, collectionType, collections);
	}

	/**
	 * Constructor from a snapshot.
	 * @param snapshot Snapshot to create from
	 * @param connectSection Connection section to use
	 * @param areaType Area type class
	 * @param collectionType Collection type class
	 */
	protected DeviceGroupTree(Snapshot<Message> snapshot,
			AppConfig.ConnectSection connectSection,
			Class<Area> areaType, Class<Collection> collectionType) {
		// Delegate to the base class
		super(snapshot.message);
		// Copy the personal settings
		settings = snapshot.settings;
		// Read all collections
		List<Collection> collections = new ArrayList<>();
		// Unlike the XML constructor, these are not sorted; the order is the one stored in the
		// snapshot.
		for (AreaGroup.AreaGroupInfo collectionInfo : snapshot.groups) {
			collections.add(createCollection(collectionInfo, connectSection));
		}

		// Read all areas
		for (AreaNode.ContactInfo areaInfo : snapshot.areas) {
			areas.add(createArea(areaInfo));
		}
		linkCollections(collections);

		// Read all devices
		for (DeviceModel.DeviceInfo deviceInfo : snapshot.devices) {
			Device device = createDevice(connectSection, deviceInfo);
			// Device infos for which createDevice returns null are dropped.
			if (device != null) {
				attachDevice(device, collections, connectSection);
			}
		}

		// Organize the collections
		arrangeCollections(areaType, collectionType, collections);
	}

	// == implementation ===============================================================
	/**
	 * Factory methods for the tree nodes, implemented in the concrete classes.
	 */
	protected abstract Area createArea(AreaNode.ContactInfo info);
	protected abstract Collection createCollection(AreaGroup.AreaGroupInfo info,
			AppConfig.ConnectSection connectSection);
	protected abstract Device createDevice(AppConfig.ConnectSection connectSection,
			DeviceModel.DeviceInfo info);
	protected abstract Device createDeviceFromNode(AppConfig.ConnectSection connectSection,
			Node node);

	// == search support ===============================================================
	private final void attachDevice(Device device,
			List<Collection> collections,
			AppConfig.ConnectSection connectSection) {
		// The client group is the key and is matched against collection ids. When no collection has
		// that id, a new one built from an empty AreaGroupInfo is appended, so the list passed in
		// grows.
		String id = device.getClientGroup();
		// Find collection in collections list
		Collection collection = AreaGroup.findGroupById(collections, id);
		// If not found, create a collection and add it to the collection list
		if (collection == null) {
			AreaGroup.AreaGroupInfo info = new AreaGroup.AreaGroupInfo();
			info.id = id;
			collection = createCollection(info, connectSection);
			collections.add(collection);
		}
		// Add the device to the collection
		collection.addDevice(device);
	}

	/**
	 * Moves every collection out of the list into roots, either directly or through its root area,
	 * and leaves the list empty. A collection whose parent is another collection is only dropped,
	 * since it stays reachable through that parent.
	 */
	private final void arrangeCollections(Class<Area> areaType, Class<Collection> collectionType,
			List<Collection> collections) {
		// The index advances only for a collection with an unrecognized parent. Every other branch
		// removes the current element, which shifts the next one into the same index.
		for (int index = 0; index < collections.size(); ) {
			Collection group = collections.get(index);
			TreeItem<?, Collection> parent = group.getParent();
			// If the collection has no parent, copy it as-is into the
			// roots collection.
			if (parent == null) {
				roots.add(group);
			} else if (areaType.isInstance(parent)) {
				// If the parent is an area, add the area to the roots
				// collection
				if ((parent.getParent() == null) && !roots.contains(parent)) {
					roots.add(parent);
				}
			} else if (collectionType.isInstance(parent)) {
				// If the parent is a collection, only drop the group from the list
			} else {
				// Leave the group where it is and continue the loop.
				index++;
				continue;
			}
			// Remove the collection from the list
			collections.remove(index);
		}
		// Add the remaining collections as roots.
		while (collections.size() > 0) {
			// Collections left over from the loop are those whose parent is neither an area nor a
			// collection. They become roots after all others, in list order.
			roots.add(collections.get(0));
			collections.remove(0);
		}
		// Add all areas without a parent as roots
		for (Area area : areas) {
			// Areas reached through a group are skipped here because they have a parent.
			// contains() keeps an area already added by the loop above from appearing twice.
			if ((area.getParent() == null) && !roots.contains(area)) {
				roots.add(area);
			}
		}
		// For settings of type 2, collapse the collections in the tree.
		if (settings.getType() == 2) {
			// Pruning runs before finishTree, so finish() is called on the collapsed structure.
			pruneRedundant(roots, collectionType);
		}
		// Finish the tree.
		finishTree(roots);
	}

	/**
	 * Places each group in its area, then nests groups by parentId. A group naming itself as
	 * parent is ignored, so no node becomes its own child.
	 */
	private final void linkCollections(List<Collection> groups) {
		for (Collection group : groups) {
			Area area = AreaNode.findArea(areas, group.info.areaId);
			if (area != null) {
				area.addChild(group);
			}
			Collection parent = AreaGroup.findGroupById(groups, group.info.parentId);
			if ((parent != null) && (parent != group)) {
				// A group bound to an area is never added as a child of its parent group. Only
				// that area may be added there, and only while it still has no parent.
				if (area != null) { // Add only if no group.
					if (area.getParent() == null) {
						parent.addArea(area);
					}
				} else {
					parent.addChild(group);
				}
			}
		}
		// Link areas not yet attached to their groups
		for (Area area : areas) {
			// Second pass: an area still without a parent falls back to the group named by its own
			// groupId. If none matches, it stays parentless and later becomes a root.
			if (area.getParent() == null) {
				Collection group = AreaGroup.findGroupById(groups, area.info.groupId);
				if (group != null) {
					group.addArea(area);
				}
			}
		}
	}

	/**
	 * Pre-order walk: each item is finished before its children. A null child list ends the
	 * recursion for that branch.
	 */
	private static final void finishTree(List<? extends TreeItem<?, ?>> roots) {
		// Recurse the entire tree and call finish() for all items.
		if (roots != null) {
			for (TreeItem<?, ?> item : roots) {
				item.finish();
				finishTree(item.getCollection(false));
			}
		}
	}

	/**
	 * Collapses each root that is a collection. It then repeatedly looks up a collection through
	 * the current item's child list, collapses it and continues from it until the lookup returns
	 * null.
	 */
	private final void pruneRedundant(List<? extends TreeItem<?, ?>> roots,
			Class<Collection> groupType) {
		// Collapse each root collection and the chain of collections found below it.
		if (roots != null) {
			for (TreeItem<?, ?> item : roots) {
				// If the item is a collection, collapse it.
				Collection group = ClassNames.cast(item, groupType);
				if (group != null) {
					group.collapse();
				}
				group = TreeItem.TreeUtil.findFirst(item.getCollection(false), groupType, false);
				// Reassigning item inside this loop only moves the walk downward; the for-each
				// over roots is unaffected.
				while (group != null) {
					// Collapse the group
					group.collapse();
					// Next up
					item = group;
					group = TreeItem.TreeUtil.findFirst(item.getCollection(false), groupType, false);
				}
			}
		}
	}

	// == snapshot generation ==========================================================
	/**
	 * Build a message to send for this tree.
	 * @param context Application context to use
	 * @param user User account to add to the message
	 * @return Properly set up document, or null if a node is missing
	 */
	public final Document buildPostXml(Context context, UserAccount user) {
		// Create a tree builder and get the root node
		XmlUtils.XmlRequestBuilder builder = XmlUtils.XmlRequestBuilder.forContext(context);
		Node root = builder.getNode();
		// If root, ars or pdvs is missing, the result is null rather than a partial document.
		if (root == null) {
			return null;
		}
		// Set up the user node
		builder.addDeviceInfo(root, user);
		// Set up the settings group if any.
		final String settingsXmlKey = "prs";
		final String settingKey = "pr";
		String deviceGroup = settings.getId();
		// The settings id is written as pg only when it is non-empty; otherwise the prs/pr node is
		// not touched.
		if (StringUtils.isNotEmpty(deviceGroup)) {
			Node filter = builder.findNode(builder.findNode(root, settingsXmlKey), settingKey);
			builder.setString(filter, "pg", deviceGroup);
		}

		// Find the areas node
		Node areas = builder.findNode(root, "ars");
		if (areas == null) {
			return null;
		}

		// Find the collections node
		Node collections = builder.findNode(root, "pdvs");
		// Both target nodes must exist before writeAll runs. It gets a fresh counter starting at
		// zero, so nothing carries over between calls.
		if (collections == null) {
			return null;
		}
		// Write the tree into the document
		TreeItem.TreeUtil.writeAll(roots, builder, areas, "", collections, "", new AtomicInteger());

		// Get the document
		Document doc = builder.getDocument();
		// Done!
		if (DebugLog.enabled) {
			DebugLog.log(this, doc);
		}
		return doc;
	}
}
