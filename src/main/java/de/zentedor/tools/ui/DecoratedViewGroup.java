package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import app.res.ResourceIds;
import de.zentedor.tools.ui.support.Decorator;

/**
 * View group whose drawing and system window fitting are handled by a {@link Decorator}.
 *
 * @param <LayoutParams> Layout parameters type of the children.
 */
public abstract class DecoratedViewGroup<LayoutParams extends ViewGroup.LayoutParams> extends BaseLayout<LayoutParams> {
	private static final int[] STYLEABLE_ATTRS = ResourceIds.decoratedStyleable;

	private final Decorator decorator = new Decorator();

	protected DecoratedViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyAttributes(ViewUtils.obtainStyledAttributes(context, attrs, STYLEABLE_ATTRS));
	}

	private final void applyAttributes(TypedArray attrs) {
		if (attrs != null) {
			try {
				decorator.applyAttributes(this, attrs, ResourceIds.defStyleAttr, ResourceIds.defStyleRes);
			} finally {
				// Recycled in finally so a failing decorator does not keep the typed array.
				attrs.recycle();
			}
		}

		// The decorator is attached even when no attributes were obtained.
		Decorator.attach(decorator, this);
	}

	@Override
	protected final void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		// Decoration is drawn after the children, so it lies on top of them.
		Decorator.draw(decorator, canvas, this, null);
	}

	@Override
	protected final boolean fitSystemWindows(Rect insets) {
		final Decorator.FitResult result = Decorator.fit(decorator, this, insets);

		// The decorator decides whether the default handling of the view group applies.
		switch (result) {
			case fswReturnFalseAndCallSuperOfOwner: {
				// The default handling runs, but false is returned so the insets are not reported
				// as consumed.
				super.fitSystemWindows(insets);

				return false;
			}

			case fswReturnSuperOfOwner: {
				return super.fitSystemWindows(insets);
			}

			default: {
				return false;
			}
		}
	}
}
