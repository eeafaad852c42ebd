package de.zentedor.tools.ui;

/**
 * Host base class with empty implementations of the prepare and finish hooks.
 */
public abstract class DialogActivityBase extends DialogHost {
	/**
	 * The hooks are empty; subclasses override only what they need.
	 */
	@Override
	protected void onPrepareHost() {
	}

	@Override
	protected void onFinishHost() {
	}
}
