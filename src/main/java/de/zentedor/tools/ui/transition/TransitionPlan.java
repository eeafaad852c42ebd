package de.zentedor.tools.ui.transition;

import android.app.Activity;

/**
 * The window animation of one direction (entering or leaving a screen): the platform's default
 * animation, a short cross-fade (compact) or none at all.
 */
public final class TransitionPlan {
	private static final int DEFAULT = 0;
	private static final int COMPACT = 1;
	private static final int NONE = 2;

	private int style;

	public TransitionPlan() {
		this.style = DEFAULT;
	}

	public final TransitionPlan useDefault() {
		this.style = DEFAULT;
		return this;
	}

	public final TransitionPlan useCompact() {
		this.style = COMPACT;
		return this;
	}

	public final TransitionPlan useNone() {
		this.style = NONE;
		return this;
	}

	public final boolean isCompact() {
		return this.style == COMPACT;
	}

	/**
	 * Must run right after startActivity or finish. The default style leaves the platform's
	 * animation in place.
	 */
	public final void apply(final Activity activity) {
		switch (this.style) {
		case COMPACT:
			activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			break;
		case NONE:
			activity.overridePendingTransition(0, 0);
			break;
		default:
			break;
		}
	}
}
