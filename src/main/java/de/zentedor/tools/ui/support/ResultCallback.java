/*
 * Receives a request code and optional ResultData, which may be null, for an Activity.
 */
package de.zentedor.tools.ui.support;

import android.app.Activity;

public interface ResultCallback {

    void dispatchResult(final Activity activity, int requestCode, final ResultData resultData);

}
