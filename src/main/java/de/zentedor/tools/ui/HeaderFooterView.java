/*
 * Lays out up to three children: an optional header, a content container and an optional footer,
 * with the header and footer each placed on one side of the content according to its position
 * value. The constructor reads the styled attributes, asks the subclass factories for the views,
 * adds them directly, and only then sets initialized. After that, every addView overload forwards
 * other views into the content container. onMeasure and onLayout both handle the header first,
 * then the footer, then the content, each placement shrinking the space left for the next. The
 * content's transition mode comes from an attribute or, if absent, from which sides the header and
 * footer occupy.
 */
package de.zentedor.tools.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;

import app.res.ResourceIds;
import app.data.model.DebugLog;
import app.ui.worker.ResultFragment;

/**
 * Mit Hilfe von {@link #addView(android.view.View, int, android.view.ViewGroup.LayoutParams)} können Views in die Container hinzugefügt werden
 */
public abstract class HeaderFooterView<HeaderView extends View, FooterView extends View, ContentView extends ContentLayout> extends BaseLayout<ViewGroup.LayoutParams> {

    /**
     * Read once in the constructor by this class's own readAttributes, separately from
     * BaseLayout's attributes.
     */
    private static final int[] attrs = ResourceIds.STYLEABLE_HEADER_FOOTER;

    /**
     * All three are set only during construction; header and footer stay null when their subclass
     * factory returns null.
     */
    private HeaderView headerView = null;
    private ContentView contentView = null;
    private FooterView footerView = null;
    // positions 1 and 4 lie left of the content, 16 right of it, 32 below it and any other value above it
    private int headerPosition = 2;
    /**
     * Uses the same position codes as headerPosition; the default 32 puts the footer below the
     * content.
     */
    private int footerPosition = 32;

    /**
     * False while the constructor adds header, content and footer as direct children; true
     * afterwards, which turns on forwarding in the addView overloads.
     */
    private boolean initialized = false;

    // clears the side of the content's transition mode that is taken by otherView
    private static final int adjustGravity(int layoutGravity, View otherView, int workingGravity) {
        // A null otherView occupies no side, so the mode is returned unchanged. Example: header at
        // the default 2 and footer at 32, both present, give 15 & ~2 = 13, then 13 & ~8 = 5.
        if (otherView != null) {
            if (workingGravity == 1 || workingGravity == 4)
                layoutGravity &= ~1;
            else if (workingGravity == 16)
                layoutGravity &= ~4;
            else if (workingGravity == 32)
                layoutGravity &= ~8;
            else
                layoutGravity &= ~2;
        }

        return layoutGravity;
    }

    /**
     * readAttributes here runs after BaseLayout has handled its own styleable and calls the
     * abstract create*View and get*LayoutSize methods, so subclass overrides run before the
     * subclass constructor body and its field initializers.
     */
    protected HeaderFooterView(Context context, AttributeSet attributes) {
        super(context, attributes);

        final TypedArray arr = obtainAttributes(context, attributes, attrs);
        readAttributes(arr);
    }
    /**
     * True only after construction, for a non-null view other than the content container; such
     * views go into the container instead of this layout.
     */
    private final boolean isContentChild(View view) { return initialized && contentView != null && view != null && contentView != view; }

    /**
     * Side positions 1, 4 and 16 fill the height and use the given size as width; any other
     * position fills the width and uses it as height. Example: a header at 16 with WRAP_CONTENT is
     * added MATCH_PARENT high and WRAP_CONTENT wide.
     */
    private final void addPositionedView(View view, int position, int fallbackIfInvalid) {
        final int w, h;
        if (position == 1 || position == 4 || position == 16) {
            //noinspection SuspiciousNameCombination
            h = LayoutParams.MATCH_PARENT;
            w = fallbackIfInvalid;
        }
        else {
            w = LayoutParams.MATCH_PARENT;
            h = fallbackIfInvalid;
        }

        // Goes through the overridden addView, which adds to this layout directly because
        // initialized is still false here.
        addView(view, w, h);
    }

    /**
     * Any non-null params are accepted, since BaseLayout.checkLayoutParams already rejects null.
     */
    @Override
    protected final boolean isValidLayoutParams(LayoutParams p) { return true; }

    /**
     * Called once from the constructor; a null header or footer leaves that slot empty and its
     * side free in the content's transition mode.
     */
    protected abstract ContentView createContentView(Context context);
    protected abstract HeaderView createHeaderView(Context context);
    protected abstract FooterView createFooterView(Context context);

    /**
     * Size for the header's free dimension in addPositionedView: its width when placed at a side,
     * its height otherwise.
     */
    protected int getHeaderLayoutSize(Context context) { return LayoutParams.WRAP_CONTENT; }

    protected int getFooterLayoutSize(Context context) { return LayoutParams.WRAP_CONTENT; }

    @SuppressLint("SwitchIntDef")
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only AT_MOST and EXACTLY give a bound; under UNSPECIFIED the available size starts at 0,
        // but child specs keep the UNSPECIFIED mode, so that 0 is no limit.
        final int modeW = View.MeasureSpec.getMode(widthMeasureSpec), modeH = View.MeasureSpec.getMode(heightMeasureSpec);
        final boolean widthMeasurable = modeW == MeasureSpec.AT_MOST || modeW == MeasureSpec.EXACTLY;
        final boolean heightMeasurable = modeH == MeasureSpec.AT_MOST || modeH == MeasureSpec.EXACTLY;

        int availableWidth = widthMeasurable ? Math.max(0, View.MeasureSpec.getSize(widthMeasureSpec) - getHorizontalPadding(this)) : 0;
        int availableHeight = heightMeasurable ? Math.max(0, View.MeasureSpec.getSize(heightMeasureSpec) - getVerticalPadding(this)) : 0;

        // sideWidth sums widths of side-placed views and stackHeight heights of stacked ones so
        // the content's size can be added to them; resultWidth and resultHeight hold the largest
        // extent so far.
        int resultWidth = 0, resultHeight = 0, sideWidth = 0, stackHeight = 0;

        if (isVisible(headerView)) {
            final int w, h;
            measureChildView(headerView, MeasureSpec.makeMeasureSpec(availableWidth, modeW), MeasureSpec.makeMeasureSpec(availableHeight, modeH));
            w = headerView.getMeasuredWidth();
            h = headerView.getMeasuredHeight();
            // Unlike onLayout, 32 falls into the default here, because above and below both stack
            // vertically and cost only height.
            switch (headerPosition) {
                case 1:
                case 4:
                case 16:
                    resultWidth += w;
                    sideWidth += w;
                    resultHeight = Math.max(resultHeight, h);
                    availableWidth = Math.max(0, availableWidth - w);
                    break;
                default:
                    resultWidth = Math.max(resultWidth, w);
                    resultHeight += h;
                    stackHeight += h;
                    availableHeight = Math.max(0, availableHeight - h);
                    break;
            }
        }

        // The footer is measured in whatever space the header left. Example: with 400 available
        // width and a header at 1 measuring 100 wide, the footer is offered 300.
        if (isVisible(footerView)) {
            final int w, h;
            measureChildView(footerView, MeasureSpec.makeMeasureSpec(availableWidth, modeW), MeasureSpec.makeMeasureSpec(availableHeight, modeH));
            w = footerView.getMeasuredWidth();
            h = footerView.getMeasuredHeight();
            switch (footerPosition) {
                case 1:
                case 4:
                case 16:
                    resultWidth += w;
                    sideWidth += w;
                    resultHeight = Math.max(resultHeight, h);
                    availableWidth = Math.max(0, availableWidth - w);
                    break;
                default:
                    resultWidth = Math.max(resultWidth, w);
                    resultHeight += h;
                    stackHeight += h;
                    availableHeight = Math.max(0, availableHeight - h);
                    break;
            }
        }

        if (isVisible(contentView)) {
            measureChildView(contentView, MeasureSpec.makeMeasureSpec(availableWidth, modeW), MeasureSpec.makeMeasureSpec(availableHeight, modeH));
            // Content adds to the side widths and stacked heights but cannot shrink a larger
            // header or footer extent. Example: a side header 100 wide with content 250 wide gives
            // 350; a stacked header 500 wide keeps 500.
            resultWidth = Math.max(resultWidth, sideWidth + contentView.getMeasuredWidth());
            resultHeight = Math.max(resultHeight, stackHeight + contentView.getMeasuredHeight());
        }

        // Padding is added back before applyMeasuredSize clamps to the minimum size and the
        // original specs.
        applyMeasuredSize(widthMeasureSpec, resultWidth + getHorizontalPadding(this), heightMeasureSpec, resultHeight + getVerticalPadding(this));
    }

    /**
     * All five addView overloads are final and route the same way through isContentChild, so a
     * child added from XML or code after construction lands in the content container.
     */
    @Override
    public final void addView(View view) { if (isContentChild(view)) contentView.addView(view); else super.addView(view); }

    @Override
    public final void addView(View view, int index) { if (isContentChild(view)) contentView.addView(view, index); else super.addView(view, index); }

    @Override
    public final void addView(View view, int index, LayoutParams params) { if (isContentChild(view)) contentView.addView(view, index, params); else super.addView(view, index, params); }

    @Override
    public final void addView(View view, LayoutParams params) {if (isContentChild(view)) contentView.addView(view, params); else super.addView(view, params); }

    @Override
    public final void addView(View view, int width, int height) {if (isContentChild(view)) contentView.addView(view, width, height); else super.addView(view, width, height); }

    /**
     * Forwarded unchanged to the content container, which is set during construction.
     */
    public final <ResultData> void runTask(ResultFragment.ActivityResultFragment<?, ?, ResultData, ?> fragment, ContentLayout.ResultHandler<ResultData> handler) { contentView.runTask(fragment, handler); }

    public final ContentView getContentView() { return contentView; }
    public final FooterView getFooterView() { return footerView; }
    public final HeaderView getHeaderView() { return headerView; }

    /**
     * Plain ViewGroup.LayoutParams without margins; onLayout places children without reading any
     * margins.
     */
    @Override
    protected final LayoutParams newDefaultParams() { return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); }

    @Override
    protected final LayoutParams newParams(AttributeSet attrs) { return new LayoutParams(getContext(), attrs); }

    @Override
    protected final LayoutParams copyParams(LayoutParams copied) { return new LayoutParams(copied); }

    @SuppressLint("SwitchIntDef")
    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        // The four edges start at the padded bounds; each placed header or footer moves one edge
        // inward, so the content receives the remaining rectangle.
        int startX = getPaddingLeft(), startY = getPaddingTop(), endX = getMeasuredWidth() - getPaddingRight(), endY = getMeasuredHeight() - getPaddingBottom();

        if (isVisible(headerView)) {
            final int measuredW, measuredH;
            measuredW = headerView.getMeasuredWidth();
            measuredH = headerView.getMeasuredHeight();
            // Side positions center the view vertically in the remaining height; 32 and the
            // default center it horizontally in the remaining width, and max(...,0) keeps a
            // negative span out of the centering. Example: remaining height 300 and a header 100
            // high at 1 give top = startY + (300 - 100) / 2 = startY + 100.
            switch (headerPosition) {
                case 1:
                case 4:
                    headerView.layout(startX, startY + (Math.max(endY - startY, 0) - measuredH) / 2, startX + measuredW, startY + (Math.max(endY - startY, 0) - measuredH) / 2 + measuredH);
                    startX += measuredW;
                    break;
                case 16:
                    headerView.layout( endX - measuredW, startY + (Math.max(endY - startY, 0) - measuredH) / 2, endX, startY + (Math.max(endY - startY, 0) - measuredH) / 2 + measuredH);
                    endX -= measuredW;
                    break;
                case 32:
                    headerView.layout( startX + (Math.max(endX - startX, 0) - measuredW) / 2, endY - measuredH, startX + (Math.max(endX - startX, 0) - measuredW) / 2 + measuredW, endY);
                    endY -= measuredH;
                    break;
                default:
                    headerView.layout( startX + (Math.max(endX - startX, 0) - measuredW) / 2, startY, startX + (Math.max(endX - startX, 0) - measuredW) / 2 + measuredW, startY + measuredH);
                    startY += measuredH;
                    break;
            }
        }

        // The footer follows the same rules against the edges the header left, so with both on the
        // same side the footer lies next to the header, further inward.
        if (isVisible(footerView)) {
            final int measuredW, measuredH;
            measuredW = footerView.getMeasuredWidth();
            measuredH = footerView.getMeasuredHeight();
            switch (footerPosition) {
                case 1:
                case 4:
                    footerView.layout(startX, startY + (Math.max(endY - startY, 0) - measuredH) / 2, startX + measuredW, startY + (Math.max(endY - startY, 0) - measuredH) / 2 + measuredH);
                    startX += measuredW;
                    break;
                case 16:
                    footerView.layout( endX - measuredW, startY + (Math.max(endY - startY, 0) - measuredH) / 2, endX, startY + (Math.max(endY - startY, 0) - measuredH) / 2 + measuredH);
                    endX -= measuredW;
                    break;
                case 32:
                    footerView.layout( startX + (Math.max(endX - startX, 0) - measuredW) / 2, endY - measuredH, startX + (Math.max(endX - startX, 0) - measuredW) / 2 + measuredW, endY);
                    endY -= measuredH;
                    break;
                default:
                    footerView.layout( startX + (Math.max(endX - startX, 0) - measuredW) / 2, startY, startX + (Math.max(endX - startX, 0) - measuredW) / 2 + measuredW, startY + measuredH);
                    startY += measuredH;
                    break;
            }
        }

        if (isVisible(contentView)) {
            final int measuredW, measuredH;
            measuredW = contentView.getMeasuredWidth();
            measuredH = contentView.getMeasuredHeight();
            // Content is centered at its measured size in what remains; if it measured larger than
            // that space, the offset turns negative and it extends past both edges.
            contentView.layout( startX + (Math.max(endX - startX, 0) - measuredW) / 2, startY + (Math.max(endY - startY, 0) - measuredH) / 2, startX + (Math.max(endX - startX, 0) - measuredW) / 2 + measuredW, startY + (Math.max(endY - startY, 0) - measuredH) / 2 + measuredH);
        }
    }

    public final void setLoading(boolean isLoading) { contentView.setLoading(isLoading); }

    // utils
    private final void readAttributes(TypedArray arr) {
        // bgRes 0 means no content style; positionOverride -1 means the transition mode is derived
        // from the header and footer positions below.
        int bgRes = 0, positionOverride = -1;
        boolean loading = false;
        // Only indices present in the AttributeSet are visited, so headerPosition and
        // footerPosition keep their defaults 2 and 32 when absent; the array is recycled
        // afterwards.
        if (arr != null) try {
            final int max = arr.getIndexCount();
            for (int i = 0; i < max; ++i) {
                final int index = arr.getIndex(i);
                if (index == ResourceIds.INDEX_HEADER_POSITION) headerPosition = arr.getInt(index, headerPosition);
                else if (index == ResourceIds.INDEX_FOOTER_POSITION) footerPosition = arr.getInt(index, footerPosition);
                else if (index == ResourceIds.INDEX_CONTENT_STYLE) bgRes = arr.getResourceId(index, bgRes);
                else if (index == ResourceIds.INDEX_LOADING) loading = arr.getBoolean(index, loading);
                else if (index == ResourceIds.INDEX_TRANSITION_MODE) positionOverride = arr.getInt(index, positionOverride);
                else if (DebugLog.enabled) DebugLog.warn(this, "Unhandled Index: " + index);
            }
        } finally { arr.recycle(); }

        final Context context = getContext();

        // Cleared first so the header, content and footer added below bypass the forwarding in
        // addView.
        initialized = false;

        // Added before the content, so the header is child index 0 and is drawn beneath later
        // children.
        if ((headerView = createHeaderView(context)) != null) addPositionedView(headerView, headerPosition, getHeaderLayoutSize(context));

        // A non-zero content style wraps the context in a ContextThemeWrapper only for the content
        // container, not for header or footer; the container is added filling both dimensions.
        addView(contentView = createContentView(bgRes == 0 ? context : new ContextThemeWrapper(context, bgRes)), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        if ((footerView = createFooterView(context)) != null) addPositionedView(footerView, footerPosition, getFooterLayoutSize(context));

        // computed after the views are created, since it depends on which of them exist
        if (positionOverride == -1)
            positionOverride =
                adjustGravity(
                    adjustGravity(
                        15,
                        headerView,
                        headerPosition),
                    footerView,
                    footerPosition);
        // A result of 0, explicit or derived, leaves the content's transition mode untouched.
        if (positionOverride != 0) contentView.setTransitionMode(positionOverride, false);

        // From here on, addView forwards every other view into contentView.
        initialized = true;

        // The loading attribute takes effect only in the layout editor preview; at runtime this
        // class applies it only through setLoading.
        if (loading && isInEditMode()) contentView.setLoading(true);
    }


}
