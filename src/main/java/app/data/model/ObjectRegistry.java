package app.data.model;

import android.util.SparseArray;

/**
 * Objects shared under int keys, such as resource ids.
 */
public final class ObjectRegistry {
	private final SparseArray<Object> objects = new SparseArray<>();

	/** The object under key, or null. */
	public final synchronized Object get(int key) {
		return objects.get(key);
	}

	/** Stores value under key, replacing what was there, and returns value. */
	public final synchronized <T> T put(int key, T value) {
		objects.put(key, value);
		return value;
	}

	public final synchronized void clear() {
		objects.clear();
	}
}
