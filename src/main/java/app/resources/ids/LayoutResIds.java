package app.resources.ids;

import app.R;

/**
 * Layout resource ids of the building sub-pages.
 */
public final class LayoutResIds {
    public static final int WATER_SOFTENING_SUBPAGE = R.layout.water_softening_subpage;
}
