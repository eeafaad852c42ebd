/*
 * Exposes an Android Context through a single getter.
 */
package app.model;

import android.content.Context;

public interface ContextHolder {

	Context getContext();

}
