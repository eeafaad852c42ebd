/*
 * Receives a device status given as a CommandType.
 */
package app.bluetooth.device.protocol;

public interface StatusListener {

	public void onStatus(CommandType status);
	
}
