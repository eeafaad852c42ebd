package app.chart.model;

import app.config.AppConfig.ConnectSection.ConnectSettings.DeviceKind;
import app.contact.sync.model.Contact;
import app.data.model.ResourceContext;
import app.device.config.IntervalRecord;
import app.menu.items.MenuItem2;

/**
 * Device item whose card shows the reported ss count and the outlet hardness (owh in unit whu)
 * as header labels.
 */
abstract class DeviceDetailsBase extends DeviceTimeUtils.DeviceItemBase {

    protected DeviceDetailsBase(Contact contact, DeviceKind baseKindEntry, IntervalRecord state) {
        super(contact, baseKindEntry, state);
    }

    @Override
    protected void populateCards(ResourceContext.ContextProvider contextProvider, MenuItem2.MenuItemList menuItemList, boolean detailed) {
        // Nothing is added unless detailed is set.
        if (detailed) {
            IntervalRecord state = getBuilder();
            // A value that was not reported gives null text, which the list shows as no value.
            Integer ss = state.ssValue;
            String title = ss == null ? null : IntervalSelector.formatCountUnitFor(contextProvider, ss.intValue());
            Integer owh = state.owhValue;
            String subtitle = owh == null || state.whuMode == null ? null : BaseChartFragment.buildSummary(contextProvider, owh.intValue(), state.whuMode);
            BaseChartFragment.putHeaderLabels(contextProvider, menuItemList, title, subtitle);
        }
    }

    @Override
    protected IntervalRecord getBuilder() {
        // Every constructor call passes an IntervalRecord as the builder.
        return (IntervalRecord) super.getBuilder();
    }
}
