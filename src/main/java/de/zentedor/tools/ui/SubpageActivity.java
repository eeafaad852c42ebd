/*
 * Activity that hosts one subpage whose concrete class is chosen at launch time. The static launch
 * helpers write the subpage class name into the request under subpageKey and start it with request
 * type 1; createSubpage reads that name back to instantiate and attach the subpage. If attaching
 * fails validation, the activity shows the error as a toast and finishes. View-binding callbacks
 * from the base activity are forwarded to the subpage's onHeaderViewsBound and onViewsBound hooks.
 */
package de.zentedor.tools.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import app.resources.ids.ViewIds;
import app.data.model.ActivityHost;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.ResourceInt;
import app.core.ThreadListenerRegistry;
import de.zentedor.tools.ui.support.ValidationException;

public abstract class SubpageActivity<SubpageType extends Subpage> extends BaseSubpageActivity<SubpageType> {

    /**
     * Key for the subpage class name in the request; written by putSubpageClass and read by
     * createSubpage and getSubpageClassName.
     */
    private static final int subpageKey = ViewIds.SUBPAGE_KEY;

    /**
     * Builds a request of type 1, the only type createSubpage instantiates, and stores the subpage
     * class name in it.
     */
    protected static final ActivityHost newSubpageRequest(Context context, Class<? extends SubpageActivity> javaActivity, Class<? extends Subpage> subpageType) {
        ActivityHost result = BaseSubpageActivity.createSubpageIntent(context, javaActivity, 1);
        putSubpageClass(subpageType, result);

        return result;
    }

    private static final void putSubpageClass(Class<? extends Subpage> subpageType, ActivityHost intent) { intent.putString(subpageKey, ClassNames.nameOf(subpageType)); }

    /**
     * A null exception shows a fixed framework string, otherwise its localized message;
     * super.finish() is called directly, so a subclass's finish override does not run here.
     */
    private final void finishWithError(Exception ex) {
        if (ex == null) ViewUtils.showToast(this, android.R.string.httpErrorUnsupportedScheme, 0);
        else ViewUtils.showToastText(this, ex.getLocalizedMessage(), 0);

        super.finish();
    }

    /**
     * Both start helpers store the class name in the given request and start it with type 1,
     * matching what createSubpage expects.
     */
    protected static final void launch(Context context, Class<? extends Subpage> subpageType, ActivityHost intent) {
        putSubpageClass(subpageType, intent);
        startSubpage(context, intent, 1);
    }

    protected static final void startForResult(Activity activity, Class<? extends Subpage> subpageType, ActivityHost intent, int id) {
        putSubpageClass(subpageType, intent);
        startSubpageForResult(activity, intent, 1, id);
    }

    /**
     * Resolves the ResourceInt against the activity to get the numeric request id.
     */
    protected static final void startForResultWith(Activity activity, Class<? extends Subpage> subpageType, ActivityHost intent, ResourceInt id) { startForResult(activity, subpageType, intent, id.get(activity)); }

    protected abstract Class<SubpageType> getSubpageClass();

    /**
     * Returns null when the request carried no subpage class name.
     */
    public final String getSubpageClassName() { return getArgs().getString(subpageKey, null); }

    @Override
    protected final void onBindSubpage(View root, View top, View content, View footer, SubpageType item) { item.onHeaderViewsBound(root, top, content, footer); }


    @Override
    protected final void onSubpageChanged(View root, View top, View content, View footer, SubpageType item) { item.onViewsBound(root, top, content, footer); }

    @SuppressWarnings("unchecked")
    @Override
    protected final SubpageType createSubpage(int requestType, Object data) {
        // Any other request type yields null without reading the arguments.
        if (requestType == 1) {
            SubpageType result;
            final String className = getArgs().getString(subpageKey);

            // getSubpageClass() bounds the type the stored name is instantiated as; a null result
            // is returned without attaching.
            if ((result = ClassNames.instantiate(getSubpageClass(), className)) != null) {
                try { result.attach(this); }
                catch (ValidationException ex) {
                    DebugLog.error(this, ex, true);
                    ThreadListenerRegistry.unregisterThread(result);
                    if (DebugLog.enabled) DebugLog.warn(this, "could not finish onCreateItem successfully: " + className);
                    finishWithError(ex);
                    result = null;
                }
            }

            return result;
        }

        return null;
    }

    @Override
    protected void bindViews() { }

    @Override
    final boolean shouldPreserveState() { return true; }

    /**
     * Each of these five overrides returns 0 while no subpage is active and otherwise takes its
     * value from a getter of the active subpage.
     */
    @Override
    protected final int getBottomLayoutId() {
        final Subpage activeSubpage = getSubpage();
        return activeSubpage == null ? 0 : activeSubpage.getSubpageLeftPadding();
    }

    @Override
    protected final int getTopLayoutId() {
        final Subpage activeSubpage = getSubpage();
        return activeSubpage == null ? 0 : activeSubpage.getSubpageTopPadding();
    }

    @Override
    protected final int getBackgroundColor() {
        final Subpage activeSubpage = getSubpage();
        return activeSubpage == null ? 0 : activeSubpage.getSubpageRightPadding();
    }

    @Override
    protected final int getContentLayoutId() {
        final Subpage activeSubpage = getSubpage();
        return activeSubpage == null ? 0 : activeSubpage.getSubpageBottomPadding();
    }

    @Override
    protected final int getFooterLayoutId() {
        final Subpage activeSubpage = getSubpage();
        return activeSubpage == null ? 0 : activeSubpage.getSubpageTitleSpacing();
    }
}
