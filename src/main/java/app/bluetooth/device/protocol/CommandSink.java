/*
 * Sends an action with a string value, reporting success as a boolean.
 */
package app.bluetooth.device.protocol;

public interface CommandSink<Action> {

	public boolean send(Action action, String value);

}
