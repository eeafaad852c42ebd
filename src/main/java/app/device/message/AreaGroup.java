package app.device.message;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig;
import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.XmlUtil;
import app.device.GroupedItemList;
import app.device.config.DeviceModel;
import app.device.model.TreeItem;
import app.hash.model.XmlHashWriter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.w3c.dom.Node;

/**
 * A device collection of a group tree (element dcl under col): the devices it holds, the areas and
 * collections below it, and the page settings of its device kind.
 * @param <Area> Area type of the tree
 * @param <Device> Device type of the tree
 * @param <Collection> The concrete collection type itself
 */
public abstract class AreaGroup<
		Area extends AreaNode<Collection>,
		Device extends DeviceModel<Area, Collection, Device>,
		Collection extends AreaGroup<Area, Device, Collection>>
	implements TreeItem<TreeItem<?, Collection>, Collection>, Comparable<Collection> {

	/**
	 * Data of a collection, read from the attributes of its dcl element.
	 */
	public static final class AreaGroupInfo implements XmlUtil.NodeHandler, Parcelable {
		public String id, name, areaId, parentId, session;
		public int type = 0, order = 0;

		public AreaGroupInfo() {}

		/**
		 * Read order must match writeToParcel.
		 */
		private AreaGroupInfo(Parcel in) {
			id = ParcelUtils.readString(in);
			name = ParcelUtils.readString(in);
			areaId = ParcelUtils.readString(in);
			parentId = ParcelUtils.readString(in);
			session = ParcelUtils.readString(in);
			type = in.readInt();
			order = in.readInt();
		}

		public final String getSession() {
			return session;
		}

		public final int getType() {
			return type;
		}

		/**
		 * Attributes only; child elements are ignored.
		 */
		@Override
		public final boolean handleElement(boolean attribute, String name, Node node) {
			if (!attribute) return false;
			String text = node.getNodeValue();
			switch (name) {
				case "id": id = text; break;
				case "n": this.name = text; break;
				case "ar": areaId = text; break;
				case "pid": parentId = text; break;
				case "ses": session = text; break;
				case "t": type = StringUtils.parseIntOrZero(text); break;
				case "o": order = StringUtils.parseIntOrZero(text); break;
				default: return false;
			}
			return true;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel out, int flags) {
			ParcelUtils.writeString(out, id);
			ParcelUtils.writeString(out, name);
			ParcelUtils.writeString(out, areaId);
			ParcelUtils.writeString(out, parentId);
			ParcelUtils.writeString(out, session);
			out.writeInt(type);
			out.writeInt(order);
		}

		public static final Creator<AreaGroupInfo> CREATOR = new Creator<AreaGroupInfo>() {
			@Override
			public AreaGroupInfo createFromParcel(Parcel in) {
				return new AreaGroupInfo(in);
			}

			@Override
			public AreaGroupInfo[] newArray(int size) {
				return new AreaGroupInfo[size];
			}
		};
	}

	/** Collection data as read from the XML or a snapshot */
	public final AreaGroupInfo info;
	/** Devices held by this collection, in the order they were added */
	public final List<Device> devices = new ArrayList<>();
	private final AppConfig.ConnectSection connectSection;
	private final Class<Collection> collectionType;
	private final Class<Area> areaType;
	private TreeItem<?, Collection> parent = null;
	private GroupedItemList<Collection> children = null;

	protected AreaGroup(AreaGroupInfo info, AppConfig.ConnectSection connectSection,
			Class<Collection> collectionType, Class<Area> areaType) {
		this.info = info;
		this.connectSection = connectSection;
		this.collectionType = collectionType;
		this.areaType = areaType;
	}

	/**
	 * The collection whose id equals id, or null.
	 */
	public static final <C extends AreaGroup<?, ?, ?>> C findGroupById(List<C> groups, String id) {
		if (groups != null && StringUtils.isNotEmpty(id))
			for (C group : groups)
				if (StringUtils.equalsString(group.getKey(), id)) return group;
		return null;
	}

	protected abstract Collection self();

	public abstract boolean addIfAccepted(TreeItem<?, Collection> item);

	public final String getKey() {
		return info.id;
	}

	/**
	 * The page settings of this collection's device kind (the default page for unknown kinds).
	 */
	public final AppConfig.ConnectSection.ConnectSettings.PageBase getSettings() {
		return connectSection.getSettings().getDeviceKindVersions().pageFor(info.type);
	}

	/**
	 * Adds the device and makes this collection its collection.
	 */
	public final void addDevice(Device device) {
		devices.add(device);
		device.setCollection(self());
	}

	public final void addArea(Area area) {
		addChild(area);
	}

	/**
	 * Adds item as a child and makes this collection its parent.
	 */
	@SuppressWarnings("unchecked")
	public final void addChild(TreeItem<?, Collection> item) {
		getCollection(true).add(item);
		if (areaType.isInstance(item)) areaType.cast(item).setParent(self());
		else ((TreeItem<TreeItem<?, Collection>, Collection>) item).setParent(this);
	}

	/**
	 * Moves the children of collections that hold nothing but one further collection up into this
	 * one, so chains of single collections show as one level.
	 */
	public final void collapse() {
		while (children != null && children.size() == 1 && devices.isEmpty()) {
			Collection only = collectionType.isInstance(children.get(0)) ? collectionType.cast(children.get(0)) : null;
			GroupedItemList<Collection> inner = only == null ? null : only.getCollection(false);
			if (inner == null) return;
			children.clear();
			devices.addAll(only.devices);
			for (Device device : only.devices) device.setCollection(self());
			for (TreeItem<?, Collection> child : new ArrayList<>(inner)) addChild(child);
		}
	}

	@Override
	public final TreeItem<?, Collection> getParent() {
		return parent;
	}

	@Override
	public final void setParent(TreeItem<?, Collection> parent) {
		this.parent = parent;
	}

	@Override
	public final GroupedItemList<Collection> getCollection(boolean initialize) {
		if (children == null && initialize) children = new GroupedItemList<>();
		return children;
	}

	/**
	 * Adds this collection and every collection below it.
	 */
	@Override
	public final void addItems(java.util.Collection<Collection> in) {
		in.add(self());
		if (children != null)
			for (TreeItem<?, Collection> child : children) child.addItems(in);
	}

	@Override
	public final boolean attach(TreeItem<?, Collection> element) {
		return addIfAccepted(element);
	}

	@Override
	public final void clear() {
		if (children != null) children.clear();
		devices.clear();
	}

	/**
	 * Nothing is left to complete on a collection once its children are linked.
	 */
	@Override
	public void finish() {
		if (children != null) children.trimToSize();
	}

	/**
	 * Writes each device as a d element with its position, name and the collection key under
	 * items, then the children.
	 */
	@Override
	public final void writeNodes(XmlHashWriter writer, Node areas, String areaName, Node items, String itemName, AtomicInteger position) {
		for (Device device : devices) {
			Node node = XmlUtil.addChild(items.getOwnerDocument(), items, "d");
			writer.setInt(node, "pos", position.getAndIncrement());
			writer.setString(node, "n", device.getClientGroup());
			writer.setString(node, "dcl", getKey());
		}
		if (children != null)
			for (TreeItem<?, Collection> child : children)
				child.writeNodes(writer, areas, areaName, items, itemName, position);
	}

	@Override
	public int getDepth() {
		return 1;
	}

	/**
	 * Orders by the order attribute, then by name.
	 */
	@Override
	public final int compareTo(Collection other) {
		if (info.order != other.info.order) return info.order < other.info.order ? -1 : 1;
		String a = info.name == null ? "" : info.name, b = other.info.name == null ? "" : other.info.name;
		return a.compareTo(b);
	}
}
