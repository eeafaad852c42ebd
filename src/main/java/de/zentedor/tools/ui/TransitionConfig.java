package de.zentedor.tools.ui;

import android.app.Activity;

import de.zentedor.tools.ui.transition.TransitionPlan;

/**
 * The window animations of a screen: the plan used when it opens and the one used when it
 * closes.
 */
public final class TransitionConfig {
	private final TransitionPlan plan = new TransitionPlan();
	private final TransitionPlan exit = new TransitionPlan();

	/**
	 * Both directions use the platform's default animation.
	 */
	public static final TransitionConfig defaults() {
		return new TransitionConfig();
	}

	/**
	 * Neither direction is animated.
	 */
	public static final TransitionConfig none() {
		final TransitionConfig config = new TransitionConfig();
		config.plan.useNone();
		config.exit.useNone();
		return config;
	}

	/**
	 * The plan used when the screen opens.
	 */
	public final TransitionPlan getPlan() {
		return this.plan;
	}

	/**
	 * The plan used when the screen closes.
	 */
	public final TransitionPlan getExit() {
		return this.exit;
	}

	final void applyEnter(final Activity activity) {
		this.plan.apply(activity);
	}

	final void applyExit(final Activity activity) {
		this.exit.apply(activity);
	}
}
