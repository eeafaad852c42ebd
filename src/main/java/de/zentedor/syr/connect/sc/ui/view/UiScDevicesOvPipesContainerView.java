/*
 * Frames child content between a left and a right AbstractAreaBarView and sets the background of
 * the content area from TaskResult data. The constructor reads the hasAreaFrame and hasArrow
 * attributes, looks up both pipes and the content container, passes the two flags to the pipes,
 * and picks the border drawable. From then on, addView puts new children into the content
 * container. setUiData forwards the data to both pipes and then decides whether the container gets
 * the border drawable, a plain colour or no background.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import app.device.model.TreeItem;
import app.res.ResourceIds;
import app.resources.ids.ColorIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.data.model.DebugLog;

import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

import java.util.concurrent.atomic.AtomicReference;

public final class UiScDevicesOvPipesContainerView extends ViewBase
{
	private	static final int[]	styleAttrs	= ResourceIds.UiScDevicesOvPipesContainerView;

	private		AbstractAreaBarView				leftPipe		= null;
	private		AbstractAreaBarView				rightPipe		= null;
	private		ViewGroup						pipesContainer	= null;
	protected		boolean							hasArrow		= false;
	/**
	 * Set at the end of applyAttributes; until then addView keeps its default behaviour.
	 */
	private		boolean							initialized		= false;
	private		int								borderColorRes	= 0;
	/**
	 * Created on first use and then reused for the lifetime of this view.
	 */
	private		AtomicReference<Drawable>		cachedBorderDrawable	= null;
	/**
	 * Created on first use and then reused for the lifetime of this view.
	 */
	private		Drawable						cachedContentDrawable	= null;

	public UiScDevicesOvPipesContainerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		applyAttributes(ViewUtils.obtainStyledAttributes(context, attrs, styleAttrs));
	}
	private final void applyAttributes(TypedArray attrs)
	{
		boolean	hasAreaFrame	= false;

		if (attrs != null)
		{
			try {
				for (int i = 0, e = attrs.getIndexCount(); i < e; ++i)
				{
					int attr = attrs.getIndex(i);

					if (attr ==	ResourceIds.UiScDevicesOvPipesContainerView_hasAreaFrame)	{
						hasAreaFrame	= attrs.getBoolean(attr, hasAreaFrame);
					}
					else if (attr ==	ResourceIds.UiScDevicesOvPipesContainerView_hasArrow)	{
						hasArrow		= attrs.getBoolean(attr, hasAreaFrame);
					}
					else	{
						if (DebugLog.enabled) DebugLog.log(this, "Unhandled Index: "+attr);
					}
				}
			} finally {
				attrs.recycle();
			}
		}
		// The child lookups come after the attributes are read, because updateFlags below needs
		// both flags.
		View	view	= getViewGroup();

		leftPipe		= view.findViewById(ViewIds.pipes_container_left_pipe);
		rightPipe		= view.findViewById(ViewIds.pipes_container_right_pipe);
		pipesContainer	= view.findViewById(ViewIds.pipes_container_content);

		// Chooses the drawable used for kind 2 backgrounds: the framed one if hasAreaFrame is set,
		// the plain one otherwise.
		borderColorRes	= hasAreaFrame ? DrawableIds.area_border_frame : DrawableIds.area_border_plain;

		if (leftPipe != null)
		{
			leftPipe.updateFlags(hasAreaFrame, hasArrow);
		}
		if (rightPipe != null)
		{
			rightPipe.updateFlags(hasAreaFrame, hasArrow);
		}
		initialized = true;

		// Runs only after the lookups and the initialized flag, because setUiData needs the pipes
		// and the container.
		if (isInEditMode())
		{
			setUiData(AbstractAreaBarView.defaultUiData());
		}
	}

	private final Drawable getAreaBrdDrawable()	{
		if (cachedBorderDrawable == null)	{
			cachedBorderDrawable = new AtomicReference<Drawable>(ViewUtils.getDrawable(getContext(), borderColorRes));
		}
		return cachedBorderDrawable.get();
	}
	private final Drawable getAreaContentDrawable()	{
		if (cachedContentDrawable == null)	{
			cachedContentDrawable = new ColorDrawable(ViewUtils.getColor(getContext(), ColorIds.area_content_background));
		}
		return cachedContentDrawable;
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	// Nach der Initialisierung landen Kinder im Rohr-Container statt in dieser View.
	@Override
	public final void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		if (initialized && pipesContainer != null)		{
			pipesContainer.addView(child, (index < 0) ? index : (index-1), params);
		}
		else			super.addView(child, index, params);
	}

	// - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -  - - - - -

	@Override
	protected final int getLayoutId()	{
		return LayoutIds.ui_sc_devices_ov_pipes_container_view;
	}

	public final void setUiData(TreeItem.Task.TaskResult data)
	{
		// The pipes get the data first, whatever the background decision below.
		if (leftPipe != null)	{
			leftPipe.setUiData(data);
		}
		if (rightPipe != null)	{
			rightPipe.setUiData(data);
		}

		// The background shows for more than one area, or for exactly one area unless arrow mode
		// is on and kind is 2. Example: count 1, hasArrow true, kind 2 gives no
		// background. data must not be null.
		boolean		visible	= (data.count > 1 || (data.count > 0 && (!this.hasArrow || data.kind != 2)));

		if (pipesContainer != null)
		{
			// kind 2 gets the border drawable. Any other type gets the plain content colour.
			Drawable	bkg	= !visible ? null : (
								(data.kind == 2) ? getAreaBrdDrawable() : getAreaContentDrawable()
							);

			// A null drawable removes any earlier background.
			pipesContainer.setBackgroundDrawable(bkg);
		}
	}
}
