/*
 * A key paired with a value, plus list holders for such pairs. The parcelable list writes the item
 * count and then each item through the abstract writeItem. It reads them back in that order, using
 * the count to size the list and calling readItem once per item.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public final class KeyValue<KeyType, ValueType> {
	private final KeyType key;
	private ValueType value;

	public KeyValue(KeyType k, ValueType v) {
		super();
		key = k;
		value = v;
	}

	/* GETTER/SETTER */
	public final KeyType getKey() {
		return key;
	}

	public final ValueType getValue() {
		return value;
	}

	/* ACCESS */
	@Override
	public final boolean equals(Object o) {
		// True for the very same instance, or when the other object equals this key, so a
		// comparison against a bare key can match.
		return super.equals(o) || key.equals(o);
	}

	@Override
	public final String toString() {
		// Renders as key = "value"; for example, key id with value 7 gives id = "7".
		return key + " = \"" + value + "\"";
	}

	/* List of KeyValue items */
	public static class KeyValueList<KeyType, ValueType> {
		/**
		 * Package-visible so that the parcel constructor can add the items it reads.
		 */
		final List<KeyValue<KeyType, ValueType>> items;

		/* CONSTRUCT */
		public KeyValueList() {
			this.items = new ArrayList<KeyValue<KeyType, ValueType>>();
		}

		public KeyValueList(int size) {
			this.items = new ArrayList<KeyValue<KeyType, ValueType>>(size);
		}

		/* GETTER/SETTER */
		public final List<KeyValue<KeyType, ValueType>> getItems() {
			return items;
		}
	}

	/* Parcelable list of KeyValue items */
	public static abstract class ParcelableKeyValueList<KeyType, ValueType> extends KeyValueList<KeyType, ValueType> implements Parcelable {
		protected abstract void writeItem(Parcel dest, KeyValue<KeyType, ValueType> item);

		protected abstract KeyValue<KeyType, ValueType> readItem(Parcel source);

		/* CONSTRUCT */
		protected ParcelableKeyValueList(Parcel in) {
			// The count must be read before any item, and it is passed on so the ArrayList is
			// created with that capacity.
			this(ParcelUtils.readInt(in), in);
		}

		private ParcelableKeyValueList(int size, Parcel in) {
			super(size);
			for (int pos = 0; pos < size; pos++) {
				// readItem runs inside this superclass constructor, before the subclass's own
				// field initializers, so implementations should depend only on the parcel.
				this.items.add(readItem(in));
			}
		}

		protected ParcelableKeyValueList() {
			super();
		}

		/* PARCELABLE */
		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			// The write order, count then items, must mirror the reading constructor.
			ParcelUtils.writeInt(dest, this.items.size());
			for (KeyValue<KeyType, ValueType> item : this.items) {
				writeItem(dest, item);
			}
		}
	}
}
