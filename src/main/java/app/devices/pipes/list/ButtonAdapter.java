/*
 * Shows a list of WifiKeyGroup rows, each with a primary button, a secondary button and an icon,
 * and forwards clicks to one Listener. The adapter's listener and enabled flag are fixed at
 * construction and read by every row holder it creates. The enabled flag is applied once, when a
 * holder is built, not on each bind.
 */
package app.devices.pipes.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import app.chart.model.WifiKeyGroup;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.recycler.ItemAdapter;
import de.zentedor.tools.ui.recycler.ItemViewHolder;
import de.zentedor.tools.ui.recycler.ViewFactory;

/**
 * One row per WifiKeyGroup. Both buttons of a row report the same onSelect.
 */
public final class ButtonAdapter extends ItemAdapter<WifiKeyGroup> {

    public interface Listener {
        void onSelect(WifiKeyGroup item);
    }

    /**
     * May be null, in which case clicks are dropped.
     */
    private final Listener listener;
    private final boolean enabled;

    public ButtonAdapter(Listener clearHandler, boolean isEnabled) {
        listener = clearHandler;
        enabled = isEnabled;
    }

    @Override
    protected final ItemViewHolder.Base<WifiKeyGroup, ?, ?> onCreateViewHolder(ViewFactory inflater, ViewGroup parent, int viewType) {
        View topView = inflater.inflate(parent, ViewIds2.item_entry_buttons);
        // If inflation gives no view, no holder is created.
        return topView != null ? new ButtonHolder(this, topView) : null;
    }

    private static final class ButtonHolder extends ItemViewHolder.Bound<WifiKeyGroup, ButtonAdapter>
            implements View.OnClickListener {
        private final Button primaryButton;
        private final Button secondaryButton;
        private final ImageView iconView;
        ButtonHolder(ButtonAdapter adapter, View topView) {
            super(adapter, WifiKeyGroup.class, topView);
            primaryButton = (Button) topView.findViewById(ViewIds.entry_button);
            secondaryButton = (Button) topView.findViewById(ViewIds.entry_secondary_button);
            iconView = (ImageView) topView.findViewById(ViewIds.entry_icon);
            // Both buttons share this holder as their click listener, so onClick tells them apart
            // by identity.
            ViewUtils.setClickListeners(this, primaryButton, secondaryButton);
            ViewUtils.setEnabledAll(adapter.enabled, secondaryButton, primaryButton);
        }

        @Override
        protected final void bind(int position, WifiKeyGroup input) {
            // Only the primary button gets the group name; the secondary button's text is not
            // touched here.
            ViewUtils.setTextSafe(primaryButton, input.getName());
            // The icon is the image resource of the collection's first device.
            ViewUtils.setImageResource(iconView, input.getCount());
        }

        @Override
        public final void onClick(View view) {
            // Clicks from any other view are ignored. A null listener or a null current item also
            // drops the click.
            if ((view != null) && ((view == secondaryButton) || (view == primaryButton))) {
                Listener handler = adapter.listener;
                if (handler != null) {
                    WifiKeyGroup item = getItem();
                    if (item != null)
                        handler.onSelect(item);
                }
            }
        }
    }
}
