package app.chart.model;

public abstract class AbstractChartBase<GeneralData extends DeviceTimeUtils.DeviceData> extends app.device.config.ConfigModel<GeneralData> {

    protected AbstractChartBase(GeneralData data) {
        super(data);
    }

    @Override
    protected final void fillCardData(app.water.setup.ViewHost.ContextProvider provider, app.menu.items.MenuCard.MenuItemList items, boolean selections) {
    }
}
