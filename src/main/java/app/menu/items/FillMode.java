/*
 * Three fill modes, one automatic and two manual, each exposing through Identified.getId the
 * StringIds string resource it was declared with.
 */
package app.menu.items;

import app.model.Identified;
import app.resources.ids.StringIds;

public enum FillMode implements Identified {
    fmAuto(StringIds.fill_mode_auto),
    fmManualCold(StringIds.dialog_select_service_item_manual_fill),
    fmManualWarm(StringIds.dialog_select_service_item_manual_clean_fill);

    private final int layoutId;

    private FillMode(int i2) {
        this.layoutId = i2;
    }

    @Override // app.model.Identified
    public final int getId() {
        return this.layoutId;
    }
}
