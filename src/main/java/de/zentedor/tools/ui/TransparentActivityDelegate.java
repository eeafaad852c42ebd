package de.zentedor.tools.ui;

import android.content.Context;

import app.data.model.ActivityHost;
import de.zentedor.tools.ui.TransitionConfig;

/**
 * Base Class with callbacks and special helpers for concrete Activity Implementations Shall be used for any Activity that supports Transparency
 * 
 */
public abstract class TransparentActivityDelegate extends ActivityDelegate {

	/**
	 * The request targets the OsTransparent host for the given delegate class.
	 */
	protected static final ActivityHost newLaunchRequest(Context context, Class<? extends TransparentActivityDelegate> delegateClass) {
		return CsReflectedActivity.SimpleActivity.OsTransparent.newLaunchRequest(context, delegateClass);
	}

	/**
	 * These overrides are final, so subclasses always get default transitions, transparency and
	 * full screen.
	 */
	@Override
	protected final TransitionConfig getTransitionMode() {
		return TransitionConfig.defaults();
	}

	@Override
	protected final boolean isTransparent() {
		return true;
	}

	@Override
	protected final boolean isFullScreen() {
		return true;
	}

}
