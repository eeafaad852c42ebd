/*
 * Callback for an activity result, handed the DialogHost together with the request code, result
 * code and returned Intent.
 */
package de.zentedor.tools.ui.support;

import android.content.Intent;

import de.zentedor.tools.ui.DialogHost;

public interface ActivityResultListener {

    void onActivityResult(final DialogHost activity, final int requestCode, final int resultCode, final Intent data);

}
