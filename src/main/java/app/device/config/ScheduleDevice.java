/*
 * Adds four speed values and a nested alert block, read from JSON records, to the base settings.
 * handleRecord lets the base class claim a record first, then takes F1C, F2C, F3C and FMC as ints
 * and reads FHI as an object into AlertSettings. AlertSettings holds three ints, filled from named
 * JSON fields or a Parcel and written back in the same order.
 */
package app.device.config;

import android.os.Parcel;

import app.chart.model.DeviceTimeUtils;
import app.chart.model.SettingFormats;
import app.data.model.JsonReader;
import app.data.model.ParcelUtils;
import app.model.ParcelWritable;

public abstract class ScheduleDevice<GeneralData extends DeviceTimeUtils.DeviceData>extends SettingFormats.BaseSettings<GeneralData>{
	
	protected int firstSpeed = 0;
	protected int secondSpeed = 0;
	protected int thirdSpeed = 0;
	protected int maxSpeed = 0;
	protected AlertSettings alertSettings;
	
	protected ScheduleDevice(GeneralData deviceData){
		super(deviceData);
		firstSpeed = 0;
		secondSpeed = 0;
		thirdSpeed = 0;
		maxSpeed = 0;
		alertSettings = new AlertSettings();
	}
	
	/**
	 * Returns true when this class or its base class took the record.
	 */
	@Override
	protected boolean handleRecord(JsonReader reader, int flags){
		if(super.handleRecord(reader, flags)){
			return true;
		}
		
		if(reader.isNamed("F1C")){
			firstSpeed = reader.value().asInt();
		}else if(reader.isNamed("F2C")){
			secondSpeed = reader.value().asInt();
		}else if(reader.isNamed("F3C")){
			thirdSpeed = reader.value().asInt();
		}else if(reader.isNamed("FMC")){
			maxSpeed = reader.value().asInt();
		}else if(reader.isNamed("FHI") && reader.isObjectAt(flags)){
			// FHI is taken only when the value at flags is an object; otherwise the record falls
			// through to false.
			reader.readObject(alertSettings);
		}else{
			return false;
		}
		
		return true;
	}
	
	public final static class AlertSettings implements JsonReader.Document2, ParcelWritable{
		private int condition;
		private int volume;
		private int duration;
		
		/**
		 * All three fields stay 0 until readField fills them.
		 */
		AlertSettings(){
			condition = 0;
			volume = 0;
			duration = 0;
		}
		
		/**
		 * The read order condition, volume, duration must match writeToParcel2.
		 */
		public AlertSettings(Parcel in){
			condition = ParcelUtils.readInt(in);
			volume = ParcelUtils.readInt(in);
			duration = ParcelUtils.readInt(in);
		}

		/**
		 * Unknown names return false and leave the fields unchanged.
		 */
		@Override
		public final boolean readField(JsonReader reader, int flags){
			if(reader.isNamed("condition")){
				condition = reader.value().asInt();
			}else if(reader.isNamed("volume")){
				volume = reader.value().asInt();
			}else if(reader.isNamed("duration")){
				duration = reader.value().asInt();
			}else{
				return false;
			}
			
			return true;
		}
		
		public final int getDuration(){
			return duration;
		}
		
		public final int getCondition(){
			return condition;
		}
		
		public final int getVolume(){
			return volume;
		}
		
		@Override
		public final void writeToParcel2(Parcel dest){
			ParcelUtils.writeInt(dest, condition);
			ParcelUtils.writeInt(dest, volume);
			ParcelUtils.writeInt(dest, duration);
		}
	}
}
