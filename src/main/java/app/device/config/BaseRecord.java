/*
 * Adds an optional ToggleSetting to a DeviceEntry record and keeps it through parcel round trips
 * and XML output. The constructor reads a presence flag after the superclass data, and builds the
 * setting from the parcel only when that flag is set. writeToParcel2 writes the same flag in the
 * same position, so the read and write order must stay in step. When the setting exists, it adds a
 * setUPG command option to the XML node.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.data.model.ParcelUtils;
import app.device.config.setting.ToggleSetting;
import app.contact.sync.XmlUtils.XmlRequestBuilder;

import org.w3c.dom.Node;

public abstract class BaseRecord<GeneralData extends DeviceStatus<?>> extends DeviceEntry<GeneralData> {
    private ToggleSetting session;

    protected BaseRecord(final Parcel forRead, final GeneralData data) {
        super(forRead, data);
        // A null parcel means a new record, so no flag is read and the setting stays absent until
        // getOrCreateSession builds it.
        if (forRead != null && ParcelUtils.readFlag(forRead)) {
            session = createSession(forRead);
        } else {
            session = null;
        }
    }

    private ToggleSetting createSession(final Parcel forRead) {
        return new ToggleSetting(this, forRead);
    }

    @Override
    protected final void writeNodeData(final XmlRequestBuilder builder, final Node context) {
        super.writeNodeData(builder, context);
        if (session != null) {
            session.addCmdOpt(builder, context, "setUPG", true);
        }
    }

    @Override
    public final void writeToParcel2(final Parcel forWrite) {
        super.writeToParcel2(forWrite);
        if (session == null) {
            ParcelUtils.writeBoolean(forWrite, false);
        } else {
            ParcelUtils.writeBoolean(forWrite, true);
            session.writeToParcel2(forWrite);
        }
    }

    protected final ToggleSetting getOrCreateSession() {
        if (session == null) {
            session = createSession(null);
        }
        return session;
    }

}
