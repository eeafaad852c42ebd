/*
 * Edits two values of a BaseSettings device panel with wheel pickers. bindViews wires the two
 * buttons to onClick, which opens a two-wheel period picker or an offset slider. Results return
 * through onHandleResult to handlePickerResult, which checks or sets the value and calls refresh
 * only after a change, so refreshValues redraws the buttons. When the first value's check fails,
 * an error dialog opens, and its result starts the first picker again.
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
import app.water.setup.SaveResult;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class TimePage extends BaseDeviceSubpage<BaseSettings<?>> implements View.OnClickListener {
  /**
   * Each ResourceInt is resolved with resolveWith before it is compared with an incoming int code.
   */
  private static final ResourceInt firstPickerCode = ViewKeys.firstRequestCode;
  private static final ResourceInt secondPickerCode = ViewKeys.secondRequestCode;
  private static final ResourceInt errorDialogCode = ViewKeys.thirdRequestCode;

  /**
   * The buttons are null until bindViews runs, so refreshValues checks each one first.
   */
  private Button firstButton = null;
  private Button secondButton = null;

  /**
   * A cancelled picker, a missing device or an empty result returns before any settings call.
   */
  private void handlePickerResult(int requestCode, int resultCode, IntentResult data) {
    if (resultCode != Activity.RESULT_OK) return;
    BaseSettings<?> settings = getCurrentDevice();
    if (settings == null) return;
    WheelResult result = CsWheelViewActivity2.getResult(data);
    if (result == null) return;

    if (requestCode == resolveWith(firstPickerCode)) {
      // Both wheel selections are labelled by their first item, without the unit suffix, before
      // checking, so the settings receive the bare numbers rather than indices.
      SaveResult saveResult = settings.checkCycleMinutes(
          result.getParam(0).getItem(0).getLabel(getContext(), result.getSelectedIndex(0)),
          result.getParam(1).getItem(0).getLabel(getContext(), result.getSelectedIndex(1)));
      // The dialog's result comes back under errorDialogCode, which onHandleResult turns into a
      // new first picker.
      if (saveResult == SaveResult.svFailed) {
        ((MessageDialog) new MessageDialog().setTitle(StringIds.timeSaveFailedTitle).setMessage(StringIds.saveFailedMessage))
            .showWithButtonSet(getActivity(), errorDialogCode, DialogResult.EMPTY);
      }
      // Only svChanged reaches refresh. Any other outcome ends here.
      if (saveResult != SaveResult.svChanged) return;
    } else if (requestCode == resolveWith(secondPickerCode)) {
      // The second picker passes the raw selected index. False means no change, so refresh is
      // skipped.
      if (!settings.setStepOffset(result.getSelectedIndex(0))) return;
    } else {
      // An unknown code ends without a refresh.
      return;
    }

    refresh(settings);
  }

  /**
   * Stores the panel in the host builder and starts the reflection activity for this page class.
   */
  public static void start(Context context, ScreenBase panel) {
    ActivityHost builder = UiSubpageReflectionActivity.newBuilder(context);
    AbstractDevicePage.putDevice(builder, panel);
    UiSubpageReflectionActivity.startWith(context, TimePage.class, builder);
  }

  @Override
  final BaseSettings<?> castDevice(PanelBase panel) {
    // Any panel that is not a BaseSettings yields null.
    return (panel instanceof BaseSettings ? (BaseSettings<?>) panel : null);
  }

  @Override
  final void bindViews(BaseSettings<?> device, boolean clickable) {
    TextView title = (TextView) findViewById(ViewIds.timeTitleText);
    firstButton = (Button) findViewById(ViewIds.timeFirstButton);
    secondButton = (Button) findViewById(ViewIds.timeSecondButton);

    ViewUtils.setTextSafe(title, getCurrentProfile().getTitle(getContext()));

    // Both buttons share the clickable state, and the listeners are set either way.
    ViewUtils.setEnabledAll(clickable, firstButton, secondButton);
    ViewUtils.setClickListeners(this, firstButton, secondButton);
  }

  @Override
  final void refreshValues(BaseSettings<?> device) {
    final ResourceContext context = getThreadSafeContext();

    if (firstButton != null) {
      // The hours text is formatted with getContext(), while the percent text below uses the
      // thread-safe context fetched above.
      CharSequence text = device.formatHours(getContext());
      firstButton.setText(text);
    }
    if (secondButton != null) {
      CharSequence text = device.formatPercentLevel(context);
      secondButton.setText(text);
    }
  }

  @Override
  protected final int getLayoutResId() {
    return ViewIds2.timeLayout;
  }

  @Override
  protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult data) {
    // Whatever the error dialog returns, the first picker is opened again, when a device is
    // present, so a new value can be chosen.
    if (requestCode == resolveWith(errorDialogCode)) {
      BaseSettings<?> settings = getCurrentDevice();
      // The code is consumed even when no device is current, so the base class never sees it.
      if (settings == null) return true;
      CsWheelViewActivity2.startForResult(getActivity(), firstPickerCode, settings.buildPeriodRange());
      return true;
    }

    // Cancelled picker results are also consumed here, and handlePickerResult drops them.
    if (requestCode == resolveWith(firstPickerCode) || requestCode == resolveWith(secondPickerCode)) {
      handlePickerResult(requestCode, resultCode, data);
      return true;
    }

    // Any other code goes to the base class.
    return super.onHandleResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    // A null view is ignored. Clicks on other views, or while no device is current, also do
    // nothing.
    if (v == null) return;

    BaseSettings<?> settings = getCurrentDevice();

    if (v == firstButton && settings != null) {
      // The first button opens the picker activity directly with a period range and no title,
      // while the second goes through showWheel with its title.
      CsWheelViewActivity2.startForResult(getActivity(), firstPickerCode, settings.buildPeriodRange());
    } else if (v == secondButton && settings != null) {
      ParamValue sliderParams = settings.buildOffsetSlider(this);
      showWheel(secondPickerCode, sliderParams, StringIds.timeSecondPickerTitle);
    }
  }
}
