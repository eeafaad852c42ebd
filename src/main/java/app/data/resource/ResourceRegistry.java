package app.data.resource;

import android.app.Activity;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The entries a screen keeps by name. The registry itself is handed from the old screen to the
 * recreated one as the object kept over the configuration change.
 */
public final class ResourceRegistry {
	private final Map<String, ResourceEntry> entries = new LinkedHashMap<String, ResourceEntry>();

	public ResourceRegistry() {
	}

	/**
	 * The entries of names that activity kept over its recreation; null without names (the screen
	 * was not recreated).
	 */
	public static final ResourceRegistry create(final Collection<String> names, final Activity activity) {
		if (names == null) {
			return null;
		}
		final ResourceRegistry registry = new ResourceRegistry();
		final Object kept = activity == null ? null : activity.getLastNonConfigurationInstance();
		if (kept instanceof ResourceRegistry) {
			for (final String name : names) {
				final ResourceEntry entry = ((ResourceRegistry) kept).entries.get(name);
				if (entry != null) {
					registry.entries.put(name, entry);
				}
			}
		}
		return registry;
	}

	/**
	 * The registry activity kept over its recreation, or a new empty one.
	 */
	public static final ResourceRegistry restore(final Activity activity) {
		final Object kept = activity.getLastNonConfigurationInstance();
		return kept instanceof ResourceRegistry ? (ResourceRegistry) kept : new ResourceRegistry();
	}

	@SuppressWarnings("unchecked")
	public final <T extends ResourceEntry> T find(final int id) {
		return (T) this.entries.get(Integer.toString(id));
	}

	@SuppressWarnings("unchecked")
	public final <T extends ResourceEntry> T findByName(final String name) {
		return (T) this.entries.get(name);
	}

	/**
	 * The entry kept under name; entry is kept there when there is none.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends ResourceEntry> T getOrAdd(final String name, final T entry) {
		final ResourceEntry existing = this.entries.get(name);
		if (existing != null) {
			return (T) existing;
		}
		this.entries.put(name, entry);
		return entry;
	}

	/**
	 * Drops the entry kept under name and returns it; null when there was none.
	 */
	@SuppressWarnings("unchecked")
	public final <T extends ResourceEntry> T remove(final String name) {
		return (T) this.entries.remove(name);
	}

	public final Collection<String> getNames() {
		return this.entries.keySet();
	}
}
