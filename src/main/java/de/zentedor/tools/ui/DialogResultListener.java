package de.zentedor.tools.ui;

/**
 * Handles the result of a {@link ToolsDialogBase}.
 * 
 */
public interface DialogResultListener {
	/**
	 * Receives the host activity, the dialog and the result that dialog produced.
	 */
	void onDialogResult(DialogHost activity, ToolsDialogBase<?> dialog, DialogResult result);
}
