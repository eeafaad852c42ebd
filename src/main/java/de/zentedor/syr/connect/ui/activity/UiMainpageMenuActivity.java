/*
 * Menu page that lists the configured visible buttons and closes when the back icon or the footer
 * is tapped. start records which screen opened the page, and accept uses that record to skip a
 * button's action when the button targets the screen the user came from. The page expands on entry
 * and collapses on exit.
 */
package de.zentedor.syr.connect.ui.activity;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.config.AppConfig;
import app.config.ScreenConfig;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.core.StringUtils;
import app.core.storage.Consumer;
import app.data.model.ActivityHost;
import app.data.model.Bundle2;
import app.data.model.ClassNames;
import app.data.model.ResourceActivity;
import app.ui.value.ViewBackground;
import app.ui.list.ClickableTextAdapter;

import de.zentedor.tools.ui.CsRecyclerViewLinear;
import de.zentedor.tools.ui.DialogActivityBase;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.HeaderFooterRecyclerView;
import de.zentedor.tools.ui.SubpageActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.XpandAnimator;
import de.zentedor.tools.ui.TransitionConfig;

public final class UiMainpageMenuActivity extends DialogActivityBase implements View.OnClickListener, Consumer<ScreenConfig.ButtonList.Button2> {
	private static final int extraKey = ViewIds.menu_previous_class;
	private ImageView logoView = null;
	private View footerView = null;

	/**
	 * Returns true only when the stored opener name equals the name of one of the given classes. A
	 * null or empty array, or a missing or empty name, gives false.
	 */
	private final boolean matchesStoredClass(final Class<?>[] values) {
		if (values == null || values.length == 0) {
			return(false);
		} else {
			final String className;
			if (StringUtils.isEmpty((className= this.getArgs().getString(extraKey)))) {
				return(false);
			} else {
				int n;
				n= values.length;
				for (int i= 0; i < n; ++i) {
					if (className.equals(ClassNames.nameOf(values[i]))) {
						return(true);
					}
				}
				return(false);
			}
		}
	}

	public static final void start(final Context context) {
		final ActivityHost parameters;
		String previousClassName;
		// For a subpage host, the inner subpage class name is stored, so the later comparison
		// matches the page that was shown rather than the host activity.
		parameters= DialogHost.createIntent(context, UiMainpageMenuActivity.class);
		if (context instanceof SubpageActivity) {
			previousClassName= ((SubpageActivity) context).getSubpageClassName();
		} else {
			previousClassName= ClassNames.nameOf(context);
		}
		parameters.putString(extraKey, previousClassName);
		DialogHost.launch(context, parameters);
	}

	@Override
	public final void accept(final ScreenConfig.ButtonList.Button2 object) {
		if (!this.matchesStoredClass(object.getSupportedClasses())) {
			object.accept(this);
		}
		if (object.isVisible()) {
			this.finish();
		}
	}

	@Override
	public final void onClick(final View view) {
		if (view != null && (view == this.logoView || view == this.footerView)) {
			this.finish();
		}
	}

	@Override
	protected final void onRestoreState(final Bundle2 state) {
		super.onRestoreState(state);
	}

	@Override
	protected final void onInitLayout(final ResourceActivity activity) {
		super.onInitLayout(activity);
		this.setContentView(LayoutIds.activity_mainpage_menu);
		final ScreenConfig menu;
		menu= AppConfig.getMenu(this.getThreadSafeContext());
		final ViewBackground background;
		if ((background= menu.getBackgroundImage()) != null) {
			background.apply(this.findViewById(ViewIds.menu_root));
		}
		final HeaderFooterRecyclerView recyclerView;
		recyclerView= (CsRecyclerViewLinear) this.findViewById(ViewIds.menu_list);
		if (recyclerView != null) {
			// This activity is the listener, so each tapped button reaches accept.
			recyclerView.setAdapter(new ClickableTextAdapter().setListener(this).setItems(menu.getVisibleButtons(this), false));
		}
		this.logoView= this.findViewById(ViewIds.menu_back_icon);
		this.footerView= this.findViewById(ViewIds.menu_footer);
		ViewUtils.setImageResource(this.logoView, menu.getBackArrowIcon());
		ViewUtils.setClickListeners(this, this.logoView, this.footerView);
	}

	@Override
	protected final void onEnterAnimation() {
		XpandAnimator.expand(this);
	}

	@Override
	protected final TransitionConfig getTransitionConfig() {
		return TransitionConfig.defaults();
	}

	@Override
	protected final void onExitAnimation() {
		XpandAnimator.collapse(this);
	}
}
