/*
 * List section with a header (icon, title, section label) above a variable set of rows. Each row
 * is either an icon item with an info button or a description item. bindItems fills the header
 * from a Listable, asks it to build MenuItem2 rows, then grows or hides child views to match the
 * row count and swaps any child whose type does not fit its row. Child views are kept in itemViews
 * in display order, so surplus views are hidden and kept for reuse rather than removed.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.LayoutIds;
import app.water.setup.ChildContainer;
import app.water.setup.Listable;
import app.menu.items.ActionItem;
import app.menu.items.IndexedText;
import app.menu.items.MenuItem2;
import app.data.model.ClassNames;
import app.data.model.DebugLog;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public final class ScDevicesOverviewListView extends ViewBase {
    private ImageView iconView = null;
    private TextView titleView = null;
    /**
     * Row views in display order; the first entries line up one to one with the rows from the
     * latest buildRows call.
     */
    private final List<View> itemViews;

    public ScDevicesOverviewListView(final Context context) {
        super(context);
        this.itemViews = new ArrayList<>();
        this.initViews();
    }

    /**
     * Looks up the header once at construction; if the header is missing, the icon and title
     * references stay null.
     */
    private final void initViews() {
        final View mainView = this.findChildView(ViewIds.sc_devices_ov_header);
        if (mainView == null) {
            this.iconView = null;
            this.titleView = null;
        } else {
            final TextView sectionView;
            sectionView = (TextView) mainView.findViewById(ViewIds.sc_devices_ov_section_text);
            this.iconView = (ImageView) mainView.findViewById(ViewIds.sc_devices_ov_icon);
            this.titleView = (TextView) mainView.findViewById(ViewIds.sc_devices_ov_title);
            ViewUtils.setTextResource(sectionView, StringIds.sc_devices_ov_section_label);
        }
    }

    @Override
    protected final int getLayoutId() {
        return LayoutIds.view_sc_devices_ov_list;
    }

    final void bindItems(final ChildContainer<?> parent, final Listable data, final UiInfoableButtonView.InfoClickListener onInfoClickListener) {
        ViewUtils.setImageResource(this.iconView, data.getColumnCount());
        ViewUtils.setTextResource(this.titleView, data.getRowCount());
        final List<MenuItem2> items= data.buildRows(this, parent);
        final int n;
        n= items.size();
        final int n2= this.itemViews.size();
        // Example: 5 existing views and 3 rows show the first 3 views and hide the other 2,
        // keeping them for later binds. 3 views and 5 rows show all 3 and append 2 new views whose
        // type matches their row.
        if (n2 > n) {
            for (int i = 0; i < n; ++i) {
                ViewUtils.setVisibilityState(this.itemViews.get(i), true);
            }
            for (int i = n; i < n2; ++i) {
                ViewUtils.setVisibilityState(this.itemViews.get(i), false);
            }
        } else {
            for (int i= 0; i < n2; ++i) {
                ViewUtils.setVisibilityState(this.itemViews.get(i), true);
            }
            for (int i= n2; i < n; ++i) {
                // Index -1 appends the new view at the end of the view group.
                this.itemViews.add(items.get(i) instanceof ActionItem ? this.createInfoableItem(onInfoClickListener, -1) : createDescriptionItem(this.getContext(), this, -1));
            }
        }
        // reuse the existing child views, replacing those of the wrong type
        for (int i= 0; i < n; ++i) {
            final View view;
            view= this.itemViews.get(i);
            final MenuItem2 item= items.get(i);
            if (item instanceof ActionItem) {
                final CategoryIconView actionItem;
                if (view instanceof CategoryIconView) {
                    actionItem = (CategoryIconView) view;
                } else {
                    // The replacement goes in at the old view's child position, so the on-screen
                    // order stays aligned with itemViews. If the old view was not found, -1 makes
                    // the replacement append.
                    final int index = this.removeItemView(view);
                    actionItem = this.createInfoableItem(onInfoClickListener, index);
                    if (DebugLog.enabled) {
                        DebugLog.log(
                                this,
                                "item \"" + ClassNames.nameOf(view)
                                + "\" is not a valid view in this case. replace " + "view with \"" + ClassNames.nameOf(actionItem)
                                + "\""
                        );
                    }
                    this.itemViews.set(i, actionItem);
                }
                actionItem.setCategory(((ActionItem) item).getAction());
            } else {
                final UiScDevicesOvItemDescriptionItemView descriptionView;
                if (view instanceof UiScDevicesOvItemDescriptionItemView) {
                    descriptionView = (UiScDevicesOvItemDescriptionItemView) view;
                } else {
                    final int index = this.removeItemView(view);
                    descriptionView = createDescriptionItem(this.getContext(), this, index);
                    if (DebugLog.enabled) {
                        DebugLog.log(this, "item \"" + ClassNames.nameOf(view) + "\" is not a valid view in this case. replace view with " + "\"" + ClassNames.nameOf(descriptionView) + "\"");
                    }
                    this.itemViews.set(i, descriptionView);
                }
                // A row that is not an IndexedText binds null to the description view.
                descriptionView.setItem(item instanceof IndexedText ? ((IndexedText) item) : null);
            }
        }
    }

    private static final UiScDevicesOvItemDescriptionItemView createDescriptionItem(final Context context, final ScDevicesOverviewListView parent, final int index) {
        final UiScDevicesOvItemDescriptionItemView descriptionItem;
        descriptionItem = new UiScDevicesOvItemDescriptionItemView(context);
        addItemView(descriptionItem, parent, index);
        return descriptionItem;
    }

    private final CategoryIconView createInfoableItem(final UiInfoableButtonView.InfoClickListener onInfoClickListener, final int index) {
        final CategoryIconView iconView;
        iconView = new CategoryIconView(this.getContext());
        iconView.setOnInfoClickListener(onInfoClickListener);
        addItemView(iconView, this, index);
        return iconView;
    }

    /**
     * Removes the view from the inner view group when there is one, otherwise from this view, and
     * returns the removed position or -1 if the view was not a child.
     */
    private final int removeItemView(final View view) {
        ViewGroup v;
        if ((v = this.getViewGroup()) == null) {
            v = this;
        }
        final int childIndex = v.indexOfChild(view);
        if (childIndex >= 0) {
            v.removeViewAt(childIndex);
        }
        return childIndex;
    }

    /**
     * Adds the child with MATCH_PARENT width and WRAP_CONTENT height (-1, -2) to the same
     * container that removeItemView uses.
     */
    private static final void addItemView(final View child, final ScDevicesOverviewListView parent, final int index) {
        ViewGroup v;
        if ((v = parent.getViewGroup()) == null) {
            v = parent;
        }
        v.addView(child, index, new ViewGroup.LayoutParams(-1, -2));
    }
}
