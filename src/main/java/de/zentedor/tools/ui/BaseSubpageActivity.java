/*
 * Hosts one swappable subpage inside a fixed activity frame with optional top, bottom, content and
 * footer areas, a progress bar and a message line. Launch helpers store the subpage type in the
 * intent extras. onInitLayout finds the frame's views, and refresh then builds the subpage for
 * that type through showSubpageWithMessage, which shows the progress bar and creates, inflates and
 * starts the subpage. The subpage reports back through onCompleted, which binds it and makes its
 * view visible. While a subpage exists, lifecycle, menu, back and result callbacks reach it first,
 * and an area is re-inflated only when its layout getter returns a different id.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;
import app.data.model.ActivityHost;
import app.data.model.ResourceActivity;
import app.core.StringUtils;
import de.zentedor.tools.ui.internal.CsSubpageContentRelativeLayoutInternalView;
import de.zentedor.tools.ui.support.IntentResult;

/**
 * Subclasses supply the four area layout ids (0 hides an area), the divider color, their own view
 * binding, and the createSubpage, onBindSubpage and onSubpageChanged hooks.
 */
public abstract class BaseSubpageActivity<SubpageType extends CsSubpageType> extends DialogHost implements CsSubpageType.CompletionListener {

	/**
	 * Found in onInitLayout; findViewById leaves a field null when the inflated layout lacks that
	 * id, which is why later uses check for null.
	 */
	private ProgressBar progressBar = null;
	private TextView messageView = null;
	private FrameLayout subpageContainer = null;

	/**
	 * Views inflated from the four area layout ids. Each is released and replaced when its id
	 * changes, and all four are passed to onBindSubpage and onSubpageChanged.
	 */
	private View topSubpageView = null;
	private View bottomSubpageView = null;
	private View contentSubpageView = null;
	private View footerSubpageView = null;

	// Container, in denen das footer/content Layout liegt
	private FrameLayout footerContainer = null;
	private FrameLayout contentContainer = null;

	/**
	 * Wrappers whose children-loaded flag is cleared while their contents are swapped and set
	 * again afterwards.
	 */
	private CsSubpageContentRelativeLayoutInternalView mainContent = null;
	private CsSubpageContentRelativeLayoutInternalView topContent = null;
	private CsSubpageContentRelativeLayoutInternalView bottomContent = null;
  private ViewGroup topLayout = null;
  private ViewGroup bottomLayout = null;
  private View topDivider = null;
  private View bottomDivider = null;



	/**
	 * Subpage shown now; replaced on each showSubpageWithMessage and asked first by the forwarded
	 * callbacks.
	 */
	private SubpageType currentSubpage = null;
	/**
	 * Data received in onCreateContent and passed unchanged to every createSubpage call.
	 */
	private Object subpageData = null;

	/**
	 * Set for the span of a subpage switch, so isFinishing reports true and setMessage ignores
	 * calls until the old subpage view has been removed on the UI thread.
	 */
	private boolean finishing = false;
	private synchronized final void setFinishing(boolean b) {
		finishing = b;
	}

	/**
	 * Read once from shouldPreserveState in onInitLayout. When true, the new subpage is created
	 * before the UI-thread step and the area layouts are rechecked on every switch. When false,
	 * the layouts are applied once in onInitLayout and the subpage is created inside the UI-thread
	 * step.
	 */
	private boolean preserveState = false;

	/**
	 * Last layout id applied per area. Null means none applied yet, so the first update always
	 * runs, even for id 0.
	 */
	private Integer topLayoutId = null;
	private Integer bottomLayoutId = null;
	private Integer contentLayoutId = null;
	private Integer footerLayoutId = null;

  /**
   * A null context launches nothing. The type is stored under "subpageType", which getSubpageType
   * reads back.
   */
  protected static final void startSubpage(Context user, ActivityHost data, int subpageType) {
    if (user != null) {
      putSubpageType(data, subpageType);
      DialogHost.launch(user, data);
    }
  }

  protected static final void launchSubpage(Context user, Class<?> target, int subpageType) {
    ActivityHost ei = new ActivityHost(user, target);
    startSubpage(user, ei, subpageType);
  }

  /**
   * Works like startSubpage, but the result comes back through handleActivityResult under
   * requestCode.
   */
  protected static final void startSubpageForResult(Activity user, ActivityHost data, int subpageType, int requestCode) {
    if (user != null) {
      putSubpageType(data, subpageType);
      DialogHost.launchForResult(user, requestCode, data);
    }
  }

  // Bei fester Größe des Containers füllt die View ihn aus, sonst übernimmt sie MATCH_PARENT/WRAP_CONTENT des Containers
  private static final void addViewToGroup(ViewGroup vg, View actualView) {
    // A container 200 px wide gives the child a MATCH_PARENT width, so the child fills the fixed
    // size. A container with WRAP_CONTENT (-2) passes -2 on to the child. Without container params
    // the child is added with the group's default parameters.
    ViewGroup.LayoutParams lparams = vg.getLayoutParams();
    if (lparams == null) {
      vg.addView(actualView);
    } else {
      int w = lparams.width >= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lparams.width;
      int h = lparams.height >= 0 ? ViewGroup.LayoutParams.MATCH_PARENT : lparams.height;
      vg.addView(actualView, w, h);
    }
  }

  /**
   * Builds the intent without launching it, for callers that start it themselves.
   */
  protected static final ActivityHost createSubpageIntent(Context context, Class<? extends BaseSubpageActivity> target, int subpageType) {
    ActivityHost ei = new ActivityHost(context, target);
    putSubpageType(ei, subpageType);
    return ei;
  }

	@Override
	protected final boolean canSlideBack() {
		return false;
	}

	@Override
	protected final void handleActivityResult(int requestCode, int resultCode, Intent data) {
		// The base class handles the result first, and the subpage always sees it afterwards.
		super.handleActivityResult(requestCode, resultCode, data);

		if (currentSubpage != null) {
			currentSubpage.onActivityResult(requestCode, resultCode, data);
		}
	}



	@Override
	protected final View getMainContentView() {
		return mainContent;
	}

	protected abstract int getBottomLayoutId();
	protected abstract int getTopLayoutId();

	protected boolean shouldHideOnChange() {
		return true;
	}

	private final void updateBottomLayout() {
		// The id is compared with the cached one. On a change the old view is released and the
		// area emptied, and the wrapper's loaded flag stays off while the new view is inflated and
		// attached.
		final int layoutId = getBottomLayoutId();
		if (bottomLayoutId == null || bottomLayoutId != layoutId) {
			bottomLayoutId = layoutId;
      if (bottomContent != null) bottomContent.setChildsLoadedState(false);
      if (bottomSubpageView != null) { releaseView(bottomSubpageView); bottomSubpageView = null; }
      if (bottomLayout != null) bottomLayout.removeAllViews();

      // Id 0 hides the area and its divider instead of inflating anything.
      if (layoutId != 0) {
        bottomSubpageView = getLayoutInflater().inflate(layoutId,null);
        if (bottomLayout != null && bottomSubpageView != null) {
          addViewToGroup(bottomLayout, bottomSubpageView);
        }

        ViewUtils.setVisibilityState(bottomLayout, true);
        ViewUtils.setVisibilityState(bottomDivider, true);
      } else {
        ViewUtils.setVisibilityState(bottomLayout, false);
        ViewUtils.setVisibilityState(bottomDivider, false);
      }
			if (bottomContent != null) bottomContent.setChildsLoadedState(true);
		}

    // Runs on every call, even when the id is unchanged, so a changed getBackgroundColor reaches
    // the divider.
    if (bottomLayoutId != 0 && bottomDivider != null) {
      bottomDivider.setBackgroundColor(getBackgroundColor());
    }

	}

  private final void updateTopLayout() {
    final int layoutId = getTopLayoutId();
    if (topLayoutId == null || topLayoutId != layoutId) {
      topLayoutId = layoutId;
      if (topContent != null) topContent.setChildsLoadedState(false);
      if (topSubpageView != null) { releaseView(topSubpageView); topSubpageView = null; }
      if (topLayout != null) topLayout.removeAllViews();

      if (layoutId != 0) {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. Without a top layout the wrapper's height
        // becomes 0, so it takes no space.
        ViewUtils.setLayoutSize(topContent, -1, -2);
        topSubpageView = getLayoutInflater().inflate(layoutId,null);
        if (topLayout != null && topSubpageView != null) {
          addViewToGroup(topLayout, topSubpageView);
        }

        ViewUtils.setVisibilityState(topLayout, true);
        ViewUtils.setVisibilityState(topDivider, true);
      } else {
        ViewUtils.setLayoutSize(topContent, -1, 0);
        ViewUtils.setVisibilityState(topLayout, false);
        ViewUtils.setVisibilityState(topDivider, false);
      }
      if (topContent != null) topContent.setChildsLoadedState(true);
    }

    if (topLayoutId != 0 && topDivider != null) {
      topDivider.setBackgroundColor(getBackgroundColor());
    }
  }

  protected abstract int getContentLayoutId();

  /**
   * Uses the same id cache as the top and bottom areas, but has no divider or loaded flag. The
   * container is shown only when a view was inflated.
   */
  private final void updateContentLayout() {

    final int layoutId = getContentLayoutId();
    if (contentLayoutId == null || contentLayoutId != layoutId) {
      contentLayoutId = layoutId;
      if(contentSubpageView != null) { releaseView(contentSubpageView); contentSubpageView = null; }
      if(contentContainer != null) { contentContainer.removeAllViews();}

      boolean visible = false;
      if (layoutId != 0) {
        contentSubpageView = (View) getLayoutInflater().inflate(layoutId, null);
        if (contentContainer != null && contentSubpageView != null) {
          addViewToGroup(contentContainer, contentSubpageView);
        }
        visible = true;
      }
      ViewUtils.setVisibilityState(contentContainer, visible);
    }
  }

	protected abstract int getFooterLayoutId();

  /**
   * Follows the content area's scheme with its own cached id and container.
   */
  private final void updateFooterLayout() {

    final int layoutId = getFooterLayoutId();
    if (footerLayoutId == null || footerLayoutId != layoutId) {
      footerLayoutId = layoutId;
      if(footerSubpageView != null) { releaseView(footerSubpageView); footerSubpageView = null; }
      if(footerContainer != null) { footerContainer.removeAllViews();}

      boolean visible = false;
      if (layoutId != 0) {
        footerSubpageView = (View) getLayoutInflater().inflate(layoutId, null);
        if (footerContainer != null && footerSubpageView != null) {
          addViewToGroup(footerContainer, footerSubpageView);
        }
        visible = true;
      }
      ViewUtils.setVisibilityState(footerContainer, visible);
    }
  }

	/**
	 * Each step does nothing when its id is unchanged, apart from re-coloring the top and bottom
	 * dividers.
	 */
	private final void updateLayouts() {
		updateTopLayout();
		updateBottomLayout();
    updateContentLayout();
    updateFooterLayout();
	}

	@Override
	protected final boolean isBackEnabled() {
		return isDefaultBackEnabled();
	}

	private static final void putSubpageType(ActivityHost ei, int subpageType) {
		ei.putInt("subpageType", subpageType);
	}

	/**
	 * Removes the view only while it is still a direct child of the subpage frame, so a detached
	 * view is left alone; it is released before removal.
	 */
	private final void removeSubpageView(SubpageType subpage) {
		final View view = subpage.getContentView();
		if (view != null && subpageContainer != null) {
			if (view.getParent() == subpageContainer) {
				releaseView(view);
				subpageContainer.removeView(view);
			}
		}
	}

	public final void setMessageResource(int string_res) {
		setMessage(StringUtils.getString(getContext(), string_res));
	}

	/**
	 * Shows the progress indicator again, e.g. while the subpage waits for a connection.
	 */
	public final void showProgress() {
		// Posted to the UI thread, so background callers can use it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewUtils.setVisibilityState(progressBar, true);
			}
		});
	}

	public final void setMessage(String s) {
		// Calls are ignored during a subpage switch as well as while finishing. Otherwise the text
		// is always set, but the message line is shown or hidden by its text only while the
		// progress bar is visible.
		if (!isFinishing()) {
			ViewUtils.setTextSafe(messageView, s);
			if (ViewUtils.isVisible(progressBar)) {
				ViewUtils.setVisibilityState(messageView, StringUtils.hasText(s));
			}
		}
	}

	/**
	 * Package-private hook; this class returns false.
	 */
	boolean shouldPreserveState() {
		return false;
	}

	/**
	 * Called by a subpage when it is ready. Nothing happens unless handleBack() is true and the
	 * subpage is not stopped after requestAction(0). Binding then runs on the UI thread: the
	 * subclass hook, container visibility, adding the subpage view, showing the frame, and last
	 * dispatchActionDefault(0).
	 */
	@Override
	public final void onCompleted(final CsSubpageType subpage) {
		if (subpage != null && subpage.handleBack()) {
			subpage.requestAction(0);
			if (!subpage.isStopped()) {

				if (shouldHideOnChange()) {
					prepareContentChange();
				}

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onBindSubpage(topSubpageView, bottomSubpageView, contentSubpageView, footerSubpageView, (SubpageType) subpage);
						// Copies the area view's visibility, so hiding that view in onBindSubpage
						// also hides its container.
						if (contentSubpageView != null && contentContainer != null) {
							contentContainer.setVisibility(contentSubpageView.getVisibility());
						}
						if (footerSubpageView != null && footerContainer != null) {
							footerContainer.setVisibility(footerSubpageView.getVisibility());
						}
						if (subpageContainer != null) {
							final View contentView = subpage.getContentView();
							if (contentView != null) {
								subpageContainer.addView(contentView);
								// Wrapped subpage views are stretched to MATCH_PARENT in both
								// directions after being added.
								if (subpage.isWrapped()) {
									ViewUtils.setLayoutSize(contentView, -1, -1);
								}
							}
						}
						if (mainContent != null) {
							mainContent.setChildsLoadedState(true);
						}
						ViewUtils.setVisibilityState(subpageContainer, true);

						subpage.dispatchActionDefault(0);

						// If dispatchActionDefault stopped the subpage, the progress bar and
						// message stay visible.
						if (!subpage.isStopped()) {
							ViewUtils.setVisibilityStates(false, progressBar, messageView);
						}
					}
				});
			}
		}
	}

	public final SubpageType getSubpage() {
		return currentSubpage;
	}

	/**
	 * Sets the result code and, when given, the result data.
	 */
	public final void setResultData(int resultCode, IntentResult data) {
		// A null IntentResult sets the result code with no data intent.
		setResult(resultCode, data == null ? null : data.toIntent());
	}

	/**
	 * False once the activity finishes, and while a subpage switch is under way: from the new
	 * subpage's load until it is bound.
	 */
	public final boolean isActive() {
		// A null subpage counts as active; otherwise the subpage's isActionRunning decides.
		return !super.isFinishing() && !isDestroyed() && (currentSubpage == null || currentSubpage.isActionRunning());
	}

	protected abstract SubpageType createSubpage(int subpageType, Object data);

	protected abstract void onBindSubpage(View top, View bottom, View content, View footer, SubpageType subpage);

	protected abstract void onSubpageChanged(View top, View bottom, View content, View footer, SubpageType subpage);

	protected abstract int getBackgroundColor();

	/**
	 * The subpage gets the result first, and the base class sees it only when the subpage returns
	 * false.
	 */
	@Override
	protected final boolean onHandleResult(int requestCode, int eventId, IntentResult eventData) {
		if (currentSubpage != null && currentSubpage.onHandleResult(requestCode, eventId, eventData)) {
			return true;
		}
		return super.onHandleResult(requestCode, eventId, eventData);
	}

	/**
	 * Only stores the data; the subpage itself is created later through refresh.
	 */
	@Override
	protected final void onCreateContent(Bundle o, Object data, int request) {
		subpageData = data;
	}

	/**
	 * Steps in order: inflate activity_subpage, look up the area views, mark all three wrappers
	 * not loaded, let the subclass bind its views, make the containers transparent, apply the
	 * layouts unless preserveState is set, then show the subpage for the launch type.
	 */
	@Override
	protected final void onInitLayout(ResourceActivity a) {
		super.onInitLayout(a);

		preserveState = shouldPreserveState();

		setContentView(LayoutIds.activity_subpage);

		mainContent = (CsSubpageContentRelativeLayoutInternalView) findViewById(ViewIds.main_content);
		topContent = (CsSubpageContentRelativeLayoutInternalView) findViewById(ViewIds.top_content);
    topLayout = (ViewGroup) findViewById(ViewIds.top_layout);
    topDivider = findViewById(ViewIds.top_divider);

    bottomContent = (CsSubpageContentRelativeLayoutInternalView) findViewById(ViewIds.bottom_content);
		bottomLayout = (ViewGroup) findViewById(ViewIds.bottom_layout);
    bottomDivider = findViewById(ViewIds.bottom_divider);

    contentContainer = (FrameLayout) findViewById(ViewIds.content_container);
		footerContainer = (FrameLayout) findViewById(ViewIds.footer_container);

		subpageContainer = (FrameLayout)findViewById(ViewIds.subpage_container);
		progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);
		messageView = (TextView) findViewById(ViewIds.message_view);

		if (topContent != null) topContent.setChildsLoadedState(false);
		if (bottomContent != null) bottomContent.setChildsLoadedState(false);
		if (mainContent != null) mainContent.setChildsLoadedState(false);

		bindViews();

		int transparentColor = ViewUtils.getColorValue(this, android.R.color.transparent);
		if (topLayout != null) { topLayout.setBackgroundColor(transparentColor); }
		if (bottomLayout != null) { bottomLayout.setBackgroundColor(transparentColor); }
    if (contentContainer != null) { contentContainer.setBackgroundColor(transparentColor); }
    if (footerContainer != null) { footerContainer.setBackgroundColor(transparentColor); }

		if (!preserveState) {
			updateLayouts();
		}

		// Creates and starts the first subpage.
		refresh();
	}

	protected abstract void bindViews();

	public final int getSubpageType() {
		// 0 when launched without a type.
		return getArgs().getInt("subpageType", 0);
	}

	@Override
	public final boolean isFinishing() {
		// Also true in the middle of a subpage switch because of the finishing flag.
		return super.isFinishing() || finishing;
	}

	public final void refresh() {
		// Rebuilds the subpage for the launch type, passing message resource 0.
		refreshSubpage(0);
	}

	public final void showSubpage(int subpageType) {
		showSubpageWithMessage(subpageType, null);
	}

	public final void showSubpageWithMessageResource(int subpageType, int message_res_id) {
		showSubpageWithMessage(subpageType, StringUtils.getString(getContext(), message_res_id));
	}

	/**
	 * Runs in two halves. On the calling thread the finishing flag is set, the current subpage is
	 * cancelled and the main wrapper is marked not loaded; the rest is posted to the UI thread.
	 * The old subpage is captured first so its view can still be removed after currentSubpage is
	 * replaced.
	 */
	public final void showSubpageWithMessage(final int subpageType, final String message) {
		setFinishing(true);

		if (currentSubpage != null) {
			currentSubpage.cancel();
		}
		if	(mainContent != null) {
			mainContent.setChildsLoadedState(false);
		}

		final SubpageType oldSubpage = currentSubpage;

		// With preserveState the new subpage exists before the runnable runs, so callbacks
		// arriving in between already reach it.
		if(preserveState) {
			currentSubpage = createSubpage(subpageType, subpageData);
		}

		runOnUiThread(new Runnable() {
			public void run () {

				// anzuwendende Layouts für Activity wechseln
				if (preserveState) {
					updateLayouts();
				}

				// A null or empty message hides the message line. The progress bar is shown and
				// the subpage frame hidden until onCompleted.
				boolean showMsg = StringUtils.hasText(message);
				if (showMsg) {
					ViewUtils.setTextSafe(messageView, message);
				}
				ViewUtils.setVisibilityState(messageView, showMsg);
				ViewUtils.setVisibilityState(progressBar, true);
				ViewUtils.setVisibilityState(subpageContainer, false);

				if (oldSubpage != null) {
					removeSubpageView(oldSubpage);
				}
				// Cleared only after the old view is gone, so setMessage works again from here on.
				setFinishing(false);

				if (!preserveState) {
					currentSubpage = createSubpage(subpageType, subpageData);
				}
				final LayoutInflater inflater = getLayoutInflater();

				if (currentSubpage != null) {
					currentSubpage.inflateContent(inflater);
					onSubpageChanged(topSubpageView, bottomSubpageView, contentSubpageView, footerSubpageView, currentSubpage);
					// The subpage starts only after the subclass has seen it in onSubpageChanged.
					if (currentSubpage != null) {
						currentSubpage.start();
					}
				} else if (mainContent != null) {
					mainContent.setChildsLoadedState(true);
				}
			}
		});
	}

	/**
	 * Reloads the subpage for the launch type, not for a type last shown through showSubpage.
	 */
	public final void refreshSubpage(int message_res_id) {
		showSubpageWithMessageResource(this.getSubpageType(), message_res_id);
	}

	/**
	 * onBackPressed darf nicht überladen werden, für die letzte Backpress-Handling.
	 * Es werden zuerst die Subpages befragt, dann die Activities.
	 */
	protected boolean canGoBack() {
		return true;
	}

	/**
	 * The base class handles back unless a retainable subpage exists and canGoBack returns false.
	 * With the default canGoBack, every back press reaches the base class.
	 */
	@Override
	public final void onBackPressed() {
		if (currentSubpage == null || !currentSubpage.isRetainable() || canGoBack()) {
			super.onBackPressed();
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		int menu_res_id = 0;

		// The subpage supplies a menu resource only while its action runs. A resource of 0 falls
		// back to the base class.
		if (currentSubpage != null && currentSubpage.isActionRunning() && v != null)  {
			menu_res_id = currentSubpage.registerContextMenu(v);
		}

		if(menu_res_id!=0) {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(menu_res_id, menu);
		} else {
			super.onCreateContextMenu(menu, v, menuInfo);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The base class is asked only when the subpage is absent, not running, or returns false.
		return (currentSubpage != null  &&  currentSubpage.isActionRunning() && item != null
				?  currentSubpage.onMenuItemSelected(item)
				 : false) ||  super.onContextItemSelected(item);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// A true result from the subpage skips the base class.
		if (currentSubpage != null && currentSubpage.onPrepareMenu(menu)) {
			return true;
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected final void onPause() {
		// The subpage pauses before the base class and resumes after it, so its active span lies
		// inside the activity's resumed state.
		if (currentSubpage != null && currentSubpage.isActionRunning()) {
			currentSubpage.onPause2();
		}
		super.onPause();
	}

	@Override
	protected final void onResume() {
		super.onResume();

		if (currentSubpage != null && currentSubpage.isActionRunning()) {
			currentSubpage.onResume2();
		}
	}

	@Override
	protected final void onRelease() {
		// Released only while its action runs; the base class is released afterwards.
		if (currentSubpage != null && currentSubpage.isActionRunning()) {
			currentSubpage.release();
		}

		super.onRelease();
	}

	@Override
	protected final void onStop() {
		if (currentSubpage != null) {
			// Passes isFinishing, which is also true in the middle of a subpage switch.
			currentSubpage.onUserVisibilityChanged(isFinishing());
		}
		super.onStop();
	}

}
