/*
 * Abstract ViewGroup base that reads a shared set of styled attributes when it is built. It keeps
 * a tab-order start value and an optional stroke outline drawn beneath its content, and supplies
 * static measuring helpers for subclasses. Each constructor obtains a TypedArray for the same
 * styleable array and passes it to readAttributes, which recycles it and attaches the outline.
 * Subclasses create and validate layout params through abstract factories, which the final
 * generateLayoutParams and checkLayoutParams overrides route to. The measuring helpers fit
 * together as a chain: shrink specs by padding, measure children against them, then finish with
 * applyMeasuredSize, which clamps to the minimum size and the original specs.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import app.res.ResourceIds;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.core.StringUtils;
import de.zentedor.tools.ui.support.StrokeOutline;

/**
 * The type parameter is the params class returned by the three generateLayoutParams overrides;
 * subclasses bind it through newDefaultParams, newParams and copyParams.
 */
public abstract class BaseLayout<LayoutParams extends ViewGroup.LayoutParams> extends ViewGroup implements ResourceContext.ContextProvider {

    /**
     * Read by every constructor; readAttributes matches getIndex results against ResourceIds index
     * constants for this array.
     */
    private static final int[] styleAttrs = ResourceIds.STYLEABLE_BASE_LAYOUT;

    /**
     * Stays -1 unless set by the tab-order attribute or setTabOrderBegin; this class only stores
     * and returns it.
     */
    private int tabOrderBegin = -1;

    /**
     * Null unless a stroke color, width or radius attribute was present; handed as-is to
     * StrokeOutline in readAttributes and onDraw, even when null.
     */
    private StrokeOutline decoration = null;

    /**
     * Created lazily by getThreadSafeContext and then reused for the life of the view.
     */
    private ResourceContext threadSafeContext = null;

    /**
     * Without an AttributeSet the array comes from obtainStyledAttributesBase; all three
     * constructors end in readAttributes.
     */
    protected BaseLayout(Context context) {
        super(context);

        final TypedArray arr = obtainStyledAttributesBase(styleAttrs);
        readAttributes(arr);
    }

    protected BaseLayout(Context context, AttributeSet attributes) {
        super(context, attributes);

        final TypedArray arr = obtainStyledAttrs(attributes, styleAttrs);
        readAttributes(arr);
    }

    /**
     * The style argument goes both to the ViewGroup constructor and, as the default style, to the
     * attribute lookup.
     */
    protected BaseLayout(Context context, AttributeSet attributes, int style) {
        super(context, attributes, style);

        final TypedArray arr = obtainStyledWithDefault(attributes, style, styleAttrs);
        readAttributes(arr);
    }

    //region util
    protected static final int adjustWidthSpec(View view, int measure) {
        // Only AT_MOST and EXACTLY carry a bound, so only they are shrunk by left plus right
        // padding, clamped at 0 and rebuilt with the same mode; UNSPECIFIED is returned unchanged.
        // Example: EXACTLY 200 with 16 padding on each side becomes EXACTLY 168.
        final int size, mode = View.MeasureSpec.getMode(measure);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            size = subtractFromSize(measure, getHorizontalPadding(view));
            measure = MeasureSpec.makeMeasureSpec(size, mode);
        }

        return measure;
    }

    public static final int getVerticalPadding(View view) {
        return view.getPaddingTop() + view.getPaddingBottom();
    }

    public static final int getHorizontalPadding(View view) {
        return view.getPaddingLeft() + view.getPaddingRight();
    }

    /**
     * Picks one axis's final size from the spec mode: AT_MOST caps the wanted size, UNSPECIFIED
     * takes it, EXACTLY takes the spec size. Example: AT_MOST 300 with size 350 gives 300,
     * UNSPECIFIED gives 350.
     */
    private static final int resolveSpecSize(int spec, int size) {
        int result;
        switch (MeasureSpec.getMode(spec)) {
            case MeasureSpec.AT_MOST:
                result = Math.min(size, MeasureSpec.getSize(spec));
                break;
            case MeasureSpec.UNSPECIFIED:
                result = size;
                break;
            // The default label sits with EXACTLY, so any unknown mode is treated as exact.
            default:
            case MeasureSpec.EXACTLY:
                result = MeasureSpec.getSize(spec);
                break;
        }
        return result;
    }

    /**
     * The wanted size is first raised to the minimum, then resolved against the spec. Example:
     * padded 80 and minimum 120 under AT_MOST 100 give max 120, capped to 100.
     */
    public static final int resolveMeasuredSize(int spec, int paddedSize, int minimumSize) {
        return resolveSpecSize(spec, Math.max(paddedSize, minimumSize));
    }
    /**
     * Static counterparts of the obtainStyled* instance helpers for callers with a Context but no
     * view; defStyle moves to last place in the ViewUtils call.
     */
    public static final TypedArray obtainAttributesWithStyle(Context context, AttributeSet attrs, int defStyle, int[] systemAttrs) {return ViewUtils.obtainStyledAttributesWithStyle(context, attrs, systemAttrs, defStyle); }
    public static final TypedArray obtainAttributes(Context context, AttributeSet attrs, int[] systemAttrs) { return ViewUtils.obtainStyledAttributes(context, attrs, systemAttrs); }
    public static final TypedArray obtainAttributesPlain(Context context, int[] systemAttrs) { return ViewUtils.obtainStyledAttributesSimple(context, systemAttrs); }

    /**
     * Visits only the indices the AttributeSet actually supplied, so absent attributes keep their
     * field defaults. The array is recycled in finally and must not be used afterwards; a null
     * array skips both the loop and the recycle.
     */
    private final void readAttributes(TypedArray a) {
        if (a != null) try {
            final int max = a.getIndexCount();

            // StrokeOutline.fromAttributes reads color, width and radius together, so the outline
            // is built once on the first of the three indices met and later ones are skipped.
            boolean outlinePending = true;
            for (int i = 0; i < max; ++i) {
                final int index = a.getIndex(i);

                if (index == ResourceIds.INDEX_TAB_ORDER_BEGIN) tabOrderBegin = a.getInt(index, tabOrderBegin);
                else if (index == ResourceIds.INDEX_STROKE_COLOR || index == ResourceIds.INDEX_STROKE_WIDTH || index == ResourceIds.INDEX_RADIUS ) {
                    if (outlinePending) {
                        outlinePending = false;

                        decoration = StrokeOutline.fromAttributes(a, ResourceIds.INDEX_STROKE_COLOR, ResourceIds.INDEX_STROKE_WIDTH, ResourceIds.INDEX_RADIUS);
                    }
                }
                else if (DebugLog.enabled) DebugLog.warn(this, "Unhandled Index: " + index);
            }
        } finally { a.recycle(); }

        // Runs after the loop, and also when no outline attribute was present, in which case
        // decoration is still null.
        StrokeOutline.attachTo(decoration, this);
    }

    // statics
    protected static final boolean isVisible(View view) { return  view != null && view.getVisibility() != GONE; }

    /**
     * Measures a child directly against the parent's specs with zero padding and no margins; a
     * child without LayoutParams is measured as WRAP_CONTENT in both directions.
     */
    protected static final void measureChildView(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        final ViewGroup.LayoutParams lp;
        lp = child.getLayoutParams();
        child.measure(getChildMeasureSpec(parentWidthMeasureSpec, 0, lp != null ? lp.width : ViewGroup.LayoutParams.WRAP_CONTENT), getChildMeasureSpec(parentHeightMeasureSpec, 0, lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }
    /**
     * Never below 0, so padding larger than the spec size yields a zero size rather than a
     * negative one.
     */
    private static final int subtractFromSize(int param, int amount) {
        return Math.max(View.MeasureSpec.getSize(param) - amount, 0);
    }

    //endregion

    protected static final int getVerticalMarginOrZero(MarginLayoutParams lp) { return lp == null ? 0 : lp.topMargin + lp.bottomMargin; }

    /**
     * lp must not be null; the OrZero variants return 0 for a null argument instead.
     */
    protected static final int getVerticalMargin(MarginLayoutParams lp) { return lp.topMargin + lp.bottomMargin; }

    protected static final int getHorizontalMarginOrZero(MarginLayoutParams margin) { return margin == null ? 0 : getHorizontalMargin(margin); }

    // util
    protected static final int getHorizontalMargin(MarginLayoutParams margin) { return margin.leftMargin + margin.rightMargin; }

    /**
     * Same as adjustWidthSpec but subtracts top plus bottom padding.
     */
    protected static final int adjustHeightSpec(View view, int measure) {
        final int size, mode = View.MeasureSpec.getMode(measure);
        if (mode == MeasureSpec.AT_MOST || mode == MeasureSpec.EXACTLY) {
            size = subtractFromSize(measure, getVerticalPadding(view));
            measure = MeasureSpec.makeMeasureSpec(size, mode);
        }

        return measure;
    }

    public final String getResourceString(int stringId) { return StringUtils.getString(getContext(), stringId); }

    protected final TypedArray obtainStyledWithDefault(AttributeSet attributes, int defStyle, int[] systemAttrs) { return ViewUtils.obtainStyledAttributesWithStyle(getContext(), attributes, systemAttrs, defStyle); }
    protected final TypedArray obtainStyledAttrs(AttributeSet attributes, int[] systemAttrs) { return ViewUtils.obtainStyledAttributes(getContext(), attributes, systemAttrs); }
    protected final TypedArray obtainStyledAttributesBase(int[] systemAttrs) { return ViewUtils.obtainStyledAttributesSimple(getContext(), systemAttrs); }

    /**
     * When a subclass returns false, both save and restore handle only this view's own state and
     * skip its children; one hook drives both directions so they stay consistent.
     */
    protected boolean useStandardStateSaving() { return true; }

    protected abstract boolean isValidLayoutParams(android.view.ViewGroup.LayoutParams params);

    /**
     * Final step of a measure pass: the sizes passed in should already include padding; each is
     * raised to the suggested minimum and resolved against its spec before being set.
     */
    protected final void applyMeasuredSize(int widthSpec, int widthSize, int heightSpec, int heightSize) {
        final int minW, minH, resultW, resultH;

        minW = getSuggestedMinimumWidth();
        minH =getSuggestedMinimumHeight();

        resultW = resolveMeasuredSize(widthSpec, widthSize, minW);
        resultH = resolveMeasuredSize(heightSpec, heightSize, minH);

        setMeasuredDimension(resultW, resultH);
    }

    /**
     * Null is rejected here, so isValidLayoutParams is only ever called with non-null params.
     */
    @Override
    protected final boolean checkLayoutParams(android.view.ViewGroup.LayoutParams p) { return p != null && isValidLayoutParams(p); }

    @Override
    protected final void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        if (DebugLog.enabled) DebugLog.verbose(this, "dispatchRestoreInstanceState");

        if (useStandardStateSaving())
            super.dispatchRestoreInstanceState(container);
        else
            super.dispatchThawSelfOnly(container);
    }

    @Override
    protected final void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        if (DebugLog.enabled) DebugLog.verbose(this, "dispatchSaveInstanceState");

        if (useStandardStateSaving())
            super.dispatchSaveInstanceState(container);
        else
            super.dispatchFreezeSelfOnly(container);
    }

    /**
     * Off by default; when a subclass returns true, setEnabled passes the new state on to the
     * children through ViewUtils.
     */
    protected boolean shouldPropagateEnabled() { return false; }

    /**
     * All generateLayoutParams entry points are final and delegate to the abstract factories, so
     * subclasses customize params only through newDefaultParams, newParams and copyParams.
     */
    @Override
    protected final LayoutParams generateDefaultLayoutParams() { return newDefaultParams(); }

    @Override
    public final LayoutParams generateLayoutParams(AttributeSet attr) { return newParams(attr); }

    @Override
    protected final LayoutParams generateLayoutParams(android.view.ViewGroup.LayoutParams p) { return copyParams(p); }

    protected final int getTabOrderBegin() { return tabOrderBegin; }

    /**
     * Built from getContext() on the first call and cached; later calls return the same instance.
     */
    @Override
    public final ResourceContext getThreadSafeContext() { return threadSafeContext == null ? threadSafeContext = new ResourceContext(getContext()) : threadSafeContext; }

    /**
     * Counts children that are not GONE; INVISIBLE children still count.
     */
    public final int countVisibleChildren() {
        int result = 0;
        View c;
        for (int i = 0, max = getChildCount(); i < max; ++i)
            if (isVisible(c = getChildAt(i)))
                ++result;

        return result;
    }

    protected abstract LayoutParams newDefaultParams();

    protected abstract LayoutParams newParams(AttributeSet attrs);

    protected abstract LayoutParams copyParams(android.view.ViewGroup.LayoutParams copied);

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawn before super.onDraw, so whatever the superclass and the children draw lands on top
        // of the outline.
        StrokeOutline.draw(decoration, this, canvas);
        super.onDraw(canvas);
    }

    /**
     * Instance shortcuts that apply the padding-based spec adjustment to this layout itself.
     */
    protected final int adjustHeightSpec(int measure) { return adjustHeightSpec(this, measure); }

    @Override
    public void setEnabled(boolean isEnabled) { super.setEnabled(isEnabled); if (shouldPropagateEnabled()) ViewUtils.setChildrenEnabled(this, isEnabled); }

    public final void setTabOrderBegin(int id) { tabOrderBegin = id; }

    protected final int adjustWidthSpec(int measure) { return adjustWidthSpec(this, measure); }
}
