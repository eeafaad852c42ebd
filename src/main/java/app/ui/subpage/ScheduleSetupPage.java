/*
 * Edits four values of a BaseSettings device panel, each through its own button and wheel picker.
 * bindViews finds the title and buttons, enables them together and routes clicks to onClick, which
 * builds the matching slider and opens it under a request code. onHandleResult hands all four
 * codes to handlePickerResult, which applies the chosen value through the matching setter and
 * calls refresh only if that setter reports a change. refreshValues then rewrites all four button
 * texts. The request code is the only link between a click and its result, so each button needs a
 * code of its own.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import d.a.c.a.j.callbacks.ViewKeys;
import app.data.model.ActivityHost;
import app.data.model.ResourceContext;
import app.data.model.ResourceInt;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.chart.model.ScreenBase;
import app.chart.model.SettingFormats.BaseSettings;
import app.water.setup.PanelBase;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.support.IntentResult;

public final class ScheduleSetupPage extends BaseDeviceSubpage<BaseSettings<?>> implements View.OnClickListener {
    /**
     * Each ResourceInt is resolved with resolveWith before it is compared with an incoming int
     * code.
     */
    private static final ResourceInt firstCode = ViewKeys.firstRequestCode;
    private static final ResourceInt secondCode = ViewKeys.secondRequestCode;
    private static final ResourceInt thirdCode = ViewKeys.thirdRequestCode;
    private static final ResourceInt fourthCode = ViewKeys.fourthRequestCode;

    /**
     * The buttons are null until bindViews has run, and refreshValues skips any that are still
     * null.
     */
    private Button firstButton = null;
    private Button secondButton = null;
    private Button thirdButton = null;
    private Button fourthButton = null;

    /**
     * A cancelled result, a missing device or an empty wheel result ends here without any change.
     */
    private void handlePickerResult(int requestCode, int resultCode, IntentResult data) {
        if (resultCode != Activity.RESULT_OK) return;
        BaseSettings<?> settings = getCurrentDevice();
        if (settings == null) return;
        WheelResult result = CsWheelViewActivity2.getResult(data);
        if (result == null) return;

        // The flag stays false for any other request code, so such a result never triggers
        // refresh.
        boolean changed = false;

        if (requestCode == resolveWith(firstCode)) {
            // The first two pickers pass the label of the selected entry, its number without the
            // unit. The third and fourth pass the raw selected index.
            changed = settings.setMaxFromText(
                    result.getParam(0).getItem(0).getLabel(getContext(), result.getSelectedIndex(0)));
        } else if (requestCode == resolveWith(secondCode)) {
            changed = settings.setMinFromText(
                    result.getParam(0).getItem(0).getLabel(getContext(), result.getSelectedIndex(0)));
        } else if (requestCode == resolveWith(thirdCode)) {
            changed = settings.setHalfHours(result.getSelectedIndex(0));
        } else if (requestCode == resolveWith(fourthCode)) {
            changed = settings.setCycleLimit(result.getSelectedIndex(0));
        }

        // refresh runs only when a setter reported a change.
        if (changed) {
            refresh(settings);
        }
    }

    /**
     * Stores the panel in the host builder and starts the reflection activity for this page class.
     */
    public static void start(Context context, ScreenBase panel) {
        ActivityHost builder = UiSubpageReflectionActivity.newBuilder(context);
        AbstractDevicePage.putDevice(builder, panel);
        UiSubpageReflectionActivity.startWith(context, ScheduleSetupPage.class, builder);
    }

    @Override
    final BaseSettings<?> castDevice(PanelBase panel) {
        // A panel that is not a BaseSettings gives null.
        return (panel instanceof BaseSettings ? (BaseSettings<?>) panel : null);
    }

    @Override
    final void bindViews(BaseSettings<?> device, boolean clickable) {
        TextView title = (TextView) findViewById(ViewIds.scheduleTitleText);
        firstButton = (Button) findViewById(ViewIds.scheduleFirstButton);
        secondButton = (Button) findViewById(ViewIds.scheduleSecondButton);
        thirdButton = (Button) findViewById(ViewIds.scheduleThirdButton);
        fourthButton = (Button) findViewById(ViewIds.scheduleFourthButton);

        ViewUtils.setTextSafe(title, getCurrentProfile().getTitle(getContext()));

        // The clickable flag enables or disables all four buttons as one, and the listeners are
        // set either way.
        ViewUtils.setEnabledAll(clickable, firstButton, secondButton, thirdButton, fourthButton);
        ViewUtils.setClickListeners(this, firstButton, secondButton, thirdButton, fourthButton);
    }

    @Override
    final void refreshValues(BaseSettings<?> device) {
        // The context is fetched once and shared by the first three format calls; the fourth needs
        // no context.
        final ResourceContext context = getThreadSafeContext();

        if (firstButton != null) {
            CharSequence text = device.formatHoursText(context);
            firstButton.setText(text);
        }
        if (secondButton != null) {
            CharSequence text = device.formatMinutesText(context);
            secondButton.setText(text);
        }
        if (thirdButton != null) {
            CharSequence text = device.formatClock(context);
            thirdButton.setText(text);
        }
        if (fourthButton != null) {
            CharSequence text = device.formatLevel();
            fourthButton.setText(text);
        }
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.scheduleSetupLayout;
    }

    @Override
    protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult data) {
        // All four codes are consumed here even when the picker was cancelled, and
        // handlePickerResult drops results that are not OK.
        if (requestCode == resolveWith(firstCode) || requestCode == resolveWith(secondCode) ||
                requestCode == resolveWith(thirdCode) || requestCode == resolveWith(fourthCode)) {
            handlePickerResult(requestCode, resultCode, data);
            return true;
        }

        // Any other code goes to the base class.
        return super.onHandleResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored. Views other than the four buttons, and clicks while no device is
        // current, also do nothing.
        if (v == null) return;

        BaseSettings<?> settings = getCurrentDevice();

        if (v == firstButton && settings != null) {
            // The first two sliders come from the same builder and differ only in the boolean,
            // true for the first button and false for the second. Their results go to
            // setMaxFromText and setMinFromText.
            ParamValue sliderParams = settings.buildLimitSlider(this, true);
            showWheel(firstCode, sliderParams, StringIds.scheduleFirstPickerTitle);
        } else if (v == secondButton && settings != null) {
            ParamValue sliderParams = settings.buildLimitSlider(this, false);
            showWheel(secondCode, sliderParams, StringIds.scheduleSecondPickerTitle);
        } else if (v == thirdButton && settings != null) {
            // The third and fourth sliders are built without a page reference, and their results
            // are applied as raw selected indices.
            ParamValue sliderParams = settings.buildPercentSlider();
            showWheel(thirdCode, sliderParams, StringIds.scheduleThirdPickerTitle);
        } else if (v == fourthButton && settings != null) {
            ParamValue sliderParams = settings.buildStepSlider();
            showWheel(fourthCode, sliderParams, StringIds.scheduleFourthPickerTitle);
        }
    }
}
