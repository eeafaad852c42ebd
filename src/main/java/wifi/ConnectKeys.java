package wifi;

/**
 * Ids of the Wi-Fi connect screen: its saved-state keys and its message view.
 */
public final class ConnectKeys {
    public static final int connected = R.id.connected;
    public static final int message = R.id.message;
    public static final int messageText = R.id.messageText;
    public static final int request = R.id.request;
    public static final int result = R.id.result;
    public static final int state = R.id.state;
    public static final int task = R.id.task;
}
