package app.data.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide components, registered under their class once they are created.
 */
public final class ComponentRegistry {
	private static final Map<Class<?>, Object> components = new HashMap<>();

	private ComponentRegistry() {
	}

	/** Registers the instance under its class; a later registration replaces the earlier one. */
	public static final synchronized <T> void register(Class<T> type, T instance) {
		components.put(type, instance);
	}
}
