package de.zentedor.tools.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Shows and hides views by growing or shrinking their height.
 */
public final class XpandAnimator {
	private XpandAnimator() {
	}

	/*
	 * A negative duration means the platform's medium animation time.
	 */
	private static final long durationOf(View view, long duration) {
		return ((duration < 0) ? view.getResources().getInteger(android.R.integer.config_mediumAnimTime) : duration);
	}

	/*
	 * The first child of the activity's content frame, or the frame itself.
	 */
	private static final View contentOf(Activity activity) {
		final ViewGroup content = activity.findViewById(android.R.id.content);

		return (((content != null) && (content.getChildCount() > 0)) ? content.getChildAt(0) : content);
	}

	/**
	 * Expands the content of an activity.
	 */
	public static final void expand(Activity activity) {
		final View view = contentOf(activity);

		if (view != null) {
			expand(view, -1, null);
		}
	}

	/**
	 * Collapses the content of an activity.
	 */
	public static final void collapse(Activity activity) {
		final View view = contentOf(activity);

		if (view != null) {
			collapse(view, -1, null);
		}
	}

	public static final boolean isExpanded(View view) {
		return (view.getVisibility() == View.VISIBLE);
	}

	/**
	 * Shows the view, growing its height from 0 over the given time (0 shows it at once).
	 *
	 * @param duration Time in ms; negative for the platform's medium animation time.
	 * @param listener Told of the animation's start and end, or null.
	 */
	public static final void expand(final View view, long duration, Animation.AnimationListener listener) {
		final int widthSpec = View.MeasureSpec.makeMeasureSpec(((view.getParent() instanceof View) ? ((View)view.getParent()).getWidth() : 0), View.MeasureSpec.AT_MOST);

		view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

		final int targetHeight = view.getMeasuredHeight();

		view.setVisibility(View.VISIBLE);
		run(view, new HeightAnimation(view, 0, targetHeight, false), durationOf(view, duration), listener);
	}

	/**
	 * Shrinks the view's height to 0 over the given time (0 at once), then hides it.
	 *
	 * @param duration Time in ms; negative for the platform's medium animation time.
	 * @param listener Told of the animation's start and end, or null.
	 */
	public static final void collapse(final View view, long duration, Animation.AnimationListener listener) {
		run(view, new HeightAnimation(view, view.getHeight(), 0, true), durationOf(view, duration), listener);
	}

	private static final void run(View view, HeightAnimation animation, long duration, Animation.AnimationListener listener) {
		animation.setDuration(duration);
		animation.setAnimationListener(listener);

		if (duration == 0) {
			// Applied at once, with the same callbacks.
			if (listener != null) {
				listener.onAnimationStart(animation);
			}

			animation.applyTransformation(1f, null);

			if (listener != null) {
				listener.onAnimationEnd(animation);
			}
		} else {
			view.startAnimation(animation);
		}
	}

	/*
	 * Sets the view's layout height between two values; at the end the view gets its own layout height back, and a
	 * collapsed view is hidden.
	 */
	private static final class HeightAnimation extends Animation {
		private final View view;
		private final int fromHeight;
		private final int toHeight;
		private final boolean hideAtEnd;
		private final int layoutHeight;

		HeightAnimation(View view, int fromHeight, int toHeight, boolean hideAtEnd) {
			final ViewGroup.LayoutParams params = view.getLayoutParams();
			final Animation running = view.getAnimation();

			if ((running instanceof HeightAnimation) && !running.hasEnded()) {
				// Keep the layout height from before the running height animation.
				this.layoutHeight = ((HeightAnimation)running).layoutHeight;
			} else {
				this.layoutHeight = ((params == null) ? ViewGroup.LayoutParams.WRAP_CONTENT : params.height);
			}
			this.view = view;
			this.fromHeight = fromHeight;
			this.toHeight = toHeight;
			this.hideAtEnd = hideAtEnd;
		}

		@Override
		protected void applyTransformation(float interpolatedTime, Transformation t) {
			final ViewGroup.LayoutParams params = this.view.getLayoutParams();

			if (interpolatedTime >= 1f) {
				if (this.hideAtEnd) {
					this.view.setVisibility(View.GONE);
				}
				if (params != null) {
					params.height = this.layoutHeight;
				}
			} else if (params != null) {
				params.height = this.fromHeight + (int)((this.toHeight - this.fromHeight) * interpolatedTime);
			}

			this.view.requestLayout();
		}

		@Override
		public boolean willChangeBounds() {
			return true;
		}
	}
}
