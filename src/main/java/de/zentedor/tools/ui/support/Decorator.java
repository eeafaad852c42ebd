package de.zentedor.tools.ui.support;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Decoration drawn over a view after its children: a drawable given directly by the decoration attribute or by
 * the decoration of the style the decorationStyle attribute names. The static members accept a null decorator.
 */
public final class Decorator {
	/**
	 * What the owner's fitSystemWindows() does.
	 */
	public enum FitResult {
		/**
		 * The owner's default handling applies and its result is returned.
		 */
		fswReturnSuperOfOwner,
		/**
		 * The owner's default handling applies, but the insets are not reported as consumed.
		 */
		fswReturnFalseAndCallSuperOfOwner,
	}

	private Drawable decoration = null;

	/**
	 * Creates a decorator from a view's attributes.
	 *
	 * @param decorationIndex Index of the decoration attribute (a drawable).
	 * @param styleIndex      Index of the decorationStyle attribute (a style holding a decoration).
	 */
	public static final Decorator create(View owner, TypedArray attrs, int decorationIndex, int styleIndex) {
		final Decorator decorator = new Decorator();

		decorator.applyAttributes(owner, attrs, decorationIndex, styleIndex);

		return decorator;
	}

	/**
	 * Reads the decoration; a decoration attribute wins over the one of the decorationStyle.
	 */
	public final void applyAttributes(View owner, TypedArray attrs, int decorationIndex, int styleIndex) {
		this.decoration = attrs.getDrawable(decorationIndex);

		final int styleResId = attrs.getResourceId(styleIndex, 0);

		if ((this.decoration == null) && (styleResId != 0)) {
			final Context context = owner.getContext();
			final TypedArray style = context.obtainStyledAttributes(styleResId, new int[] { app.R.attr.decoration });

			try {
				this.decoration = style.getDrawable(0);
			} finally {
				style.recycle();
			}
		}
	}

	/**
	 * Lets the decoration ask the owner to redraw it.
	 */
	public static final void attach(Decorator decorator, View owner) {
		if ((decorator != null) && (decorator.decoration != null)) {
			decorator.decoration.setCallback(owner);
			owner.invalidate();
		}
	}

	/**
	 * Draws the decoration over the given bounds, or over the whole owner if bounds is null.
	 */
	public static final void draw(Decorator decorator, Canvas canvas, View owner, Rect bounds) {
		if ((decorator != null) && (decorator.decoration != null)) {
			if (bounds != null) {
				decorator.decoration.setBounds(bounds);
			} else {
				decorator.decoration.setBounds(0, 0, owner.getWidth(), owner.getHeight());
			}

			decorator.decoration.draw(canvas);
		}
	}

	/**
	 * An owner with a decoration takes the insets as padding but leaves them to its siblings too, as the
	 * decoration covers the window edge; an owner without one handles the insets as usual.
	 */
	public static final FitResult fit(Decorator decorator, View owner, Rect insets) {
		return (((decorator != null) && (decorator.decoration != null)) ? FitResult.fswReturnFalseAndCallSuperOfOwner : FitResult.fswReturnSuperOfOwner);
	}
}
