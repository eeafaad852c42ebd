/*
 * ActivityHost built around an existing Intent, used to pass activity results. The factories
 * return null when given a null Intent, so callers can pass a missing result through unchanged.
 * ofIntentWithContext also sets the context's class loader, which is used when Parcelable extras
 * are read back.
 */
package de.zentedor.tools.ui.support;

import android.content.Context;
import android.content.Intent;

import app.data.model.ActivityHost;

public final class IntentResult extends ActivityHost {

    private                        IntentResult(final Intent      intent, final ClassLoader classLoader) {
        // A loader is set only when one is given, so the factories without a context leave the
        // class loader untouched.
        super(null, intent); if (classLoader != (ClassLoader)null) setClassLoader(classLoader);
    }

    /**
     * A null ctx still wraps the Intent, just without setting a class loader.
     */
    public static final IntentResult ofIntentWithContext(final Context ctx, final Intent data) {
        return (data != (Intent)null) ? new IntentResult(data, (ctx != (Context)null) ? ctx.getClassLoader() : null)
                                      : (IntentResult)null;
    }

    /**
     * Wraps a fresh empty Intent, giving ResultData something to store its extra into.
     */
    public static final IntentResult createEmpty         (                                                         ) { return new IntentResult(new Intent(), null); }
    public static final IntentResult of                  (final Intent data                                        ) {
        return (data != (Intent)null) ? new IntentResult(data, null)
                                      : (IntentResult)null;
    }

    @Override public                      Intent buildIntent      (  ) { return super.buildIntent();        }
    /**
     * Returns whatever buildIntent produces, so getIntent and buildIntent give the same result.
     */
    @Override public    final             Intent getIntent        (  ) { return buildIntent();              }
}
