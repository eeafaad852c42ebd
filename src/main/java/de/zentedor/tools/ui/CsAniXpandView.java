/*
 * Shows or hides its own content through XpandAnimator, animated over a duration taken from the
 * duration attribute or setDuration. The collapsed attribute hides the view at construction.
 * toggle and switchState choose between collapse and expand from XpandAnimator.isExpanded. The
 * view passes itself as the animation listener, so animation start and end are logged.
 */
package de.zentedor.tools.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.animation.Animation;

import app.res.ResourceIds;
import app.data.model.DebugLog;

public final class CsAniXpandView extends InflatedRelativeLayout implements Animation.AnimationListener
{
	private final static String			TAG = CsAniXpandView.class.getSimpleName();
	
	private final static int[]			styleAttrs = ResourceIds.CsAniXpandView;

	private static final synchronized boolean isProcessing()
	{
		return false;
	}
	
	private static final void awaitIdle()
	{
		while(isProcessing())
			continue;		
	}

	private synchronized void setInProcess(boolean processing)
    {
    }

	private long				duration;

	private final void applyAttributes(TypedArray attrs)
	{
		if(attrs != null)
		{
			try
			{
				// Stays -1 when the attribute is absent.
				duration = attrs.getInt(ResourceIds.CsAniXpandView_duration, -1);
				ViewUtils.setVisible(this,!attrs.getBoolean(ResourceIds.CsAniXpandView_collapsed,false));
			}
			finally
			{
				attrs.recycle();
			}
		}
	}

	@Override
	protected final int getLayoutId()
	{
		return 0;
	}
	
	public CsAniXpandView(Context context,AttributeSet attrs)
	{
		super(context, attrs);
		duration = -1;
		applyAttributes(BaseLayout.obtainAttributes(getContext(),attrs,styleAttrs));
	}

	public final void collapse(boolean animated)
	{
		awaitIdle();
		// A duration of 0 is passed when not animated.
		XpandAnimator.collapse(this,animated ? duration : 0,this);
	}

	public final void expand(boolean animated)
	{
		awaitIdle();
		XpandAnimator.expand(this,animated ? duration : 0,this);
	}
	
	public final boolean isExpanded()
	{
		awaitIdle();
		return XpandAnimator.isExpanded(this);
	}
	
	public final void toggle()
	{
		toggleAnimated(true);
	}
	
	public final void toggleAnimated(boolean animated)
	{
		switchState(animated, isExpanded());
	}

	/**
	 * expanded is the current state, so true collapses and false expands.
	 */
	public final void switchState(boolean animated, boolean expanded)
	{
		if(expanded)
			collapse(animated);
		else
			expand(animated);
	}

	@Override
	public final void onAnimationEnd(Animation anim)
	{
		setInProcess(false);
		DebugLog.log(TAG, "Animation end");
	}

	@Override
	public final void onAnimationRepeat(Animation anim)
	{
	}

	@Override
	public final void onAnimationStart(Animation anim)
	{
		DebugLog.log(TAG, "Animation start");
		setInProcess(true);
	}

	public final void setDuration(long ms)
	{
		duration = ms;
	}
}
