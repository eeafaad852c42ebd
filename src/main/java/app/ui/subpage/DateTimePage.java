/*
 * Shows two setting buttons for a BaseSettings device panel and edits each value through a wheel
 * picker whose result returns through onHandleResult. bindViews looks up the title and buttons and
 * routes clicks to onClick, which opens a two-wheel picker for the first value or a slider wheel
 * for the second. handlePickerResult passes the chosen values to the settings and calls refresh
 * only after a reported change, so that refreshValues rewrites the button texts. When the first
 * value's check fails, an error dialog opens, and its result reopens the first picker so the user
 * is asked again.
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

public final class DateTimePage extends BaseDeviceSubpage<BaseSettings<?>> implements View.OnClickListener {
  /**
   * The three codes are ResourceInt values, and each comparison resolves them with resolveWith
   * before checking an incoming int request code.
   */
  private static final ResourceInt firstPickerCode = ViewKeys.firstRequestCode;
  private static final ResourceInt secondPickerCode = ViewKeys.secondRequestCode;
  private static final ResourceInt errorDialogCode = ViewKeys.thirdRequestCode;

  /**
   * Both buttons stay null until bindViews has run, which is why refreshValues checks each one
   * before writing its text.
   */
  private Button firstButton = null;
  private Button secondButton = null;

  /**
   * Returns early for a cancelled picker, a missing device or an empty result, then dispatches on
   * the request code. An unknown code returns without refreshing.
   */
  private void handlePickerResult(int requestCode, int resultCode, IntentResult data) {
    if (resultCode != Activity.RESULT_OK) return;
    BaseSettings<?> settings = getCurrentDevice();
    if (settings == null) return;
    WheelResult result = CsWheelViewActivity2.getResult(data);
    if (result == null) return;

    if (requestCode == resolveWith(firstPickerCode)) {
      // Each wheel's selection is labelled by its first item, without the unit suffix, so the
      // check receives the bare numbers, not indices.
      SaveResult saveResult = settings.checkIntervalMinutes(
          result.getParam(0).getItem(0).getLabel(getContext(), result.getSelectedIndex(0)),
          result.getParam(1).getItem(0).getLabel(getContext(), result.getSelectedIndex(1)));
      // On svFailed the error dialog is shown, and the method then also returns at the next check,
      // because only svChanged goes on to refresh.
      if (saveResult == SaveResult.svFailed) {
        ((MessageDialog) new MessageDialog().setTitle(StringIds.dateTimeSaveFailedTitle).setMessage(StringIds.saveFailedMessage))
            .showWithButtonSet(getActivity(), errorDialogCode, DialogResult.EMPTY);
      }
      if (saveResult != SaveResult.svChanged) return;
    } else if (requestCode == resolveWith(secondPickerCode)) {
      // The second picker passes the raw selected index. A false return means nothing changed, so
      // refresh is skipped.
      if (!settings.setLevelOffset(result.getSelectedIndex(0))) return;
    } else {
      return;
    }

    // This line is reached only after a change, so the buttons are redrawn with the new values.
    refresh(settings);
  }

  /**
   * Stores the panel in the host builder and starts the reflection activity for this page class.
   */
  public static void start(Context context, ScreenBase panel) {
    ActivityHost builder = UiSubpageReflectionActivity.newBuilder(context);
    AbstractDevicePage.putDevice(builder, panel);
    UiSubpageReflectionActivity.startWith(context, DateTimePage.class, builder);
  }

  @Override
  final BaseSettings<?> castDevice(PanelBase panel) {
    // Any panel that is not a BaseSettings yields null.
    return (panel instanceof BaseSettings ? (BaseSettings<?>) panel : null);
  }

  @Override
  final void bindViews(BaseSettings<?> device, boolean clickable) {
    TextView title = (TextView) findViewById(ViewIds.dateTimeTitleText);
    firstButton = (Button) findViewById(ViewIds.dateTimeFirstButton);
    secondButton = (Button) findViewById(ViewIds.dateTimeSecondButton);

    ViewUtils.setTextSafe(title, getCurrentProfile().getTitle(getContext()));

    // The clickable flag enables or disables both buttons together, and the listeners are attached
    // either way.
    ViewUtils.setEnabledAll(clickable, firstButton, secondButton);
    ViewUtils.setClickListeners(this, firstButton, secondButton);
  }

  @Override
  final void refreshValues(BaseSettings<?> device) {
    // The context is fetched once and shared by both format calls.
    final ResourceContext context = getThreadSafeContext();

    if (firstButton != null) {
      CharSequence text = device.formatMinutes(context);
      firstButton.setText(text);
    }
    if (secondButton != null) {
      CharSequence text = device.formatPercent(context);
      secondButton.setText(text);
    }
  }

  @Override
  protected final int getLayoutResId() {
    return ViewIds2.dateTimeLayout;
  }

  @Override
  protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult data) {
    // The dialog's answer is not checked. With a device present, the first picker opens again with
    // a fresh cycle range. The code is consumed even when there is no device.
    if (requestCode == resolveWith(errorDialogCode)) {
      BaseSettings<?> settings = getCurrentDevice();
      if (settings == null) return true;
      CsWheelViewActivity2.startForResult(getActivity(), firstPickerCode, settings.buildCycleRange());
      return true;
    }

    // Picker results are consumed here even when the picker was cancelled, and handlePickerResult
    // drops those.
    if (requestCode == resolveWith(firstPickerCode) || requestCode == resolveWith(secondPickerCode)) {
      handlePickerResult(requestCode, resultCode, data);
      return true;
    }

    // Any other code goes to the base class.
    return super.onHandleResult(requestCode, resultCode, data);
  }

  @Override
  public void onClick(View v) {
    // A null view is ignored. Views other than the two buttons, and clicks while no device is
    // current, also do nothing.
    if (v == null) return;

    BaseSettings<?> settings = getCurrentDevice();

    if (v == firstButton && settings != null) {
      CsWheelViewActivity2.startForResult(getActivity(), firstPickerCode, settings.buildCycleRange());
    } else if (v == secondButton && settings != null) {
      // The second button opens its wheel through showWheel with a title, while the first starts
      // the picker activity directly without one.
      ParamValue sliderParams = settings.buildTemperatureSlider(this);
      showWheel(secondPickerCode, sliderParams, StringIds.dateTimeSecondPickerTitle);
    }
  }
}
