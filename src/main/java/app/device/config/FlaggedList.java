/*
 * String list with a change flag that can be set but never cleared; only code in this package can
 * query the flag.
 */
package app.device.config;

import java.util.ArrayList;

public final class FlaggedList extends ArrayList<String> {

    private boolean changed = false;

    final boolean isChanged() {
        return changed;
    }

    public final void markChanged() {
        changed = true;
    }
}
