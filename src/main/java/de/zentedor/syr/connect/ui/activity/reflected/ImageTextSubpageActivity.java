package de.zentedor.syr.connect.ui.activity.reflected;

import android.content.Context;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import app.R;
import app.data.model.ActivityHost;
import app.data.model.ResourceActivity;
import app.resources.ids.DrawableIds;
import app.text.model.CompositeText;

import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ViewUtils;

/**
 * Info page: an image, a title and a text (plain or HTML) under the app header. A missing image
 * (0), title or text is left out.
 */
public final class ImageTextSubpageActivity extends UiReflectedSubpageActivityItem {
	private static final String titleKey = "ImageTextSubpageActivity_t";
	private static final String textKey = "ImageTextSubpageActivity_x";
	private static final String htmlKey = "ImageTextSubpageActivity_h";
	private static final String imageKey = "ImageTextSubpageActivity_i";

	/**
	 * The title and text of the two string resources (0 for none) under the app's primary image.
	 */
	public static final void startWithImages(Context context, int titleResId, int textResId, boolean html) {
		start(context, textOf(titleResId), textOf(textResId), html, DrawableIds.PRIMARY);
	}

	/**
	 * The text of the string resource under the app's primary image.
	 */
	public static final void startWithPrimaryImage(Context context, int textResId, boolean html) {
		start(context, null, textOf(textResId), html, DrawableIds.PRIMARY);
	}

	/**
	 * The text of the string resource under the image of the drawable resource imageResId.
	 */
	public static final void startWithPrimaryImageAndIndex(Context context, int textResId, boolean html, int imageResId) {
		start(context, null, textOf(textResId), html, imageResId);
	}

	/**
	 * The composed title (null for none) and text under the app's primary image.
	 */
	public static final void startWithImageObjects(Context context, CompositeText title, CompositeText text, boolean html) {
		start(context, title, text, html, DrawableIds.PRIMARY);
	}

	private static final CompositeText textOf(int resId) {
		return resId == 0 ? null : new CompositeText().appendResId(resId);
	}

	private static final void start(Context context, CompositeText title, CompositeText text, boolean html, int imageResId) {
		final ActivityHost request = newBuilder(context, ImageTextSubpageActivity.class);
		if (title != null)
			request.putParcelable(titleKey, title);
		if (text != null)
			request.putParcelable(textKey, text);
		request.putBoolean(htmlKey, html);
		request.putInt(imageKey, imageResId);
		DialogHost.launch(context, request);
	}

	@Override
	protected final boolean requiresSession() {
		return false;
	}

	@Override
	protected final void onCreateContent(ResourceActivity savedState) {
		super.onCreateContent(savedState);
		setContentLayout(R.layout.image_text_page);
		final ActivityHost args = getActivityParams();
		final boolean html = args.getBoolean(htmlKey, false);
		final int imageResId = args.getInt(imageKey, 0);
		final ImageView imageView = findViewById2(R.id.it_image);
		ViewUtils.setVisibilityState(imageView, imageResId != 0);
		if (imageResId != 0)
			ViewUtils.setImageResource(imageView, imageResId);
		bindText((TextView) findViewById2(R.id.it_title), (CompositeText) args.getParcelable(titleKey), false);
		bindText((TextView) findViewById2(R.id.it_text), (CompositeText) args.getParcelable(textKey), html);
	}

	private final void bindText(TextView view, CompositeText text, boolean html) {
		final String value = text == null ? null : text.resolve(getContext());
		ViewUtils.setVisibilityState(view, value != null);
		if (value != null)
			ViewUtils.setTextSafe(view, html ? Html.fromHtml(value) : value);
	}
}
