package app.chart.model;

import android.content.Context;
import android.os.Parcel;

import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.device.DeviceNode;
import app.device.ItemRepository;
import app.resources.ids.StringIds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keys and names of the collections of an item repository, in the order getGroups lists them. A
 * name is offered for picking; the key at the same index is what gets sent.
 */
public final class KeyNetworkList {

	private final ArrayList<String> keys;
	private final ArrayList<String> names;

	private KeyNetworkList(ArrayList<String> keys, ArrayList<String> names) {
		this.keys = keys;
		this.names = names;
	}

	/**
	 * One entry per collection of the repository: its key and its name.
	 */
	public static final KeyNetworkList fromScan(ItemRepository repository) {
		final List<DeviceNode> nodes = repository.getGroups();
		final ArrayList<String> keys = new ArrayList<>(nodes.size());
		final ArrayList<String> names = new ArrayList<>(nodes.size());
		for (DeviceNode node : nodes) {
			keys.add(node.getKey());
			names.add(node.info.name);
		}
		return new KeyNetworkList(keys, names);
	}

	/**
	 * Reads what writeToList wrote: the keys, then the names.
	 */
	public static final KeyNetworkList readFromParcel(Parcel parcel) {
		final ArrayList<String> keys = ParcelUtils.readStringArrayListOrEmpty(parcel);
		final ArrayList<String> names = ParcelUtils.readStringArrayListOrEmpty(parcel);
		return new KeyNetworkList(keys, names);
	}

	public static final void writeToList(Parcel parcel, KeyNetworkList list) {
		ParcelUtils.writeStringList(parcel, list.keys);
		ParcelUtils.writeStringList(parcel, list.names);
	}

	public final boolean isEmpty() {
		return keys.isEmpty();
	}

	/**
	 * null for an index outside the list.
	 */
	public final String getKeyAt(int index) {
		return (index >= 0 && index < keys.size()) ? keys.get(index) : null;
	}

	/**
	 * The name at index; an index outside the list or an empty name gives the empty-value text.
	 */
	public final String getValueAt(Context context, int index) {
		final String name = (index >= 0 && index < names.size()) ? names.get(index) : null;
		return StringUtils.isEmpty(name) ? StringUtils.getString(context, StringIds.empty_value) : name;
	}

	public final List<String> getValues() {
		return names;
	}
}
