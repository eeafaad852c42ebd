/*
 * Shows the profiles of an AbstractReportScreen device and the actions that go with it. launch
 * puts the state and an optional launch action into the arguments. After the base class casts the
 * device on resume, bindDevice finds the views, sets button visibility and enabled state, and runs
 * a pending info dialog or launch action once. Clicks open profile settings, a delete
 * confirmation, a sleep detail page, or a selection wheel. Results from the confirmation and the
 * wheel come back through onHandleResult and push the change with applySelection. The arguments
 * also serve as state that lasts across binds, through the selection key and the launch-action
 * key.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.chart.model.AbstractReportScreen;
import app.chart.model.AlarmItem;
import app.chart.model.ScreenBase;
import app.chart.model.SummaryPage;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import d.a.c.a.j.callbacks.ViewKeys;
import app.water.setup.PanelBase;

import de.zentedor.syr.connect.sc.ui.view.UiScProfilesOvView;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class ProfilesOverviewPage extends AbstractDevicePage<AbstractReportScreen> implements View.OnClickListener, UiScProfilesOvView.ProfilesHost {
    /**
     * The three request keys tell the delete dialog, the wheel and the profiles formatter apart;
     * onHandleResult resolves the first two to match request codes.
     */
    private static final ResourceInt deleteRequest = ViewKeys.deleteRequest;
    private static final int extraKey = ViewIds.keyProfilesLaunchAction;
    private static final ResourceInt profilesRequest = ViewKeys.profilesRequest;
    private static final ResourceInt selectRequest = ViewKeys.selectRequest;
    private static final int selectionKey = ViewIds.keyProfilesInfoPending;
    private View actionButton;
    private UiScProfilesOvView profilesView = null;
    private View primaryButton;
    private View secondaryButton;
    private View tertiaryButton;

    /**
     * Only reacts to its own overview view, and does nothing when the current state has no device
     * of this type.
     */
    @Override
    public final void onChanged(UiScProfilesOvView view, boolean sync) {
        if (view == this.profilesView) {
            AbstractReportScreen ss = (AbstractReportScreen) getCurrentDevice();
            if (ss != null) {
                updateSelection(ss, sync);
            }
        }
    }

    @Override
    final AbstractReportScreen castDevice(PanelBase screenKey) {
        if (screenKey instanceof AbstractReportScreen) {
            return (AbstractReportScreen) screenKey;
        }
        return null;
    }

    @Override
    final void bindDevice(AbstractReportScreen ss) {
        // The views are looked up again on every bind, so the fields always point at the content
        // that is currently shown.
        TextView titleView = (TextView) findViewInContent(ViewIds.profilesTitle);
        ViewUtils.setTextSafe(titleView, getCurrentProfile().getTitle(getContext()));
        this.profilesView = (UiScProfilesOvView) findViewInContent(ViewIds.profilesOverview);
        this.primaryButton = findViewInContent(ViewIds.profilesPrimaryButton);
        this.secondaryButton = findViewInContent(ViewIds.profilesSecondaryButton);
        this.tertiaryButton = findViewInContent(ViewIds.profilesTertiaryButton);
        this.actionButton = findViewInContent(ViewIds.profilesActionButton);
        CsTextView headerTextView = (CsTextView) findViewInContent(ViewIds.profilesHeader);
        boolean availableFlag = isDeviceAvailable(ss);
        if (this.profilesView != null) {
            // Availability, this page as host, and the device's unit go to the overview view,
            // which calls back through onChanged.
            this.profilesView.setData(availableFlag, this, ss.getUnit());
        }
        boolean continueLaunch = true;
        boolean flagged = false;
        // The secondary button is shown only when the device is available and is a SummaryPage. It
        // is enabled only when that page is active.
        boolean visible = (!availableFlag || !(ss instanceof SummaryPage)) ? false : continueLaunch;
        if (visible) {
            flagged = ((SummaryPage) ss).isActive();
        }
        boolean enabledFlag = flagged;
        ViewUtils.setVisibilityState(this.secondaryButton, visible);
        ViewUtils.setEnabled(this.secondaryButton, enabledFlag);
        // Unlike the secondary button, the action button stays visible and only follows
        // availability.
        ViewUtils.setEnabled(this.actionButton, availableFlag);
        if (headerTextView != null) {
            headerTextView.setValue(ss.getHeading());
        }
        ActivityHost pageState = getArguments();
        // The selection key is stored after a confirmed delete. While it is set, the info
        // dialog is shown and the pending launch action is not run in this bind.
        int key = selectionKey;
        if (pageState.getBoolean(key)) {
            pageState.putBoolean(key, false);
            showInfoDialog(getContext());
            continueLaunch = false;
        }
        // Listeners are attached on every bind, after the enabled states are set.
        ViewUtils.setClickListeners(this, this.primaryButton, this.secondaryButton, this.tertiaryButton, this.actionButton);
        // A pending launch action is handled once and then removed from the arguments
        if (continueLaunch && !isActivityFinishing()) {
            // Value 1 opens settings for a new profile and 2 shows the info dialog. Any other
            // non-zero value is removed and ignored, so a later bind never sees it again.
            int extra = pageState.getInt(extraKey, 0);
            if (extra != 0) {
                pageState.remove(extraKey);
                if (extra == 1) {
                    openProfileSettings(true);
                } else if (extra == 2) {
                    showInfoDialog(getContext());
                }
            }
        }
    }

    private final void openProfileSettings(boolean newProfile) {
        // newProfile is true only for the launch action; the primary button passes false.
        DetailSubpage.launch(getContext(), getCurrentProfile(), newProfile);
    }

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.profilesOverview;
    }

    /**
     * An extra of 0 is not stored, and bindDevice reads a missing key as 0, so no action runs.
     */
    public static final void launch(Context context, ScreenBase screenKey, int extra) {
        ActivityHost builder = UiSubpageReflectionActivity.newBuilder(context);
        AbstractDevicePage.putDevice(builder, screenKey);
        if (extra != 0) {
            builder.putInt(extraKey, extra);
        }
        UiSubpageReflectionActivity.startWith(context, ProfilesOverviewPage.class, builder);
    }

    @Override
    public final ResourceInt getFormatter() {
        return profilesRequest;
    }

    @Override
    public final void onClick(View view) {
        if (view != null) {
            if (view == this.primaryButton) {
                openProfileSettings(false);
            } else if (view == this.secondaryButton) {
                // The confirmation dialog only exists for SummaryPage devices; its message is the
                // page's count, and its result returns under the delete request.
                AbstractReportScreen ss = (AbstractReportScreen) getCurrentDevice();
                if (ss instanceof SummaryPage) {
                    MessageDialog dialog = (MessageDialog) new MessageDialog().setTitle(StringIds.profilesInfoTitle).setMessage(((SummaryPage) ss).getCount()).setPositiveButton(StringIds.profilesConfirm).build();
                    dialog.showWithButtonSet(getActivity(), deleteRequest, DialogResult.POSITIVE);
                }
            } else if (view == this.tertiaryButton) {
                ScreenBase key = getCurrentProfile();
                // Without an AlarmItem, only an info message is shown, and the next resume refresh
                // is skipped.
                if (key instanceof AlarmItem) {
                    SleepDetailPage.launch(getContext(), (AlarmItem) key);
                } else {
                    this.refreshOnResume = false;
                    SleepDetailPage.showInfo(getContext());
                }
            } else if (view == this.actionButton) {
                AbstractReportScreen ss2 = (AbstractReportScreen) getCurrentDevice();
                if (ss2 != null) {
                    // The wheel uses the device's own dial, and its answer returns under the
                    // select request.
                    showWheel(selectRequest, ss2.createDial(), StringIds.profilesWheelTitle);
                }
            }
        }
    }

    @Override
    protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult data) {
        // Cancelling still clears refreshOnResume and consumes the
        // result.
        if (requestCode == resolveWith(deleteRequest)) {
            this.refreshOnResume = false;
            if (resultCode == Activity.RESULT_OK) {
                AbstractReportScreen ss = (AbstractReportScreen) getCurrentDevice();
                if (ss instanceof SummaryPage) {
                    // The flag makes the next bindDevice show the info dialog and skip any pending
                    // launch action. With refreshOnResume already cleared, an active page is
                    // refreshed here at once through the forced sync path.
                    getArguments().putBoolean(selectionKey, true);
                    if (((SummaryPage) ss).isActive()) {
                        applySelection(ss, true, true);
                    }
                }
            }
            return true;
        } else if (requestCode != resolveWith(selectRequest)) {
            return super.onHandleResult(requestCode, resultCode, data);
        } else {
            this.refreshOnResume = false;
            // -1 is Activity.RESULT_OK. A wheel result is applied only when the device accepts its
            // first selected index.
            if (resultCode == -1) {
                WheelResult wheelResult = CsWheelViewActivity2.getResult(data);
                if (wheelResult != null) {
                    AbstractReportScreen ss2 = (AbstractReportScreen) getCurrentDevice();
                    if (ss2 != null && ss2.isOrientationSet(wheelResult.getSelectedIndex(0))) {
                        applySelection(ss2, true, true);
                    }
                }
            }
            return true;
        }
    }
}
