package app.device.message;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;
import app.core.storage.Filter;
import app.data.model.ParcelUtils;
import app.data.model.XmlUtil;
import app.device.GroupedItemList;
import app.device.model.TreeItem;
import app.hash.model.XmlHashWriter;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.w3c.dom.Node;

/**
 * An area of a device group tree (element a under ars): address data read from the XML, a value
 * the user can edit, and the groups placed in the area as children.
 * @param <Collection> Collection (group) type of the tree
 */
public abstract class AreaNode<Collection extends AreaGroup<?, ?, Collection>>
	implements TreeItem<Collection, Collection> {

	/**
	 * Address and contact data of an area, read from the attributes of its a element.
	 */
	public static final class ContactInfo implements XmlUtil.NodeHandler, Parcelable {
		public String id, name, addressLine1, addressLine2, addressLine3, phone, mobile, fax, email,
				website, contactPerson, notes, groupId, value;
		public int mode = 0;

		public ContactInfo() {}

		public static final ContactInfo create() {
			return new ContactInfo();
		}

		/**
		 * Read order must match writeToParcel.
		 */
		private ContactInfo(Parcel in) {
			id = ParcelUtils.readString(in);
			name = ParcelUtils.readString(in);
			addressLine1 = ParcelUtils.readString(in);
			addressLine2 = ParcelUtils.readString(in);
			addressLine3 = ParcelUtils.readString(in);
			phone = ParcelUtils.readString(in);
			mobile = ParcelUtils.readString(in);
			fax = ParcelUtils.readString(in);
			email = ParcelUtils.readString(in);
			website = ParcelUtils.readString(in);
			contactPerson = ParcelUtils.readString(in);
			notes = ParcelUtils.readString(in);
			groupId = ParcelUtils.readString(in);
			value = ParcelUtils.readString(in);
			mode = in.readInt();
		}

		public final void setMode(int mode) {
			this.mode = mode;
		}

		public final void setValue(String value) {
			this.value = value;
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
				case "a1": addressLine1 = text; break;
				case "a2": addressLine2 = text; break;
				case "a3": addressLine3 = text; break;
				case "ph": phone = text; break;
				case "mob": mobile = text; break;
				case "fax": fax = text; break;
				case "eml": email = text; break;
				case "url": website = text; break;
				case "cp": contactPerson = text; break;
				case "nt": notes = text; break;
				case "dcl": groupId = text; break;
				case "v": value = text; break;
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
			ParcelUtils.writeString(out, addressLine1);
			ParcelUtils.writeString(out, addressLine2);
			ParcelUtils.writeString(out, addressLine3);
			ParcelUtils.writeString(out, phone);
			ParcelUtils.writeString(out, mobile);
			ParcelUtils.writeString(out, fax);
			ParcelUtils.writeString(out, email);
			ParcelUtils.writeString(out, website);
			ParcelUtils.writeString(out, contactPerson);
			ParcelUtils.writeString(out, notes);
			ParcelUtils.writeString(out, groupId);
			ParcelUtils.writeString(out, value);
			out.writeInt(mode);
		}

		public static final Creator<ContactInfo> CREATOR = new Creator<ContactInfo>() {
			@Override
			public ContactInfo createFromParcel(Parcel in) {
				return new ContactInfo(in);
			}

			@Override
			public ContactInfo[] newArray(int size) {
				return new ContactInfo[size];
			}
		};
	}

	/** Area data as read from the XML or a snapshot */
	public final ContactInfo info;
	private Collection parent = null;
	private GroupedItemList<Collection> children = null;
	private String description = null;

	protected AreaNode(ContactInfo info) {
		this.info = info;
	}

	/**
	 * The area whose id equals areaId, or null.
	 */
	public static final <A extends AreaNode<?>> A findArea(List<A> areas, String areaId) {
		if (areas != null && StringUtils.isNotEmpty(areaId))
			for (A area : areas)
				if (StringUtils.equalsString(area.info.id, areaId)) return area;
		return null;
	}

	/**
	 * The area whose id equals key, or null.
	 */
	public static final <A extends AreaNode<?>> A findNodeByKey(List<A> areas, String key) {
		return findArea(areas, key);
	}

	public final ContactInfo getData() {
		return info;
	}

	public final String getValue() {
		return info.value;
	}

	/**
	 * Drops the description built so far, so the next getDescription builds it from the current
	 * data.
	 */
	public final void init() {
		description = null;
	}

	public final String getDescription(Context context) {
		if (description == null) description = buildDescription(context);
		return description;
	}

	protected abstract String buildDescription(Context context);

	/**
	 * A node standing for the end of this area's entries.
	 */
	protected abstract TreeItem<TreeItem<?, Collection>, Collection> createRoot();

	public abstract boolean addIfAccepted(TreeItem<?, Collection> item);

	@Override
	public final Collection getParent() {
		return parent;
	}

	@Override
	public final void setParent(Collection parent) {
		this.parent = parent;
	}

	/**
	 * Adds item as a child and makes this area its parent.
	 */
	@SuppressWarnings("unchecked")
	protected final void addChild(TreeItem<?, Collection> item) {
		getCollection(true).add(item);
		((TreeItem<TreeItem<?, Collection>, Collection>) item).setParent(this);
	}

	@Override
	public final GroupedItemList<Collection> getCollection(boolean initialize) {
		if (children == null && initialize) children = new GroupedItemList<>();
		return children;
	}

	@Override
	public final void addItems(java.util.Collection<Collection> in) {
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
	}

	/**
	 * Adds the end node once, after all children are in place.
	 */
	@Override
	public final void finish() {
		GroupedItemList<Collection> list = getCollection(true);
		for (TreeItem<?, Collection> child : list)
			if (child instanceof TreeItem.RootNode) return;
		TreeItem<TreeItem<?, Collection>, Collection> root = createRoot();
		if (root.attach(this)) list.add(root);
	}

	/**
	 * Writes the area as an a element with its position, id and value under areas, then its
	 * children.
	 */
	@Override
	public final void writeNodes(XmlHashWriter writer, Node areas, String areaName, Node items, String itemName, AtomicInteger position) {
		Node node = XmlUtil.addChild(areas.getOwnerDocument(), areas, "a");
		writer.setInt(node, "pos", position.getAndIncrement());
		writer.setString(node, "id", info.id);
		if (parent != null) writer.setString(node, "dcl", parent.getKey());
		writer.setString(node, "v", info.value);
		if (children != null)
			for (TreeItem<?, Collection> child : children)
				child.writeNodes(writer, areas, areaName, items, itemName, position);
	}

	/**
	 * Overridden by areas that match; by default none does.
	 */
	@Override
	public boolean matchesFilter(Filter<Collection> filter) {
		return false;
	}

	@Override
	public int getDepth() {
		return 0;
	}

	@Override
	public abstract TreeItem.Task<? extends TreeItem<?, Collection>> createTask(AtomicLong counter);
}
