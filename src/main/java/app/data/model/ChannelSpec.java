package app.data.model;

import android.content.Context;

/**
 * A notification channel named by a string resource: the resource id identifies the channel in
 * the app, its text is the channel id given to the system.
 */
public final class ChannelSpec {
	private final int id;

	public ChannelSpec(int resId) {
		this.id = resId;
	}

	public final int getId() {
		return id;
	}

	/** The channel id text; null when the resource id is 0. */
	public final String resolveId(Context context) {
		return (id == 0) ? null : context.getString(id);
	}
}
