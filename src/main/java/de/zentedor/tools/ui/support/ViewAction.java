/*
 * Callback that receives a View to act on.
 */
package de.zentedor.tools.ui.support;

import android.view.View;

public interface ViewAction {
    void onView(View view);
}
