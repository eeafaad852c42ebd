/*
 * Base view for a bar drawn from a start drawable and a middle drawable, with sizes read from XML
 * attributes and then scaled to fit the laid-out width. The constructor reads the attributes once
 * and derives baseHeight, thickness and totalSize. Subclasses turn a TaskResult into desiredWidth
 * and desiredHeight in applyUiData. onLayout then turns these base sizes into the scaled fields
 * used for drawing. setUiData and updateFlags both request a new layout, so the scaled values are
 * recomputed after every change, and the two drawables are loaded lazily and cached until the
 * flipped flag changes.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import app.res.ResourceIds;
import app.device.model.TreeItem;
import app.core.HexParser;

import de.zentedor.tools.ui.MeasuredView;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.BaseLayout;
import app.data.model.DebugLog;

import java.util.concurrent.atomic.AtomicReference;

public abstract class AbstractAreaBarView extends MeasuredView {
	private static final int[] styleableAttrs = ResourceIds.AbstractAreaBarView;

	protected int baseHeight = 0;
	protected int thickness = 0;
	protected int totalSize = 0;
	private AtomicReference<Drawable> startDrawableRef = null;
	private AtomicReference<Drawable> midDrawableRef = null;
	protected int paddedHeight = 0;
	protected boolean flipped = false;
	protected boolean centered = false;
	protected int desiredWidth = 0;
	protected int desiredHeight = 0;
	protected float scaleFactor = 0.0F;
	protected float scaledBaseHeight = 0.0F;
	protected float scaledTotalSize = 0.0F;
	protected float scaledPadding = 0.0F;
	protected float scaledMidSize = 0.0F;
	protected float scaledWidth = 0.0F;
	protected TreeItem.Task.TaskResult uiData = null;

	protected AbstractAreaBarView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.readAttributes(ViewUtils.obtainStyledAttributes(context, attrs, styleableAttrs));
	}

	/**
	 * Reads the styled attributes and always recycles the array, even if reading fails, then
	 * derives the sizes. The defaults are a base height of 10dp and a height factor of 3, and a
	 * negative factor is clamped to 0. Example with a base height of 10px: thickness = round(3 ×
	 * 10) = 30 and totalSize = 10 + 2 × 30 = 70.
	 */
	private final void readAttributes(final TypedArray attrs) {
		float heightfactor = 3.0F;
		// -1 marks the value as unset, so the 10dp fallback below is used only when the attribute
		// is absent.
		int baseHeight = -1;
		try {
			if (attrs != null) {
				final int indexCount = attrs.getIndexCount();
				int attrIndex = 0;
				while (attrIndex < indexCount) {
					final int index = attrs.getIndex(attrIndex);
					if (index == ResourceIds.AbstractAreaBarView_baseHeight) {
						baseHeight = attrs.getDimensionPixelSize(index, baseHeight);
					} else if (index == ResourceIds.AbstractAreaBarView_heightFactor) {
						heightfactor = Math.max(0.0F, attrs.getFloat(index, heightfactor));
					} else if (index == ResourceIds.AbstractAreaBarView_flipped) {
						this.flipped = attrs.getBoolean(index, this.flipped);
					} else if (index == ResourceIds.AbstractAreaBarView_centered) {
						this.centered = attrs.getBoolean(index, this.flipped);
					} else if (DebugLog.enabled) {
						DebugLog.log(this, "Unhandled Index: " + index);
					}
					++attrIndex;
				}
			}
		} finally {
			if (attrs != null) {
				attrs.recycle();
			}
		}
		if (baseHeight < 0) {
			this.baseHeight = ViewUtils.dpToPx(this, 10.0F);
		} else {
			this.baseHeight = baseHeight;
		}
		this.thickness = Math.round(heightfactor * ((float) this.baseHeight));
		this.totalSize = this.baseHeight + 2 * this.thickness;
		this.paddedHeight = this.baseHeight;
	}

	/**
	 * Sample data for the layout editor: four values in the order 0, 2, 0, 2, with mode 2 and kind
	 * 0.
	 */
	static final TreeItem.Task.TaskResult defaultUiData() {
		final TreeItem.Task.TaskResult data= new TreeItem.Task.TaskResult(new TreeItem.RootNode());
		for (int n= 0; n < 2; ++n) {
			data.add2(0);
			data.add2(2);
		}
		data.mode= 2;
		data.kind= 0;
		return data;
	}

	abstract void applyUiData(TreeItem.Task.TaskResult uiData);

	/**
	 * Acts only in the layout editor preview; at runtime the data arrives through setUiData.
	 */
	final void refreshEditPreview() {
		if (this.isInEditMode()) {
			this.setUiData(defaultUiData());
		}
	}

	/**
	 * Loads the mid drawable on the first call and returns the same cached instance until
	 * updateFlags clears the reference.
	 */
	final Drawable getAreaDrawableMid() {
		return(this.midDrawableRef == null ? (this.midDrawableRef = new AtomicReference<>(ViewUtils.getDrawable(this.getContext(), this.getAreaDrawableMidId()))) : this.midDrawableRef).get();
	}

	abstract int getAreaDrawableMidId();

	final Drawable getAreaDrawableStart() {
		return (this.startDrawableRef == null ? (this.startDrawableRef = new AtomicReference<>(ViewUtils.getDrawable(this.getContext(), this.getAreaDrawableStartId()))) : this.startDrawableRef).get();
	}

	abstract int getAreaDrawableStartId();

	@Override
	protected final boolean shouldAddPadding() {
		return true;
	}

	@Override
	protected final int getDesiredHeight() {
		return this.desiredHeight;
	}

	@Override
	protected final int getDesiredWidth() {
		return this.desiredWidth;
	}

	/**
	 * A change to flipped drops both cached drawables so they are loaded again by id, and it only
	 * requests a relayout. A change to centered also reruns applyUiData on the current data, which
	 * is still null if setUiData was never called.
	 */
	public final void updateFlags(final boolean flipped, final boolean centered) {
		boolean layoutChanged = false;
		boolean dataChanged = false;
		if (this.flipped ^ flipped) {
			this.flipped = flipped;
			layoutChanged = true;
			this.startDrawableRef = null;
			this.midDrawableRef = null;
		}
		if (this.centered ^ centered) {
			this.centered = centered;
			dataChanged = true;
		}
		if (dataChanged || layoutChanged) {
			if (dataChanged) {
				this.applyUiData(this.uiData);
			}
			this.requestLayout();
		}
	}

	@Override
	protected final void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// scaleFactor is capped at 1, so the bar shrinks to fit the width left after horizontal
		// padding but never grows past its desired size. desiredWidth is floored at 1 before it is
		// passed to the ratio.
		this.scaleFactor = Math.min(1.0F, HexParser.ratio(this.getWidth() - BaseLayout.getHorizontalPadding(this), Math.max(this.desiredWidth, 1)));
		this.scaledBaseHeight = Math.max((float) this.baseHeight * this.scaleFactor, 0.0F);
		this.scaledTotalSize = Math.max((float) this.totalSize * this.scaleFactor, 0.0F);
		// The padding is the space on each side of the base within the total size. Example:
		// totalSize 70, baseHeight 10 and scale 0.5 give (35 − 5) / 2 = 15.
		this.scaledPadding = Math.max((this.scaledTotalSize - this.scaledBaseHeight) / 2.0F, 0.0F);
		this.scaledMidSize = Math.max((float) this.paddedHeight * this.scaleFactor, 0.0F);
		this.scaledWidth = Math.max((float) this.desiredWidth * this.scaleFactor, 0.0F);
	}

	/**
	 * The check compares references, so passing the same object again does nothing. A changed
	 * instance must be replaced to trigger applyUiData and a relayout. applyUiData runs before
	 * uiData is updated.
	 */
	public final void setUiData(final TreeItem.Task.TaskResult data) {
		if (this.uiData != data) {
			this.applyUiData(data);
			this.uiData = data;
			this.requestLayout();
		}
	}
}
