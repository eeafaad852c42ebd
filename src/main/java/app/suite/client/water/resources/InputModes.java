package app.suite.client.water.resources;

/**
 * Selection modes a binding hands to CsActionListSimple.setSelectionMode. 0 is the default, where
 * a selection is always kept; valueList is the mode of a binding that carries its own value list,
 * whose selection the user may clear again.
 */
public final class InputModes {
	public static final int valueList = 1;

	private InputModes() {
	}
}
