/*
 * Appends network detail rows for this settings record to a row builder. Labels come from a
 * resource context, and the two port dates are formatted with a scheduled device's time context.
 */
package app.chart.model;

import android.content.Context;

import app.device.config.NetworkSettings;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.menu.items.RowItem;
import app.resources.ids.StringIds;
import app.core.StringUtils;
import app.data.model.ResourceContext;

import java.util.Date;

public final class CycleDetailsItem extends NetworkSettings {
    public final void addDetailRows(ResourceContext resourceContext, DeviceTimeUtils.ScheduledDevice scheduledDevice, RowItem.RowBuilder rowBuilder) {
        Context context = resourceContext.getContext();
        UserAccount account = rowBuilder.getSource();
        // Nothing is added unless the builder has a source account and that account matches by
        // name in this context; otherwise the builder is left untouched.
        if (account != null && account.matchesNames(context)) {
            rowBuilder.addResource(StringIds.networkHeader);
            // Model and host rows are skipped when their text is empty, so a record with no hosts
            // shows only the header, timeout and port rows.
            if (StringUtils.isNotEmpty(this.model)) {
                rowBuilder.addTextRow(resourceContext, StringIds.labelModel, this.model);
            }
            if (StringUtils.isNotEmpty(firstHost)) {
                rowBuilder.addTextRow(resourceContext, StringIds.labelFirstHost, firstHost);
            }
            if (StringUtils.isNotEmpty(secondHost)) {
                rowBuilder.addTextRow(resourceContext, StringIds.labelSecondHost, secondHost);
            }
            // Once the account check passes, the timeout count and both port yes/no rows are
            // always written.
            rowBuilder.addCountWithIndex(resourceContext, StringIds.labelBaseLinkTimeout, baseLinkTimeout, StringIds.unitTimeout).addTextRow(resourceContext, StringIds.labelPort1883, resourceContext.getResourceString(this.p1883Enabled ? StringIds.valueYes : StringIds.valueNo));
            // One time context serves both port dates, so they format alike.
            Contact timeContext = scheduledDevice.getTimeContext();
            Date p1883 = this.p1883Date;
            if (p1883 != null) {
                rowBuilder.addTextRow(resourceContext, StringIds.labelPort1883Date, DeviceTimeUtils.formatDateTimeFull(context, p1883, false, true, true, timeContext));
            }
            rowBuilder.addTextRow(resourceContext, StringIds.labelPort8883, resourceContext.getResourceString(this.p8883Enabled ? StringIds.valueYes : StringIds.valueNo));
            Date p8883 = this.p8883Date;
            if (p8883 != null) {
                rowBuilder.addTextRow(resourceContext, StringIds.labelPort8883Date, DeviceTimeUtils.formatDateTimeFull(context, p8883, false, true, true, timeContext));
            }
        }
    }
}
