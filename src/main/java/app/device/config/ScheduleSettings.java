/*
 * Cycle item that adds self-learning schedule values. Node children supply a minute count plus a
 * start and end date, and named values supply level, time type and flags. Each hook calls the
 * parent first, so parent handling always runs before these fields are touched. An optional
 * boolean setting, created on demand, adds a clrSLD command when writing.
 */
package app.device.config;

import app.chart.model.AbstractCycleItem;
import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.device.config.setting.BooleanSetting;

import java.util.Date;

import org.w3c.dom.Node;

public abstract class ScheduleSettings extends AbstractCycleItem {

    protected int levelValue = 0;

    protected int timeType = 0;

    protected int flags = 0;

    private BooleanSetting dataHandler = null;

    protected int minutes = 0;

    protected Date startDate = null;

    protected Date endDate = null;

    @Override
    protected final void applyNode(final Node rawItem) {
        super.applyNode(rawItem);

        // The current minutes value serves as the fallback, so a node without m leaves it
        // unchanged, while both dates are re-read on every call.
        minutes = XmlUtils.getInt(rawItem, "m", minutes);
        startDate = XmlUtils.getDate(rawItem, "sd");
        endDate = XmlUtils.getDate(rawItem, "ed");
    }

    @Override
    public final boolean matches(final Node rawItem, final String rawName, final String parsedValue) {
        if (super.matches(rawItem, rawName, parsedValue))
            return true;
        if (rawName.equalsIgnoreCase("getSLV"))
            levelValue = StringUtils.parseInt(parsedValue);
        else if (rawName.equalsIgnoreCase("getSLT"))
            timeType = StringUtils.parseInt(parsedValue);
        else if (rawName.equalsIgnoreCase("getSLF"))
            flags = StringUtils.parseInt(parsedValue);
        else
            return false;
        return true;
    }

    @Override
    public final void writeState(final XmlRequestBuilder requestBuilder, final Node dataItem) {
        super.writeState(requestBuilder, dataItem);

        // Until getScheduleHandler has been called, no clrSLD command is produced.
        if (dataHandler != null)
            dataHandler.addCmdOpt(requestBuilder, dataItem, "clrSLD", true);
    }

    /**
     * Creates the handler on the first call with false as its start value, then returns that same
     * instance.
     */
    protected final BooleanSetting getScheduleHandler() {
        if (dataHandler == null)
            dataHandler = new BooleanSetting(this, false);
        return dataHandler;
    }

}
