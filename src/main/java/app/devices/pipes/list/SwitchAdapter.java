/*
 * Shows the selectable phases of a ReportPhaseState builder, each row with a detail button and an
 * optional on/off switch. Tapping the button reports onItemSelected. Switching a switch on reports
 * the phase index through onChecked, but only when the listener is a CheckListener; otherwise the
 * switches are hidden. The builder's current phase is drawn switched on and locked, so the user
 * can only switch another phase on.
 */
package app.devices.pipes.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;

import androidx.appcompat.widget.SwitchCompat;

import app.chart.model.ReportPhaseState;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.recycler.ItemAdapter;
import de.zentedor.tools.ui.recycler.ItemViewHolder;
import de.zentedor.tools.ui.recycler.ViewFactory;

public final class SwitchAdapter extends ItemAdapter<ReportPhaseState> {

    public interface SelectListener {
        void onItemSelected(ReportPhaseState item);
    }

    public interface CheckListener extends SelectListener {
        void onChecked(int phaseIndex);
    }

    /**
     * Must be non-null: onClick calls it without a check.
     */
    private SelectListener listener;
    private final ReportPhaseState.Builder item;
    private final boolean selectable;
    public SwitchAdapter(SelectListener selectListener, ReportPhaseState.Builder model, boolean isSelectable) {
        listener = selectListener;
        item = model;
        selectable = isSelectable;
        // Rows come from listSelectable() at construction, so the model must not be null.
        setItems(item.listSelectable(), false);
    }

    @Override
    protected final ItemViewHolder.Base<ReportPhaseState, ?, ?> onCreateViewHolder(ViewFactory inflater, ViewGroup parent, int viewType) {
        View topView = inflater.inflate(parent, ViewIds2.item_phase_switch);
        return topView != null ? new SwitchHolder(this, topView) : null;
    }

    private static final class SwitchHolder extends ItemViewHolder.Bound<ReportPhaseState, SwitchAdapter>
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        private final Button detailButton;
        private final SwitchCompat toggle;
        SwitchHolder(SwitchAdapter adapter, View topView) {
            super(adapter, ReportPhaseState.class, topView);
            detailButton = (Button) topView.findViewById(ViewIds.phase_button);
            toggle = (SwitchCompat) topView.findViewById(ViewIds.phase_switch);
            ViewUtils.setClickListener(this, detailButton);
            if (toggle != null)
                toggle.setOnCheckedChangeListener(this);
            // Sets only the initial enabled state; bind overrides it for each row.
            ViewUtils.setEnabledState(adapter.selectable, toggle);
            // Without a CheckListener the switch is hidden, and the detail button is also disabled
            // when selection is off.
            if (!(adapter.listener instanceof CheckListener)) {
                ViewUtils.setVisible(toggle, false);
                if (!adapter.selectable)
                    ViewUtils.setEnabledState(false, detailButton);
            }
        }

        @Override
        protected final void bind(int position, ReportPhaseState item) {
            ViewUtils.setTextSafe(detailButton, item.getLabel());
            if (toggle != null) {
                // The listener is detached while the state is set, so a holder reused for another
                // row does not report onChecked for the programmatic change.
                toggle.setOnCheckedChangeListener(null);
                boolean isActive = adapter.item.getCurrent() == item;
                boolean isActivation = isActive;
                if (toggle.isChecked() != isActivation)
                    toggle.setChecked(isActivation);
                // Example: with selectable true, the current phase's switch is on and disabled,
                // and every other switch is off and enabled.
                boolean isActiveChecked = !isActive && adapter.selectable;
                if (toggle.isEnabled() != isActiveChecked)
                    toggle.setEnabled(isActiveChecked);
                toggle.setOnCheckedChangeListener(this);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only switching on is reported; unchecking triggers nothing.
            if ((buttonView != null) && (buttonView == toggle) && isChecked) {
                ReportPhaseState item = getItem();
                if (item != null) {
                    SelectListener handler = adapter.listener;
                    if (handler instanceof CheckListener)
                        ((CheckListener) handler).onChecked(item.getIndex());
                }
            }
        }

        @Override
        public final void onClick(View view) {
            if ((view != null) && (view == detailButton)) {
                ReportPhaseState item = getItem();
                if (item != null)
                    adapter.listener.onItemSelected(item);
            }
        }
    }
}
