/*
 * Receives the outcome of a permission request, with its dialog host and flags.
 */
package app.model;

import de.zentedor.tools.ui.DialogHost;

public interface PermissionCallback {

	public void onPermissionsResult(DialogHost provider, int requestCode, String[] permissions, int[] result,
			boolean rationale, boolean abort);

}
