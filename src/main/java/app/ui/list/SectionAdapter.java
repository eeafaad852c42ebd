/*
 * Shows a list of RowItem entries as five kinds of rows: header, detail, expandable, category and
 * plain text. getViewType maps an item's class to a constant, and onCreateViewHolder maps that
 * constant back to a layout and holder, so both switches must use the same constants. Every holder
 * extends BaseRowHolder, which adds horizontal padding and the row background and drops the top
 * padding on the first row only. Expandable rows keep their open state in the item's selected
 * flag, so a recycled holder restores it in bind. The DeviceConfig passed in supplies the alert
 * image for expandable rows.
 */
package app.ui.list;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.device.config.DeviceConfig;
import app.menu.items.ActionItem;
import app.menu.items.RowItem;
import app.resources.ids.DimenIds;
import app.resources.ids.DrawableIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.syr.connect.sc.ui.view.CategoryIconView;
import de.zentedor.tools.ui.CsAniXpandView;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.recycler.ItemAdapter;
import de.zentedor.tools.ui.recycler.ItemViewHolder;
import de.zentedor.tools.ui.recycler.ViewFactory;

import java.util.List;

public final class SectionAdapter extends ItemAdapter<RowItem>
{
    /**
     * Read by ExpandableRowHolder when it is created, to set its alert icon.
     */
    private final DeviceConfig resolver;

    public SectionAdapter(final List<RowItem> items, final DeviceConfig resolver)
    {
        super(items);

        this.resolver = resolver;
    }

    @Override
    protected final int getViewType(final int position)
    {
        // The checks run in order and the first match wins; a null item or any class not listed
        // falls through to the text row type.
        final RowItem item = getItemAt(position);

        if (item instanceof RowItem.ValueRow)
        {
            return -2147483646;
        }
        if (item instanceof RowItem.IconRow)
        {
            return -2147483645;
        }
        if (item instanceof RowItem.ImageRow)
        {
            return -2147483644;
        }
        if (item instanceof ActionItem)
        {
            return -2147483643;
        }

        // Every constant returned here needs a matching case below, or the row gets the text
        // layout and a TextRowHolder.
        return -2147483647;
    }

    @Override
    protected final ItemViewHolder.Base<RowItem, ?, ?> onCreateViewHolder(final ViewFactory viewFactory,
                                                                              final ViewGroup   parent,
                                                                              final int         viewType)
    {
        // Stays null when inflation fails, and the caller receives that null.
        final BaseRowHolder result;

        switch (viewType)
        {
            case -2147483646:
            {
                final View view = viewFactory.inflate(parent, ViewIds2.row_header);

                result = view == null ? null : new HeaderRowHolder(this, view);
            }
            break;

            case -2147483645:
            {
                final View view = viewFactory.inflate(parent, ViewIds2.row_detail);

                result = view == null ? null : new DetailRowHolder(this, view);
            }
            break;

            case -2147483644:
            {
                final View view = viewFactory.inflate(parent, ViewIds2.row_expandable);

                result = view == null ? null : new ExpandableRowHolder(this, view);
            }
            break;

            case -2147483643:
            {
                // The category row is a CategoryIconView created in code and wrapped by the view
                // factory instead of being inflated from a layout.
                result = new CategoryRowHolder(this, viewFactory.wrap(new CategoryIconView(parent.getContext()), -1, -2));
            }
            break;

            default:
            {
                final View view = viewFactory.inflate(parent, ViewIds2.row_text);

                result = view == null ? null : new TextRowHolder(this, view);
            }
            break;
        }

        return result;
    }

    private static final class CategoryRowHolder extends BaseRowHolder<ActionItem>
    {
        private final CategoryIconView categoryView;

        CategoryRowHolder(final SectionAdapter adapter, final CategoryIconView itemView)
        {
            // Passing true moves the top padding of the view's first child onto the row itself;
            // see the BaseRowHolder constructor.
            super(adapter, ActionItem.class, itemView, true);

            this.categoryView = itemView;
        }

        @Override
        protected final void bind(final int position, final ActionItem item)
        {
            super.applyTopPadding(position, item);

            // The view is set from the item's action on every bind, since recycled holders may
            // show another item.
            this.categoryView.setCategory(item.getAction());
        }
    } // class CategoryRowHolder

    private static final class DetailRowHolder extends BaseRowHolder<RowItem.IconRow>
    {
        private final TextView  titleView;
        private final TextView  subtitleView;
        private final ImageView iconView;

        DetailRowHolder(final SectionAdapter adapter, final View itemView)
        {
            super(adapter, RowItem.IconRow.class, itemView);

            this.titleView    = (TextView) itemView.findViewById(ViewIds.detail_title);
            this.subtitleView = (TextView) itemView.findViewById(ViewIds.detail_subtitle);
            this.iconView     = (ImageView) itemView.findViewById(ViewIds.detail_icon);
        }

        @Override
        protected final void bind(final int position, final RowItem.IconRow item)
        {
            super.applyTopPadding(position, item);

            // The kind, width and height values of the item are used as text and image resource
            // ids for title, subtitle and icon.
            ViewUtils.setTextResource(this.titleView, item.getKind());
            ViewUtils.setTextResource(this.subtitleView, item.getWidth());
            ViewUtils.setImageResource(this.iconView, item.getHeight());
        }
    } // class DetailRowHolder

    private static final class ExpandableRowHolder extends BaseRowHolder<RowItem.ImageRow>
        implements View.OnClickListener
    {
        private final TextView  titleView;
        private final TextView  subtitleView;
        private final ImageView iconView;
        private final CsAniXpandView expandView;
        private final View          toggleView;

        ExpandableRowHolder(final SectionAdapter adapter, final View itemView)
         {
            super(adapter, RowItem.ImageRow.class, itemView);

            this.titleView    = (TextView) itemView.findViewById(ViewIds.expand_title);
            this.subtitleView = (TextView) itemView.findViewById(ViewIds.expand_subtitle);
            this.iconView     = (ImageView) itemView.findViewById(ViewIds.expand_icon);
            this.expandView   = (CsAniXpandView) itemView.findViewById(ViewIds.expand_view);
            this.toggleView   = itemView.findViewById(ViewIds.expand_toggle);

            // Set once at creation from the adapter's DeviceConfig, not on each bind, so every
            // expandable row shows the same alert image.
            ViewUtils.setImageResource((ImageView) findView(ViewIds.alert_icon), adapter.resolver.getAlertImage());
            // Only the toggle view reacts to clicks; taps elsewhere in the row do not expand it.
            ViewUtils.setClickListener(this, this.toggleView);
        }

        private static final void setIconState(final ImageView imageView, final boolean expanded)
        {
            ViewUtils.setImageResource(imageView, (expanded ? DrawableIds.ic_expanded : DrawableIds.ic_collapsed));
        }

        @Override
        protected final void bind(final int position, final RowItem.ImageRow item)
        {
            super.applyTopPadding(position, item);

            ViewUtils.setTextSafe(this.titleView, item.getTitle());
            ViewUtils.setTextSafe(this.subtitleView, item.getIcon());

            // The item's selected flag is the open state; it lives in the model so that it
            // survives view recycling.
            final boolean expanded = item.isSelected();

            setIconState(this.iconView, expanded);

            if (expandView != null)
            {
                final boolean opened = expandView.getVisibility() == View.VISIBLE;

                // The expand view is changed only when its visibility disagrees with the item, so
                // a holder rebound to the same item in the same state is left alone.
                if (expanded != opened)
                {
                    if (expanded)
                    {
                        this.expandView.expand(false);
                    }
                    else
                    {
                        this.expandView.collapse(false);
                    }
                }
            }
        }

        @Override
        public final void onClick(final View view)
        {
            // Guards against clicks from any view other than the toggle.
            if ((view != null) && (view == this.toggleView))
            {
                final CsAniXpandView xpand = this.expandView;
                final ImageView      image = this.iconView;

                if ((xpand != null) && (image != null))
                {
                    final RowItem.ImageRow item = getItem();
                    if (item != null)
                    {
                        // The flag is flipped before the icon is set, so the icon shows the new
                        // state; toggle then animates the view to match.
                        item.setSelected(!item.isSelected());

                        setIconState(image, item.isSelected());

                        xpand.toggle();
                    }
                }
            }
        }
    } // class ExpandableRowHolder

    private static final class HeaderRowHolder extends BaseRowHolder<RowItem.ValueRow>
    {
        private final TextView titleView;

        HeaderRowHolder(final SectionAdapter adapter, final View itemView)
        {
            super(adapter, RowItem.ValueRow.class, itemView);

            this.titleView = (TextView) itemView.findViewById(ViewIds.header_title);
        }

        @Override
        protected final void bind(final int position, final RowItem.ValueRow item)
        {
            super.applyTopPadding(position, item);

            ViewUtils.setTextResource(this.titleView, item.getValue());
        }
    } // class HeaderRowHolder

    private static abstract class BaseRowHolder<T extends RowItem> extends ItemViewHolder.Base<RowItem, T, SectionAdapter>
    {
        /**
         * The padding restored on every row but the first; it is fixed at construction.
         */
        private final int topPadding;

        BaseRowHolder(final SectionAdapter adapter, final Class<T> type, final View itemView)
        {
            this(adapter, type, itemView, false);
        }

        BaseRowHolder(final SectionAdapter adapter, final Class<T> type, final View itemView, final boolean hasCaptionRow)
        {
            super(adapter, type, itemView);

            // Horizontal padding and background are applied once per holder, before the top
            // padding is read below.
            ViewUtils.addHorizontalPadding(itemView, DimenIds.row_horizontal_padding);
            ViewUtils.setBackgroundResource(DrawableIds.row_background, itemView);

            View padding = null;
            if (hasCaptionRow)
            {
                if (itemView instanceof ViewGroup)
                {
                    // The first child is taken as the caption whose top padding is moved to the
                    // row.
                    final ViewGroup group = ((ViewGroup) itemView);
                    final int       count = group.getChildCount();

                    if (count > 0)
                    {
                        padding = group.getChildAt(0);
                    }
                }

                if (padding != null)
                {
                    // move the top padding of the first child to the row itself
                    final int topPadding = padding.getPaddingTop();

                    // Example: a first child with top padding 12 inside a row with top padding 0
                    // ends with the child at 0, the row at 12, and 12 stored here; the row's own
                    // earlier top padding is overwritten.
                    this.topPadding = topPadding;

                    padding.setPadding(padding.getPaddingLeft(), 0,
                                       padding.getPaddingRight(), padding.getPaddingBottom());

                    itemView.setPadding(itemView.getPaddingLeft(), topPadding,
                                        itemView.getPaddingRight(), itemView.getPaddingBottom());
                }
                else
                {
                    // Without a ViewGroup root or with no children, the row's own top padding is
                    // kept as it is.
                    this.topPadding = itemView.getPaddingTop();
                }
            }
            else
            {
                this.topPadding = itemView.getPaddingTop();
            }
        }

        protected void applyTopPadding(final int position, final T item)
        {
            // Example: with a stored padding of 12, position 0 gets 0 and position 3 gets 12, so
            // only the list's first row sits flush with the top.
            final int topPadding = position == 0 ? 0 : this.topPadding;

            // setPadding is called only when the value changes, so rebinding a row at the same
            // kind of position leaves it as it is.
            if (topPadding != itemView.getPaddingTop())
            {
                itemView.setPadding(itemView.getPaddingLeft(), topPadding,
                    itemView.getPaddingRight(), itemView.getPaddingBottom());
            }
        }
    } // class BaseRowHolder

    private static final class TextRowHolder extends BaseRowHolder<RowItem.TextRow>
    {
        private final TextView titleView;
        private final TextView valueView;

        private final ColorStateList titleColors;
        private final ColorStateList valueColors;

        TextRowHolder(final SectionAdapter adapter, final View itemView)
        {
            super(adapter, RowItem.TextRow.class, itemView);

            this.titleView = (TextView) findView(ViewIds.text_title);
            this.valueView = (TextView) findView(ViewIds.text_value);

            // The original color lists are captured at creation, before any bind changes them, so
            // a later bind can restore them.
            this.titleColors = this.titleView == null ? null : this.titleView.getTextColors();
            this.valueColors = this.valueView == null ? null : this.valueView.getTextColors();
        }

        @Override
        protected final void bind(final int position, final RowItem.TextRow item)
        {
            super.applyTopPadding(position, item);

            final String value = item.getValue();

            ViewUtils.setTextSafe(this.titleView, item.getLabel());
            // A null value hides the value view; an empty string still shows it.
            ViewUtils.setVisibilityState(this.valueView, value != null);
            ViewUtils.setTextSafe(this.valueView, value);

            final int textColor = item.getKind();
            // 0 restores the original text colors
            if (textColor == 0)
            {
                if (this.titleView != null)
                {
                    if (this.titleColors != null)
                    {
                        this.titleView.setTextColor(this.titleColors);
                    }
                }
                if (this.valueView != null)
                {
                    if (this.valueColors != null)
                    {
                        this.valueView.setTextColor(this.valueColors);
                    }
                }
            }
            else
            {
                // A non-zero kind is treated as a color resource and applied to both title and
                // value.
                ViewUtils.setTextColorFromResource(getContext(), textColor, this.titleView, this.valueView);
            }
        }
    } // class TextRowHolder
}
