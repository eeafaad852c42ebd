/*
 * Connection kinds, each of which carries a StringIds value as the code that getCode returns.
 */
package app.device.model;

import app.resources.ids.StringIds;

public enum ConnectionType {
	dctInternet(StringIds.I), dctBluetooth(StringIds.H);

	private final int code;

	private ConnectionType(int code) {
		this.code = code;
	}

	public final int getCode() {
		return code;
	}

}
