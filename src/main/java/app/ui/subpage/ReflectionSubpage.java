/*
 * Edits the settings of a device panel of type AlarmSettingsPage through three value buttons and
 * one action list. launch stores the profile in an activity builder and starts
 * UiSubpageReflectionActivity with this class; the base class narrows the panel through castDevice
 * and uses bindViews and refreshValues to fill the views. Each button opens a value wheel under
 * one of three keys, and onHandleResult matches the returned request id through resolveWith on
 * those keys. A selection, or a list choice, leads to refreshDevice only when the profile accepts
 * the chosen index.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.chart.model.AlarmSettingsPage;
import app.chart.model.ScreenBase;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import d.a.c.a.j.callbacks.ViewKeys;
import app.water.setup.PanelBase;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsActionListSimple;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsSubpageType;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class ReflectionSubpage extends BaseDeviceSubpage<AlarmSettingsPage> implements View.OnClickListener, CsActionListSimple.ActionListener {

    /**
     * Three keys that tie each button's wheel to its result; resolveWith turns each into the
     * request id checked in onHandleResult.
     */
    private static final ResourceInt    firstKey    = ViewKeys.firstKey;
    private static final ResourceInt    secondKey    = ViewKeys.secondKey;
    private static final ResourceInt    thirdKey    = ViewKeys.thirdKey;
    
    private CsButton                    firstButton;
    private CsButton                    secondButton;
    private CsButton                    thirdButton;
    private CsActionListSimple            actionList;

    public static final void launch(Context context, ScreenBase profile) {

        ActivityHost                sender = UiSubpageReflectionActivity.newBuilder(context);
        
        AbstractDevicePage.putDevice(sender, profile);
        UiSubpageReflectionActivity.startWith(context, ReflectionSubpage.class, sender);
    }

    /**
     * Any panel that is not an AlarmSettingsPage yields null.
     */
    @Override
    final AlarmSettingsPage castDevice(PanelBase panel) {
        if (panel instanceof AlarmSettingsPage) {
            return (AlarmSettingsPage)panel;
        }
        return null;
    }
    
    /**
     * The second button is looked up inside the stage row, and that row shows only when the
     * profile supports pump mode; the enabled flag applies to all three buttons and the list.
     */
    @Override
    final void bindViews(AlarmSettingsPage profile, boolean enabled) {

        TextView        name = (TextView)findViewInContent(ViewIds.e9);
        
        firstButton        = (CsButton)findViewInContent(ViewIds.l1);

        View            stageRow = findViewInContent(ViewIds.t5);
        
        secondButton    = (CsButton)CsSubpageType.findViewIn(stageRow, ViewIds.k1);
        thirdButton        = (CsButton)findViewInContent(ViewIds.m1);
        actionList        = (CsActionListSimple)findViewInContent(ViewIds.e);
        
        ViewUtils.setTextSafe(name, getCurrentProfile().getTitle(getContext()));
        ViewUtils.setEnabledAll(enabled, firstButton, thirdButton, actionList, secondButton);
        ViewUtils.setVisibleIf(profile.isPumpModeSupported(), stageRow);
        ViewUtils.setClickListeners(this, firstButton, secondButton, thirdButton);
        CsActionListSimple.applyListenerTo(actionList, this);
    }

    /**
     * The first two buttons share the profile's scale as unit; null checks cover buttons not found
     * in the layout.
     */
    @Override
    final void refreshValues(AlarmSettingsPage profile) {
        
        if (firstButton!=null) {
            firstButton.setUnit(profile.getScale());
            firstButton.setValue(profile.getRateSteps());
        }
        if (secondButton!=null) {
            secondButton.setUnit(profile.getScale());
            secondButton.setValue(profile.getDoseSteps());
        }
        setFloatValue(thirdButton, profile.getVolumeValue());
        CsActionListSimple.selectFrom(actionList, profile.getFillStateIndex());
    }
    
    /**
     * Only a finished selection on this page's list counts, and the device refreshes only when the
     * profile accepts the index.
     */
    @Override
    public final void onSelectionChanged(CsActionListSimple actionList, int index, boolean selected, boolean finished) {
        
        if (selected && finished) {
            AlarmSettingsPage    profile = getCurrentDevice();
            
            if ((profile!=null) && (actionList==this.actionList)) {
                if (profile.isInitialFillSelected(index)) {
                    refreshDevice(profile, true);
                }
            }
        }
    }

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.B;
    }

    // show the value wheel for the clicked button
    @Override
    public final void onClick(View clicked) {
        
        if (clicked!=null) {
            AlarmSettingsPage    profile = getCurrentDevice();
            
            if (profile!=null) {
                ResourceInt                key;
                ParamValue                values;
                int                        header;
            
                // Each button selects its key, chart values and header text; a click on any other
                // view returns without a wheel.
                if (clicked==firstButton) {
                    key        = firstKey;
                    values    = profile.getLevelChartData();
                    header    = StringIds.Uc;
                } else if (clicked==secondButton) {
                    key        = secondKey;
                    values    = profile.getDoseChartData();
                    header    = StringIds.Bg;
                } else if (clicked==thirdButton) {
                    key        = thirdKey;
                    values    = profile.getVolumeChartData(this);
                    header    = StringIds.ad;
                } else {
                    return;
                }
                showWheel(key, values, header);
            }
        }
    }    

    /**
     * Each of the three keys consumes its result and returns true even when cancelled or empty;
     * the device refreshes only when the profile's check on the first selected index passes.
     * Unmatched ids go to the base class.
     */
    @Override
    protected final boolean onHandleResult(int requestId, int result, IntentResult data) {

        if (requestId==resolveWith(firstKey)) {
            if (result==Activity.RESULT_OK) {
                WheelResult            selection    = CsWheelViewActivity2.getResult(data);

                if (selection!=null) {
                    AlarmSettingsPage    profile = getCurrentDevice();
                    
                    if ((profile!=null) && profile.hasHvaFlagAt(selection.getSelectedIndex(0))) {
                        refreshDevice(profile, true);
                    }
                }
            }
            return true;
        }
        if (requestId==resolveWith(secondKey)) {
            if (result==Activity.RESULT_OK) {
                WheelResult            selection    = CsWheelViewActivity2.getResult(data);

                if (selection!=null) {
                    AlarmSettingsPage    profile = getCurrentDevice();
                    
                    if ((profile!=null) && profile.isRemedyEnabledAt(selection.getSelectedIndex(0))) {
                        refreshDevice(profile, true);
                    }
                }
            }
            return true;
        }
        if (requestId==resolveWith(thirdKey)) {
            if (result==Activity.RESULT_OK) {
                WheelResult            selection    = CsWheelViewActivity2.getResult(data);

                if (selection!=null) {
                    AlarmSettingsPage    profile = getCurrentDevice();
                    
                    if ((profile!=null) && profile.matchesLevel(selection.getSelectedIndex(0))) {
                        refreshDevice(profile, true);
                    }
                }
            }
            return true;
        }
        return super.onHandleResult(requestId, result, data);
    }
}
