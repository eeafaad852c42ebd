package de.zentedor.tools.ui;

import android.view.View;

/**
 * Maps base lifecycle calls to subpage hooks: onLoad to create, doAction to loaded, onAction to
 * resume. The data and action ids are ignored.
 */
public abstract class Subpage extends CsSubpageType {

    @Override
    protected final void onLoad(Object data) { onSubpageCreate(); }

    protected abstract void onSubpageCreate();

    protected void onSubpageResume() { }

    protected abstract void onSubpageLoaded();

    protected void onHeaderViewsBound(View root, View top, View content, View footer) {

    }

    protected abstract void onViewsBound(View root, View top, View content, View footer);

    /**
     * The five values below are returned unchanged by SubpageActivity's layout and color getters.
     */
    protected abstract int getSubpageLeftPadding();

    protected abstract int getSubpageTopPadding();

    protected abstract int getSubpageRightPadding();

    protected abstract int getSubpageBottomPadding();

    protected abstract int getSubpageTitleSpacing();
    @Override
    protected final void doAction(int actionId, Object data) { onSubpageLoaded(); }

    @Override
    protected final void onAction(int actionId, Object data) { onSubpageResume(); }

}
