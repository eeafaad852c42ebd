/*
 * Device data that carries a creation time through parcels and keeps a session reference that is
 * not parcelled.
 */
package app.device.config;

import android.os.Parcel;

import app.config.AppConfig.ConnectSection.ConnectSettings.PageBase;
import app.chart.model.DeviceTimeUtils.DeviceData;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;

import java.util.Date;

public abstract class DatedParcelData extends DeviceData
	{
	/**
	 * Supplied by the caller on each construction and never read from or written to a parcel.
	 */
	protected final PageBase session;
	protected final Date createdAt;
	
	protected DatedParcelData(Parcel inParcel, final PageBase asession)
		{
		super(inParcel);
		session = asession;
		// With no parcel the time is now. Otherwise it is read after the superclass fields, in the
		// order writeToParcel2 writes it.
		createdAt = inParcel == null ? new Date() : ParcelUtils.readDateOrNow(inParcel);
		}
	
	@Override
	protected final void applyOptions(FlaggedList dest)
		{
		super.applyOptions(dest);
		}
		
	@Override
	protected final boolean parseJsonInfo(JsonReader json, int depth)
		{
		return(super.parseJsonInfo(json, depth));
		}
	
	@Override
	public final void writeToParcel2(Parcel outParcel)
		{
		super.writeToParcel2(outParcel);
		ParcelUtils.writeDateValue(outParcel, createdAt);
		}
	}
