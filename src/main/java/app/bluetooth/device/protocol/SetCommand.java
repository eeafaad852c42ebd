/*
 * Maps device setting commands to their text tokens; it offers only getValue, with no lookup from
 * a token back to a constant.
 */
package app.bluetooth.device.protocol;

public enum SetCommand {
	
	  /**
	   * Carries an empty token, so joinKey in SerialSearchGatt refuses to build a command from it.
	   */
	  setUnknown			("")
	, setUnixTime			("SETUNIXTIME")

	, setWlanSsid			("SETSSID")
	, setWlanPassword		("SETPASSWORD")
	, setWlanSaveData		("SAVEWLANDATA")
	, setWlanConnect		("WLANCONNECT")

	, setVolWarning			("SETVOLWARNING")
	, setVolCurrent			("SETVOLCURRENT")
	, setVolCartridge		("SETVOLCARTRIDGE")
	, setVolCartridgeMax	("SETVOLCARTRIDGEMAX")

	, setCartridgeType		("SETCARTRIDGETYPE")
	, setCartridgeLiters 	("SETCARTRIDGELITERS")

	, setWaterHardnessIn 	("SETWATERHARDNESS")
	, setWaterHardnessOut 	("SETWATERHARDNESSOUT")
	, setWaterHardnessUnit 	("SETWATERHARDNESSUNIT")
	, setSaveAll			("SAVEALL")
	;
	
	private final String		value;
	
	SetCommand(String value) {
		this.value = value;
	}
	
	public final String getValue() {
		return value;
	}

    
}
