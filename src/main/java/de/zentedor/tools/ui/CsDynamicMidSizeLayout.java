/*
 * Lays out visible children in a single row or column, split into three slots (0, 1, 2) placed one
 * after another along the main axis, with each child stacking within its slot. onMeasure measures
 * every child at its natural main-axis size into leftSizes. measureAxis then does one of three
 * things: it grows one MATCH_PARENT child into the leftover space, pads the order's first slot, or
 * shrinks slots in GroupOrder's order and re-measures their children in measureGroups. Whichever
 * path runs, the final slot sizes end up in rightSizes. onLayout depends on that state from the
 * latest measure pass: it copies rightSizes into midSizes, turns them into slot start offsets, and
 * places each child at its slot's running offset, clipped to the slot's end. Children whose
 * gravity asks to fill the cross axis are collected while measuring and measured again once the
 * cross size is known.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.res.ResourceIds;
import app.data.model.BitUtils;
import app.data.model.DebugLog;
import de.zentedor.tools.ui.support.AttrFlags;

import java.util.ArrayList;
import java.util.Collection;

public final class CsDynamicMidSizeLayout extends BaseLayout<CsDynamicMidSizeLayout.CsLayoutParams> {
    /**
     * Attribute set read by the constructor; only the horizontal, order and layoutGravity indices
     * are applied, and any others are logged when DebugLog is enabled.
     */
    private static final int[] styleAttrs = ResourceIds.DynamicMidSizeLayout;
    /**
     * Main axis: false stacks slots top to bottom by height, true left to right by width.
     */
    private boolean horizontal = false;
    /**
     * Shrink order of the slots; the constructor's setOrder(0) makes it slot 1, then 2, then 0
     * unless the order attribute is set.
     */
    private final GroupOrder order = new GroupOrder();
    /**
     * Content gravity, used by onLayout to offset the whole content within the padded area.
     */
    private int gravity = 3;
    /**
     * Natural slot sizes and minimums from the first measuring pass; distributeSize overwrites
     * them with target sizes, which measureGroups then uses up child by child.
     */
    private final SizeTracker leftSizes = new SizeTracker();
    /**
     * Final slot sizes after measureAxis; onLayout reads them to clip each child to the end of its
     * slot.
     */
    private final SizeTracker rightSizes = new SizeTracker();
    /**
     * Scratch tracker used only by onLayout: a copy of rightSizes that becomes running slot
     * offsets.
     */
    private final SizeTracker midSizes = new SizeTracker();
    /**
     * Content size without padding: x is width and y is height, summed along the main axis and
     * maximised across it.
     */
    private final Point measuredSize = new Point();
    /**
     * Reused list of children to re-measure on the cross axis, allocated lazily by
     * takePendingViews.
     */
    private Collection<View> pendingViews = null;

    /**
     * Order in which the three slots give up space when the content does not fit.
     */
    private static final class GroupOrder {
        /**
         * Slot that gives up space first, since distributeSize lets it absorb the overflow before
         * second and third. measureAxis also adds spare space on an exact spec to this slot, and
         * findExpandableChild prefers a child in it.
         */
        private int first;
        private int second;
        private int third;

        private GroupOrder() {
            setOrder(0);
        }

        /**
         * Maps the order attribute to a permutation of slots 0 to 2: 1 gives 1,0,2; 2 gives 2,1,0;
         * 3 gives 2,0,1; 4 gives 0,1,2; 5 gives 0,2,1; any other value, including 0, gives 1,2,0.
         */
        private final void setOrder(int mode) {
            if (mode != 1) {
                if (mode != 2) {
                    if (mode == 3) {
                        this.first = 2;
                        this.second = 0;
                        this.third = 1;
                        return;
                    } else if (mode != 4) {
                        if (mode != 5) {
                            this.first = 1;
                            this.second = 2;
                            this.third = 0;
                            return;
                        }
                        this.first = 0;
                        this.second = 2;
                        this.third = 1;
                        return;
                    } else {
                        this.first = 0;
                        this.second = 1;
                        this.third = 2;
                        return;
                    }
                }
                this.first = 2;
                this.second = 1;
                this.third = 0;
                return;
            }
            this.first = 1;
            this.second = 0;
            this.third = 2;
        }
    }

    /**
     * Sizes (size*) and minimum sizes (min*) of the three slots along the main axis.
     */
    private static final class SizeTracker {
        /**
         * Minimum sizes per slot, each the sum of its children's sizeWithMargin values.
         */
        private int min0;
        private int min1;
        private int min2;
        /**
         * Main-axis sizes per slot including margins; after shiftGroups these hold slot start
         * offsets instead.
         */
        private int size0;
        private int size1;
        private int size2;

        /**
         * Adds the full size plus margin to the slot's size and the child's minimum to its min.
         * Any slot value other than 1 or 2 counts as slot 0, as in every per-slot method of this
         * tracker.
         */
        private final void addChild(int slot, int size, int margin, int weight) {
            int sizeWithMargin = sizeWithMargin(size, margin, weight);
            size += margin;
            if (slot != 1) {
                if (slot != 2) {
                    this.size0 += size;
                    this.min0 += sizeWithMargin;
                    return;
                }
                this.size2 += size;
                this.min2 += sizeWithMargin;
                return;
            }
            this.size1 += size;
            this.min1 += sizeWithMargin;
        }

        /**
         * Minimum outer size of a child: weight plus margin when weight lies in 0..size, otherwise
         * the full size plus margin. For example, size 120 with margin 8 gives 58 for weight 50,
         * 128 for weight 200 or -1, and only 8 for the default weight 0, so a child left at 0 can
         * shrink down to its margin.
         */
        private static final int sizeWithMargin(int size, int margin, int weight) {
            if (weight < 0 || weight > size) {
                return size + margin;
            }
            return weight + margin;
        }

        private final void reset() {
            this.size0 = 0;
            this.size1 = 0;
            this.size2 = 0;
            this.min0 = 0;
            this.min1 = 0;
            this.min2 = 0;
        }

        private final void copyFrom(SizeTracker sizeTracker) {
            if (sizeTracker != this) {
                this.size0 = sizeTracker.size0;
                this.size1 = sizeTracker.size1;
                this.size2 = sizeTracker.size2;
                this.min0 = sizeTracker.min0;
                this.min1 = sizeTracker.min1;
                this.min2 = sizeTracker.min2;
            }
        }

        /**
         * Children without CsLayoutParams fall into slot 0.
         */
        private static final int getSlot(CsLayoutParams csLayoutParams) {
            return csLayoutParams == null ? 0 : csLayoutParams.slot;
        }

        private final int getSize(int slot) {
            if (slot != 1) {
                return slot != 2 ? this.size0 : this.size2;
            }
            return this.size1;
        }

        private final int getMin(int slot) {
            if (slot != 1) {
                return slot != 2 ? this.min0 : this.min2;
            }
            return this.min1;
        }

        private final int totalSize() {
            return (this.size0 + this.size1) + this.size2;
        }

        /**
         * Returns the main-axis end for a child starting at childStart, cut at the end of its slot
         * (start plus the sizes of the preceding slots plus its own) and never before childStart.
         * E.g. slot 1 with size0 100, size1 80, start 10, childStart 120 and childSize 100:
         * childEnd 220 is cut to 190. It expects plain sizes, not a tracker already turned into
         * offsets by shiftGroups.
         */
        private final int clampPosition(int slot, int start, int childStart, int childSize) {
            int childEnd;
            int groupSize;
            if (slot != 1) {
                childEnd = childSize + childStart;
                if (slot != 2) {
                    groupSize = this.size0;
                } else {
                    start = (start + this.size0) + this.size1;
                    groupSize = this.size2;
                }
            } else {
                childEnd = childSize + childStart;
                start += this.size0;
                groupSize = this.size1;
            }
            return Math.max(Math.min(childEnd, start + groupSize), childStart);
        }

        /**
         * Tests bit 1 << slot in a mask built by distributeSize.
         */
        private final boolean isFlagSet(int flags, int slot) {
            int bit = 1 << slot;
            return (flags & bit) == bit;
        }

        /**
         * Turns the slot sizes into the start offsets of the slots.
         */
        private final void shiftGroups() {
            // E.g. sizes 30, 50, 20 become offsets 0, 30, 80; the min values are left unchanged.
            int offset1 = this.size0;
            int offset2 = this.size1 + offset1;
            this.size0 = 0;
            this.size1 = offset1;
            this.size2 = offset2;
        }

        /**
         * Reverses addChild with the same size and minimum arithmetic, except each value is
         * floored at zero.
         */
        private final void subtractChild(int slot, int size, int margin, int weight) {
            int sizeWithMargin = sizeWithMargin(size, margin, weight);
            size += margin;
            if (slot != 1) {
                if (slot != 2) {
                    this.size0 = Math.max(this.size0 - size, 0);
                    this.min0 = Math.max(this.min0 - sizeWithMargin, 0);
                    return;
                }
                this.size2 = Math.max(this.size2 - size, 0);
                this.min2 = Math.max(this.min2 - sizeWithMargin, 0);
                return;
            }
            this.size1 = Math.max(this.size1 - size, 0);
            this.min1 = Math.max(this.min1 - sizeWithMargin, 0);
        }

        /**
         * Sets a slot's target size and caps its minimum to it, so getMin never exceeds getSize
         * afterwards.
         */
        private final void setSize(int slot, int size, int min) {
            if (slot != 1) {
                if (slot != 2) {
                    this.size0 = size;
                    this.min0 = Math.min(size, min);
                } else {
                    this.size2 = size;
                    this.min2 = Math.min(size, min);
                }
            } else {
                this.size1 = size;
                this.min1 = Math.min(size, min);
            }
        }

        /**
         * Shrinks the slots in group order so that they fit into the available size.
         * Returns a bit mask of the slots whose size changed.
         */
        private final int distributeSize(int available, GroupOrder groupOrder) {
            int flags = 0;
            // Nothing changes and 0 is returned when the total already fits.
            if ((this.size0 + this.size1) + this.size2 > available) {
                int first = groupOrder.first;
                int second = groupOrder.second;
                int third = groupOrder.third;
                int size = getSize(first);
                int size2 = getSize(second);
                int size3 = getSize(third);
                int min = getMin(first);
                int min2 = getMin(second);
                int min3 = getMin(third);
                // The first slot takes all of the overflow while the other two keep their sizes.
                // E.g. available 200, sizes first 100, second 60, third 80, mins 40, 60, 80:
                // newSize 60 is at least 40, the first slot becomes 60 with its flag bit set, and
                // the other two fit the remaining 140.
                int newSize = Math.max((available - size3) - size2, 0);
                if (newSize < min) {
                    // Below its minimum, the first slot keeps that minimum only as far as the
                    // other two minimums leave room. With available 150 and the sizes above,
                    // 150-80-60 gives 10 and so does 150-80-60 on the mins, so the first slot ends
                    // at 10.
                    newSize = Math.min(min, Math.max((available - min3) - min2, 0));
                }
                if (size != newSize) {
                    flags = 0 | (1 << first);
                    size = newSize;
                } else {
                    flags = 0;
                }
                int remaining = available - size;
                // The second slot shrinks only if the other two still overflow what the first slot
                // left, using the same minimum rule against the third slot's minimum.
                if (size3 + size2 > remaining) {
                    int newSize2 = Math.max(remaining - size3, 0);
                    if (newSize2 < min2) {
                        newSize2 = Math.min(min2, Math.max(remaining - min3, 0));
                    }
                    if (size2 != newSize2) {
                        flags |= 1 << second;
                        size2 = newSize2;
                    }
                    int remaining2 = remaining - size2;
                    // The third slot has no minimum protection and is cut to whatever remains,
                    // down to zero.
                    if (size3 > remaining2) {
                        int newSize3 = Math.max(remaining2, 0);
                        if (size3 != newSize3) {
                            flags |= 1 << third;
                            size3 = newSize3;
                        }
                    }
                }
                // Every slot's size is written back, and its min capped, even when its flag bit is
                // not set.
                setSize(first, size, min);
                setSize(second, size2, min2);
                setSize(third, size3, min3);
            }
            return flags;
        }
    }

    /**
     * Per-child settings: slot picks the group; gravity aligns the child across the main axis in
     * onLayout and marks it for cross-axis refill; weight serves as the minimum main-axis size in
     * sizeWithMargin.
     */
    public static final class CsLayoutParams extends ViewGroup.MarginLayoutParams {
        private static final int[] styleAttrs = ResourceIds.DynamicMidSizeLayoutParams;
        private int gravity = 3;
        /**
         * Values other than 1 or 2 behave as slot 0 in size accounting but test their own bit in
         * isFlagSet, which distributeSize never sets, so measureGroups never squeezes such
         * children.
         */
        private int slot = 0;
        private int weight = 0;

        public CsLayoutParams(int width, int height) {
            super(width, height);
            readAttributes(null);
        }

        public CsLayoutParams(Context context, AttributeSet attributeSet) {
            super(context, attributeSet);
            readAttributes(BaseLayout.obtainAttributes(context, attributeSet, styleAttrs));
        }

        /**
         * super keeps width and height, and the MarginLayoutParams overload also keeps margins.
         * copyFrom carries over only slot from another CsLayoutParams, so gravity and weight stay
         * at their defaults.
         */
        public CsLayoutParams(ViewGroup.LayoutParams layoutParams) {
            super(layoutParams);
            readAttributes(null);
            copyFrom(layoutParams);
        }

        public CsLayoutParams(ViewGroup.MarginLayoutParams marginLayoutParams) {
            super(marginLayoutParams);
            readAttributes(null);
            copyFrom(marginLayoutParams);
        }

        /**
         * Applies the slot, gravity and weight indices present in the XML and recycles the array
         * in finally, so the array must not be used after this call; null, as passed by the
         * non-XML constructors, leaves the defaults.
         */
        private final void readAttributes(TypedArray typedArray) {
            if (typedArray != null) {
                try {
                    int indexCount = typedArray.getIndexCount();
                    for (int i = 0; i < indexCount; i++) {
                        int index = typedArray.getIndex(i);
                        if (index == ResourceIds.slot) {
                            this.slot = typedArray.getInt(index, this.slot);
                        } else if (index == ResourceIds.gravity) {
                            this.gravity = AttrFlags.getFlags(typedArray, index, this.gravity);
                        } else if (index != ResourceIds.weight) {
                            if (DebugLog.enabled) {
                                DebugLog.log(this, "Unhandled Index: " + index);
                            }
                        } else {
                            this.weight = ViewUtils.getDimensionOrInt(typedArray, index, this.weight);
                        }
                    }
                } finally {
                    typedArray.recycle();
                }
            }
        }

        private final void copyFrom(ViewGroup.LayoutParams layoutParams) {
            CsLayoutParams csLayoutParams = castOrNull(layoutParams);
            if (csLayoutParams != null) {
                this.slot = csLayoutParams.slot;
            }
        }

        /**
         * Returns null for params of any other type; getSlot and getWeight then fall back to slot
         * 0 and weight 0.
         */
        private static final CsLayoutParams castOrNull(ViewGroup.LayoutParams layoutParams) {
            return layoutParams instanceof CsLayoutParams ? (CsLayoutParams) layoutParams : null;
        }

        private static final int getWeight(CsLayoutParams csLayoutParams) {
            return csLayoutParams == null ? 0 : csLayoutParams.weight;
        }
    }

    /**
     * Adds one child's box to the tracker and to the running content size. On the main axis its
     * size plus margin is summed into point; on the cross axis point keeps the largest outer size.
     * E.g. horizontal children 40 and 60 wide, 20 and 30 high, with no margins give point (100,
     * 30).
     */
    private static final void addToSize(boolean horizontal, int slot, int width, int height, int horizontalMargin,
            int verticalMargin, SizeTracker sizeTracker, Point point, int weight) {
        int outerWidth = width + horizontalMargin;
        int outerHeight = height + verticalMargin;
        int max;
        if (horizontal) {
            sizeTracker.addChild(slot, width, horizontalMargin, weight);
            max = Math.max(point.y, outerHeight);
            point.x += outerWidth;
        } else {
            sizeTracker.addChild(slot, height, verticalMargin, weight);
            max = point.y + outerHeight;
            point.x = Math.max(point.x, outerWidth);
        }
        point.y = max;
    }

    /**
     * Finds a visible child that matches the parent along the main axis, preferring the first slot of the order.
     */
    private static final View findExpandableChild(CsDynamicMidSizeLayout csDynamicMidSizeLayout, boolean horizontal) {
        int first = csDynamicMidSizeLayout.order.first;
        int second = csDynamicMidSizeLayout.order.second;
        int childCount = csDynamicMidSizeLayout.getChildCount();
        View otherView = null;
        View secondView = null;
        // Returns at once on a match in the first slot. Otherwise the earliest match in any slot
        // other than first and second wins over the earliest match in second, and null means no
        // visible child is MATCH_PARENT on the main axis.
        for (int i = 0; i < childCount; i++) {
            View childAt = csDynamicMidSizeLayout.getChildAt(i);
            if (BaseLayout.isVisible(childAt)) {
                CsLayoutParams castOrNull = CsLayoutParams.castOrNull(childAt.getLayoutParams());
                if (castOrNull != null && (horizontal ? castOrNull.width : castOrNull.height) == ViewGroup.LayoutParams.MATCH_PARENT) {
                    int slot = castOrNull.slot;
                    if (slot == first) {
                        return childAt;
                    }
                    if (slot == second) {
                        if (secondView == null) {
                            secondView = childAt;
                        }
                    } else if (otherView == null) {
                        otherView = childAt;
                    }
                }
            }
        }
        return otherView == null ? secondView : otherView;
    }

    /**
     * Largest measured height plus vertical margins over all visible children, used to recompute
     * the cross size after the expanded child is re-measured.
     */
    private static final int maxHeightWithMargins(CsDynamicMidSizeLayout csDynamicMidSizeLayout) {
        int max = 0;
        for (int i = 0; i < csDynamicMidSizeLayout.getChildCount(); i++) {
            View childAt = csDynamicMidSizeLayout.getChildAt(i);
            if (BaseLayout.isVisible(childAt)) {
                max = Math.max(max, childAt.getMeasuredHeight() + BaseLayout.getVerticalMarginOrZero(CsLayoutParams.castOrNull(childAt.getLayoutParams())));
            }
        }
        return max;
    }

    /**
     * Width counterpart of maxHeightWithMargins for vertical layouts.
     */
    private static final int maxWidthWithMargins(CsDynamicMidSizeLayout csDynamicMidSizeLayout) {
        int max = 0;
        for (int i = 0; i < csDynamicMidSizeLayout.getChildCount(); i++) {
            View childAt = csDynamicMidSizeLayout.getChildAt(i);
            if (BaseLayout.isVisible(childAt)) {
                max = Math.max(max, childAt.getMeasuredWidth() + BaseLayout.getHorizontalMarginOrZero(CsLayoutParams.castOrNull(childAt.getLayoutParams())));
            }
        }
        return max;
    }

    /**
     * Clears and returns the same list on each measure pass instead of allocating; measureAxis
     * clears it again when done, so no views stay in it between passes.
     */
    private final Collection<View> takePendingViews() {
        if (this.pendingViews == null) {
            this.pendingViews = new ArrayList<>();
        } else {
            this.pendingViews.clear();
        }
        return this.pendingViews;
    }

    /**
     * Measures a child against the parent specs, with its margins passed as padding, then records
     * it. A fixedSize of 0 or more replaces the measured main-axis size in the totals and counts
     * the margin as zero, so fixedSize stands for the whole outer size; -1 records the natural
     * measurement.
     */
    private static final void measureChild(View view, CsLayoutParams csLayoutParams, boolean horizontal, int widthSpec,
            int heightSpec, SizeTracker sizeTracker, Point point, int fixedSize) {
        int horizontalMarginOrZero = BaseLayout.getHorizontalMarginOrZero(csLayoutParams);
        int verticalMarginOrZero = BaseLayout.getVerticalMarginOrZero(csLayoutParams);
        int width = 0;
        int height = 0;
        if (csLayoutParams != null) {
            width = csLayoutParams.width;
            height = csLayoutParams.height;
        }
        // Without params, width and height stay 0, and getChildMeasureSpec turns a childDimension
        // of 0 into an exact zero size.
        view.measure(ViewGroup.getChildMeasureSpec(widthSpec, horizontalMarginOrZero, width), ViewGroup.getChildMeasureSpec(heightSpec, verticalMarginOrZero, height));
        int measuredWidth;
        int measuredHeight;
        if (fixedSize >= 0) {
            if (horizontal) {
                measuredWidth = fixedSize;
                measuredHeight = view.getMeasuredHeight();
                horizontalMarginOrZero = 0;
            } else {
                measuredWidth = view.getMeasuredWidth();
                measuredHeight = fixedSize;
                verticalMarginOrZero = 0;
            }
        } else {
            measuredWidth = view.getMeasuredWidth();
            measuredHeight = view.getMeasuredHeight();
        }
        addToSize(horizontal, SizeTracker.getSlot(csLayoutParams), measuredWidth, measuredHeight, horizontalMarginOrZero, verticalMarginOrZero, sizeTracker, point, CsLayoutParams.getWeight(csLayoutParams));
    }

    /**
     * Keeps each collected child's main-axis size fixed and re-measures it at exactly the
     * content's cross size minus its own cross margins, floored at 0. E.g. horizontal, with
     * point.y 48 and margins 4 and 4, the child is measured at exactly 40 high.
     */
    private static final void remeasurePending(boolean horizontal, Point point, Collection<View> collection) {
        if (!collection.isEmpty()) {
            if (horizontal) {
                for (View view : collection) {
                    int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(view.getMeasuredWidth(), 1073741824);
                    CsLayoutParams castOrNull = CsLayoutParams.castOrNull(view.getLayoutParams());
                    view.measure(makeMeasureSpec, View.MeasureSpec.makeMeasureSpec(Math.max(0, point.y - BaseLayout.getVerticalMarginOrZero(castOrNull)), 1073741824));
                }
                return;
            }
            for (View view : collection) {
                int makeMeasureSpec2 = View.MeasureSpec.makeMeasureSpec(view.getMeasuredHeight(), 1073741824);
                CsLayoutParams castOrNull = CsLayoutParams.castOrNull(view.getLayoutParams());
                view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, point.x - BaseLayout.getHorizontalMarginOrZero(castOrNull)), 1073741824), makeMeasureSpec2);
            }
        }
    }

    /**
     * Second pass after distributeSize, rebuilding sizeTracker2 and point from scratch in child
     * order. Children in slots without a flag bit are recorded at their measured size. Children in
     * shrunk slots draw on the slot's target in sizeTracker, which shrinks with each child taken,
     * so earlier children in a slot are served first.
     */
    private static final void measureGroups(CsDynamicMidSizeLayout csDynamicMidSizeLayout, boolean horizontal, int shrunkSlots,
            int widthSpec, int heightSpec, Point point, SizeTracker sizeTracker, SizeTracker sizeTracker2) {
        sizeTracker2.reset();
        point.set(0, 0);
        int childCount = csDynamicMidSizeLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = csDynamicMidSizeLayout.getChildAt(i);
            if (BaseLayout.isVisible(childAt)) {
                CsLayoutParams castOrNull = CsLayoutParams.castOrNull(childAt.getLayoutParams());
                int slot = SizeTracker.getSlot(castOrNull);
                int horizontalMarginOrZero = BaseLayout.getHorizontalMarginOrZero(castOrNull);
                int verticalMarginOrZero = BaseLayout.getVerticalMarginOrZero(castOrNull);
                int measuredWidth = childAt.getMeasuredWidth();
                int measuredHeight = childAt.getMeasuredHeight();
                int outerSize = measuredWidth + horizontalMarginOrZero;
                int outerHeight = measuredHeight + verticalMarginOrZero;
                if (!sizeTracker.isFlagSet(shrunkSlots, slot)) {
                    addToSize(horizontal, slot, measuredWidth, measuredHeight, horizontalMarginOrZero, verticalMarginOrZero, sizeTracker2, point, CsLayoutParams.getWeight(castOrNull));
                } else {
                    int childSize;
                    int margin;
                    if (horizontal) {
                        childSize = measuredWidth;
                        margin = horizontalMarginOrZero;
                    } else {
                        margin = verticalMarginOrZero;
                        outerSize = outerHeight;
                        childSize = measuredHeight;
                    }
                    int weight = CsLayoutParams.getWeight(castOrNull);
                    int minSize = SizeTracker.sizeWithMargin(childSize, margin, weight);
                    // remainingMin is what the slot's later children still need as their minimum,
                    // and available is what this child may use without eating into it.
                    int remainingMin = Math.max(sizeTracker.getMin(slot) - minSize, 0);
                    int available = Math.max(sizeTracker.getSize(slot) - remainingMin, 0);
                    // A child that fits keeps its measurement and just uses up its share of the
                    // target.
                    if (outerSize <= available) {
                        sizeTracker.subtractChild(slot, childSize, margin, weight);
                        addToSize(horizontal, slot, measuredWidth, measuredHeight, horizontalMarginOrZero, verticalMarginOrZero, sizeTracker2, point, weight);
                    } else {
                        // While later children still need room, an oversized child is squeezed to
                        // its own minimum. E.g. target 100, min 40, children A 90 wide and B 60
                        // wide, each with minimum 20 and no margin: for A available is 80, then
                        // min(80, 20) gives 20. If A measures 20, the target drops to 80 with min
                        // 20, and B then fits 60 into 80.
                        if (minSize > 0 && remainingMin > 0) {
                            available = Math.min(available, minSize);
                        }
                        // The squeezed child gets an exact spec of available on the main axis and
                        // the parent spec across it, and is recorded with available as its whole
                        // outer size.
                        int makeMeasureSpec = View.MeasureSpec.makeMeasureSpec(available, 1073741824);
                        int childWidthSpec;
                        int childHeightSpec;
                        if (horizontal) {
                            childHeightSpec = heightSpec;
                            childWidthSpec = makeMeasureSpec;
                        } else {
                            childWidthSpec = widthSpec;
                            childHeightSpec = makeMeasureSpec;
                        }
                        measureChild(childAt, castOrNull, horizontal, childWidthSpec, childHeightSpec, sizeTracker2, point, available);
                        // The target is reduced by the size the child actually measured, not by
                        // available.
                        sizeTracker.subtractChild(slot, horizontal ? childAt.getMeasuredWidth() : childAt.getMeasuredHeight(), margin, weight);
                    }
                }
            }
        }
    }

    /**
     * Runs the whole measurement: the natural pass, then fitting to the parent's main-axis spec,
     * then the cross-axis re-measure of pending children. leftSizes arrives as sizeTracker and
     * rightSizes as sizeTracker2, which ends up holding the final slot sizes.
     */
    private static final void measureAxis(CsDynamicMidSizeLayout csDynamicMidSizeLayout, boolean horizontal, int widthSpec,
            int heightSpec, Point point, SizeTracker sizeTracker, SizeTracker sizeTracker2, Collection<View> collection) {
        int mode;
        int childWidthSpec;
        int childHeightSpec;
        if (horizontal) {
            mode = View.MeasureSpec.getMode(widthSpec);
            // The main axis is measured UNSPECIFIED so each child reports its natural size; the
            // cross axis gets the parent spec unchanged.
            childWidthSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            childHeightSpec = heightSpec;
        } else {
            mode = View.MeasureSpec.getMode(heightSpec);
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, 0);
            childWidthSpec = widthSpec;
        }
        measureChildren(csDynamicMidSizeLayout, horizontal, childWidthSpec, childHeightSpec, sizeTracker, point, collection);
        // With an UNSPECIFIED parent the natural sizes stand as they are.
        if (mode != 0) {
            int totalSize = sizeTracker.totalSize();
            int size = View.MeasureSpec.getSize(horizontal ? widthSpec : heightSpec);
            if (totalSize == size) {
                sizeTracker2.copyFrom(sizeTracker);
            } else if (totalSize < size) {
                View findExpandableChild = findExpandableChild(csDynamicMidSizeLayout, horizontal);
                int extra = size - totalSize;
                CsLayoutParams castOrNull = findExpandableChild == null ? null : CsLayoutParams.castOrNull(findExpandableChild.getLayoutParams());
                sizeTracker2.copyFrom(sizeTracker);
                if (findExpandableChild != null && castOrNull != null) {
                    boolean fillsCrossAxis = true;
                    int childSize;
                    int margin;
                    int expandedSize;
                    if (horizontal) {
                        childSize = findExpandableChild.getMeasuredWidth();
                        margin = BaseLayout.getHorizontalMargin(castOrNull);
                        int outerSize = childSize + margin;
                        // E.g. size 300, total 220, child 50 wide with margins 10: extra 80,
                        // expandedSize 140, and point.x drops to 160 before measureChild adds 140
                        // back, giving exactly 300. Being MATCH_PARENT, the child itself measures
                        // 130 once getChildMeasureSpec removes the margin.
                        expandedSize = extra + outerSize;
                        widthSpec = View.MeasureSpec.makeMeasureSpec(expandedSize, 1073741824);
                        point.x -= outerSize;
                        // If the child did not define the content's cross size, growing it can
                        // only raise that size. If it did, its new cross size may be smaller, so
                        // all children are scanned again.
                        if (point.y != findExpandableChild.getMeasuredHeight() + BaseLayout.getVerticalMargin(castOrNull)) {
                            fillsCrossAxis = false;
                        }
                    } else {
                        childSize = findExpandableChild.getMeasuredHeight();
                        margin = BaseLayout.getVerticalMargin(castOrNull);
                        int outerSize = childSize + margin;
                        expandedSize = extra + outerSize;
                        heightSpec = View.MeasureSpec.makeMeasureSpec(expandedSize, 1073741824);
                        point.y -= outerSize;
                        if (point.x != findExpandableChild.getMeasuredWidth() + BaseLayout.getHorizontalMargin(castOrNull)) {
                            fillsCrossAxis = false;
                        }
                    }
                    // The child's natural entry is removed from its slot before measureChild
                    // records it again at expandedSize.
                    sizeTracker2.subtractChild(SizeTracker.getSlot(castOrNull), childSize, margin, 0);
                    measureChild(findExpandableChild, castOrNull, horizontal, widthSpec, heightSpec, sizeTracker2, point, expandedSize);
                    if (!fillsCrossAxis) {
                        if (horizontal) {
                            point.y = Math.max(point.y, findExpandableChild.getMeasuredHeight());
                        } else {
                            point.x = Math.max(point.x, findExpandableChild.getMeasuredWidth());
                        }
                    } else if (horizontal) {
                        point.y = maxHeightWithMargins(csDynamicMidSizeLayout);
                    } else {
                        point.x = maxWidthWithMargins(csDynamicMidSizeLayout);
                    }
                } else if (mode != Integer.MIN_VALUE) {
                    sizeTracker2.addChild(csDynamicMidSizeLayout.order.first, extra, 0, 0);
                    if (!horizontal) {
                        point.y = point.y + extra;
                    } else {
                        point.x = point.x + extra;
                    }
                }
            } else {
                // Overflow: slots are shrunk in group order, and only when some slot changed are
                // children re-measured by measureGroups.
                int shrunkSlots = sizeTracker.distributeSize(size, csDynamicMidSizeLayout.order);
                if (shrunkSlots == 0) {
                    sizeTracker2.copyFrom(sizeTracker);
                } else {
                    measureGroups(csDynamicMidSizeLayout, horizontal, shrunkSlots, widthSpec, heightSpec, point, sizeTracker, sizeTracker2);
                }
            }
        } else {
            sizeTracker2.copyFrom(sizeTracker);
        }
        // Runs on every path, so cross-fill children always see the final cross size; clearing
        // afterwards drops the references.
        remeasurePending(horizontal, point, collection);
        collection.clear();
    }

    /**
     * Natural pass: resets point and records each visible child with fixedSize -1, collecting
     * cross-fill children before they are measured; the bits tested depend on the orientation.
     */
    private static final void measureChildren(CsDynamicMidSizeLayout csDynamicMidSizeLayout, boolean horizontal, int widthSpec,
            int heightSpec, SizeTracker sizeTracker, Point point, Collection<View> collection) {
        point.set(0, 0);
        int childCount = csDynamicMidSizeLayout.getChildCount();
        int fillFlags = horizontal ? 34 : 17;
        for (int i = 0; i < childCount; i++) {
            View childAt = csDynamicMidSizeLayout.getChildAt(i);
            if (BaseLayout.isVisible(childAt)) {
                CsLayoutParams castOrNull = CsLayoutParams.castOrNull(childAt.getLayoutParams());
                // children filling the cross axis are measured again once its size is known
                if (castOrNull != null && BitUtils.isSet(castOrNull.gravity, fillFlags)) {
                    collection.add(childAt);
                }
                measureChild(childAt, castOrNull, horizontal, widthSpec, heightSpec, sizeTracker, point, -1);
            }
        }
    }

    @Override
    protected final boolean isValidLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof CsLayoutParams;
    }

    @Override
    protected final CsLayoutParams newDefaultParams() {
        // -2 is WRAP_CONTENT for both width and height.
        return new CsLayoutParams(-2, -2);
    }

    @Override
    protected final CsLayoutParams newParams(AttributeSet attributeSet) {
        return new CsLayoutParams(getContext(), attributeSet);
    }

    @Override
    protected final CsLayoutParams copyParams(ViewGroup.LayoutParams layoutParams) {
        // MarginLayoutParams keep their margins through the matching constructor, while plain
        // LayoutParams start without any.
        return layoutParams instanceof ViewGroup.MarginLayoutParams ? new CsLayoutParams((ViewGroup.MarginLayoutParams) layoutParams) : new CsLayoutParams(layoutParams);
    }

    @Override
    protected final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Needs rightSizes from the latest onMeasure; midSizes is refilled on every call, so
        // repeated layout passes start from the same sizes.
        this.midSizes.copyFrom(this.rightSizes);
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // measuredWidth and measuredHeight serve from here on as the right and bottom edges of the
        // content box.
        int measuredWidth = getMeasuredWidth() - getPaddingRight();
        int measuredHeight = getMeasuredHeight() - getPaddingBottom();
        int maskStart = AttrFlags.maskStart(this.gravity);
        // A value of 4 centres the content horizontally and 16 pushes it right; any other value
        // keeps it at the left padding. E.g. padding 10 on each side, width 300, content 200:
        // centerX 150, right edge 250, left edge 50.
        if (maskStart == 4) {
            int centerX = paddingLeft + ((measuredWidth - paddingLeft) / 2);
            int contentWidth = this.measuredSize.x;
            measuredWidth = centerX + (contentWidth / 2);
            paddingLeft = measuredWidth - contentWidth;
        } else if (maskStart == 16) {
            paddingLeft = measuredWidth - this.measuredSize.x;
        }
        int maskEnd = AttrFlags.maskEnd(this.gravity);
        // Same on the vertical axis, with 8 centring the content and 32 aligning it to the bottom.
        if (maskEnd == 8) {
            int centerY = paddingTop + ((measuredHeight - paddingTop) / 2);
            int contentHeight = this.measuredSize.y;
            measuredHeight = centerY + (contentHeight / 2);
            paddingTop = measuredHeight - contentHeight;
        } else if (maskEnd == 32) {
            paddingTop = measuredHeight - this.measuredSize.y;
        }
        // From here midSizes holds each slot's next free offset, which addChild at the end of the
        // loop advances by the child's outer size.
        this.midSizes.shiftGroups();
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childAt = getChildAt(i);
            if (BaseLayout.isVisible(childAt)) {
                CsLayoutParams castOrNull = CsLayoutParams.castOrNull(childAt.getLayoutParams());
                int childWidth = childAt.getMeasuredWidth();
                int childHeight = childAt.getMeasuredHeight();
                int slot = SizeTracker.getSlot(castOrNull);
                int childLeft;
                int childTop;
                int childRight;
                int childBottom;
                // Children without CsLayoutParams sit at the content origin with no slot offset or
                // clipping.
                if (castOrNull == null) {
                    childRight = paddingLeft + childWidth;
                    childBottom = paddingTop + childHeight;
                    childLeft = paddingLeft;
                    childTop = paddingTop;
                } else {
                    int childGravity = castOrNull.gravity;
                    if (this.horizontal) {
                        // The main-axis start is the slot's running offset, and the end is clipped
                        // by rightSizes to the slot's end, so a child in a shrunk slot can be laid
                        // out smaller than it measured.
                        childLeft = castOrNull.leftMargin + paddingLeft + this.midSizes.getSize(slot);
                        childRight = this.rightSizes.clampPosition(slot, paddingLeft, childLeft, childWidth);
                        int verticalGravity = AttrFlags.maskEnd(childGravity);
                        if (verticalGravity != 8) {
                            if (verticalGravity != 32) {
                                childTop = castOrNull.topMargin + paddingTop;
                                childBottom = childTop + childHeight;
                            } else {
                                // Bottom alignment subtracts only the bottom margin from the
                                // content's bottom edge.
                                childBottom = measuredHeight - castOrNull.bottomMargin;
                                childTop = childBottom - childHeight;
                            }
                        } else {
                            // Centres within the span from paddingTop to measuredHeight, less
                            // margins. E.g. paddingTop 0, measuredHeight 100, no margins, child 40
                            // high: bottom 70, top 30.
                            childBottom = castOrNull.topMargin + paddingTop + (measuredHeight - paddingTop - BaseLayout.getVerticalMarginOrZero(castOrNull) + childHeight) / 2;
                            childTop = childBottom - childHeight;
                        }
                    } else {
                        childTop = castOrNull.topMargin + paddingTop + this.midSizes.getSize(slot);
                        childBottom = this.rightSizes.clampPosition(slot, paddingTop, childTop, childHeight);
                        int horizontalGravity = AttrFlags.maskStart(childGravity);
                        if (horizontalGravity != 4) {
                            if (horizontalGravity != 16) {
                                childLeft = castOrNull.leftMargin + paddingLeft;
                                childRight = childLeft + childWidth;
                            } else {
                                childRight = measuredWidth - castOrNull.rightMargin;
                                childLeft = childRight - childWidth;
                            }
                        } else {
                            // Horizontal counterpart of the centring above, using the left padding
                            // and horizontal margins.
                            childRight = castOrNull.leftMargin + paddingLeft + (measuredWidth - paddingLeft - BaseLayout.getHorizontalMarginOrZero(castOrNull) + childWidth) / 2;
                            childLeft = childRight - childWidth;
                        }
                    }
                }
                // A child clipped to zero or negative extent is not given new bounds.
                if (childRight > childLeft && childBottom > childTop) {
                    childAt.layout(childLeft, childTop, childRight, childBottom);
                }
                // The offset advances by the measured size plus margins, even when the child was
                // clipped.
                if (this.horizontal) {
                    this.midSizes.addChild(slot, childWidth, BaseLayout.getHorizontalMarginOrZero(castOrNull), 0);
                } else {
                    this.midSizes.addChild(slot, childHeight, BaseLayout.getVerticalMarginOrZero(castOrNull), 0);
                }
            }
        }
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The adjusted specs drive the measurement, while the original specs go to
        // applyMeasuredSize along with the content size.
        int adjustWidthSpec = adjustWidthSpec(widthMeasureSpec);
        int adjustHeightSpec = adjustHeightSpec(heightMeasureSpec);
        // leftSizes must start at zero because the natural pass only adds to it.
        this.leftSizes.reset();
        this.rightSizes.reset();
        measureAxis(this, this.horizontal, adjustWidthSpec, adjustHeightSpec, this.measuredSize, this.leftSizes, this.rightSizes, takePendingViews());
        // Padding is added back to the content size held in measuredSize.
        applyMeasuredSize(widthMeasureSpec, this.measuredSize.x + BaseLayout.getHorizontalPadding(this), heightMeasureSpec, this.measuredSize.y + BaseLayout.getVerticalPadding(this));
    }

    public CsDynamicMidSizeLayout(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Attributes are read once, here; the order, if given, replaces the default set by
        // GroupOrder's constructor.
        readAttributes(obtainStyledAttrs(attributeSet, styleAttrs));
    }

    /**
     * order is applied after the array is recycled and only if present; horizontal becomes true
     * only for the value 1.
     */
    private final void readAttributes(TypedArray typedArray) {
        if (typedArray != null) {
            Integer order = null;
            try {
                int indexCount = typedArray.getIndexCount();
                for (int i = 0; i < indexCount; i++) {
                    int index = typedArray.getIndex(i);
                    if (index == ResourceIds.horizontal) {
                        this.horizontal = typedArray.getInt(index, 0) == 1;
                    } else if (index == ResourceIds.order) {
                        order = Integer.valueOf(typedArray.getInt(index, 0));
                    } else if (index == ResourceIds.layoutGravity) {
                        this.gravity = typedArray.getInt(index, this.gravity);
                    } else if (DebugLog.enabled) {
                        DebugLog.log(this, "Unhandled Index: " + index);
                    }
                }
            } finally {
                typedArray.recycle();
            }
            if (order != null) {
                this.order.setOrder(order.intValue());
            }
        }
    }
}
