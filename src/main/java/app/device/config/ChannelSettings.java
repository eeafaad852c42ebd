/*
 * Holds three threshold integers and three sensor-value settings for one channel. They are filled
 * from named device values and written back as indexed commands. matches is called for each
 * incoming name/value pair and reports whether it consumed the pair. writeState then emits one
 * setSV command for each sensor setting. Thresholds and the result code are only read here;
 * nothing writes them back.
 */
package app.device.config;

import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.device.config.setting.IntSetting;
import app.device.config.setting.SettingBase;
import app.water.setup.BindingActions.BindingAction;
import app.water.setup.NodeMatcher;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;

import org.w3c.dom.Node;

public abstract class ChannelSettings implements NodeMatcher, BindingAction, ResultListener, Registrar {

    /**
     * The length of this array fixes the size of sensorValues, which is initialised after it, so
     * both always have three slots.
     */
    protected final int[] thresholds = new int[3];

    protected int resultCode = 0;

    protected final IntSetting[] sensorValues = new IntSetting[thresholds.length];

    protected ChannelSettings() {
        super();
        // Each setting is created with this object as owner and a zero start value, so no slot is
        // null when matches or writeState runs.
        for (int i = 0; i < sensorValues.length; i++) {
            sensorValues[i] = new IntSetting(this, 0);
        }
    }

    @Override
    public final boolean matches(final Node entry, final String name, final String value) {
        // Names are compared case-insensitively, and the suffixes 1 to 3 map to indices 0 to 2:
        // getSV2 loads sensorValues[1].
        if (name.equalsIgnoreCase("getSS1"))
            thresholds[0] = StringUtils.parseInt(value);
        else if (name.equalsIgnoreCase("getSS2"))
            thresholds[1] = StringUtils.parseInt(value);
        else if (name.equalsIgnoreCase("getSS3"))
            thresholds[2] = StringUtils.parseInt(value);
        else if (name.equalsIgnoreCase("getSV1"))
            sensorValues[0].loadValue(value);
        else if (name.equalsIgnoreCase("getSV2"))
            sensorValues[1].loadValue(value);
        else if (name.equalsIgnoreCase("getSV3"))
            sensorValues[2].loadValue(value);
        else if (name.equalsIgnoreCase("getRES")) {
            resultCode = StringUtils.parseInt(value);
            return true;
        } else
            return false;
        return true;
    }

    @Override
    public final void writeState(XmlRequestBuilder requestBuilder, Node entry) {
        // command indices are 1-based (setSV1, setSV2, ...)
        for (int i = 0; i < sensorValues.length; i++) {
            SettingBase setting = sensorValues[i];
            setting.addIndexedCmd(requestBuilder, entry, "setSV", i + 1);
        }
    }
}
