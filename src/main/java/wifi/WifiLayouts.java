package wifi;

// R.layout value 0x7f0c0041
public final class WifiLayouts {

    /**
     * Aliases R.layout.layout_host_motion under a name outside the generated resource class.
     */
    public static final int layoutRes = R.layout.layout_host_motion;
}
