/*
 * Lazily resolves an int through ClassNames.intFlagOrDefault with a default of 0, caching the
 * value after the first lookup that has a context.
 */
package app.data.model;

import android.content.Context;

public final class ResourceInt {
	private final int resourceId;
	private Integer cached = null;

	public ResourceInt(int resourceId) {
		super();
		this.resourceId = resourceId;
	}

	public static final int resolve(ResourceInt resource, Context context) {
		return resource == null ? 0 : resource.get(context);
	}

	public final int get(Context context) {
		final int value;
		if (cached == null) {
			// A null context returns 0 without caching, so a later call with a context still
			// resolves.
			if (context != null) {
				value = ClassNames.intFlagOrDefault(context, resourceId, 0);
				cached = Integer.valueOf(value);
			} else {
				value = 0;
			}
		} else {
			value = cached.intValue();
		}
		return value;
	}
}
