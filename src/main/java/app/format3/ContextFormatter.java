/*
 * Contract for an object that builds its text from an Android Context alone, with no value
 * argument.
 */
package app.format3;

import android.content.Context;

public interface ContextFormatter {
    String format(Context context);
}
