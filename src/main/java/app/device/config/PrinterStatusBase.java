/*
 * Keeps the status of a device entry from two sources: XML attributes handed to applyAttribute,
 * and a Bluetooth serial link. The constructor registers the entry with both parser objects.
 * Attributes the base class leaves unhandled go to connectData.matches, and writeNodeData appends
 * connectData's state after the base class output. BluetoothStatusParser owns the link:
 * onGattReady resets its values, stores the connection and queries the device, each reply passes
 * through onResponse into applyCommand and then onCommand, and run pushes changed settings
 * followed by one save-all command. StatusParser holds a further set of volume, cartridge and
 * hardness settings fed from XML tags or command replies.
 */
package app.device.config;

import android.content.Context;

import app.bluetooth.device.BleDeviceConnection;
import app.bluetooth.device.DeviceTag;
import app.bluetooth.device.SerialSearchGatt;
import app.bluetooth.device.protocol.CommandSink;
import app.bluetooth.device.protocol.CommandType;
import app.bluetooth.device.protocol.ResponseListener;
import app.bluetooth.device.protocol.SerialSearchCallback;
import app.bluetooth.device.protocol.SetCommand;
import app.bluetooth.device.protocol.WlanSsidType;
import app.bluetooth.gatt.GattCharacteristicHandler;
import app.chart.model.ConnectionStatusView;
import app.chart.model.DeviceTimeUtils.DeviceEntry;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.device.config.setting.IntSetting;
import app.device.config.setting.SettingBase;
import app.device.model.FlushType;
import app.device.model.HardnessUnit;
import app.device.model.HeatingType;
import app.device.model.WifiState;
import app.water.setup.BindingActions;
import app.water.setup.BindingActions.BindingAction;
import app.water.setup.NodeMatcher;
import app.water.setup.ResultListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.w3c.dom.Node;

public abstract class PrinterStatusBase <GeneralData extends DeviceStatus<?>, ConnectData extends 
				PrinterStatusBase.StatusParser.ConnectStatusParser,
				BluetoothData extends PrinterStatusBase.StatusParser.BluetoothStatusParser>
		extends DeviceEntry<GeneralData>
	{
	/**
	 * True once onContextReady finds Bluetooth LE available for the device named by the entry's
	 * primary text, and false before that.
	 */
	protected boolean hasBluetooth = false;
	/**
	 * Needs both Bluetooth and an open connection whose search serial equals the primary text. It
	 * changes only when updateReady runs.
	 */
	protected boolean ready = false;
	protected final ConnectData connectData;
	protected final BluetoothData bluetoothData;

	protected PrinterStatusBase(GeneralData sessionData, ConnectData _connectData, BluetoothData _bluetoothData) 	
		{
		super(sessionData);     
		connectData = _connectData;
		bluetoothData = _bluetoothData;
		// Both parser objects must be non-null, since register is called on each during
		// construction.
		connectData.register(this);
		bluetoothData.register(this);
		}

	@Override
	protected final boolean applyAttribute(Node parent, String cType, String cData)
	    {
	    if(super.applyAttribute(parent, cType, cData))
	    	return(true);
	    // Attributes the base class does not claim go to connectData, and its false result tells
	    // the caller the attribute is unknown here.
	    return(connectData.matches(parent, cType, cData));
	    }  
	 
	@Override
	protected final void onContextReady(Context context)
		{
		super.onContextReady(context);
		// Must be set before updateReady runs, since updateReady reads hasBluetooth.
		hasBluetooth = BleDeviceConnection.isBleAvailable(context, data.getPrimaryText());
		updateReady();
		}
	
	protected final void updateReady()
		{
		// For example, Bluetooth available, primary text "A1" and a connection search serial of
		// "A1" give true, while empty primary text or no connection gives false.
		ready = hasBluetooth && bluetoothData.matchesSsid(data.getPrimaryText());
		}
	
	@Override
    protected final void writeNodeData(XmlRequestBuilder cmdXml, Node parent)
	    {
	    // Base class output is written before connectData's state, so the request keeps that
	    // order.
	    super.writeNodeData(cmdXml, parent);
	    connectData.writeState(cmdXml, parent);
	    }
    
    /**
     * Holds volume, cartridge and hardness values that can arrive from XML tags through matches or
     * from command replies through applyCommand, and can be sent back through collectChanges.
     * reset puts them back to fixed defaults.
     */
    public static abstract class StatusParser implements ResultListener
    	{
		
		/**
		 * Final overrides pin matches to Summary's behaviour and make writeState add nothing to
		 * the request.
		 */
		public static abstract class ConnectStatusParser extends ConnectionStatusView.Summary implements NodeMatcher, BindingAction
			{
			@Override
			public final boolean matches(Node parent, String cType, String cData)
			    {
				return(super.matches(parent, cType,cData));
			    }
			
			@Override
			public final void writeState(final XmlRequestBuilder cmdXml, Node parent)
				{
				}
			}
		
		/**
		 * Tracks one serial GATT connection at a time: the field is set in onGattReady and cleared
		 * in onHandlerClosed. Each sending method checks it first and does nothing when it is
		 * null, except requestWlanList, which then reports an end of list.
		 */
		public static abstract class BluetoothStatusParser extends ConnectionStatusView.Summary implements ResponseListener, SerialSearchCallback, BindingActions.Callback
    		{
    		/**
    		 * ======================================================================
    		 * internal Data
    		 * ====================================================================== 
    		 */
    		protected String ssid;
    		protected final IntSetting waterHardnessOut = new IntSetting(this, 0);
    		protected WifiState wlanStatus = WifiState.wsIdle;
    		/**
    		 * Created on the first getWlanStartList and cleared on later ones, so a listener still
    		 * holding it from onWlanList sees it emptied when a new listing starts. It stays null
    		 * until the first start.
    		 */
    		private List<DeviceTag> wlanList = null;
    		/**
    		 * Null while no link is open.
    		 */
    		private SerialSearchGatt connection = null;
    		
    		/**
    		 * ======================================================================
    		 * internal Events
    		 * ====================================================================== 
    		 */
    		
    		private final void sendQueries(boolean setAll)
    			{
				// Only the initial query after a connect also sets the device clock; requestStatus
				// passes false.
				if(setAll)
					sendUnixTime();
				// Each query is sent with a null argument, and replies come back through
				// onResponse because onGattReady registered this object as listener.
				if(connection != null)
					{
					connection.sendCommand(CommandType.getWlanStatus, null);
					connection.sendCommand(CommandType.getWlanSsid, null);
					connection.sendCommand(CommandType.getVersion, null);
					connection.sendCommand(CommandType.getVolWarning, null);
					connection.sendCommand(CommandType.getVolTotal, null);
					connection.sendCommand(CommandType.getVolCurrent, null);
					connection.sendCommand(CommandType.getVolCartridge, null);
					connection.sendCommand(CommandType.getVolCartridgeMax, null);
					connection.sendCommand(CommandType.getCartridgeType, null);	
					connection.sendCommand(CommandType.getCartridgeLiters, null);	
					connection.sendCommand(CommandType.getWaterHardnessIn, null);
					connection.sendCommand(CommandType.getWaterHardnessOut, null);
					connection.sendCommand(CommandType.getWaterHardnessUnit, null);
					}
    			}
    		
    		private final void sendUnixTime()
    			{
    			if(connection != null)
    				{
    				// Seconds since the epoch as a decimal string. For example, getTime() of
    				// 12345678 ms gives 12345 after integer division.
    				long lTime = new Date().getTime() / 1000;
    				String strTime = String.valueOf(lTime);
    				connection.send(SetCommand.setUnixTime, strTime);	
    				}
    			}
    		
    		/**
    		 * ======================================================================
    		 * bluetooth handling
    		 * ====================================================================== 
    		 */
    		
			@Override
			public final void onGattReady(SerialSearchGatt bluetooth)
				{
				// Clears the previous link's values before the new connection is stored, so
				// replies to the queries below fill fresh state.
				reset();
				connection = bluetooth;
				// The listener is in place before any query is sent, and subclasses hear of the
				// connection before the queries go out.
				bluetooth.setListener(this);
				onConnectionChanged(true);
				sendQueries(true);
				}
    
			@Override
    		public final void run() 
				{
				// Works on a single read of the field, so the null check and all sends use the
				// same connection even if onHandlerClosed clears the field meanwhile.
				SerialSearchGatt connection2 = connection;
				if(connection2 != null)
					{
					final boolean bTrace = DebugLog.enabled;
					if(bTrace)
						DebugLog.verbose(this, "sendBluetoothData");           	
					// collectChanges passes this flag to each setting's sendAction, and one
					// setSaveAll follows only if the flag ended true.
					final AtomicBoolean bChanged = new AtomicBoolean(false);
					collectChanges(connection2, bChanged);
					if(bChanged.get())
						SettingBase.dispatchCmd(connection2, SetCommand.setSaveAll, null, bChanged);
					if(bTrace)
						DebugLog.verbose(this, "sendBluetoothDataFinished");
					}	
	    		}
			
			@Override
			public final void onHandlerClosed(GattCharacteristicHandler gatt)
				{
				// Cleared before notifying, so onConnectionChanged(false) and any later call see
				// no connection.
				connection = null;
				onConnectionChanged(false);
				}
    		
			@Override
    		public final void onResponse(CommandType cmd, String value)
	    		{
	    		// The result of applyCommand is not checked, so onCommand runs for every reply,
	    		// handled or not.
	    		applyCommand(cmd, value);
	    		onCommand(cmd);
	    		}
    		
    		/**
			 * ======================================================================
			 * Commands
			 * ====================================================================== 
			 */
    		
			@Override
    		protected final void reset()
    			{
    			// Summary's own values are reset first, then this parser's: hardness output back
    			// to 0, no SSID, and Wi-Fi idle.
    			super.reset();
    			waterHardnessOut.assignAndMarkSaved(0);
    			ssid = null;
    			wlanStatus = WifiState.wsIdle;
    			}
    		
			@Override
    		protected final boolean applyCommand(CommandType cmd, String value)
	    		{
	    		// Summary gets first chance at each reply, and only commands it declines reach
	    		// this switch.
	    		if(super.applyCommand(cmd, value))
	    			return(true);
	    		switch(cmd)
		    		{
	    			case getWaterHardnessOut:
			    		waterHardnessOut.restoreValue(value);
			    		break;
			    		// wlan
		    		case getWlanSsid:
		    			ssid = value;
		    			break;
		    		case getWlanStatus:
		    			// The reply is a numeric code mapped to a WifiState.
		    			wlanStatus = WifiState.fromCode(StringUtils.toInt(value));
		    			break;
		    		case getWlanStartList:
		    			if(wlanList == null)
		    				wlanList = new ArrayList <DeviceTag> ();
		    			else
		    				wlanList.clear();
		    			break;
		    		// Entries arriving before any start are dropped. Each kept entry is tagged
		    		// wstKnownSsid with the reply text as its serial.
		    		case getWlanAddList:
		    			if(wlanList != null)
		    				{
		    				DeviceTag wlanTags = new DeviceTag(WlanSsidType.wstKnownSsid);
		    				wlanTags.setSerial(value);
		    				wlanList.add(wlanTags);
		    				}
		    			break;
		    		case getWlanEndList:
		    			// Hands over wlanList as it stands: null when no start arrived, otherwise
		    			// the reused list.
		    			onWlanList(wlanList);
		    			break;
		    		// known but ignored
		    		case getHardwareStatus:
		    		case getSerial:
		    		case getAck:
		    			break;
	    			default:
			    		// Unknown commands are logged only when debug logging is on, and return
			    		// false.
			    		if(DebugLog.enabled)
			    			DebugLog.warn(this, "unknown Command: " + cmd.getValue() + " (" + value + ")");
			    		return(false);
		    		}
	    		return(true);
	    		}
    		
			@Override
    		protected final void collectChanges(CommandSink<SetCommand> cmdXml, AtomicBoolean bChanged)
		    	{
		    	// Summary's changes go first, then the hardness output setting, all on the same
		    	// sink and flag.
		    	super.collectChanges(cmdXml, bChanged);
		    	waterHardnessOut.sendAction(cmdXml, SetCommand.setWaterHardnessOut, bChanged);
		    	}
    		
    		public final void requestStatus()
    			{
    			// Re-queries every value without setting the device clock again.
    			sendQueries(false);
    			}
    		
    		final boolean matchesSsid(String _ssid)
	    		{
	    		// A null or empty SSID never matches.
	    		if(StringUtils.isNullOrEmpty(_ssid))
	    			return(false);
	    		// Single read of the field, as in run, so the null check and the comparison use
	    		// the same connection.
	    		final SerialSearchGatt aconnection = connection;
	    		return(aconnection != null && StringUtils.isEqual(_ssid, aconnection.getSearchSerial()));
	    		} 
    		
    		protected abstract void onCommand(CommandType cmd);
    		
    		protected abstract void onWlanList(List<DeviceTag> list);
    		
    		protected abstract void onConnectionChanged(boolean connected);
    		
    		// wlan
    		
    		public final void connectWlan(String wlanSsid, String wlanPassword)
    			{
    			// SSID, password and the save command go out at once, while connect and the status
    			// query go through the timed send calls with arguments 100 and 110.
    			if(connection != null)
    				{
    				connection.send(SetCommand.setWlanSsid, wlanSsid);
    				connection.send(SetCommand.setWlanPassword, wlanPassword);
    				connection.send(SetCommand.setWlanSaveData, null);
    				connection.sendSetTimed(SetCommand.setWlanConnect, null, 100);
    				connection.sendCommandTimed(CommandType.getWlanStatus, null, 110);
    				}
    			}
    		
    		public final void requestWlanList()
    			{
    			// Without a connection the end-of-list reply is produced locally through
    			// onResponse, so onWlanList and onCommand still run.
    			if(connection != null)
    				connection.sendCommand(CommandType.getWlanList, null);
    			else
    				onResponse(CommandType.getWlanEndList, null);
    			}
    		}
    	
    	/**
    	 * ======================================================================
		 * internal Data
		 * ======================================================================  
		 */
    	protected String version = null;

		protected final IntSetting volCurrent = new IntSetting(this, 0);
		/**
		 * Plain int rather than a setting, so, like version, it is read but never sent back by
		 * collectChanges.
		 */
		protected int totalVolume;
		protected final IntSetting volWarning = new IntSetting(this, 0);
		protected final IntSetting volCartridge = new IntSetting(this, 0);
		protected final IntSetting volCartridgeMax = new IntSetting(this, 0);
		
		/**
		 * Starts as rtEwc, the same value reset assigns.
		 */
		protected final HeatingType.HeatingTypeHolder cartridgeType = new HeatingType.HeatingTypeHolder(this, null, HeatingType.rtEwc);
		protected final FlushType.FlushTypeHolder cartridgeLiters = new FlushType.FlushTypeHolder(this, null);
		
		protected final IntSetting waterHardnessIn = new IntSetting(this, 0);
		/**
		 * Starts as whDh, the same value reset assigns.
		 */
		protected final HardnessUnit.HardnessUnitHolder waterHardnessUnit = new HardnessUnit.HardnessUnitHolder(this, null, HardnessUnit.whDh);

		protected boolean matches(Node parent, String cType, String cData)
	    	{
	    	// Tag names compare case-insensitively, and an unknown tag returns false so the caller
	    	// can try other handlers.
	    	if(cType.equalsIgnoreCase("VERSION"))
	    		version = cData;
	    	else
	    	if(cType.equalsIgnoreCase("VOLCURRENT"))
	    		volCurrent.loadValue(cData);
	    	else
	    	if(cType.equalsIgnoreCase("VOLTOTAL"))
	    		totalVolume = StringUtils.toInt(cData);
	    	else
	    	if(cType.equalsIgnoreCase("VOLWARNING"))
	    		volWarning.loadValue(cData);
	    	else
	    	if(cType.equalsIgnoreCase("VOLCARTRIDGE"))
	    		volCartridge.loadValue(cData);
	    	else
	    	if(cType.equalsIgnoreCase("VOLCARTRIDGEMAX"))
	    		volCartridgeMax.loadValue(cData);
	    	else
	    	if(cType.equalsIgnoreCase("CARTRIDGETYPE"))
	    		cartridgeType.loadValue(cData);
	    	else
	    	if(cType.equalsIgnoreCase("CARTRIDGELITERS"))
	    		cartridgeLiters.loadValue(cData);
	    	else
	    	if(cType.equalsIgnoreCase("WATERHARDNESS"))
	    		waterHardnessIn.loadValue(cData);
	    	else
	    	if(cType.equalsIgnoreCase("WATERHARDNESSUNIT"))
	    		waterHardnessUnit.loadValue(cData);
	    	else
	    		return(false);
	    	return(true);
	        }  
		
		
		protected void reset()
    		{  	
    		// reset input variables
    		version = null;
    		volCurrent.assignAndMarkSaved(0);
    		totalVolume = 0;
    		volWarning.assignAndMarkSaved(0);
    		volCartridge.assignAndMarkSaved(0);
    		volCartridgeMax.assignAndMarkSaved(0);
    		cartridgeType.assignAndMarkSaved(HeatingType.rtEwc);
    		cartridgeLiters.resetToUnknown();
    		waterHardnessIn.assignAndMarkSaved(0);
    		waterHardnessUnit.assignAndMarkSaved(HardnessUnit.whDh);
    		}
		
		protected boolean applyCommand(CommandType cmd, String value)
    		{
    		// Always assigned before use, because every branch either sets it or returns.
    		SettingBase cSetting;
    		switch(cmd)
    			{
    			// Version and total volume are plain fields and return at once; the other cases
    			// pick a setting for the shared restoreValue call below.
    			case getVersion:
    				version = value;
    				return(true);
    			case getVolTotal:
    				totalVolume = StringUtils.toInt(value);
    				return(true);
    			case getVolCurrent:
    				cSetting = volCurrent;
    				break;
    			case getVolWarning:
    				cSetting = volWarning;
    				break;
    			case getVolCartridge:
    				cSetting = volCartridge;
    				break;
    			case getVolCartridgeMax:
    				cSetting = volCartridgeMax;
    				break;
    			case getCartridgeType:
    				cSetting = cartridgeType;
    				break;
    			case getCartridgeLiters:
    				cSetting = cartridgeLiters;
    				break;
    			case getWaterHardnessIn:
    				cSetting = waterHardnessIn;
    				break;
    			case getWaterHardnessUnit:
    				cSetting = waterHardnessUnit;
    				break;
    			default:
    				return(false);
    			}
    		cSetting.restoreValue(value);
    		return(true);
    		}
    		
		protected void collectChanges(CommandSink<SetCommand> cmdXml, AtomicBoolean bNeedSave)
	    	{
	    	// Every setting gets the same sink and the shared flag, so the flag covers the whole
	    	// batch.
	    	volCurrent.sendAction(cmdXml, SetCommand.setVolCurrent, bNeedSave);
	    	volWarning.sendAction(cmdXml, SetCommand.setVolWarning, bNeedSave);
	    	volCartridge.sendAction(cmdXml, SetCommand.setVolCartridge, bNeedSave);
	    	volCartridgeMax.sendAction(cmdXml, SetCommand.setVolCartridgeMax, bNeedSave);
	    	// An unknown cartridge type is not sent, and the same holds below for an unknown
	    	// hardness unit.
	    	if(cartridgeType.getValue() != HeatingType.rtUnknown)
	    		cartridgeType.sendAction(cmdXml, SetCommand.setCartridgeType, bNeedSave);
	    	cartridgeLiters.sendAction(cmdXml, SetCommand.setCartridgeLiters, bNeedSave);
	    	waterHardnessIn.sendAction(cmdXml, SetCommand.setWaterHardnessIn, bNeedSave);
	    	if(waterHardnessUnit.getValue() != HardnessUnit.whUnknown)
	    		waterHardnessUnit.sendAction(cmdXml, SetCommand.setWaterHardnessUnit, bNeedSave);
	    	}	
    	}

	
	}
