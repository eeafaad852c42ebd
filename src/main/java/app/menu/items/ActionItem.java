/*
 * Immutable holder of a HardnessLevel that can be added both to menu item lists and to row lists.
 */
package app.menu.items;

import app.device.model.HardnessLevel;

public final class ActionItem implements MenuItem2, RowItem {
    private final HardnessLevel action;

    ActionItem(HardnessLevel hardnessLevel) {
        this.action = hardnessLevel;
    }

    public final HardnessLevel getAction() {
        return this.action;
    }
}
