/*
 * Contract for objects that export their state as a Parcelable and later restore it from that
 * data, given a ViewPoster.
 */
package app.core.storage;

import android.os.Parcelable;

import app.core.ViewPoster;

public interface Persistable
{
	public abstract Parcelable saveState();

	public abstract void restoreState(Parcelable data, ViewPoster handler);
}
