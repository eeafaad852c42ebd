package de.zentedor.tools.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.model.TextProvider;
import app.core.LinkHandler;
import app.core.storage.WebContentType;
import app.data.model.FileUtils;
import app.data.model.IoUtils;
import app.text.model.CompositeText;

import java.util.List;

/**
 * Static helpers for views: visibility, texts, images, clicks, enabled state, sizes, resources,
 * styled attributes, the activity behind a context, the soft keyboard and toasts. Every helper
 * that takes a view does nothing for a null view.
 */
public final class ViewUtils {

	private ViewUtils() {
	}

	/**
	 * VISIBLE when visible, else GONE.
	 */
	public static final void setVisibilityState(final View view, final boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	public static final void setVisibilityStates(final boolean visible, final View... views) {
		if (views != null) {
			for (final View view : views) {
				setVisibilityState(view, visible);
			}
		}
	}

	public static final void setVisibleIf(final boolean visible, final View... views) {
		setVisibilityStates(visible, views);
	}

	public static final void setVisibleOrGone(final View view, final boolean visible) {
		setVisibilityState(view, visible);
	}

	public static final void setAllVisibleOrGone(final boolean visible, final View... views) {
		setVisibilityStates(visible, views);
	}

	/**
	 * VISIBLE when visible, else INVISIBLE: the view keeps its place in the layout.
	 */
	public static final void setVisible(final View view, final boolean visible) {
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Sets one of View.VISIBLE, INVISIBLE or GONE; the view is touched only when it changes.
	 */
	public static final void setVisibilityCompat(final View view, final int visibility) {
		if (view != null && view.getVisibility() != visibility) {
			view.setVisibility(visibility);
		}
	}

	public static final boolean isVisible(final View view) {
		return view != null && view.getVisibility() == View.VISIBLE;
	}

	public static final void setTextSafe(final TextView view, final CharSequence text) {
		if (view != null) {
			view.setText(text);
		}
	}

	/**
	 * A resource id of 0 clears the text.
	 */
	public static final void setTextResource(final TextView view, final int resId) {
		if (view != null) {
			if (resId == 0) {
				view.setText(null);
			} else {
				view.setText(resId);
			}
		}
	}

	public static final void setTextColorFromRes(final TextView view, final int colorResId) {
		if (view != null && colorResId != 0) {
			view.setTextColor(getColorStateList(view.getContext(), colorResId));
		}
	}

	/**
	 * The text as a String; "" for a null view or no text.
	 */
	public static final String getTextString(final TextView view) {
		final CharSequence text = view == null ? null : view.getText();
		return text == null ? "" : text.toString();
	}

	public static final String getTrimmedText(final TextView view) {
		return getTextString(view).trim();
	}

	/**
	 * A resource id of 0 leaves the view's image.
	 */
	public static final void setImageResource(final ImageView view, final int resId) {
		if (view != null && resId != 0) {
			view.setImageResource(resId);
		}
	}

	public static final void setBackgroundResource(final int resId, final View... views) {
		if (views != null) {
			for (final View view : views) {
				if (view != null) {
					view.setBackgroundResource(resId);
				}
			}
		}
	}

	public static final void setClickListener(final View.OnClickListener listener, final View view) {
		if (view != null) {
			view.setOnClickListener(listener);
		}
	}

	public static final void setClickListeners(final View.OnClickListener listener, final View... views) {
		if (views != null) {
			for (final View view : views) {
				setClickListener(listener, view);
			}
		}
	}

	public static final void setEnabled(final View view, final boolean enabled) {
		if (view != null) {
			view.setEnabled(enabled);
		}
	}

	public static final void setEnabled(final boolean enabled, final List<? extends View> views) {
		if (views != null) {
			for (final View view : views) {
				setEnabled(view, enabled);
			}
		}
	}

	public static final void setEnabledAll(final boolean enabled, final View... views) {
		if (views != null) {
			for (final View view : views) {
				setEnabled(view, enabled);
			}
		}
	}

	public static final void setEnabledState(final boolean enabled, final View view) {
		setEnabled(view, enabled);
	}

	public static final void setActivated(final boolean activated, final View... views) {
		if (views != null) {
			for (final View view : views) {
				if (view != null) {
					view.setActivated(activated);
				}
			}
		}
	}

	/**
	 * Sets the enabled state of every child of group, not of group itself.
	 */
	public static final void setChildrenEnabled(final ViewGroup group, final boolean enabled) {
		if (group != null) {
			for (int i = 0, n = group.getChildCount(); i < n; ++i) {
				group.getChildAt(i).setEnabled(enabled);
			}
		}
	}

	/**
	 * Width and height in pixels or MATCH_PARENT (-1) / WRAP_CONTENT (-2).
	 */
	public static final void setLayoutSize(final View view, final int width, final int height) {
		if (view != null) {
			ViewGroup.LayoutParams params = view.getLayoutParams();
			if (params == null) {
				params = new ViewGroup.LayoutParams(width, height);
			} else {
				params.width = width;
				params.height = height;
			}
			view.setLayoutParams(params);
		}
	}

	/**
	 * Paddings given as dimension resource ids; 0 stands for no padding.
	 */
	public static final void setPaddingDimens(final View view, final int horizontalDimenId, final int verticalDimenId) {
		setPaddingDimens4(view, horizontalDimenId, verticalDimenId, horizontalDimenId, verticalDimenId);
	}

	public static final void setPaddingDimens4(final View view, final int leftDimenId, final int topDimenId, final int rightDimenId, final int bottomDimenId) {
		if (view != null) {
			final Context context = view.getContext();
			view.setPadding(getDimensionPixelSize(context, leftDimenId), getDimensionPixelSize(context, topDimenId), getDimensionPixelSize(context, rightDimenId), getDimensionPixelSize(context, bottomDimenId));
		}
	}

	/**
	 * 0 for a resource id of 0.
	 */
	public static final int getDimensionPixelSize(final Context context, final int dimenId) {
		return dimenId == 0 ? 0 : context.getResources().getDimensionPixelSize(dimenId);
	}

	/**
	 * Inflates layoutResId in place of the stub. A layout id of 0 leaves the stub unused.
	 */
	public static final View setStubLayout(final ViewStub stub, final int layoutResId) {
		if (stub == null || layoutResId == 0) {
			return null;
		}
		stub.setLayoutResource(layoutResId);
		return stub.inflate();
	}

	public static final void setTagValue(final View view, final int key, final Object value) {
		if (view != null) {
			view.setTag(key, value);
		}
	}

	/**
	 * The tag under key when it is of type; null otherwise.
	 */
	public static final <T> T getTagOfType(final View view, final int key, final Class<T> type) {
		final Object tag = view == null ? null : view.getTag(key);
		return type.isInstance(tag) ? type.cast(tag) : null;
	}

	@SuppressWarnings("unchecked")
	public static final <T extends View> T findViewById(final View parent, final int id) {
		return parent == null ? null : (T) parent.findViewById(id);
	}

	public static final View findViewByIdOrNull(final View parent, final int id) {
		return id == 0 ? null : findViewById(parent, id);
	}

	/**
	 * Looks for id among the views that share view's parent, view itself excluded.
	 */
	public static final View findViewByIdInSiblings(final View view, final int id) {
		final ViewParent parent = view == null ? null : view.getParent();
		if (parent instanceof ViewGroup) {
			final ViewGroup group = (ViewGroup) parent;
			for (int i = 0, n = group.getChildCount(); i < n; ++i) {
				final View child = group.getChildAt(i);
				if (child != view && child.getId() == id) {
					return child;
				}
			}
		}
		return null;
	}

	public static final View inflateView(final Context context, final int layoutResId) {
		return LayoutInflater.from(context).inflate(layoutResId, null, false);
	}

	public static final Drawable getDrawable(final Context context, final int resId) {
		return resId == 0 ? null : context.getDrawable(resId);
	}

	/**
	 * The colour of resId; for a colour state list, its default colour.
	 */
	public static final int getColor(final Context context, final int resId) {
		return context.getColor(resId);
	}

	public static final int getColorValue(final Context context, final int resId) {
		return getColor(context, resId);
	}

	public static final ColorStateList getColorStateList(final Context context, final int resId) {
		return context.getColorStateList(resId);
	}

	/**
	 * The drawable of attribute index in a; null when it is not set.
	 */
	public static final Drawable getViewDrawableFromAttr(final View view, final TypedArray a, final int index) {
		return a == null || !a.hasValue(index) ? null : a.getDrawable(index);
	}

	/**
	 * Reads a dimension in pixels or a plain integer; defValue when the attribute is not set.
	 */
	public static final int getDimensionOrInt(final TypedArray a, final int index, final int defValue) {
		if (a == null || !a.hasValue(index)) {
			return defValue;
		}
		final TypedValue value = new TypedValue();
		a.getValue(index, value);
		if (value.type == TypedValue.TYPE_DIMENSION) {
			return a.getDimensionPixelSize(index, defValue);
		}
		return a.getInt(index, defValue);
	}

	public static final int dpToPx(final Context context, final float dp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static final int dpToPx(final View view, final float dp) {
		return dpToPx(view.getContext(), dp);
	}

	/**
	 * Null when the view declares no styleable (LayoutInflatingView reads none).
	 */
	public static final TypedArray obtainStyledAttributes(final Context context, final AttributeSet attrs, final int[] styleable) {
		return styleable == null ? null : context.obtainStyledAttributes(attrs, styleable);
	}

	public static final TypedArray obtainAttributes(final Context context, final AttributeSet attrs, final int[] styleable) {
		return obtainStyledAttributes(context, attrs, styleable);
	}

	public static final TypedArray obtainStyledAttributesWithStyle(final Context context, final AttributeSet attrs, final int[] styleable, final int defStyleAttr) {
		return context.obtainStyledAttributes(attrs, styleable, defStyleAttr, 0);
	}

	/**
	 * The attributes from the context's theme alone.
	 */
	public static final TypedArray obtainStyledAttributesSimple(final Context context, final int[] styleable) {
		return context.obtainStyledAttributes(styleable);
	}

	/**
	 * The activity a context wraps; null when there is none.
	 */
	public static final Activity getActivity(Context context) {
		while (context != null) {
			if (context instanceof Activity) {
				return (Activity) context;
			}
			context = context instanceof ContextWrapper ? ((ContextWrapper) context).getBaseContext() : null;
		}
		return null;
	}

	/**
	 * The screen a context belongs to; null when it is not a DialogHost.
	 */
	public static final DialogHost getHostActivity(final Context context) {
		final Activity activity = getActivity(context);
		return activity instanceof DialogHost ? (DialogHost) activity : null;
	}

	/**
	 * Runs action on the UI thread of the activity context belongs to; without one it does not run.
	 */
	public static final void runOnUiThread(final Context context, final Runnable action) {
		final Activity activity = getActivity(context);
		if (activity != null) {
			activity.runOnUiThread(action);
		}
	}

	/**
	 * A progress view with a primary and a secondary text, for dialogs that wait on work.
	 */
	public static final View createDialogView(final Context context, final CompositeText primary, final CompositeText secondary) {
		final int padding = dpToPx(context, 16);
		final LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		final LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setPadding(padding, 0, 0, 0);
		final TextView primaryView = new TextView(context);
		primaryView.setText(primary == null ? null : primary.getDisplayText(context));
		texts.addView(primaryView);
		final TextView secondaryView = new TextView(context);
		final String secondaryText = secondary == null ? null : secondary.getDisplayText(context);
		secondaryView.setText(secondaryText);
		setVisibilityState(secondaryView, secondaryText != null && !secondaryText.isEmpty());
		texts.addView(secondaryView);
		layout.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
		return layout;
	}

	/**
	 * Shows the keyboard for view.
	 */
	public static final void showSoftInput(final EditText view) {
		if (view != null) {
			final InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null) {
				manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		}
	}

	public static final void clearText(final EditText view) {
		if (view != null) {
			view.setText("");
		}
	}

	/**
	 * True gives view the focus, false takes it away.
	 */
	public static final void setFocusedState(final EditText view, final boolean focused) {
		if (view != null) {
			if (focused) {
				view.requestFocus();
			} else {
				view.clearFocus();
			}
		}
	}

	public static final void setRotation(final TextView view, final float degrees) {
		if (view != null) {
			view.setRotation(degrees);
		}
	}

	/**
	 * The text provider resolves for view's context; a null provider clears the text.
	 */
	public static final void setTextFromProvider(final TextView view, final TextProvider<?> provider) {
		if (view != null) {
			view.setText(provider == null ? null : provider.resolveText(view.getContext()));
		}
	}

	/**
	 * The colour of colorResId as text colour of each view; 0 leaves the colours unchanged.
	 */
	public static final void setTextColorFromResource(final Context context, final int colorResId, final TextView... views) {
		if (colorResId != 0) {
			final ColorStateList colors = getColorStateList(context, colorResId);
			for (final TextView view : views) {
				if (view != null) {
					view.setTextColor(colors);
				}
			}
		}
	}

	/**
	 * Adds the dimension dimenId to the left and right padding of view.
	 */
	public static final void addHorizontalPadding(final View view, final int dimenId) {
		if (view != null) {
			final int padding = getDimensionPixelSize(view.getContext(), dimenId);
			view.setPadding(view.getPaddingLeft() + padding, view.getPaddingTop(), view.getPaddingRight() + padding, view.getPaddingBottom());
		}
	}

	/**
	 * A null button is skipped.
	 */
	public static final void setChecked(final CompoundButton button, final boolean checked) {
		if (button != null) {
			button.setChecked(checked);
		}
	}

	/**
	 * listener gets the changes of every button.
	 */
	public static final void setCheckedListeners(final CompoundButton.OnCheckedChangeListener listener, final CompoundButton... buttons) {
		for (final CompoundButton button : buttons) {
			if (button != null) {
				button.setOnCheckedChangeListener(listener);
			}
		}
	}

	/**
	 * The list shows adapter's rows in place of the ones it showed.
	 */
	public static final void refreshAdapter(final ListView list, final ListAdapter adapter) {
		if (list != null) {
			list.setAdapter(adapter);
		}
	}

	/**
	 * A dialog titled title that lists items; listener gets the index of the item picked.
	 */
	public static final void showChoiceDialog(final Context context, final String title, final DialogInterface.OnClickListener listener, final String... items) {
		new AlertDialog.Builder(context).setTitle(title).setItems(items, listener).show();
	}

	/**
	 * True when the screen is wider than high in context's configuration.
	 */
	public static final boolean isLandscape(final Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Puts the size of the display in pixels into size; false when it is not known.
	 */
	public static final boolean getDisplaySize(final Context context, final Point size) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		size.set(metrics.widthPixels, metrics.heightPixels);
		return size.x > 0 && size.y > 0;
	}

	public static final void hideSoftInput(final View view) {
		if (view != null) {
			final InputMethodManager manager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			if (manager != null) {
				manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Hides the keyboard of the view that has the focus in activity.
	 */
	public static final void hideKeyboard(final Activity activity) {
		if (activity != null) {
			hideSoftInput(activity.getCurrentFocus());
		}
	}

	public static final void hideDialogKeyboard(final Dialog dialog) {
		if (dialog != null) {
			hideSoftInput(dialog.getCurrentFocus());
		}
	}

	/**
	 * duration is Toast.LENGTH_SHORT or LENGTH_LONG. The toast is shown on the activity's UI
	 * thread, so a worker thread may call this.
	 */
	public static final void showToast(final Activity activity, final int resId, final int duration) {
		if (activity != null) {
			activity.runOnUiThread(() -> Toast.makeText(activity, resId, duration).show());
		}
	}

	public static final void showToastText(final Activity activity, final String text, final int duration) {
		if (activity != null) {
			activity.runOnUiThread(() -> Toast.makeText(activity, text, duration).show());
		}
	}

	/**
	 * Links clicked in webView load in place when handler keeps them in the app; the others
	 * handler opens outside the app.
	 */
	public static final void setupWebView(final LinkHandler handler, final WebView webView) {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
				return !handler.shouldOverrideUrl(view.getContext(), url, true);
			}
		});
	}

	/**
	 * Loads content into webView as type says: a URL (webUrl, webUrlPath), the id of a raw
	 * resource holding HTML (webRawIdContent) or HTML itself (webHtml).
	 */
	public static final void loadContent(final LinkHandler handler, final WebView webView, final String content, final WebContentType type) {
		if (content == null || type == null) {
			return;
		}
		switch (type) {
			case webRawIdContent:
				webView.loadDataWithBaseURL(null, IoUtils.readText(FileUtils.openResourceStream(webView.getContext(), Integer.parseInt(content.trim()))), "text/html", "UTF-8", null);
				break;
			case webHtml:
				webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				break;
			default:
				webView.loadUrl(content);
				break;
		}
	}
}
