/*
 * Adds an optional upgrade toggle to the usage settings: the parcel holds a presence flag,
 * followed by the toggle's data only when the flag is true, and writeNodeData sends setUPG only
 * when the toggle exists.
 */
package app.device.config;

import android.os.Parcel;

import org.w3c.dom.Node;

import app.device.config.setting.SettingBase;
import app.device.config.setting.ToggleSetting;
import app.chart.model.BaseUsageSettings;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.data.model.ParcelUtils;

/**
 * settings base class with an optional upgrade setting
 */
public abstract class ParcelableUpgradeRecord<GeneralData extends DeviceStatus<?>> extends BaseUsageSettings<GeneralData>
{
	// support for the setUPG command
	private ToggleSetting upgrade;

	protected ParcelableUpgradeRecord( Parcel source, GeneralData deviceRecord )
	{
		super( source, deviceRecord );

		// check for an existing entry value
		if ( source == null || !ParcelUtils.readFlag( source ) ) {
			// The flag is read only for a non-null parcel because of the short-circuit; a false
			// flag means no toggle data follows.
			this.upgrade = null;
		}
		else {
			this.upgrade = readUpgrade( source );
		}
	}

	private final ToggleSetting readUpgrade( Parcel source )
	{
		return new ToggleSetting( this, source );
	}

	/**
	 * Creates the toggle on first use with no parcel, so afterwards writeToParcel2 writes a true
	 * flag and writeNodeData adds setUPG.
	 */
	protected final ToggleSetting getUpgrade()
	{
		if ( null == this.upgrade ) {
			this.upgrade = readUpgrade( null );
		}

		return this.upgrade;
	}

	@Override
	public final void writeToParcel2( Parcel dest )
	{
		super.writeToParcel2( dest );

		// The flag goes before the toggle data, matching the constructor's check.
		if ( this.upgrade == null ) {
			ParcelUtils.writeBoolean( dest, false );
		}
		else {
			ParcelUtils.writeBoolean( dest, true );
			this.upgrade.writeToParcel2( dest );
		}
	}

	@Override
	protected final void writeNodeData( XmlRequestBuilder builder, Node nodeRoot )
	{
		super.writeNodeData( builder, nodeRoot );

		// add the setUPG command, if the setting exists
		SettingBase property = this.upgrade;
		if ( property != null ) {
			property.addCmdOpt( builder, nodeRoot, "setUPG", true );
		}
	}
}
