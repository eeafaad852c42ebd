/*
 * Lists profiles in a recycler with switches and opens an options dialog for an existing profile
 * or a newly created one. setData supplies the host, the profile builder and whether selection is
 * allowed. A switch toggle leads to tryAcquire, while an item selection or the add icon leads to
 * startProfileTask. The dialog's result returns through onResult, which updates the builder and
 * tells the host through onChanged. The pending flag carries "a new profile is being added" from
 * the dialog start to its result, and the view takes dialog results only while it is attached.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.chart.model.ScreenBase;
import app.chart.model.ReportPhaseState;
import app.devices.pipes.list.SwitchAdapter;
import app.ui.subpage.DeviceOptionsSubpage;
import app.data.model.ResourceInt;

import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.HeaderFooterRecyclerView;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultListener;

public final class UiScProfilesOvView extends ViewBase implements SwitchAdapter.CheckListener, View.OnClickListener, ResultListener {
    private View infoIcon = null;
    private HeaderFooterRecyclerView listView = null;
    private ProfilesHost host = null;
    /**
     * Passed to the adapter and the dialog arguments, and it also gates whether the add icon is
     * shown.
     */
    private boolean selectable = false;
    private ReportPhaseState.Builder profiles = null;
    /**
     * Set by every startProfileTask call and cleared once a matching dialog result has been
     * handled.
     */
    private boolean pending = false;

    // construction
    public UiScProfilesOvView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // initializing
        initViews();
    }

    // private methods
    private final void initViews() {
        // get views from inflated view
        infoIcon = findRequiredView(ViewIds.profiles_ov_info);
        listView = (HeaderFooterRecyclerView) findViewById(ViewIds.profiles_ov_list);
        // initialize
        ViewUtils.setClickListener(this, infoIcon);
        DialogHost dialogHost = ViewUtils.getHostActivity(getContext());
        if (dialogHost != null) {
            dialogHost.registerResultListener(this);
        }
    }

    /**
     * The dialog opens only after setData has supplied profiles and a host and the context
     * resolves to an activity; otherwise nothing is shown, although pending has already taken
     * addNew.
     */
    private final void startProfileTask(ReportPhaseState item, boolean addNew) {
        // register pending creation
        pending = addNew;
        // first check context
        if (profiles != null && host != null) {
            Activity hostActivity = ViewUtils.getActivity(getContext());
            if (hostActivity != null) {
                // build arguments
                ScreenBase currentDevice = host.getCurrentProfile();
                DeviceOptionsSubpage.Arguments arguments = new DeviceOptionsSubpage.Arguments(currentDevice, item, profiles.getCurrent(), true, selectable);
                // The request code comes from the host's formatter, and onResult compares against
                // the same value, so both must resolve to the same number.
                arguments.showPicker(hostActivity, host.getFormatter().get(getContext()));
            }
        }
    }

    private final void notifyHost(boolean selectionChanged) {
        if (host != null) {
            host.onChanged(this, selectionChanged);
        }
    }

    // SwitchAdapter.CheckListener implementation
    @Override
    public final void onChecked(int itemIndex) {
        // The host is told with selectionChanged false, and only when tryAcquire accepts the
        // index.
        if (profiles != null && profiles.tryAcquire(itemIndex)) {
            notifyHost(false);
        }
    }

    // ResultListener implementation
    @Override
    public final boolean onResult(DialogHost host, int requestCode, int resultCode, IntentResult result) {
        boolean handled = false;
        // Results with any other request code, or arriving before a host is set, are left
        // unhandled and return false.
        if (this.host != null && requestCode == this.host.getFormatter().get(host)) {
            // check device update
            ReportPhaseState effectiveDevice = DeviceOptionsSubpage.getDeviceFromResult(resultCode, result);
            if (effectiveDevice != null) {
                // check update
                if (profiles != null && (profiles.update(effectiveDevice) || pending)) {
                    // reset pending task
                    pending = false;
                    // selection changed
                    notifyHost(true);
                }
                handled = true;
            } else {
                // no item overview, but require reaction when pending
                if (pending) {
                    pending = false;
                    // selection changed
                    notifyHost(true);
                }
                handled = true;
            }
        }
        return handled;
    }

    // protected methods
    // A view taken off the screen, as when its page is rebuilt, stops taking dialog results, and
    // takes them again once it is back.
    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        DialogHost dialogHost = ViewUtils.getHostActivity(getContext());
        if (dialogHost != null) {
            dialogHost.registerResultListener(this);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        DialogHost dialogHost = ViewUtils.getHostActivity(getContext());
        if (dialogHost != null) {
            dialogHost.unregisterResultListener(this);
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected final int getLayoutId() {
        return ViewIds2.ui_sc_profiles_ov_view;
    }

    // public methods
    public final void setData(boolean selectable, ProfilesHost host, ReportPhaseState.Builder profiles) {
        // apply arguments
        this.host = host;
        this.profiles = profiles;
        this.selectable = selectable;
        // profiles is dereferenced here without a check, so setData needs a non-null builder; the
        // add icon shows only when selection is allowed and hasFreeSlot is true.
        ViewUtils.setVisibilityState(infoIcon, selectable && profiles.hasFreeSlot());
        // set data to content holder
        if (listView != null) {
            // Each setData call installs a fresh adapter over the given builder.
            listView.setAdapter(new SwitchAdapter(this, profiles, selectable));
        }
    }

    // implements View.OnClickListener
    @Override
    public final void onClick(View view) {
        if (view != null) {
            if (view == infoIcon && profiles != null) {
                // get infos
                ReportPhaseState item = profiles.createWithLabel(getContext());
                if (item == null) {
                    // When no new profile can be created, a long toast is shown and no dialog is
                    // opened.
                    ViewUtils.showToast(ViewUtils.getActivity(getContext()), StringIds.profiles_ov_add_failed, Toast.LENGTH_LONG);
                } else {
                    // start overview task
                    startProfileTask(item, true);
                }
            }
        }
    }

    /**
     * Selecting an existing item opens the same dialog with pending false, so only a real update
     * notifies the host.
     */
    @Override
    public final void onItemSelected(ReportPhaseState item) {
        // start overview task
        startProfileTask(item, false);
    }

    // referenced classes
    public interface ProfilesHost {
        /**
         * selectionChanged is true after a dialog result and false after a switch toggle.
         */
        void onChanged(UiScProfilesOvView view, boolean selectionChanged);

        ScreenBase getCurrentProfile();

        /**
         * Its get(context) value is used both as the request code when opening the dialog and to
         * recognise the result.
         */
        ResourceInt getFormatter();
    }
}
