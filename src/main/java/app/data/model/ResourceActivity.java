/*
 * A Bundle2 built from a saved Bundle. It reads component names from the keys of a nested bundle
 * stored under an int key, builds a ResourceRegistry from them with the activity, and reads a
 * boolean flag under a string key. Lookups return null when no registry is present.
 */
package app.data.model;

import android.app.Activity;
import android.os.Bundle;

import app.data.resource.ResourceEntry;
import app.data.resource.ResourceRegistry;

import java.util.ArrayList;
import java.util.List;

public final class ResourceActivity extends Bundle2 {
	private final ResourceRegistry registry;
	private final boolean loaded;

	public ResourceActivity(Activity activity, Bundle bundle, int component, String key) {
		super(bundle);
		initContext(activity);
		this.registry = ResourceRegistry.create(loadComponents(component), activity);
		this.loaded = getBoolean(key, false);
	}

	/**
	 * The names of the components saved under key; null when none were saved.
	 */
	private final List<String> loadComponents(int key) {
		final Bundle names = getBundle(key);
		// Only the keys of the nested bundle are used as names; its values are ignored.
		return names == null ? null : new ArrayList<String>(names.keySet());
	}

	public final <T extends ResourceEntry> T getComponent(int component) {
		// Guards against create returning null, so callers get null instead of an exception.
		if (this.registry == null) {
			return null;
		}
		return this.registry.find(component);
	}

	public final <T extends ResourceEntry> T getComponentByName(String name) {
		if (this.registry == null) {
			return null;
		}
		return this.registry.findByName(name);
	}

	public final ResourceRegistry getRegistry() {
		return registry;
	}
}
