/*
 * Draws the left-hand pipe strip of a device overview from a task result. applyUiData turns the
 * result into a desired width and height, and onDraw lays the items out right-aligned inside the
 * padding, walking the values list from last to first. Value 0 draws a solid coloured block,
 * possibly with a fill bar reaching to the right edge; value 1 only leaves a gap; value 2 draws a
 * pipe drawable, using the start tip for the first item when mode is 2. The block colour comes
 * from the fillColor XML attribute, with blue when it is unset or zero, and the scaled metrics
 * come from the parent class.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.device.model.TreeItem;
import app.resources.ids.DrawableIds;
import app.res.ResourceIds;
import app.data.model.DebugLog;

import de.zentedor.tools.ui.BaseLayout;
import de.zentedor.tools.ui.ViewUtils;

public final class UiScDevicesOvPipesLeftView extends AbstractAreaBarView {
    // constants
    private static final int[] attrs = ResourceIds.UiScDevicesOvPipesLeftView;
    // common fields
    private final Paint fillPaint = new Paint();
    // held fields
    private RectF scratchRect = null;

    // construction
    public UiScDevicesOvPipesLeftView(Context context, AttributeSet attributeSet) {
        // The attributes are read only after the parent constructor has run, and reading them ends
        // in refreshEditPreview, so the colour is in place before that refresh.
        super(context, attributeSet);
        // init attributes
        readAttributes(ViewUtils.obtainAttributes(context, attributeSet, UiScDevicesOvPipesLeftView.attrs));
    }

    // private methods
    private final void readAttributes(TypedArray typedArray) {
        // Zero marks "not set", so an attribute that is explicitly fully transparent (0) is also
        // replaced by blue below.
        int fillColor = 0;
        if (typedArray != null) {
            try {
                final int size = typedArray.getIndexCount();
                if (size > 0) {
                    for (int i = 0; i < size; ++i) {
                        final int key = typedArray.getIndex(i);
                        if (key == ResourceIds.UiScDevicesOvPipesLeftView_fillColor) {
                            fillColor = typedArray.getColor(key, fillColor);
                        } else {
                            if (DebugLog.enabled) {
                                DebugLog.log(this, "Unhandled Index: " + key);
                            }
                        }
                    }
                }
            } finally {
                // Recycling in finally returns the typed array even if a read throws.
                typedArray.recycle();
            }
        }
        if (fillColor == 0) {
            fillColor = Color.BLUE;
        }
        this.fillPaint.setColor(fillColor);
        // FILL style makes every drawRect in onDraw paint a solid block and not an outline.
        this.fillPaint.setStyle(Paint.Style.FILL);
        // refresh
        refreshEditPreview();
    }

    /**
     * One RectF is reused across draws so onDraw allocates nothing after the first use; setEmpty
     * clears the bounds left by the previous draw, and callers get the same instance every time.
     */
    private final RectF obtainScratchRect() {
        if (this.scratchRect == null) {
            this.scratchRect = new RectF();
        } else {
            this.scratchRect.setEmpty();
        }
        return this.scratchRect;
    }

    // protected methods
    @Override
    final void applyUiData(final TreeItem.Task.TaskResult uiState) {
        // Example: count 2 and totalSize 10 give 20; twoCount 3 with values[0] == 2 and mode 2
        // adds the start tip as max(paddedHeight 24, intrinsic 30) = 30; the remaining 2 items use
        // the mid drawable as max(24, 20) - thickness 4 = 20 each, adding 40, for a desired width
        // of 90.
        int contentWidth = 0;
        int contentHeight = 0;
        // apply item data to content size
        int itemInnerWidth = 0;
        int iterations = 0;
        // With a null result or empty values the width stays 0 and the height stays 0 unless
        // centered later raises it to totalSize.
        if (uiState != null && uiState.values.size() > 0) {
            // initialize dimensions
            contentHeight = Math.max(baseHeight, 0);
            // Each counted item adds totalSize to the width, independent of the drawable items.
            if (uiState.count > 0) {
                // apply thickness
                contentWidth += uiState.count * totalSize;
            }
            // The item count comes from twoCount, not from the size of values.
            iterations = uiState.twoCount;
            if (iterations > 0) {
                // apply first item size
                if (uiState.values.get(0) == 2) {
                    // filling
                    int firstItemWidth = 0;
                    Drawable outerDrawable = null;
                    // Mode 2 measures the first filling item with the start tip; any other mode
                    // measures it like a mid section.
                    if (uiState.mode == 2) {
                        // use start tip
                        outerDrawable = getAreaDrawableStart();
                        if (outerDrawable != null) {
                            // configure tip
                            firstItemWidth = Math.max(paddedHeight, Math.max(outerDrawable.getIntrinsicWidth(), 0));
                            if (firstItemWidth > 0) {
                                contentWidth += firstItemWidth;
                            }
                        }
                    } else {
                        // use mid
                        outerDrawable = getAreaDrawableMid();
                        if (outerDrawable != null) {
                            // configure mid
                            firstItemWidth = Math.max(paddedHeight, Math.max(outerDrawable.getIntrinsicWidth(), 0));
                            if (firstItemWidth > 0) {
                                contentWidth += firstItemWidth;
                            }
                        }
                    }
                    // prepare for following items
                    --iterations;
                }
                // apply suitable items otherwise
                if (iterations > 0) {
                    // get suitable item
                    final Drawable innerDrawable = getAreaDrawableMid();
                    if (innerDrawable != null) {
                        // use drawable metrics, but only sections
                        itemInnerWidth = Math.max(paddedHeight, Math.max(innerDrawable.getIntrinsicWidth(), 0));
                        if (uiState.count > 0) {
                            // When counted items exist, each mid section is measured thinner by
                            // thickness.
                            itemInnerWidth -= thickness;
                        }
                        if (itemInnerWidth > 0) {
                            // apply count
                            contentWidth += iterations * itemInnerWidth;
                        }
                    }
                }
            }
        }
        // apply height fill
        contentHeight = centered ? Math.max(totalSize, contentHeight) : contentHeight;
        // store sizes
        desiredWidth = contentWidth;
        // The sizes are only stored in the inherited fields here; nothing is measured or redrawn
        // by this method.
        desiredHeight = contentHeight;
    }

    @Override
    final int getAreaDrawableMidId() {
        return DrawableIds.pipes_left_mid;
    }

    @Override
    final int getAreaDrawableStartId() {
        // flipped selects the mirrored start tip, while the mid section has one drawable for both
        // directions.
        return flipped ? DrawableIds.pipes_left_start_flipped : DrawableIds.pipes_left_start;
    }

    @Override
    protected final void onDraw(final Canvas canvas) {
        // default drawing
        super.onDraw(canvas);
        // without canvas ...
        // ... or UI data we can stop immediately
        if (canvas == null || uiData == null) {
            return;
        }
        // determine content width
        final int innerWidth = getWidth() - BaseLayout.getHorizontalPadding(this);
        // determine content height
        final int innerHeight = getHeight() - BaseLayout.getVerticalPadding(this);
        if (innerWidth <= 0 || innerHeight <= 0) {
            // no content size, no layout
            return;
        }
        // Content is right-aligned: for width 200, padding 10 on each side and scaledWidth 120,
        // innerWidth is 180 and drawing starts at 10 + 60 = 70.
        final float startPosition = getPaddingLeft() + (innerWidth - scaledWidth);
        final float centerTop = getPaddingTop();
        // endPosition is the inner right edge; drawables and the fill bar stretch up to it.
        final float endPosition = getWidth() - getPaddingRight();
        final float centerBottom = centerTop + innerHeight;
        float lastPosition = startPosition;
        // Only the value-0 item at this index gets the partial fill treatment below.
        final int fillState = uiData.getFirstIndex();
        RectF baseRect = null;
        // Walking backwards puts the last value leftmost, and lastPosition only ever grows to the
        // right.
        for (int i = uiData.values.size() - 1; i >= 0; --i) {
            Drawable itemDrawable = null;
            float itemWidth = 0;
            switch (uiData.values.get(i)) {
                // A start item takes scaledPadding + scaledBaseHeight + scaledPadding of width,
                // and the block fills only the middle part.
                case 0: // start
                    // determine start position
                    lastPosition += scaledPadding;
                    // set new item rectangle to be drawn
                    float upside = lastPosition;
                    float rightSide = upside + scaledBaseHeight;
                    lastPosition = rightSide + scaledPadding;
                    // scale drawing by total size
                    if (scaledTotalSize > 0) {
                        // The fill item gets the shaped drawing only when not centered; centered
                        // views paint it as a plain full-height block.
                        if (i == fillState && !centered) {
                            // vertically centered fill area
                            final float fillTop = centerTop + (innerHeight - Math.min((float) innerHeight, scaledBaseHeight)) / 2.0F;
                            final float fillBottom = Math.min(centerBottom, scaledBaseHeight + fillTop);
                            // Kind 1 draws the block from the top down to fillBottom, kind 2 draws
                            // it at full height, and any other kind draws it at full height with
                            // no fill bar; kinds 1 and 2 add the bar only when mode is not 2.
                            switch (uiData.kind) {
                                case 1:
                                    if (uiData.mode != 2) {
                                        // item down to the fill
                                        canvas.drawRect(upside, centerTop, rightSide, fillBottom, fillPaint);
                                        // remainder
                                        baseRect = obtainScratchRect();
                                        // The bar runs from the block's right edge to endPosition
                                        // at the band height. It is painted after the loop, so it
                                        // lies over any pipe drawables to its right.
                                        baseRect.set(rightSide, fillTop, endPosition, fillBottom);
                                    }
                                    break;
                                case 2:
                                    // full item
                                    canvas.drawRect(upside, centerTop, rightSide, centerBottom, fillPaint);
                                    if (uiData.mode != 2) {
                                        // remainder
                                        baseRect = obtainScratchRect();
                                        baseRect.set(rightSide, fillTop, endPosition, fillBottom);
                                    }
                                    break;
                                default:
                                    // full item, no remainder
                                    canvas.drawRect(upside, centerTop, rightSide, centerBottom, fillPaint);
                                    break;
                            }
                        } else {
                            // full item, no remainder
                            canvas.drawRect(upside, centerTop, rightSide, centerBottom, fillPaint);
                        }
                    }
                    break;
                case 1: // string
                    // A string item advances by the same width as a start item but draws nothing.
                    lastPosition += scaledBaseHeight + (scaledPadding * 2);
                    break;
                case 2: // filling
                    // Index 0 is visited last and therefore sits rightmost, so the start tip can
                    // only end the strip on the right.
                    if (i == 0 && uiData.mode == 2) {
                        // use start tip
                        itemDrawable = getAreaDrawableStart();
                        if (itemDrawable == null) {
                            // invalid configuration
                            continue;
                        }
                        // take drawable metrics
                        itemWidth = Math.max(scaledMidSize, Math.max(itemDrawable.getIntrinsicWidth(), 0) * scaleFactor);
                        if (!(itemWidth > 0)) {
                            // invalid configuration
                            continue;
                        }
                        // When centered, the tip is not drawn, but its width is still skipped, so
                        // the following positions do not shift.
                        if (!centered) {
                            // deliver drawable
                            itemDrawable.setBounds((int) lastPosition, (int) centerTop, (int) endPosition, (int) centerBottom);
                            itemDrawable.draw(canvas);
                        }
                    } else {
                        // use mid as regular fill
                        itemDrawable = getAreaDrawableMid();
                        if (itemDrawable == null) {
                            // invalid configuration
                            continue;
                        }
                        // take drawable metrics, following items overlap by the padding
                        itemWidth = Math.max(scaledMidSize, Math.max(itemDrawable.getIntrinsicWidth(), 0) * scaleFactor) - (i == 0 ? 0 : scaledPadding);
                        // deliver drawable
                        itemDrawable.setBounds((int) lastPosition, (int) centerTop, (int) endPosition, (int) centerBottom);
                        itemDrawable.draw(canvas);
                        if (!(itemWidth > 0)) {
                            // invalid configuration
                            continue;
                        }
                    }
                    // prepare for next item
                    lastPosition += itemWidth;
                    break;
            }
        }
        // apply remainder if requested
        if (baseRect != null && !centered) {
            // paint remainder
            canvas.drawRect(baseRect, fillPaint);
        }
    }
}
