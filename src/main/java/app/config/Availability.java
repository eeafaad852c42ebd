/*
 * Single check that decides whether an action can be offered for a given Android Context.
 */
package app.config;

import android.content.Context;

public interface Availability {
    boolean isAvailable(Context context);
}
