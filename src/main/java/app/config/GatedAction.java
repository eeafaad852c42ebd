/*
 * Base for actions without XML settings whose final isAvailable reports true for every context.
 */
package app.config;

import android.content.Context;

abstract class GatedAction extends AbstractAction implements Availability {
    GatedAction() {
    }

    @Override // app.config.Availability
    public final boolean isAvailable(Context context) {
        return true;
    }
}
