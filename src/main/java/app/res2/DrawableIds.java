/*
 * Holds the drawable resource ID of the Wi-Fi connect icon as a constant.
 */
package app.res2;

public final class DrawableIds {

    public static final int wifiConnectIcon = R.drawable.ic_wifi_requires_connect_vector;

}
