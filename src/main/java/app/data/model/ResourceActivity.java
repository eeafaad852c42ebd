package app.data.model;

import android.app.Activity;
import android.os.Bundle;

import app.data.resource.ResourceEntry;
import app.data.resource.ResourceRegistry;

public final class ResourceActivity extends Bundle2 {
	private final ResourceRegistry registry;
	private final boolean loaded;

	/**
	 * The registry is built from the components loaded for component. loaded is the boolean stored
	 * under key, or false when absent.
	 */
	public ResourceActivity(Activity activity, Bundle bundle, int component, String key) {
		super(activity, bundle);
		this.registry = ResourceRegistry.create(loadComponents(component), activity);
		this.loaded = getBoolean(key, false);
	}

	public final <T extends ResourceEntry> T getComponent(int component) {
		// Returns null when no registry exists, otherwise the registry lookup result.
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
