package de.zentedor.tools.ui;

/**
 * Receives the result of a {@link ToolsDialogBase} shown in place with
 * {@link ToolsDialogBase#showWithListener(android.content.Context, ResultListener)}.
 */
public interface ResultListener {
	/**
	 * Called once the dialog is closed, with the button it was closed with (drCancel when cancelled).
	 */
	void onResult(ToolsDialogBase<?> dialog, DialogResult result);
}
