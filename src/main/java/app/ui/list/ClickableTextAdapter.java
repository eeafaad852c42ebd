/*
 * Shows a list of Button2 entries as one text row each and hands a tapped entry to a listener. The
 * adapter inflates each row and wraps it in a holder that binds the label and catches clicks on
 * the whole row. The holder reads the adapter's listener field only at click time, so setListener
 * can be called before or after rows exist, and a null listener makes taps do nothing.
 */
package app.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.config.ScreenConfig;
import app.config.ScreenConfig.ButtonList.Button2;
import app.resources.ids.ViewIds2;
import app.core.storage.Consumer;

import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.recycler.ItemAdapter;
import de.zentedor.tools.ui.recycler.ItemViewHolder;
import de.zentedor.tools.ui.recycler.ViewFactory;

/**
 * Adapter for a simple button list.
 */
public final class ClickableTextAdapter extends ItemAdapter<Button2>
{
    private static final class ClickableTextHolder extends ItemViewHolder.Bound<Button2, ClickableTextAdapter>
        implements View.OnClickListener
    {
        ClickableTextHolder(final ClickableTextAdapter adapter, final View itemView)
        {
            super(adapter, ScreenConfig.ButtonList.Button2.class, itemView);

            // The holder registers itself for clicks on the entire row view, so onClick receives
            // only that view and the identity check below filters anything else.
            ViewUtils.setClickListener(this, itemView);
        }

        @Override
        protected final void bind(final int position, final Button2 item)
        {
            // Only a row whose root is a TextView gets its label; any other root layout is left
            // unbound.
            if (itemView instanceof TextView)
            {
                ViewUtils.setTextResource((TextView) itemView, item.getLabelId());
            }
        }

        @Override
        public final void onClick(final View v)
        {
            if (v == itemView)
            {
                // Read at click time rather than captured at creation, so a listener set or
                // replaced later still applies to rows that already exist.
                final Consumer<Button2> listener = adapter.listener;
                if (listener != null)
                {
                    final Button2 item = getItem();
                    // Skips the tap when the holder is not bound to an item.
                    if (item != null)
                    {
                        listener.accept(item);
                    }
                }
            }
        }
    } // class ClickableTextHolder

    private Consumer<Button2> listener;

    public ClickableTextAdapter()
    {
        super();

        listener = null;
    }

    @Override
    protected final ItemViewHolder.Base<Button2, ?, ?> onCreateViewHolder(final ViewFactory viewFactory,
                                                                             final ViewGroup parent,
                                                                             final int viewType)
    {
        final View view = viewFactory.inflate(parent, ViewIds2.item_clickable_text);

        // A failed inflation yields a null holder instead of a holder around no view.
        return view == null ? null : new ClickableTextHolder(this, view);
    }

    /**
     * Returns this so it can be chained after the constructor; passing null turns taps off.
     */
    public final ClickableTextAdapter setListener(final Consumer<Button2> listener)
    {
        this.listener = listener;

        return this;
    }
}
