/*
 * Holds array resource ids copied from the generated R class, so callers reach those arrays
 * through these static fields.
 */
package app.resources.ids;

import app.R;

/**
 * Array resource ids.
 */
public final class ArrayIds {
    public static final int salutations = R.array.salutations;
    public static final int THERMOSTAT_ACTIONS = R.array.THERMOSTAT_ACTIONS;
    public static final int THERMOSTAT_ACTIONS_SET = R.array.THERMOSTAT_ACTIONS_SET;
    public static final int USER_NAMES = R.array.USER_NAMES;
}
