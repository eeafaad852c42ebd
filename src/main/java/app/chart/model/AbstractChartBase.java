/*
 * Base for device entries whose card-filling step is sealed as an empty method, so subclasses
 * cannot add card rows through it.
 */
package app.chart.model;

public abstract class AbstractChartBase<GeneralData extends DeviceTimeUtils.DeviceData> extends DeviceTimeUtils.DeviceEntry<GeneralData> {

    protected AbstractChartBase(GeneralData data) {
        super(data);
    }

    @Override
    protected final void fillCardData(app.data.model.ResourceContext.ContextProvider provider, app.menu.items.MenuItem2.MenuItemList items, boolean selections) {
    }
}
