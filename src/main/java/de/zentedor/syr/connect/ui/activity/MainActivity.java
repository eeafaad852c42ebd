/*
 * Start screen with three menu entries, a logo and a user status row, all set up from the app's
 * menu configuration. onInitLayout inflates the layout, fills the background and company-logo
 * stubs, builds one MainMenuEntry per button slot, and styles the status row when a login button
 * is configured. Tapping the logo opens the menu page and tapping the status row opens a dialog; a
 * RESULT_OK answer for request code 1 logs the user out. updateStatus runs on every resume and
 * after logout, so the row follows the current session.
 */
package de.zentedor.syr.connect.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.config.AppConfig;
import app.config.MenuConfig;
import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.data.model.ActivityHost;
import app.data.model.ClassNames;
import app.data.model.ResourceActivity;
import app.contact.sync.data.ContactFileCache;
import app.ui.value.ViewBackground;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.TransitionConfig;
import de.zentedor.tools.ui.transition.TransitionPlan;

public final class MainActivity extends DialogHost implements View.OnClickListener {
	/**
	 * True when the configuration defines a login button; without one the status row is always
	 * gone.
	 */
	private boolean hasUser = false;
	/**
	 * Set from the translucent status bar setting and used to pick the compact enter transition
	 * plan.
	 */
	private boolean useCompactLayout = false;
	private ImageView logoView = null;
	private TextView statusText = null;
	private View statusView = null;

	private static final ActivityHost newIntent(final Context context) {
		return new ActivityHost(context, MainActivity.class);
	}

	public static final void start(final Context context) {
		DialogHost.launch(context, newIntent(context));
	}

	/**
	 * With a login button configured, shows the profile name, makes the row visible only while the
	 * session is valid, and marks it activated when the account is enabled. Otherwise the row is
	 * gone.
	 */
	private final void updateStatus() {
		if (this.hasUser) {
			final ContactFileCache contact= ContactFileCache.getInstanceFor(this);
			ViewUtils.setTextSafe(this.statusText, contact.getProfile().getName());
			ViewUtils.setVisibleOrGone(this.statusView, contact.isSessionValid(this));
			if (this.statusView != null) {
				this.statusView.setActivated(contact.isEnabled());
			}
		} else {
			ViewUtils.setVisibleOrGone(this.statusView, false);
		}
	}

	@Override
	public final void onClick(final View view) {
		if (view != null) {
			if (view == this.logoView) {
				UiMainpageMenuActivity.start(this);
			} else if (view == this.statusView) {
				BaseSubpage.showErrorDialog(this, 1);
			}
		}
	}

	@Override
	protected final boolean onHandleResult(final int requestCode, final int resultCode, final IntentResult result) {
		// Any result for request code 1 is reported as handled, even when it is not OK; only
		// RESULT_OK triggers the logout and a status refresh.
		if (requestCode == 1) {
			if (resultCode == Activity.RESULT_OK) {
				ContactFileCache.getInstanceFor(this).logout(this);
				this.updateStatus();
			}
			return true;
		}
		return super.onHandleResult(requestCode, resultCode, result);
	}

	@Override
	protected final void onInitLayout(final ResourceActivity activity) {
		final MenuConfig inv;
		MenuConfig.ButtonConfig user;
		super.onInitLayout(activity);
		inv= AppConfig.getInvestigationCache(this.getThreadSafeContext());
		this.hasUser= (user= inv.getLoginButton()) != null;
		this.useCompactLayout= inv.isStatusBarTranslucent();
		this.setContentView(LayoutIds.activity_main);
		final ViewStub background= this.findViewById(ViewIds.main_background_stub);
		final ViewStub companyLogoStub= this.findViewById(ViewIds.main_company_logo_stub);
		ViewUtils.setStubLayout(background, inv.getBackgroundLayout());
		ViewUtils.setStubLayout(companyLogoStub, inv.getCompanyImageLayout());
		this.logoView= this.findViewById(ViewIds.main_menu_icon);
		final int logoImage;
		// 0 means no menu drawable is configured, so the layout's default image stays.
		if ((logoImage= inv.getMenuDrawable()) != 0) {
			ViewUtils.setImageResource(this.logoView, logoImage);
		}
		// One chain-spread flag applies to all three entries.
		boolean chainStyleSpread = inv.isChainStyleSpread();
		// The entries are not kept in fields; each one registers itself as the click listener on
		// its own views.
		new MainMenuEntry(this, chainStyleSpread, inv.getButton(0), ViewIds.main_entry_1, ViewIds.main_entry_1_button, ViewIds.main_entry_1_icon, ViewIds.main_entry_1_text, ViewIds.main_entry_1_info);
		new MainMenuEntry(this, chainStyleSpread, inv.getButton(1), ViewIds.main_entry_2, ViewIds.main_entry_2_button, ViewIds.main_entry_2_icon, ViewIds.main_entry_2_text, ViewIds.main_entry_2_info);
		new MainMenuEntry(this, chainStyleSpread, inv.getButton(2), ViewIds.main_entry_3, ViewIds.main_entry_3_button, ViewIds.main_entry_3_icon, ViewIds.main_entry_3_text, ViewIds.main_entry_3_info);
		this.statusView= this.findViewById(ViewIds.main_user_status);
		this.statusText= this.findViewById(ViewIds.main_user_status_text);
		// Padding, text color and background are applied only when a login button exists. A text
		// color of 0 or a null background leaves the layout defaults in place.
		if (user != null) {
			ViewUtils.setPaddingDimens(this.statusView, user.getPaddingHorizontal(), user.getPaddingVertical());
			final int color;
			if ((color= user.getTextColor()) != 0) {
				ViewUtils.setTextColorFromRes(this.statusText, color);
			}
			final ViewBackground viewBackground;
			if ((viewBackground= user.getBackground()) != null) {
				viewBackground.apply(this.statusView);
			}
		}
		ViewUtils.setClickListeners(this, this.logoView, this.statusView);
	}

	@Override
	protected final void onResume() {
		super.onResume();
		this.updateStatus();
	}

	@Override
	protected final TransitionConfig getTransitionConfig() {
		final TransitionConfig config = new TransitionConfig();
		final TransitionPlan plan = config.getPlan();
		// The enter plan follows the compact flag, while the exit always uses the compact plan.
		if (this.useCompactLayout) {
			plan.useCompact();
		} else {
			plan.useDefault();
		}
		config.getExit().useCompact();
		return config;
	}

	/**
	 * Binds one menu slot. The title, icon and optional info icon come from a ButtonItem, and
	 * clicks on the container or on the info icon run the item's action or its info action on the
	 * host activity.
	 */
	private static final class MainMenuEntry implements View.OnClickListener {
		private final MenuConfig.ButtonList.ButtonItem<?> entry;
		private final View container;
		private final ImageView actionIcon;

		MainMenuEntry(final DialogHost activity, final boolean chainStyleSpread, @Nullable final MenuConfig.ButtonList.ButtonItem<?> entry, @IdRes final int containerId, @IdRes final int containerButtonId, @IdRes final int iconImageId, @IdRes final int titleTextId, @IdRes final int infoImageId) {
			final View containerButton;
			this.entry = entry;
			containerButton = activity.findViewById(containerId);
			this.actionIcon = activity.findViewById(infoImageId);
			this.container = containerButton == null ? null : containerButton.findViewById(containerButtonId);
			// horizontalChainStyle 0 is ConstraintLayout's spread chain style; it is set on the
			// outer container only when the flag is on and the params are ConstraintLayout params.
			if (chainStyleSpread && containerButton != null) {
				final ViewGroup.LayoutParams layoutParams = containerButton.getLayoutParams();
				if (layoutParams instanceof ConstraintLayout.LayoutParams) {
					((ConstraintLayout.LayoutParams) ClassNames.cast(layoutParams)).horizontalChainStyle = 0;
				}
			}
			if (this.container != null) {
				final TextView textView;
				if ((textView = (TextView) ViewUtils.findViewByIdOrNull(this.container, titleTextId)) != null) {
					final int text;
					// A null entry gives title 0, which hides the text view.
					text = entry == null ? 0 : entry.getTitle();
					ViewUtils.setTextResource(textView, text);
					ViewUtils.setVisibilityState(textView, text != 0);
				}
			}
			if (this.container != null) {
				final ImageView imageView;
				imageView = this.container.findViewById(iconImageId);
				{
					final int icon;
					icon= entry == null ? 0 : entry.getDrawable();
					if (icon != 0) {
						ViewUtils.setImageResource(imageView, icon);
					}
				}
			}
			ViewUtils.setClickListeners(this, this.container, this.actionIcon);
			// An entry that is null or not available for this activity hides the whole slot and
			// its info icon. Click listeners are still set, but onClick ignores a null entry.
			if (entry == null || !entry.isAvailable(activity)) {
				ViewUtils.setVisibilityStates(false, containerButton, this.actionIcon);
			} else {
				final MenuConfig.ButtonList.ButtonItem.ButtonInfo actionIconButton;
				// Without info the info icon is hidden; with info but a drawable id of 0, the
				// layout's image stays.
				if ((actionIconButton = entry.getInfo()) == null) {
					ViewUtils.setVisibleIf(false, this.actionIcon);
				} else {
					final int actionVisibilityDrawableId;
					if ((actionVisibilityDrawableId = actionIconButton.getDrawable()) != 0) {
						ViewUtils.setImageResource(actionIcon, actionVisibilityDrawableId);
					}
				}
			}
		}

		@Override
		public final void onClick(final View container) {
			// The host activity is found from the clicked view's context, and nothing runs if none
			// is found.
			if (container != null && this.entry != null) {
				if (container == this.container) {
					final DialogHost activity;
					if ((activity = ViewUtils.getHostActivity(container.getContext())) != null) {
						this.entry.accept(activity);
					}
				} else if (container == this.actionIcon) {
					final MenuConfig.ButtonList.ButtonItem.ButtonInfo actionIconButton;
					if ((actionIconButton = entry.getInfo()) != null) {
						final DialogHost activity;
						if ((activity = ViewUtils.getHostActivity(container.getContext())) != null) {
							actionIconButton.accept(activity);
						}
					}
				}
			}
		}
	}
}
