package de.zentedor.tools.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

import app.core.storage.Consumer;
import app.ui.worker.ResultFragment;

/**
 * Content area that shows either its children or, while loading, a loading view. A task's result is passed to a
 * handler once it is there, and the children are shown again.
 */
public class ContentLayout extends FrameLayout {
	/**
	 * Receives the data of a task run with {@link ContentLayout#runTask}.
	 */
	public interface ResultHandler<ResultData> {
		void onResult(ResultData data);
	}

	/**
	 * Sides of setTransitionMode(): the children come back in from the first side set.
	 */
	private static final int SIDE_LEFT = 1;
	private static final int SIDE_TOP = 2;
	private static final int SIDE_RIGHT = 4;
	private static final int SIDE_BOTTOM = 8;

	private View loadingView = null;
	private boolean loading = false;
	private int transitionMode = 0;

	public ContentLayout(Context context) {
		super(context);
	}

	public ContentLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Creates the view shown while loading: an indeterminate progress bar.
	 */
	protected View createLoadingContent() {
		return new android.widget.ProgressBar(getContext());
	}

	/**
	 * Sets the sides (1 left, 2 top, 4 right, 8 bottom) from which the children slide back in after loading; 0 shows
	 * them without animation.
	 *
	 * @param animate Whether the children slide in right now.
	 */
	public final void setTransitionMode(int sides, boolean animate) {
		this.transitionMode = sides;

		if (animate && !this.loading) {
			slideInChildren();
		}
	}

	public final boolean isLoading() {
		return this.loading;
	}

	/**
	 * Shows the loading view instead of the children, or the children again.
	 */
	public final void setLoading(boolean loading) {
		if (this.loading == loading) {
			return;
		}

		this.loading = loading;

		if (loading && (this.loadingView == null)) {
			this.loadingView = createLoadingContent();
			addView(this.loadingView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
		}

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);

			child.setVisibility(((child == this.loadingView) == loading) ? View.VISIBLE : View.GONE);
		}

		if (!loading) {
			slideInChildren();
		}
	}

	/*
	 * Moves the children in from the first side of the transition mode.
	 */
	private final void slideInChildren() {
		final float dx = (((this.transitionMode & SIDE_LEFT) != 0) ? -1f : (((this.transitionMode & SIDE_RIGHT) != 0) ? 1f : 0f));
		final float dy = ((dx != 0f) ? 0f : (((this.transitionMode & SIDE_TOP) != 0) ? -1f : (((this.transitionMode & SIDE_BOTTOM) != 0) ? 1f : 0f)));

		if ((dx != 0f) || (dy != 0f)) {
			for (int i = 0; i < getChildCount(); i++) {
				final View child = getChildAt(i);

				if (child != this.loadingView) {
					final Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, dx, Animation.RELATIVE_TO_SELF, 0f,
							Animation.RELATIVE_TO_SELF, dy, Animation.RELATIVE_TO_SELF, 0f);
					animation.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
					child.startAnimation(animation);
				}
			}
		}
	}

	/**
	 * Shows the loading view until the fragment's task has a result, then passes the result's data to the handler
	 * on the UI thread. A task that failed has no data: its description is shown as a toast instead and the
	 * handler is not called.
	 */
	public final <ResultData> void runTask(final ResultFragment.ActivityResultFragment<?, ?, ResultData, ?> fragment, final ResultHandler<ResultData> handler) {
		setLoading(true);

		fragment.addListenerAndStart(new Consumer<Object>() {
			@Override
			public void accept(Object holder) {
				// Handed to the activity's UI thread: a View.post from this thread while the view is
				// being attached can land in a queue that has already run, and the result is lost.
				ViewUtils.runOnUiThread(getContext(), new Runnable() {
					@Override
					public void run() {
						setLoading(false);

						final ResultData data = fragment.getDataOrPrompt(ViewUtils.getActivity(getContext()));

						if (handler != null && data != null) {
							handler.onResult(data);
						}
					}
				});
			}
		});
	}
}
