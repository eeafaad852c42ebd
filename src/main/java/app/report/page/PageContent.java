/*
 * Gives typed access to two inherited PlacementSettings fields: pictureIndex holds a
 * ConnectionAvailability as left content and placement holds a HeatingSupplyAvailability as right
 * content. The right-side accessors are final, so subclasses cannot override them.
 */
package app.report.page;

import app.print.layout.PlacementSettings;
import app.heating.options.ConnectionAvailability;
import app.heating.options.HeatingSupplyAvailability;

public class PageContent extends PlacementSettings {
    public ConnectionAvailability getLeftContent() {
        return pictureIndex;
    }

    public final HeatingSupplyAvailability getRightContent() {
        return placement;
    }

    public void setLeftContent(ConnectionAvailability connectionAvailability) {
        this.pictureIndex = connectionAvailability;
    }

    public final void setRightContent(HeatingSupplyAvailability heatingSupplyAvailability) {
        this.placement = heatingSupplyAvailability;
    }
}
