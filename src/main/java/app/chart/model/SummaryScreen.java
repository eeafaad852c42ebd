package app.chart.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

final class SummaryScreen extends SummaryCardBase implements app.water.setup.DetailsShower, app.water.setup.ActionPanel {

    SummaryScreen(DeviceTimeUtils.ScheduledDevice device) {
        super(device);
    }

    @Override
    protected final app.device.alert.AlertInfo createRemedyInfo(Context context, boolean enabled, String code, String text) {
        // The context is not used. The alarm is built from the parsed salt code.
        return app.water.setup.Alarms.AlarmBuilder.build(app.water.setup.Alarms.SaltAlarm.parse(code), enabled, text);
    }

    @Override
    protected final void appendKind(app.water.setup.ViewHost host, app.menu.items.RowItem.RowBuilder builder) {

    }

    @Override
    public final void showDetails(Context context, DetailsSource source) {
        new app.ui.subpage.DetailsPage.Starter(source, false).start(context);
    }

    @Override
    public final List<app.water.setup.Binding<?>> getActions() {
        // A single action with id 0, the only id showDialog acts on.
        List actions = new ArrayList(1);
        actions.add(app.water.setup.ActionHandler.create(0, this));
        return actions;
    }

    @Override
    public final void showDialog(Context context, int id, DetailsTarget target, AtomicBoolean ab) {
        // Any id other than 0 is ignored.
        if (id == 0) app.water.setup.ActionHandler.handle(context, target, ab, this, 1);
    }
}
