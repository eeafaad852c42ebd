/*
 * Callback for an activity result delivered as an IntentResult; it returns a boolean.
 */
package de.zentedor.tools.ui.support;

import de.zentedor.tools.ui.DialogHost;

public interface ResultListener {

    boolean onResult(final DialogHost activity, final int requestCode, final int resultCode, final IntentResult data);

}
