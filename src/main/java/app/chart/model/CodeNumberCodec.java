package app.chart.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Spanned;

import app.model.ParcelableInputFilter;

/**
 * Typed codes: letters and digits, letters in capitals.
 */
public final class CodeNumberCodec {

	private CodeNumberCodec() {
	}

	/**
	 * Input filter for a code field: drops every character that is neither a letter nor a digit
	 * and turns lower-case letters into capitals.
	 */
	public static final class CodeInputFilter implements ParcelableInputFilter {

		public static final Parcelable.Creator<CodeInputFilter> CREATOR = new Parcelable.Creator<CodeInputFilter>() {
			@Override
			public final CodeInputFilter createFromParcel(Parcel in) {
				return new CodeInputFilter();
			}

			@Override
			public final CodeInputFilter[] newArray(int size) {
				return new CodeInputFilter[size];
			}
		};

		@Override
		public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
			final StringBuilder builder = new StringBuilder(end - start);
			boolean changed = false;
			for (int i = start; i < end; i++) {
				final char c = source.charAt(i);
				if (Character.isLetterOrDigit(c)) {
					final char upper = Character.toUpperCase(c);
					builder.append(upper);
					changed |= (upper != c);
				} else
					changed = true;
			}
			// null keeps the source as it is.
			return changed ? builder.toString() : null;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
		}
	}
}
