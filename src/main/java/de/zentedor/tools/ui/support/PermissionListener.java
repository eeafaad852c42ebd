/*
 * Callback for a permission request result, including whether a rationale should be shown; it
 * returns a boolean.
 */
package de.zentedor.tools.ui.support;

import de.zentedor.tools.ui.DialogHost;

public interface PermissionListener {

    boolean onPermissionResult(final DialogHost activity, final int requestCode, final String[] permissions, final int[] grantResults, boolean showRationale);

}
