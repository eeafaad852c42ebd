/*
 * A page header bar with back, menu and next buttons, a title text and an icon. The constructor
 * finds the inner views and styles the back arrow, brand logo, separator and title colour from the
 * HeaderStyle that AppConfig returns for this view. It then routes clicks of all three buttons to
 * onClick. Callers bind a page with bindInfo or bindDetails, which hide the next button. They then
 * call updateNextButton or updateNextButtonForm to decide whether it shows again, and next clicks
 * go to the registered NextPageClickListener.
 */
package de.zentedor.syr.connect.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.config.AppConfig;
import app.config.HeaderStyle;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.subpage2.BaseSubpage;
import app.ui.subpage2.HeaderSubpage;

import de.zentedor.syr.connect.ui.activity.UiMainpageMenuActivity;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

public final class UiHeaderView extends ViewBase implements View.OnClickListener 
{
	public static interface NextPageClickListener 
	{
		public void onNextPageClick(View v);
	}

	private NextPageClickListener	nextPageListener	= null;

	private View					backButton			= null;
	private View					menuButton			= null;
	private View					nextButton			= null;
	private TextView				titleText			= null;
	private ImageView				iconView			= null;

	public UiHeaderView(Context context) {
		super(context);
		initViews();
	}
	public UiHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private final void initViews() {
		this.backButton		= findViewById(ViewIds.Z5);
		this.menuButton		= findViewById(ViewIds.l4);
		this.nextButton		= findViewById(ViewIds.a6);
		this.titleText		= findViewById(ViewIds.d8);
		this.iconView		= findViewById(ViewIds.j4);
		// The arrow, logo and separator are only styled here and are not kept in fields.
		final ImageView		arrowView	= findViewById(ViewIds.i4);
		final ImageView		brandLogo	= findViewById(ViewIds.k4);
		final View			separator	= findViewById(ViewIds.m4);
		final HeaderStyle	style		= AppConfig.headerStyleOf(this);
		if (arrowView != null) {
			ViewUtils.setImageResource(arrowView, style.getHeaderBackArrowIcon());
			// A padding value of zero leaves the arrow's existing padding as it is.
			final int pad	= style.getHeaderBackArrowPaddingBottom();
			if (pad != 0)
				ViewUtils.setPaddingDimens4(arrowView, 0, 0, 0, pad);
		}
		if (brandLogo != null) {
			ViewUtils.setImageResource(brandLogo, style.getHeaderLogo());
			final int padLeft	= style.getHeaderLogoPaddingLeft(),
					padTopAndBottom	= style.getHeaderLogoPaddingVertical();
			ViewUtils.setPaddingDimens4(brandLogo, padLeft, padTopAndBottom, 0, padTopAndBottom);
		}
		if (separator != null) {
			// A null separator colour hides the separator. A non-null colour paints its background
			// and makes it visible.
			final Integer	sepColor	= style.getHeaderSeparatorColor();
			if (sepColor != null)
				separator.setBackgroundColor(sepColor.intValue());
			ViewUtils.setVisibilityState(separator, sepColor != null);
		}
		if (this.titleText != null)
			ViewUtils.setTextColorFromRes(this.titleText, style.getHeaderBtnTextColor());
		// All three buttons share this view as their listener, and onClick tells them apart by
		// identity.
		ViewUtils.setClickListeners(this, this.backButton, this.menuButton, this.nextButton);
	}
	
	@Override
	protected final boolean usesDefaultStyle() {
		return false;
	}

	@Override
	protected final int getLayoutId() {
		return ViewIds2.x0;
	}

	public final UiHeaderView hideNextButton() {
		ViewUtils.setVisibleIf(false, this.nextButton);
		// Returns this so the call can be chained.
		return this;
	}

	/**
	 * Hides the next button on every bind, so updateNextButton has to run afterwards to show it
	 * again. The override title id is a string; with 0 the page's own title is shown instead.
	 */
	public final void bindInfo(BaseSubpage info) {
		ViewUtils.setVisibleIf(false, this.nextButton);
		final int	titleId	= info.getOverrideTitleId();
		ViewUtils.setVisibilityState(this.titleText, 	true);
		ViewUtils.setVisibilityState(this.iconView,		false);
		if (titleId != 0) 	ViewUtils.setTextResource(this.titleText, titleId);
		else				ViewUtils.setTextSafe(this.titleText, info.getTitle());
	}

	public final void bindDetails(HeaderSubpage details) {
		ViewUtils.setVisibleIf(false, this.nextButton);
		// A non-zero header resource id shows the icon and hides the title. For example, an id of
		// 0 shows the page title as text and hides the icon.
		final int	iconId	= details.getHeaderResId();
		ViewUtils.setVisibilityState(this.titleText, 	iconId == 0);
		ViewUtils.setVisibilityState(this.iconView,		iconId != 0);
		if (iconId != 0) 	ViewUtils.setImageResource(this.iconView, iconId);
		else				ViewUtils.setTextSafe(this.titleText, details.getTitle());
	}

	@Override
	public final void onClick(View v) {
		if (v == null)				return;
		// The back button asks the Activity found behind the context to handle back. If no
		// Activity is found, the click does nothing.
		if (v == this.backButton)	{
			final Activity	activity	= ViewUtils.getActivity(getContext());
			if (activity != null)
				activity.onBackPressed();
		}
		else if (v == this.menuButton) 	UiMainpageMenuActivity.start(getContext());
		else if (v == this.nextButton)	{
			// The listener receives the header view, not the next button.
			if (this.nextPageListener != null)
				this.nextPageListener.onNextPageClick(this);
		}
	}
	
	public final void updateNextButton(BaseSubpage navItem) {
		// The next button is shown only for a non-null page whose hasTitle is true, so passing
		// null hides it.
		ViewUtils.setVisibilityState(this.nextButton, navItem != null && navItem.hasTitle());
	}
	
	public final void updateNextButtonForm(HeaderSubpage item) {
		// This is the same rule as updateNextButton, but it uses hasTitleText of a HeaderSubpage.
		ViewUtils.setVisibilityState(this.nextButton, item != null && item.hasTitleText());
	}

	public final void setOnNextPageClickListener(NextPageClickListener listener) {
		this.nextPageListener = listener;
	}
}
