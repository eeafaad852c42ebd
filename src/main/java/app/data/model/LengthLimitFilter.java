/*
 * Parcelable input filter that caps text length by delegating to Android's
 * InputFilter.LengthFilter. Only the limit crosses the parcel. The delegate is not stored; it is
 * created on the first filter call, so a filter rebuilt from a parcel recreates it when first
 * used.
 */
package app.data.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;

import app.model.ParcelableInputFilter;

public final class LengthLimitFilter implements ParcelableInputFilter {
	public static final Parcelable.Creator<LengthLimitFilter> CREATOR = new Parcelable.Creator<LengthLimitFilter>(){
		@Override
		public final LengthLimitFilter createFromParcel(Parcel in) {
			return new LengthLimitFilter(in);
		}

		@Override
		public final LengthLimitFilter[] newArray(int size) {
			return new LengthLimitFilter[size];
		}
	};
	private final int maxLength;
	private InputFilter lengthFilter = null;

	public LengthLimitFilter(int maxLength) {
		super();
		this.maxLength = maxLength;
	}

	private LengthLimitFilter(Parcel in) {
		this.maxLength = ParcelUtils.readInt(in);
	}

	@Override
	public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		if (this.lengthFilter == null) {
			// Lazy creation means both constructors only need to set maxLength.
			this.lengthFilter = new InputFilter.LengthFilter(maxLength);
		}
		return lengthFilter.filter(source, start, end, dest, dstart, dend);
	}

	/* PARCELABLE */
	@Override
	public final int describeContents() {
		return 0;
	}

	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		// A single int, matching the one read in the private constructor.
		ParcelUtils.writeInt(dest, this.maxLength);
	}
}
