/*
 * Routes a panel action on a chart screen either to a page or, when nothing matches, to a cancel
 * flag and an error dialog. createBinding wraps a panel in a constant binding whose value is
 * actionBindingLabel. handleAction first checks the chart type and the panel's config type, then
 * tests the action's bits in order and opens the first matching page.
 */
package app.water.setup;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

import app.chart.model.AlarmItem;
import app.chart.model.DeviceTimeUtils.ScheduledDevice;
import app.chart.model.ScreenBase;
import app.ui.subpage.ChooserPage;
import app.ui.subpage.ReflectedListingSubpage;
import app.resources.ids.StringIds;
import app.data.model.BitUtils;
import de.zentedor.tools.ui.MessageDialog;

public final class ActionHandler
{
    /**
     * The bound E must be both an ActionPanel and an ItemPanel, but the binding stores it only as
     * an ActionPanel.
     */
    public static final <E extends ScreenPanel.ActionPanel & ItemPanel<?>> Binding.ConstantBinding createBinding(final int id, final E panel)
    {
        return new Binding.ConstantBinding(id, panel, StringIds.actionBindingLabel);
    }

    public static final void handleAction(final Context context, final ScreenBase chart, final AtomicBoolean canceled, final ItemPanel<?> panel, final int action)
    {
        boolean handled = false;

        if (chart instanceof AlarmItem && panel.getConfig() instanceof ScheduledDevice)
        {
            final AlarmItem alarmItem;

            alarmItem = (AlarmItem)chart;

            // Bit 1 opens the listing read-only, but only when the alarm's status code is not 2.
            // With status 2 and both bits 1 and 2 set, control falls through to the chooser
            // instead.
            if (alarmItem.getState().getStatusCode() != 2 && BitUtils.isSet(action, 1))
            {
                new ReflectedListingSubpage.Arguments(alarmItem).markReadOnly().postResult(context);

                handled = true;
            }
            else if (BitUtils.isSet(action, 2))
            {
                ChooserPage.launch(context, alarmItem);

                handled = true;
            }
        }

        // The action could not be handled: mark it and tell the user.
        if (!handled)
        {
            // Setting the shared flag tells the caller the action was dropped. Any chart that is
            // not an AlarmItem, or whose panel config is not a ScheduledDevice, also ends here.
            canceled.set(true);

            new MessageDialog().setTitle(StringIds.actionUnhandledTitle)
                    .setMessage(StringIds.actionUnhandledMessage)
                    .withPositiveButtonDefault().show(context);
        }
    }
}
