/*
 * Android input filter that accepts an edit only when the whole text after the edit parses as an
 * int inside two bounds, inclusive. The bounds are written to and read from a parcel in the same
 * order: min, then max.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import app.model.ParcelableInputFilter;

public final class IntRangeFilter implements ParcelableInputFilter {
	public static final Parcelable.Creator<IntRangeFilter> CREATOR = new Parcelable.Creator<IntRangeFilter>() {
		@Override
		public final IntRangeFilter createFromParcel(Parcel in) {
			return new IntRangeFilter(in);
		}

		@Override
		public final IntRangeFilter[] newArray(int size) {
			return new IntRangeFilter[size];
		}
	};

	private final int min;
	private final int max;

	public IntRangeFilter(int min, int max) {
		super();
		this.min = min;
		this.max = max;
	}

	private IntRangeFilter(Parcel in) {
		this.min = ParcelUtils.readInt(in);
		this.max = ParcelUtils.readInt(in);
	}

	private static final boolean inRange(int a, int b, int c) {
		// Bounds work in either order: inRange(10, 1, 5) takes the second branch and checks 5 >= 1
		// && 5 <= 10.
		return b > a ? c >= a && c <= b : c >= b && c <= a;
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		try {
			// Rebuilds the text as it would read after the edit: dest before dstart, the new
			// source slice, then dest after dend. For dest "12", dstart = dend = 1 and source "5",
			// the value is "152".
			CharSequence prefix = dstart > 0 ? dest.subSequence(0, dstart) : null;
			CharSequence sub = source.subSequence(start, end);
			CharSequence suffix = dend < dest.length() ? dest.subSequence(dend, dest.length()) : null;
			final String value;
			if (prefix == null) {
				if (suffix == null) {
					value = sub.toString();
				} else {
					value = sub.toString() + suffix.toString();
				}
			} else {
				if (suffix == null) {
					value = prefix.toString() + sub.toString();
				} else {
					value = prefix.toString() + sub.toString() + suffix.toString();
				}
			}
			// Returning null keeps the edit as typed. Text that is not a whole int, such as a lone
			// minus sign or a number beyond int range, makes parseInt throw; it falls through to
			// the "" return, which drops the inserted text.
			if (inRange(min, max, Integer.parseInt(value))) {
				return null;
			}
		} catch (NumberFormatException nfe) {}
		return "";
	}

	/* Parcelable */
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		ParcelUtils.writeInt(dest, this.min);
		ParcelUtils.writeInt(dest, this.max);
	}
}
