package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base class for custom views that measure themselves from a desired width and height.
 */
public abstract class MeasuredView extends View {
	/**
	 * Constructs an instance of this class.
	 * 
	 * @param context
	 *            Context for new object.
	 */
	protected MeasuredView(Context context) {
		super(context);
	}

	/**
	 * Constructs an instance of this class.
	 * 
	 * @param context
	 *            Context for new object.
	 * @param attrs
	 *            Attributes to use.
	 */
	protected MeasuredView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Retrieves styled attributes for a given attribute set.
	 * 
	 * @param context
	 *            Context used for retrieving attributes.
	 * @param attrs
	 *            Attribute set to read.
	 * @param styleableIds
	 *            Attributes to retrieve.
	 * @return Retrieved attributes.
	 */
	public static final TypedArray obtainStyles(Context context, AttributeSet attrs, int[] styleableIds) {
		return ViewUtils.obtainStyledAttributes(context, attrs, styleableIds);
	}

	/**
	 * Indicates if the padding is to be added to the desired size when measuring.
	 * 
	 * @return false
	 */
	protected boolean shouldAddPadding() {
		// Subclasses returning true get the view's padding added to the desired size in
		// onMeasure().
		return false;
	}

	/**
	 * Resolves the given sizes against the measure specs and the suggested minimum sizes and sets them as the
	 * measured dimension.
	 */
	protected final void setMeasuredSize(int spec1, int size1, int spec2, int size2) {
		// Width and height are resolved separately, each against its own spec and the view's
		// suggested minimum.
		setMeasuredDimension(BaseLayout.resolveMeasuredSize(spec1, size1, getSuggestedMinimumWidth()),
																				BaseLayout.resolveMeasuredSize(spec2, size2, getSuggestedMinimumHeight()));
	}

	/**
	 * Retrieves the desired height for the view.
	 * 
	 * @return Desired height for this view.
	 */
	protected int getDesiredHeight() {
		return 100;
	}

	/**
	 * Retrieves the desired width for the view.
	 * 
	 * @return Desired width for this view.
	 */
	protected int getDesiredWidth() {
		return 100;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int suggestedWidth = getDesiredWidth();
		final int suggestedHeight = getDesiredHeight();
		final boolean addMargin = shouldAddPadding();
		// Example: a desired width of 100 and a horizontal padding of 16 give 116 before the spec
		// is applied.
		final int width = (addMargin ? BaseLayout.getHorizontalPadding(this) + suggestedWidth : suggestedWidth);
		final int height = (addMargin ? BaseLayout.getVerticalPadding(this) + suggestedHeight : suggestedHeight);

		setMeasuredSize(widthMeasureSpec, width, heightMeasureSpec, height);
	}
}
