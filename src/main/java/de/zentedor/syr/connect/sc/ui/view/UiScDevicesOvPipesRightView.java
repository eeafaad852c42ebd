package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.device.model.TreeItem;
import app.resources.ids.DrawableIds;

import de.zentedor.tools.ui.BaseLayout;

/**
 * Mirror of the left pipe bar. Items are drawn from right to left, each stretching to the left
 * content edge.
 */
public final class UiScDevicesOvPipesRightView extends AbstractAreaBarView {
    public UiScDevicesOvPipesRightView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // view
        initialize();
    }

    private final void initialize() {
        // refresh
        refreshEditPreview();
    }

    /**
     * Width is the start tip plus the remaining items at mid width; the start tip counts only when
     * mode is 2 and the first value equals it. Unlike the left view, no thickness is subtracted.
     * Example: total 3, start tip 30, mid 24 and paddedHeight 20 give 30 + 2 * 24 = 78.
     */
    @Override
    final void applyUiData(TreeItem.Task.TaskResult uiState) {
        int contentHeight = 0;
        int contentWidth = 0;
        // Null or empty values measure as 0 wide; the height then depends only on centered.
        int total = uiState != null && uiState.values.size() > 0 ? uiState.twoCount : 0;
        // adjust metrics
        if (total > 0) {
            contentHeight = Math.max(baseHeight, 0);
            int innerWidth = 0;
            Drawable drawable = null;
            // check for start index and use start tip if total state
            if (uiState.mode == 2 && uiState.values.get(0) == uiState.mode) {
                // handle from start tip
                drawable = getAreaDrawableStart();
                if (drawable != null) {
                    innerWidth = Math.max(paddedHeight, Math.max(drawable.getIntrinsicWidth(), 0));
                    if (innerWidth > 0) {
                        // apply
                        contentWidth += innerWidth;
                    }
                }
                // prepare for following items
                --total;
            }
            // apply remaining items if required
            if (total > 0) {
                // use remaining mid items
                drawable = getAreaDrawableMid();
                if (drawable != null) {
                    innerWidth = Math.max(paddedHeight, Math.max(drawable.getIntrinsicWidth(), 0));
                    if (innerWidth > 0) {
                        // apply count to piping width
                        contentWidth += (total * innerWidth);
                    }
                }
            }
        }
        // apply height fill
        contentHeight = centered ? Math.max(totalSize, contentHeight) : contentHeight;
        // store sizes
        desiredWidth = contentWidth;
        desiredHeight = contentHeight;
    }

    @Override
    final int getAreaDrawableMidId() {
        return DrawableIds.pipes_right_mid;
    }

    @Override
    final int getAreaDrawableStartId() {
        return flipped ? DrawableIds.pipes_right_start_flipped : DrawableIds.pipes_right_start;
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
        // Drawing starts scaledWidth to the right of the left padding and walks left; endPosition
        // is the fixed left edge of every item.
        final float startPosition = getPaddingLeft() + scaledWidth;
        final float centerTop = getPaddingTop();
        final float endPosition = getPaddingLeft();
        final float centerBottom = innerHeight + centerTop;
        // The loop runs over twoCount, not values.size(). values is read only for index 0, after
        // checking that it is not empty.
        float lastPosition = startPosition;
        // draw items reverse
        for (int i = uiData.twoCount - 1; i >= 0; --i) {
            final Drawable itemDrawable;
            final float itemWidth;
            // check for start index and use start tip if total state
            if (i == 0 && uiData.mode == 2 && uiData.values.size() > 0 && uiData.values.get(0) == uiData.mode) {
                // draw start tip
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
                // When centered, the start tip keeps its width but is not painted.
                if (!centered) {
                    // deliver drawable
                    itemDrawable.setBounds((int) endPosition, (int) centerTop, (int) lastPosition, (int) centerBottom);
                    itemDrawable.draw(canvas);
                }
            } else {
                // use mid items
                itemDrawable = getAreaDrawableMid();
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
                // deliver drawable
                itemDrawable.setBounds((int) endPosition, (int) centerTop, (int) lastPosition, (int) centerBottom);
                itemDrawable.draw(canvas);
            }
            // prepare for next item
            lastPosition -= itemWidth;
        }
    }
}
