/*
 * Parses attributes for a heating device. Each named attribute goes first to the base class, the
 * admin info and up to two mode objects; only then does this class handle getBAT, getCNO and
 * getVOL. HeatingState holds five integer settings whose read and write keys are fixed once by the
 * wifi flag; it parses incoming values and emits set commands. ModeDevice adds an optional toggle
 * written under its own key. ThermostatDevice adds valve, interval and per-mode timestamp
 * handling, and can replace the normal write output with an alarm message.
 */
package app.device.config;

import java.util.List;

import org.w3c.dom.Node;

import app.chart.model.DeviceTimeUtils;
import app.chart.model.TemperatureSetting;
import app.contact.sync.XmlUtils;
import app.core.ArrayUtils;
import app.core.ListUtils;
import app.core.StringUtils;
import app.device.config.setting.IntSetting;
import app.device.config.setting.SettingBase;
import app.device.config.setting.SyncIntervalSetting;
import app.device.config.setting.ToggleSetting;
import app.device.model.ValveState;
import app.water.setup.BindingActions;
import app.water.setup.NodeMatcher;
import app.water.setup.NodeMatchers;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;

public abstract class HeatingDevice<GeneralData extends DeviceStatus<?>, AdminInfos extends NetworkSettings, TemperatureModeType extends HeatingDevice.HeatingState>extends DeviceTimeUtils.DeviceEntry<GeneralData>{
	
	protected final AdminInfos adminInfo;
	protected final TemperatureModeType primaryMode;
	protected final TemperatureModeType secondaryMode;
	protected double temperature = 0d;
	protected String serial = null;
	
	/**
	 * Each non-null mode is handed this device through register.
	 */
	protected HeatingDevice(GeneralData deviceData, AdminInfos adminInfo, TemperatureModeType primaryMode, TemperatureModeType secondaryMode){
		super(deviceData);
		this.adminInfo = adminInfo;
		this.primaryMode = primaryMode;
		this.secondaryMode = secondaryMode;
		if(primaryMode != null){
			primaryMode.register(this);
		}
		if(secondaryMode != null){
			secondaryMode.register(this);
		}
	}
	
	@Override
	protected boolean applyAttribute(Node owner, String name, String content){
		// Returns true when the attribute was handled. The base class and the three matchers get
		// first claim, so a key they accept never reaches the checks below.
		if(super.applyAttribute(owner, name, content) || NodeMatchers.matchesAny(owner, name, content, adminInfo, primaryMode, secondaryMode)){
			return true;
		}else if(name.equalsIgnoreCase("getBAT")){
			// Keeps only the leading number of content.
			temperature = XmlUtils.parseLeadingDouble(content);
		}else if(name.equalsIgnoreCase("getCNO")){
			serial = content;
		}else if(name.equalsIgnoreCase("getVOL")){
			// Each mode reads its count from the owner node before applyVolume runs, so an
			// override sees fresh counts.
			if(primaryMode != null){
				primaryMode.readTypeIndex(owner);
			}
			if(secondaryMode != null){
				secondaryMode.readTypeIndex(owner);
			}
			applyVolume(owner, name, content);
		}else{
			return false;
		}
		
		return true;
	}
	
	@Override
	protected final boolean handleElement(boolean isAdded, String owner, Node element){
		return super.handleElement(isAdded, owner, element)
			|| NodeMatchers.matchesBoolean(isAdded, owner, element, adminInfo);
	}
	
	/**
	 * Empty hook; ThermostatDevice overrides it.
	 */
	protected void applyVolume(Node owner, String name, String content){

	}
	
	@Override
	protected void writeNodeData(XmlUtils.XmlRequestBuilder out, Node owner){
		super.writeNodeData(out, owner);
		// Mode states are written after whatever the base class wrote.
		BindingActions.applyBoth(out, owner, primaryMode, secondaryMode);
	}
	
	public static abstract class HeatingState implements NodeMatcher, BindingActions.BindingAction, ResultListener, Registrar{
		
		protected final IntSetting switchState;
		protected final IntSetting controlState;
		protected final IntSetting lockState;
		protected final IntSetting speedState;
		protected final IntSetting stepState;
		protected final boolean isWifi;
		/**
		 * Reset on each getVOL from the owner attribute named by prefix, with 0 as the fallback.
		 */
		protected int count;
		
		private final String prefix;
		private final String readKey;
		private final String writeKey;
		private final String readStatus;
		private final String writeStatus;
		private final String readLock;
		private final String writeLock;
		private final String readSpeed;
		private final String writeSpeed;
		private final String readStep;
		private final String writeStep;
		
		/**
		 * The wifi flag picks one fixed set of keys (twf, getSWF and so on, or tcf, getSCF and so
		 * on), so an instance reads and writes only its own family.
		 */
		protected HeatingState(boolean isWifi){
			this.isWifi = isWifi;
			count = 0;
			switchState = new IntSetting(this, 0);
			controlState = new IntSetting(this, 0);
			lockState = new IntSetting(this, 0);
			speedState = new IntSetting(this, 0);
			stepState = new IntSetting(this, 0);
			if(isWifi){
				prefix = "twf";
				readKey = "getSWF";
				writeKey = "setSWF";
				readStatus = "getCWF";
				writeStatus = "setCWF";
				readLock = "getWCL";
				writeLock = "setWCL";
				readSpeed = "getWSS";
				writeSpeed = "setWSS";
				readStep = "getWSL";
				writeStep = "setWSL";
			}else{
				prefix = "tcf";
				readKey = "getSCF";
				writeKey = "setSCF";
				readStatus = "getCCF";
				writeStatus = "setCCF";
				readLock = "getCCL";
				writeLock = "setCCL";
				readSpeed = "getCSS";
				writeSpeed = "setCSS";
				readStep = "getCSL";
				writeStep = "setCSL";
			}
		}
		
		/**
		 * Only readKey defers to the subclass through applyValue; the other four keys are parsed
		 * here. For example, status content "3[x] 7" gives token "3[x]" and loads "3".
		 */
		@Override
		public final boolean matches(Node owner, String name, String content){
			IntSetting setting;
			
			if(name.equalsIgnoreCase(readKey)){
				applyValue(switchState, content);
			}else if(name.equalsIgnoreCase(readStatus)){
				setting = controlState;
				// first space-separated token, cut before any '['
				String first = ArrayUtils.getStringOrNull(StringUtils.split(content, " "), 0);
				content = StringUtils.substringBefore(first, "[", first);
				setting.loadValue(content);
			}else if(name.equalsIgnoreCase(readLock)){
				setting = lockState;
				setting.loadValue(content);
			}else if(name.equalsIgnoreCase(readSpeed)){
				setting = speedState;
				// Speed and step are cut before '[' without splitting on spaces. "2[1]" loads as
				// "2", and content with no '[' loads unchanged.
				content = StringUtils.substringBefore(content, "[", content);
				setting.loadValue(content);
			}else if(name.equalsIgnoreCase(readStep)){
				setting = stepState;
				content = StringUtils.substringBefore(content, "[", content);
				setting.loadValue(content);
			}else{
				return false;
			}
			
			return true;
		}
		
		final void readTypeIndex(Node owner){
			count = XmlUtils.getInt(owner, prefix, 0);
		}
		
		protected abstract void applyValue(IntSetting target, String content);
		
		@Override
		public void writeState(XmlUtils.XmlRequestBuilder out, Node owner){
			// Five set commands in fixed order, using this family's write keys.
			switchState.addCmd(out, owner, writeKey);
			controlState.addCmd(out, owner, writeStatus);
			lockState.addCmd(out, owner, writeLock);
			speedState.addCmd(out, owner, writeSpeed);
			stepState.addCmd(out, owner, writeStep);
		}
	}
	
	public static abstract class ModeDevice<TemperatureModeType extends ModeDevice.ModeSetting>extends TemperatureSetting<TemperatureModeType>{
		
		protected ModeDevice(DeviceTimeUtils.ScheduledDevice dvc, TemperatureModeType primaryMode, TemperatureModeType secondaryMode){
			super(dvc, primaryMode, secondaryMode);
		}
		
		public abstract static class ModeSetting extends TemperatureSetting.TemperatureSide{
			private final String writeKey2;
			/**
			 * Created only through getOrCreateTimer, so it stays null until first requested.
			 */
			private ToggleSetting heatingSetting = null;
			
			protected ModeSetting(boolean writesWifi){
				super(writesWifi);
				writeKey2 = writesWifi ? "setMFW" : "setMFC";
			}
			
			/**
			 * False until the toggle exists and holds true.
			 */
			protected final boolean isEnabled(){
				return heatingSetting != null && heatingSetting.getValue();
			}
			
			protected final ToggleSetting getOrCreateTimer(){
				if(heatingSetting == null){
					heatingSetting = new ToggleSetting(this);
				}
				
				return heatingSetting;
			}
			
			/**
			 * Parses like the status key: the first space token, cut before '['. For example,
			 * "5[a] 9" loads "5".
			 */
			@Override
			protected final void applyValue(IntSetting target, String content){
				String[] items = StringUtils.split(content, " ");
				String first = ArrayUtils.getStringOrNull(items, 0);
				target.loadValue(StringUtils.substringBefore(first, "[", first));
			}
			
			@Override
			public final void writeState(XmlUtils.XmlRequestBuilder out, Node owner){
				super.writeState(out, owner);
				// The field is copied to a local before the null check. The toggle command follows
				// the inherited commands and is written only once the toggle exists.
				SettingBase heatingSetting = this.heatingSetting;
				if(heatingSetting != null){
					heatingSetting.addCmd(out, owner, writeKey2);
				}
			}
		}
	}
	
	public static abstract class ThermostatDevice<TemperatureModeType extends ThermostatDevice.ThermostatMode>extends TemperatureSetting<TemperatureModeType>{
		
		protected final ValveState.ValveStateHolder volumeSetting;
		/**
		 * Set from getNPS through StringUtils.toInt.
		 */
		protected int npsLimit;
		protected final SyncIntervalSetting tempSetting;
		
		protected ThermostatDevice(DeviceTimeUtils.ScheduledDevice dvc, TemperatureModeType primaryMode, TemperatureModeType secondaryMode){
			super(dvc, primaryMode, secondaryMode);
			volumeSetting = new ValveState.ValveStateHolder(this, null);
			npsLimit = 0;
			tempSetting = new SyncIntervalSetting(this);
		}
		
		/**
		 * Tries the base class first, then getVLV, getNPS and getTMP.
		 */
		@Override
		protected final boolean applyAttribute(Node owner, String name, String content){
			if(super.applyAttribute(owner, name, content)){
				return true;
			}else if(name.equalsIgnoreCase("getVLV")){
				volumeSetting.loadValue(content);
			}else if(name.equalsIgnoreCase("getNPS")){
				npsLimit = StringUtils.toInt(content);
			}else if(name.equalsIgnoreCase("getTMP")){
				tempSetting.loadValue(content);
			}else{
				return false;
			}
			
			return true;
		}
		
		@Override
		protected final void onLoaded(){
			super.onLoaded();
			// Valve movement starts only after the base class finishes loading.
			volumeSetting.startMovement();
		}
		
		@Override
		protected final void applyVolume(Node owner, String name, String content){
			super.applyVolume(owner, name, content);
			// Asks for two values when a secondary mode exists, otherwise one. A missing entry
			// sets that mode's timestamp to 0; a list [100, 200] gives the primary mode 100 and
			// the secondary 200.
			List<Long> result = XmlUtils.parseLongList(content, secondaryMode == null ? 1 : 2);
			
			if(primaryMode != null){
				((ThermostatMode)primaryMode).timestamp = ListUtils.getOrNull(result, 0) == null ? 0 : result.get(0).longValue();
			}
			
			if(secondaryMode != null){
				((ThermostatMode)secondaryMode).timestamp = ListUtils.getOrNull(result, 1) == null ? 0 : result.get(1).longValue();
			}
		}
		
		/**
		 * Valve and interval commands are always written. When the interval setting is enabled and
		 * changed, the alarm message replaces the base output, so mode states are not written on
		 * that pass.
		 */
		@Override
		protected final void writeNodeData(XmlUtils.XmlRequestBuilder out, Node owner){
			volumeSetting.addCmd(out, owner, "setAB");
			tempSetting.addCmd(out, owner, "setTMP");
			if(tempSetting.isEnabledAndChanged()){
				((DeviceTimeUtils.ScheduledDevice)data).applyAlarmMessage(out, owner);
			}else{
				super.writeNodeData(out, owner);
			}
		}
		
		public abstract static class ThermostatMode extends TemperatureSetting.TemperatureSide{
			/**
			 * Set from the getVOL list; 0 when its entry is absent.
			 */
			protected long timestamp;
			
			protected ThermostatMode(boolean writesWifi){
				super(writesWifi);
				timestamp = 0L;
			}
			
			@Override
			protected final void applyValue(IntSetting target, String content){
				// Thermostat modes load the raw content with no trimming.
				target.loadValue(content);
			}
		}
	}
}
