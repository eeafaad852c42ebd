/*
 * Wraps a WifiKeyGroup built from a DeviceNode, together with a UserAccount and a Contact, as a
 * parcelable record, and serves its names, subtitle, raw-resource stream and key-type config from
 * those parts. Loading goes through onLoad, which reads the shared BluetoothDeviceModel instance
 * and either hands the group, contact and account to ReportRequests with this record as callback
 * or completes at once; results reach listeners via onResult and notifyListener.
 */
package app.chart.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.InputStream;

import app.contact.sync.ReportRequests;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.core.StringUtils;
import app.device.DeviceNode;
import app.device.BluetoothDeviceModel;
import app.device.model.ConnectionType;
import app.download.ResultCallback;
import app.data.model.FileUtils;
import app.ui.subpage.AbstractDevicePage;
import app.ui.value.TextValue;
import app.water.setup.PanelBase;
import app.data.model.ResourceContext;
import app.config.AppConfig;
import app.device.config.CollectionRecord;

public final class AlarmItem extends CollectionRecord<WifiKeyGroup> implements ResultCallback {
    public static final Parcelable.Creator<AlarmItem> CREATOR = new Parcelable.Creator<AlarmItem>() {
        @Override
        public final AlarmItem createFromParcel(Parcel parcel) {
            return new AlarmItem(parcel);
        }

        @Override
        public final AlarmItem[] newArray(int size) {
            return new AlarmItem[size];
        }
    };

    /**
     * Reached through CREATOR when Android rebuilds this record from a parcel.
     */
    private AlarmItem(Parcel parcel) {
        super(parcel, WifiKeyGroup.class);
    }

    /**
     * The device node becomes the wrapped group; the getters below read the account back as header
     * and the contact as stats.
     */
    public AlarmItem(DeviceNode state, UserAccount info, Contact config) {
        super(info, config, new WifiKeyGroup(state));
    }

    public final WifiKeyGroup getState() {
        return this.collection;
    }

    /**
     * Reads the group's getTitle, while getTitle(Context) reads the group's getName, so the two
     * accessors return different group fields.
     */
    public final String getName() {
        return this.collection.getTitle();
    }

    public final Contact getConfig2() {
        return this.stats;
    }

    public final UserAccount getOptions() {
        return this.header;
    }

    @Override
    protected final void onReset() {
    }

    @Override
    public final void onResult(Object result, boolean errorShown) {
        notifyListener(result, errorShown);
    }

    @Override
    protected final void onLoad(AbstractDevicePage<?> connection, ResourceContext holder, boolean resultReceiver) {
        // Progress is shown only when a Bluetooth model instance exists and reports pending; the
        // branch below still runs afterwards.
        boolean waitForConnection;
        BluetoothDeviceModel status = BluetoothDeviceModel.getInstance();
        if (status == null || !status.isPending()) {
            waitForConnection = false;
        } else {
            waitForConnection = true;
        }
        if (waitForConnection) {
            connection.showProgress();
        }
        // The calculation is requested unless resultReceiver is set and the active connection is
        // Bluetooth; in that case no request is made and listeners get a null result with
        // errorShown true immediately.
        if (!resultReceiver || status == null || status.getConnectionType() != ConnectionType.dctBluetooth) {
            ReportRequests.requestCalculation(holder, this, this.collection, this.stats, this.header, status);
        } else {
            onResult(null, true);
        }
    }

    @Override
    public final InputStream openStream(Context ctx, PanelBase resource) {
        // The group's count is passed as the raw resource id; the panel argument is not used.
        return FileUtils.openRawResource(ctx, this.collection.getCount());
    }

    @Override
    public final AppConfig.ConnectSection.ConnectSettings.PageBase getConfig() {
        return this.collection.getKeyType();
    }

    @Override
    public final PanelBase getKind() {
        BluetoothDeviceModel status = BluetoothDeviceModel.getInstance();
        // Null when no Bluetooth model instance exists, so callers must accept a null kind.
        if (status == null) {
            return null;
        }
        return status.getPanel();
    }

    @Override
    public final String getTitle(Context ctx) {
        return this.collection.getName();
    }

    @Override
    public final TextValue getTextValue() {
        return TextValue.ofText(this.collection.getName());
    }

    @Override
    public final String getSubtitle(Context ctx) {
        return StringUtils.normalize(this.stats.getName());
    }
}
