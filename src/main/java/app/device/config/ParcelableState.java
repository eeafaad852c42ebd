/*
 * Parcelable base that stores a state object supplied by the subclass under one fixed key.
 * writeToBundle puts whatever saveState returns, and readFromBundle passes a found value to
 * restoreState.
 */
package app.device.config;

import android.os.Parcelable;

import app.data.model.Bundle2;
import app.resources.ids.ViewIds;

public abstract class ParcelableState implements Parcelable {

    private static final int stateKey = ViewIds.stateKey;

    protected abstract Parcelable saveState();

    protected abstract void restoreState(final Parcelable state);

    @Override
    public final int describeContents() {
        return 0;
    }

    public final void readFromBundle(final app.data.model.ResourceActivity bundle) {
        final Parcelable state = bundle.getParcelable(stateKey);
        // A missing entry skips restoreState, so subclasses never receive null through this path.
        if (state != null)
            restoreState(state);
    }

    public final void writeToBundle(final Bundle2 bundle) {
        final Parcelable state = saveState();
        bundle.putParcelable(stateKey, state);
    }
}
