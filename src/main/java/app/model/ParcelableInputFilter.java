/*
 * Combines Android text input filtering with Parcelable support in one type.
 */
package app.model;

import android.os.Parcelable;
import android.text.InputFilter;

public interface ParcelableInputFilter extends InputFilter, Parcelable {
	// parcelable interface
}
