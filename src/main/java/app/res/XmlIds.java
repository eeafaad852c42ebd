package app.res;

import app.R;

/**
 * XML resource ids of the app config and the connect section.
 */
public final class XmlIds {
	public static final int appConfig = R.xml.app_config;
	public static final int connect = R.xml.connect;
}
