/*
 * Schedule or alarm record that is filled from a node's attributes, flattened to a parcel and able
 * to emit one clear command. The parcel constructor and writeToParcel2 must keep the same field
 * order, including a presence flag before the optional toggle setting. The toggle is created only
 * on demand or when the parcel says one was written; without it, writeState sends nothing.
 */
package app.device.config;

import android.os.Parcel;

import app.contact.sync.XmlUtils;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.data.model.ParcelUtils;
import app.device.config.setting.BooleanSetting;
import app.device.config.setting.ToggleSetting;
import app.model.ParcelWritable;
import app.water.setup.BindingActions.BindingAction;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;

import java.util.Date;

import org.w3c.dom.Node;

public abstract class ScheduledRecord implements BindingAction, ResultListener, Registrar, ParcelWritable {

    protected String name;

    protected String description;

    protected Date createdDate;

    protected Date dateTime;

    protected boolean inhibited;

    /**
     * Fixed at construction and written first to the parcel; it selects which clear command is
     * sent.
     */
    private final boolean alarmMode;

    private ToggleSetting alarmHandler;

    protected ScheduledRecord(final boolean alarm) {
        alarmMode = alarm;
        description = null;
        createdDate = null;
        inhibited = false;
        alarmHandler = null;
        name = null;
        dateTime = null;
    }

    protected ScheduledRecord(final Parcel in) {
        alarmMode = ParcelUtils.readFlag(in);
        name = ParcelUtils.readString(in);
        description = ParcelUtils.readString(in);
        createdDate = ParcelUtils.readDate(in);
        dateTime = ParcelUtils.readDate(in);
        inhibited = ParcelUtils.readFlag(in);
        // A true flag means a toggle setting follows, so it is built from the same parcel; false
        // leaves the field null, mirroring writeToParcel2.
        alarmHandler = ParcelUtils.readFlag(in) ? createHandler(in) : null;
    }

    @Override
    public final void writeToParcel2(final Parcel dest) {
        ParcelUtils.writeBoolean(dest, alarmMode);
        ParcelUtils.writeString(dest, name);
        ParcelUtils.writeString(dest, description);
        ParcelUtils.writeDate(dest, createdDate);
        ParcelUtils.writeDate(dest, dateTime);
        ParcelUtils.writeBoolean(dest, inhibited);

        // The boolean written before the setting tells the parcel constructor whether to rebuild
        // it.
        if (alarmHandler == null) {
            ParcelUtils.writeBoolean(dest, false);
        } else {
            ParcelUtils.writeBoolean(dest, true);
            alarmHandler.writeToParcel2(dest);
        }
    }

    /**
     * Builds the toggle from a parcel when restoring, or with a null parcel when
     * getScheduleHandler creates it on demand.
     */
    private final ToggleSetting createHandler(final Parcel in) {
        return new ToggleSetting(this, in);
    }

    protected final BooleanSetting getScheduleHandler() {
        // Once this creates the toggle, it is also written to parcels and produces a clear command
        // in writeState.
        if (alarmHandler == null)
            alarmHandler = createHandler(null);
        return alarmHandler;
    }

    /**
     * Copies dt, m, acd and ih from the node's attributes, with null and false as the fallbacks
     * for name and inhibited; the tag becomes the description.
     */
    final void readSchedule(final Node rawItem, final String tag) {
        description = tag;
        dateTime = XmlUtils.getDate(rawItem, "dt");
        name = XmlUtils.getString(rawItem, "m", null);
        createdDate = XmlUtils.getDate(rawItem, "acd");
        inhibited = XmlUtils.getBoolean(rawItem, "ih", false);
    }

    @Override
    public final void writeState(final XmlRequestBuilder requestBuilder, final Node entry) {
        if (alarmHandler != null)
            alarmHandler.addCmd(requestBuilder, entry, alarmMode ? "clrALM" : "clrALA");
    }
}
