/*
 * Resolves text against an Android Context. asTextProvider returns a parcelable provider
 * unchanged, typed only as a TextProvider.
 */
package app.model;

import android.content.Context;
import android.os.Parcelable;

public interface TextProvider<TextType extends CharSequence> {

	TextType resolveText(Context context);

	public static final class TextProviders {

		// forces the compiler to connect both types
		public static final <TextType, Parceling extends TextProvider<? extends TextType> & Parcelable>
				TextProvider<? extends TextType> asTextProvider(Parceling parceling){
			return parceling;
		}

	}

}
