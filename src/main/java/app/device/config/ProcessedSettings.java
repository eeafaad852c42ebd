/*
 * Device entry that parses setting values and writes change commands, delegating a channel block
 * to a ChannelSettings instance. applyAttribute tries the parent first, then the channel object,
 * then its own names. It returns false only when none of them claims the name. writeNodeData
 * follows the same layering: parent data, then channel commands, then one command per IntSetting.
 */
package app.device.config;

import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.device.config.setting.IntSetting;
import app.device.model.HardnessUnit;

import org.w3c.dom.Node;

public abstract class ProcessedSettings<GeneralData extends DeviceStatus<?>, SaltReservoir extends ChannelSettings> extends DeviceEntry<GeneralData> {

    protected int priority = 0;

    protected HardnessUnit workMode = HardnessUnit.whUnknown;

    protected final IntSetting inWorkHandler = new IntSetting(this, 0);

    protected final IntSetting outWorkHandler = new IntSetting(this, 0);

    protected final IntSetting realTimeMode = new IntSetting(this, 0);

    protected final IntSetting realTimeHandler = new IntSetting(this, 0);

    protected final IntSetting resetHandler = new IntSetting(this, 0);

    protected final SaltReservoir saltReservoir;

    protected ProcessedSettings(final GeneralData status, final SaltReservoir config) {
        super(status);
        saltReservoir = config;
        // Registration happens in the constructor, after the field is set, so the channel object
        // is linked before any attribute can arrive.
        config.register(this);
    }

    @Override
    protected boolean applyAttribute(final Node rawItem, final String rawName, final String parsedValue) {
        if (super.applyAttribute(rawItem, rawName, parsedValue))
            return true;
        // A name consumed by the channel object ends the chain at this empty statement and still
        // reaches the return true below.
        if (saltReservoir.matches(rawItem, rawName, parsedValue))
            ;
        else if (rawName.equalsIgnoreCase("getPRS"))
            priority = StringUtils.parseInt(parsedValue);
        else if (rawName.equalsIgnoreCase("getWHU"))
            workMode = HardnessUnit.fromCode(StringUtils.parseInt(parsedValue), false);
        else {
            // The five handler names share one load path: the matching setting is picked, or false
            // is returned, and then the raw value is loaded into it once.
            IntSetting handler;
            if (rawName.equalsIgnoreCase("getIWH"))
                handler = inWorkHandler;
            else if (rawName.equalsIgnoreCase("getOWH"))
                handler = outWorkHandler;
            else if (rawName.equalsIgnoreCase("getRTM"))
                handler = realTimeMode;
            else if (rawName.equalsIgnoreCase("getRTH"))
                handler = realTimeHandler;
            else if (rawName.equalsIgnoreCase("getRPD"))
                handler = resetHandler;
            else
                return false;
            handler.loadValue(parsedValue);
        }
        return true;
    }

    @Override
    protected void writeNodeData(final XmlRequestBuilder requestBuilder, final Node dataItem) {
        super.writeNodeData(requestBuilder, dataItem);
        saltReservoir.writeState(requestBuilder, dataItem);
        // Each setting is written under the set-prefixed form of the get name it was loaded from;
        // for example, getIWH loads inWorkHandler and setIWH writes it.
        inWorkHandler.addCmd(requestBuilder, dataItem, "setIWH");
        outWorkHandler.addCmd(requestBuilder, dataItem, "setOWH");
        realTimeMode.addCmd(requestBuilder, dataItem, "setRTM");
        realTimeHandler.addCmd(requestBuilder, dataItem, "setRTH");
        resetHandler.addCmd(requestBuilder, dataItem, "setRPD");
    }
}
