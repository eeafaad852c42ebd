/*
 * Maps device query commands to the text tokens sent and received, and resolves a received token
 * back to its constant. SerialSearchGatt uses getValue to build requests and fromValue to route
 * replies.
 */
package app.bluetooth.device.protocol;

import app.data.model.DebugLog;

public enum CommandType {

    /**
     * The empty token lets fromValue("") return this constant directly, without the warning.
     */
    getUnknown			 	(""),
    getAck               	("ACK"),
    getHardwareStatus    	("GETSTATUS"),

    getWlanList         	("GETWLANLIST"),
    getWlanStartList    	("STARTLIST"),
    getWlanAddList      	("ADDLIST"),
    getWlanEndList      	("ENDLIST"),
    getWlanStatus       	("GETWLANSTATUS"),
    getWlanSsid         	("GETSSID"),

    getVersion           	("GETVERSION"),
    getSerial            	("GETSERIAL"),
    getVolWarning        	("GETVOLWARNING"),
    getVolTotal          	("GETVOLTOTAL"),
    getVolCurrent        	("GETVOLCURRENT"),
    getVolCartridge      	("GETVOLCARTRIDGE"),
    getVolCartridgeMax   	("GETVOLCARTRIDGEMAX"),

    getCartridgeType      	("GETCARTRIDGETYPE"),
    getCartridgeLiters    	("GETCARTRIDGELITERS"),

    getWaterHardnessIn     	("GETWATERHARDNESS"),
    getWaterHardnessOut    	("GETWATERHARDNESSOUT"),
    getWaterHardnessUnit   	("GETWATERHARDNESSUNIT")
    ;

    private final String            value;
	private static final String     TAG = CommandType.class.getSimpleName();

    CommandType(String value) {
        this.value = value;
    }

    /**
     * Scans constants in declaration order with equals; "GETSERIAL" stops at getSerial, while
     * "FOO" scans them all, logs a warning and yields getUnknown, and null never matches so it
     * ends the same way.
     */
    public final static CommandType fromValue(String value) {
    	CommandType result;
    	helper : {
	    	boolean finished = false;
	    	int pos = 0;
	    	CommandType[] values = values();
	    	int cnt = values.length;
	    	while ((!finished) && (pos < cnt)) {
	    		if (values[pos].value.equals(value)) {
	    			finished = true;
	    		} else {
	    			pos++;
	    		}
	    	}
	    	if (!finished) {
	    		DebugLog.warn(TAG, "unknown action: " + value);
	    		result = getUnknown;
	    	} else {
	    		result = values[pos];
	    	}
    	}  // helper
    	return result;
    }

    public final String getValue() {
        return value;
    }
    
}
