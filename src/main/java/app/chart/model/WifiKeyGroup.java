package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.device.DeviceNode;
import app.device.ItemRepository;
import app.device.config.IntPair;
import app.device.config.ProfileGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable snapshot of a device collection: its page settings, name, key, image and one entry
 * per device.
 */
public final class WifiKeyGroup extends ProfileGroup<WifiKeyGroup.WifiKeyItem> {

	public static final Parcelable.Creator<WifiKeyGroup> CREATOR = new Parcelable.Creator<WifiKeyGroup>() {
		@Override
		public final WifiKeyGroup createFromParcel(Parcel in) {
			return new WifiKeyGroup(in);
		}

		@Override
		public final WifiKeyGroup[] newArray(int size) {
			return new WifiKeyGroup[size];
		}
	};

	private WifiKeyGroup(Parcel in) {
		super(in, WifiKeyItem.CREATOR);
	}

	/**
	 * The name is the collection's name and the title its key (sent as dclg). The index is the
	 * image resource of the first device, 0 when the collection holds none. The tags are the
	 * status pairs of the enclosing collections.
	 */
	public WifiKeyGroup(DeviceNode node) {
		super(node.getSettings(), node.info.name, node.getKey(), imageOf(node), itemsOf(node), IntPair.collectChain(node));
	}

	/**
	 * One group per collection of the repository, in the order getGroups lists them.
	 */
	public static final ArrayList<WifiKeyGroup> fromScan(ItemRepository repository) {
		final List<DeviceNode> nodes = repository.getGroups();
		final ArrayList<WifiKeyGroup> groups = new ArrayList<>(nodes.size());
		for (DeviceNode node : nodes)
			groups.add(new WifiKeyGroup(node));
		return groups;
	}

	private static int imageOf(DeviceNode node) {
		final DeviceTimeUtils.DeviceItemBase item = node.getFirstItem();
		return item == null ? 0 : item.computeValue();
	}

	private static ArrayList<WifiKeyItem> itemsOf(DeviceNode node) {
		final ArrayList<WifiKeyItem> items = new ArrayList<>(node.devices.size());
		for (DeviceTimeUtils.DeviceItemBase device : node.devices)
			items.add(device.createViewModel());
		return items;
	}

	public final String getTitle() {
		return title;
	}

	public final String getName() {
		return label;
	}

	/** Raw resource id of the collection's image; 0 when there is none */
	public final int getCount() {
		return index;
	}

	public final PageBase getKeyType() {
		return header;
	}

	/** Device kind of the group's device whose display group is dg; null when none matches */
	public final DeviceKind kindOf(String dg) {
		for (WifiKeyItem item : entries)
			if (item.isGroup(dg))
				return item.getKind();
		return null;
	}

	/** Status pairs of the enclosing collections */
	public final List<IntPair> getTags() {
		return tags;
	}

	/** Status of the first device, as DeviceNode.getStatusCode gives it; 0 when the group is empty */
	public final int getStatusCode() {
		return entries.isEmpty() ? 0 : entries.get(0).getStatusCode();
	}

	/**
	 * A device of the group: its display group and device kind.
	 */
	public static final class WifiKeyItem extends ProfileGroup.ProfileEntry {

		public static final Parcelable.Creator<WifiKeyItem> CREATOR = new Parcelable.Creator<WifiKeyItem>() {
			@Override
			public final WifiKeyItem createFromParcel(Parcel in) {
				return new WifiKeyItem(in);
			}

			@Override
			public final WifiKeyItem[] newArray(int size) {
				return new WifiKeyItem[size];
			}
		};

		private WifiKeyItem(Parcel in) {
			super(in);
		}

		public WifiKeyItem(String displayGroup, DeviceKind statusKey) {
			super(displayGroup, statusKey);
		}

		final int getStatusCode() {
			return state.getType();
		}

		final boolean isGroup(String dg) {
			return key != null && key.equals(dg);
		}

		final DeviceKind getKind() {
			return state;
		}
	}
}
