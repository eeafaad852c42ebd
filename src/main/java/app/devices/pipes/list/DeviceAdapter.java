/*
 * Lists the bindings of one device panel and turns choices on those rows into edits of the panel.
 * getViewType sorts each binding into a button row, a retained action row or a choice row, and
 * onCreateViewHolder inflates the matching layout. Choosing a cell either starts a wheel activity
 * or shows a dialog. Both are tagged with the cell position and panel id. The host must pass the
 * callback to handleResult, which reads those two tags back from the end, applies the value and
 * tells the listener. When nothing is applied, rows are redrawn and onDeviceAction is sent.
 */
package app.devices.pipes.list;

import android.app.Activity;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.chart.model.ScreenBase;
import app.core.HexParser;
import app.core.StringUtils;
import app.core.wheel.WheelResult;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.water.setup.Binding;
import app.water.setup.ScreenPanel;

import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.recycler.ItemAdapter;
import de.zentedor.tools.ui.recycler.ItemViewHolder;
import de.zentedor.tools.ui.recycler.ViewFactory;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public final class DeviceAdapter<Device extends ScreenPanel> extends ItemAdapter<Binding<?>> {

    /**
     * onDeviceChanged reports an applied value. ownUpdate is true when the value came back through
     * handleResult and false when a direct list selection was accepted. onDeviceAction follows a
     * dialog that changed the device, or a result that could not be applied.
     */
    public interface Listener<T> {
        void onDeviceChanged(Object sender, T input, boolean ownUpdate);
        void onDeviceAction(Object sender, T input);
    }

    private final Activity activity;
    private final ScreenBase session;
    /**
     * Request code for the wheel activity; handleResult claims results that carry it.
     */
    private final int requestCode;
    /**
     * Request code for the pick dialogs shown by ActionHolder. It must differ from requestCode,
     * because handleResult checks requestCode first.
     */
    private final int pickRequestCode;
    private final boolean enabled;
    /**
     * Must be non-null: notifyDeviceChanged and notifyDeviceAction call it without a check.
     */
    private final Listener<Device> listener;
    public final Device device;

    public DeviceAdapter(Activity thisActivity, ScreenBase reportBase, Device input,
                         Listener<Device> itemListener, boolean isEnabled, int request, int pickRequest) {
        // The rows come from the device's bindings at construction.
        super(input.getBindings());
        activity = thisActivity;
        session = reportBase;
        device = input;
        listener = itemListener;
        enabled = isEnabled;
        requestCode = request;
        pickRequestCode = pickRequest;
    }

    /**
     * Linear scan that returns the first binding with the id, or null when none matches or there
     * are no items.
     */
    private Binding<?> findItemById(int id) {
        List<Binding<?>> items = getItems();
        if (items != null)
            for (Binding<?> item : items)
                if (item.getId() == id)
                    return item;
        return null;
    }

    /**
     * Blank text yields null. Otherwise the text is parsed with -1 as the fallback passed to
     * parseInt, and the result is looked up as an id.
     */
    private Binding<?> findItemByValue(String wheelValue) {
        return StringUtils.isBlank(wheelValue)
                ? null : findItemById(StringUtils.parseInt(wheelValue, -1));
    }

    private void notifyDeviceChanged(boolean ownUpdate) {
        listener.onDeviceChanged(this, device, ownUpdate);
    }

    private void notifyDeviceAction() {
        listener.onDeviceAction(this, device);
    }

    /**
     * The three fixed codes near Integer.MIN_VALUE must match the cases in onCreateViewHolder. A
     * binding of any other kind falls to the base type, and onCreateViewHolder returns no holder
     * for it.
     */
    @Override
    protected final int getViewType(int position) {
        Binding<?> item = getItemAt(position);
        if (item instanceof Binding.ConstantBinding)
            return Integer.MIN_VALUE + 1;
        // Retained builders use the action layout and others use the choice layout. ActionHolder
        // binds both, with different view ids.
        if (item instanceof Binding.BindingBuilder)
            return ((Binding.BindingBuilder) item).isRetained()
                    ? (Integer.MIN_VALUE + 2) : (Integer.MIN_VALUE + 3);
        return super.getViewType(position);
    }

    @Override
    protected final ItemViewHolder.Base<Binding<?>, ?, ?> onCreateViewHolder(ViewFactory inflater, ViewGroup parent, int viewType) {
        switch (viewType) {
            case Integer.MIN_VALUE + 1:
                View buttonView = inflater.inflate(parent, ViewIds2.item_device_button);
                return buttonView != null
                        ? new ButtonHolder(this, buttonView) : null;
            case Integer.MIN_VALUE + 2:
                View actionView = inflater.inflate(parent, ViewIds2.item_device_action);
                return actionView != null
                        ? new ActionHolder(this, actionView, ViewIds.action_label, ViewIds.action_list,
                        ViewIds.action_progress, ViewIds.action_status) : null;
            case Integer.MIN_VALUE + 3:
                View selectView = inflater.inflate(parent, ViewIds2.item_device_choice);
                return selectView != null
                        ? new ActionHolder(this, selectView, ViewIds.choice_label, ViewIds.choice_list,
                        ViewIds.choice_progress, ViewIds.choice_status) : null;
            default:
                return null;
        }
    }

    /**
     * Returns true for either of this adapter's request codes, even when the result was cancelled
     * or unusable, and false for any other code.
     */
    public final boolean handleResult(int requestCode, int resultCode, IntentResult data) {
        Binding<?> selectedItem = null;
        boolean handled = false;
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                WheelResult result = CsWheelViewActivity2.getResult(data);
                if (result != null) {
                    // The last value holds the item id, the one before it the selected position
                    int size1 = result.size();
                    // Example: if ActionHolder appended position 3 and then panel id 12, a result
                    // of size 5 has the id at index 4 and the position at index 3.
                    String idText = size1 > 0 ? result.getString(size1 - 1) : null;
                    selectedItem = findItemByValue(idText);
                    if (selectedItem != null) {
                        String positionText = size1 > 1 ? result.getString(size1 - 2) : null;
                        int position = StringUtils.hasText(positionText)
                                ? StringUtils.parseInt(positionText, -1) : -1;
                        // A missing or unparseable position gives -1 and skips the update.
                        if (position >= 0) {
                            ScreenPanel panel = selectedItem.getBinding();
                            // Only an InfoPanel takes wheel values. If setCellValue returns false,
                            // the result stays unhandled.
                            if ((panel instanceof ScreenPanel.SelectablePanel.InfoPanel)
                                    && ((ScreenPanel.SelectablePanel.InfoPanel) panel)
                                            .setCellValue(selectedItem.getId(),
                                                    position, result)) {
                                notifyDeviceChanged(true);
                                handled = true;
                            }
                        }
                    }
                }
            }
            // Every failed step ends here. The found row is redrawn to reset its selection, or
            // every row when the id was not found, and the listener is told of the action.
            if (!handled) {
                if (selectedItem != null)
                    refreshItem(selectedItem); else
                    refreshAll();
                notifyDeviceAction();
            }
            return true;
        } else if (requestCode == pickRequestCode) {
            // The dialog is looked up from the result data; if none is found, the result counts as
            // unhandled.
            ToolsDialogBase pickResult = ToolsDialogBase.find(activity, data);
            if (pickResult != null) {
                int size2 = pickResult.getTagCount();
                // Same layout as the wheel branch: ActionHolder adds the position, then the panel
                // id, as the last two tags.
                String idText = size2 > 0 ? pickResult.getTag(size2 - 1) : null;
                selectedItem = findItemByValue(idText);
                if (selectedItem != null) {
                    String positionText = size2 > 1 ? pickResult.getTag(size2 - 2) : null;
                    int position = StringUtils.hasText(positionText)
                            ? StringUtils.parseInt(positionText, -1) : -1;
                    if (position >= 0) {
                        ScreenPanel panel = selectedItem.getBinding();
                        // resultCode is passed on without a check, so the EditablePanel decides
                        // what a cancelled dialog means.
                        if ((panel instanceof ScreenPanel.SelectablePanel.EditablePanel)
                                && ((ScreenPanel.SelectablePanel.EditablePanel) panel)
                                        .acceptDrop(selectedItem.getId(),
                                                position, pickResult, resultCode)) {
                            notifyDeviceChanged(true);
                            handled = true;
                        }
                    }
                }
            }
            if (!handled) {
                if (selectedItem != null)
                    refreshItem(selectedItem);
                else
                    refreshAll();
                notifyDeviceAction();
            }
            return true;
        }
        return false;
    }

    /**
     * Narrows the holder's item type to one Binding subclass, while the adapter still holds
     * Binding<?>.
     */
    private static abstract class BaseHolder<T extends Binding<?>>
            extends ItemViewHolder.Base<Binding<?>, T, DeviceAdapter<?>> {
        BaseHolder(DeviceAdapter<?> adapter, Class<T> itemClass, View topView) {
            super(adapter, itemClass, topView);
        }
    }

    private static final class ButtonHolder extends BaseHolder<Binding.ConstantBinding>
            implements View.OnClickListener {
        private final UiInfoableButtonView button;
        ButtonHolder(DeviceAdapter<?> adapter, View topView) {
            super(adapter, Binding.ConstantBinding.class, topView);
            // If the inflated root is not a UiInfoableButtonView, bind leaves it untouched, but
            // clicks are still handled.
            button = topView instanceof UiInfoableButtonView
                    ? (UiInfoableButtonView) topView : null;
            topView.setOnClickListener(this);
        }

        @Override
        protected final void bind(int position, Binding.ConstantBinding input) {
            if (button != null) {
                // A dirty binding disables the button whatever the adapter flag is.
                button.setEnabled(adapter.enabled && !input.isDirty());
                button.setText(input.getValue());
            }
        }

        @Override
        public final void onClick(View view) {
            if (itemView == view) {
                Binding.ConstantBinding item = getItem();
                if (item != null) {
                    // showDialog sets this flag when it changed the device. Only then is the
                    // listener told.
                    AtomicBoolean refreshed = new AtomicBoolean(false);
                    ((ScreenPanel.ActionPanel) item.getBinding()).showDialog(getContext(), item.getId(),
                            adapter.session, refreshed);
                    if (refreshed.get())
                        adapter.notifyDeviceAction();
                }
            }
        }
    }

    private static final class ActionHolder extends BaseHolder<Binding.BindingBuilder>
            implements CsActionListSimple.ActionListener {
        private final View container;
        private final ProgressBar progressBar;
        private final TextView labelView;
        private final CsActionListSimple actionList;
        ActionHolder(DeviceAdapter<?> adapter, View topView, int labelId,
                     int actionId, int progressId, int containerId) {
            super(adapter, Binding.BindingBuilder.class, topView);
            // The status container holds the progress bar and the label. Both are looked up inside
            // it and may be absent.
            container = findView(containerId);
            progressBar = (ProgressBar) ViewUtils.findViewByIdOrNull(this.container, progressId);
            labelView = (TextView) ViewUtils.findViewByIdOrNull(this.container, labelId);
            actionList = (CsActionListSimple) findView(actionId);
            CsActionListSimple.applyListener(this, actionList);
        }

        @Override
        protected final void bind(int position, Binding.BindingBuilder input) {
            boolean isProgress = false;
            if (progressBar != null) {
                isProgress = input.isRepeating();
                ViewUtils.setVisibleIf(isProgress, progressBar);
            }
            boolean hasLabel = false;
            if (labelView != null) {
                int labelId = input.getStatusTextRes();
                hasLabel = (labelId != 0) ? true : false;
                if (!hasLabel)
                    ViewUtils.setVisible(labelView, false); else {
                    ViewUtils.setTextResource(labelView, labelId);
                    ViewUtils.setVisible(labelView, true);
                }
            }
            // The container is hidden unless a repeating builder shows progress or a non-zero
            // status text resource is set. A missing view counts as not shown.
            ViewUtils.setVisible(container, isProgress || hasLabel);
            if (actionList != null) {
                actionList.setEnabled(adapter.enabled
                        && !input.isDirty());
                int actionCount = input.getCount();
                // Mode, labels, right image and indices are reapplied on every bind, because a
                // holder is reused for different rows.
                actionList
                        .setSelectionMode(input.getMode())
                        .setLabelProviderAt(input.getOptions(), actionCount)
                        .setRightImageRes(input.getRightImageRes())
                        .setImageIndices(input.getValues());
            }
        }

        @Override
        public final void onSelectionChanged(CsActionListSimple list, int position,
                                             boolean selected, boolean fromUser) {
            // Deselection events and events from other lists are ignored.
            if ((list == actionList) && selected) {
                boolean handled = false;
                Binding.BindingBuilder item = getItem();
                if (item != null) {
                    // Every builder's binding must be a SelectablePanel for this cast.
                    ScreenPanel.SelectablePanel panel =
                            (ScreenPanel.SelectablePanel) item.getBinding();
                    int panelId = item.getId();
                    // An InfoPanel that offers a wheel value takes priority. The wheel starts with
                    // the position and panel id appended last, so handleResult can find them.
                    WheelResult wheelData = !(panel instanceof ScreenPanel.SelectablePanel.InfoPanel)
                            ? null : ((ScreenPanel.SelectablePanel.InfoPanel) panel)
                            .getCellValue(panelId, position);
                    Pair<?, ?> returnBack = null;
                    if (wheelData != null) {
                        wheelData
                                .add(HexParser.format(position))
                                .add(HexParser.format(panelId));
                        CsWheelViewActivity2.startForResult(adapter.activity,
                                adapter.requestCode, wheelData);
                        handled = true;
                    } else {
                        // Otherwise an EditablePanel may supply a dialog pair. With no pair, a
                        // selection not made by the user is accepted silently. A user selection is
                        // reported as onDeviceChanged(false) only when isValidAt confirms it.
                        returnBack = !(panel instanceof ScreenPanel.SelectablePanel.EditablePanel)
                                ? null : ((ScreenPanel.SelectablePanel.EditablePanel) panel)
                                .getCellInfo(panelId, position, fromUser);
                        if (returnBack != null)
                            handled = true; else if (!fromUser)
                            handled = true; else {
                            if (panel.isValidAt(panelId, position)) {
                                adapter.notifyDeviceChanged(false);
                                handled = true;
                            }
                        }
                    }
                    // The pair holds the dialog first and an EnumSet of dialog result types
                    // second. A null set falls back to DialogResult.STANDARD.
                    if (returnBack != null) {
                        ToolsDialogBase dialog = (ToolsDialogBase) returnBack.first;
                        if (dialog != null) {
                            EnumSet types = (EnumSet) returnBack.second;
                            if (types == null)
                                types = DialogResult.STANDARD;
                            // Tags follow the same position-then-id order that handleResult reads
                            // from the end.
                            dialog
                                    .addTag(HexParser.format(position))
                                    .addTag(HexParser.format(panelId))
                                    .showWithButtons(adapter.activity,
                                            adapter.pickRequestCode, types);
                        }
                    }
                }
                // An unhandled selection, such as one that isValidAt rejects, redraws the row so
                // the list shows the binding's state again.
                if (!handled) {
                    if (item != null)
                        adapter.refreshItem(item); else
                        adapter.refreshAll();
                }
            }
        }
    }
}
