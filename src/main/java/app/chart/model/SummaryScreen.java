/*
 * Concrete summary card that adds no extra row group, maps alarm codes to salt alarms and opens a
 * water-salt page for alarm details. It also exposes one action binding, id 0, whose dialog
 * request hands off to ActionHandler.
 */
package app.chart.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class SummaryScreen extends SummaryCardBase implements app.water.setup.DetailsShower, app.water.setup.ScreenPanel.ActionPanel {

    SummaryScreen(DeviceTimeUtils.ScheduledDevice device) {
        super(device);
    }

    @Override
    protected final app.device.ConnectionInfo createRemedyInfo(Context context, boolean enabled, String code, String text) {
        return d.a.c.a.h.panel.alarm.AlarmBuilder.buildAlarm(d.a.c.a.h.panel.alarm.SaltAlarm.fromCode(code), enabled, text);
    }

    @Override
    protected final void appendKind(app.data.model.ResourceContext host, app.menu.items.RowItem.RowBuilder builder) {

    }

    @Override
    public final void showDetails(Context context, AlarmItem source) {
        new app.ui.subpage.WaterSaltFragment.WaterSaltArgs(source, false).showIn(context);
    }

    @Override
    public final List<app.water.setup.Binding<?>> getBindings() {
        // Only binding id 0 is offered, and it matches the single id that showDialog acts on.
        List actions = new ArrayList(1);
        actions.add(app.water.setup.ActionHandler.createBinding(0, this));
        return actions;
    }

    @Override
    public final void showDialog(Context context, int id, ScreenBase target, AtomicBoolean ab) {
        // Any id other than 0 does nothing.
        if (id == 0) app.water.setup.ActionHandler.handleAction(context, target, ab, this, 1);
    }
}
