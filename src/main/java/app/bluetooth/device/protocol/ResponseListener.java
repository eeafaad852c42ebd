package app.bluetooth.device.protocol;

/**
 * Gets every parsed reply. The value is null when the reply had no colon.
 */
public interface ResponseListener {

	/** Invoked by an instance of {@link app.bluetooth.device.SerialSearchGatt}. */
	public void onResponse(CommandType response, String value);

}
