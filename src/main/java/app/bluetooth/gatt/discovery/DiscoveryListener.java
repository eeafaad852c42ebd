package app.bluetooth.gatt.discovery;

/**
 * Told when the sender's device discovery starts and when it has ended.
 */
public interface DiscoveryListener<Sender> {

	public void onDiscoveryStarted(Sender sender);

	public void onDiscoveryUpdated(Sender sender);

}
