/*
 * Holds an Android view that a subclass builds on demand, plus a visibility flag that travels
 * through a Parcel. ensureView calls createView at most once and runs the onViewCreated hook only
 * for a non-null result. Subclasses add their own parcel data through readExtra and writeExtra,
 * and both hooks receive the visibility flag.
 */
package app.format.cursor.view;

import android.content.Context;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;

import app.data.model.ParcelUtils;
import app.model.ParcelLoadable;

import java.util.concurrent.atomic.AtomicReference;

public abstract class LazyView implements ParcelLoadable {

    private boolean visible = true;
    private AtomicReference<View> view = null;

    protected abstract View createView(Context context, ViewGroup parent);

    public final void ensureView(Context context, ViewGroup parent) {
        // The field stays non-null after the first call even when createView returns null, because
        // that null is wrapped. So createView is not retried and onViewCreated is skipped.
        if(this.view == null) {
            final View v = createView(context, parent);
            this.view = new AtomicReference<>(v);
            if(v != null) {
                onViewCreated(context, v);
            }
        }
    }

    protected void onViewCreated(Context context, View view) {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    protected void readExtra(Parcel source, boolean flag) {
    }

    @Override
    public final void readFromParcel(Parcel source) {
        final boolean flag = ParcelUtils.readFlag(source);
        this.visible = flag;
        // The flag is read before the subclass extras, matching the write order in writeToParcel.
        readExtra(source, flag);
    }

    public final LazyView setVisible(boolean visible) {
        this.visible = visible;
        return this;
    }

    protected void writeExtra(Parcel dest, boolean flag) {
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeBoolean(dest, this.visible);
        // The visibility flag must go first, because readFromParcel reads it before calling
        // readExtra.
        writeExtra(dest, visible);
    }

}
