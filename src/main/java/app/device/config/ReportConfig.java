/*
 * Chart fragment base that reads report and connectivity settings from named device values and can
 * write one run-action command back. applyAttribute lets the parent claim a name first. It then
 * stores a temperature value, a floor time, two strings, an MQTT flag and three relay-group flags,
 * and returns false for unknown names. The run-action builder is created lazily, and only a
 * builder that has been created contributes a setSIR command.
 */
package app.device.config;

import app.chart.model.BaseChartFragment;
import app.chart.model.DeviceTimeUtils.ScheduledDevice;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.water.setup.RunAction.RunActionParceler;

import org.w3c.dom.Node;

public abstract class ReportConfig extends BaseChartFragment {

    protected int celsius = 0;

    protected int floorSeconds = 0;

    protected String wip = "";

    protected String wgw = "";

    protected boolean mqtt = false;

    protected final boolean[] relayGroups = new boolean[3];

    private RunActionParceler sirBuilder = null;

    protected ReportConfig(final ScheduledDevice entry) {
        super(entry);
    }

    @Override
    protected boolean applyAttribute(final Node entry, final String name, final String value) {
        if (super.applyAttribute(entry, name, value))
            return true;
        if (name.equalsIgnoreCase("getCEL"))
            celsius = StringUtils.parseInt(value);
        else if (name.equalsIgnoreCase("getFLO"))
            floorSeconds = StringUtils.parseInt(value) * 60;
        else if (name.equalsIgnoreCase("getWIP"))
            wip = StringUtils.parseString(value);
        else if (name.equalsIgnoreCase("getWGW"))
            wgw = StringUtils.parseString(value);
        else if (name.equalsIgnoreCase("getMQT"))
            mqtt = StringUtils.parseBoolean(value);
        else if (name.equalsIgnoreCase("getRG1"))
            relayGroups[0] = StringUtils.parseBoolean(value);
        else if (name.equalsIgnoreCase("getRG2"))
            relayGroups[1] = StringUtils.parseBoolean(value);
        else if (name.equalsIgnoreCase("getRG3"))
            relayGroups[2] = StringUtils.parseBoolean(value);
        else
            return false;
        return true;
    }

    /**
     * Builds the run-action builder on first use and returns the same instance afterwards. Calling
     * this is what makes writeNodeData emit setSIR, so subclasses that never call it send no such
     * command.
     */
    protected final RunActionParceler getSirBuilder() {
        if (sirBuilder == null)
            sirBuilder = new RunActionParceler(this, null);
        return sirBuilder;
    }

    @Override
    protected void writeNodeData(final XmlRequestBuilder requestBuilder, final Node entry) {
        super.writeNodeData(requestBuilder, entry);
        if (sirBuilder != null)
            sirBuilder.addCmd(requestBuilder, entry, "setSIR");
    }
}
