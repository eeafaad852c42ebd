/*
 * Base for saved view state built on AbsSavedState. Subclasses add their own fields after the
 * super state in writeToParcel and read them back in the same order after the Parcel constructor.
 * A null super state is replaced with EMPTY_STATE, since AbsSavedState's constructor refuses a
 * null one.
 */
package de.zentedor.tools.ui.support;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public abstract class ParcelableState extends    AbsSavedState
                                      implements Parcelable {

    protected            ParcelableState(final Parcel        parcel, final ClassLoader loader) { super(parcel, loader); }
    protected            ParcelableState(final Parcelable    parcelable)                       { super((parcelable == (Parcelable)null) ? EMPTY_STATE : parcelable); }

    @Override public     void            writeToParcel   (final Parcel parcel, int flags) { super.writeToParcel(parcel, flags); }

}
