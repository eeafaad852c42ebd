/*
 * Edits the cold and warm sides of a TemperatureSetting device through ten buttons in five
 * cold/warm pairs. bindViews assigns each pair according to the device's order and shows, enables
 * and wires it, and refreshValues writes each side's current values into its buttons. onClick
 * opens a wheel picker for the tapped button under a request key that encodes both the pair and
 * the side. onHandleResult decodes that key, checks the picked index against the matching side and
 * refreshes when the check passes. Throughout, a boolean true selects the warm side and false the
 * cold side.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.chart.model.AlarmItem;
import app.chart.model.ScreenBase;
import app.chart.model.TemperatureSetting;
import app.core.wheel.WheelResult;
import app.format.ParamValue;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import d.a.c.a.j.callbacks.ViewKeys;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.water.setup.PanelBase;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

/**
 * Settings page that accepts only TemperatureSetting panels and handles its own button clicks.
 */
public final class DeviceSettingsPage extends BaseDeviceSubpage<TemperatureSetting<?>> implements View.OnClickListener {

    /**
     * Ten request keys in five pairs: renameKey/deleteKey for the primary pair, unitKey/sizeKey
     * for the third, modeKey/rateKey for the first, limitKey/timeoutKey for the fifth and
     * offsetKey/resetKey for the lower pair. In each pair the second key is the warm side.
     */
    private static final ResourceInt renameKey = ViewKeys.first;
    private static final ResourceInt deleteKey = ViewKeys.second;

    private static final ResourceInt unitKey = ViewKeys.third;
    private static final ResourceInt sizeKey = ViewKeys.fourth;
    private static final ResourceInt modeKey = ViewKeys.fifth;
    private static final ResourceInt rateKey = ViewKeys.sixth;
    private static final ResourceInt limitKey = ViewKeys.seventh;
    private static final ResourceInt timeoutKey = ViewKeys.eighth;
    private static final ResourceInt offsetKey = ViewKeys.ninth;
    private static final ResourceInt resetKey = ViewKeys.tenth;

    /**
     * Maps the side flag to a side: null device gives null, true gives the warm side and false the
     * cold side, which may itself be null.
     */
    private static final TemperatureSetting.TemperatureSide pickAmount(TemperatureSetting<?> device, boolean argument) {
        return device == null ? null : argument ? device.getWarmSide() : device.getColdSide();
    }

    /**
     * Assigned in bindViews and null before it, which refreshValues checks. Primary, third, first,
     * fifth and lower are cold; secondary, fourth, second, sixth and upper are warm.
     */
    private CsButton firstButton;
    private CsButton secondButton;
    private CsButton primaryButton;
    private CsButton secondaryButton;
    private CsButton thirdButton;
    private CsButton fourthButton;
    private CsButton fifthButton;
    private CsButton sixthButton;
    private CsButton lowerButton;
    private CsButton upperButton;

    /**
     * Starts the page without a request code, so no result returns to the caller.
     */
    public static final void openPage(Context context, ScreenBase profile) {
        ActivityHost host = UiSubpageReflectionActivity.newBuilder(context);

        AbstractDevicePage.putDevice(host, profile);
        UiSubpageReflectionActivity.startWith(context, DeviceSettingsPage.class, host);
    }

    /**
     * Returns null for any panel that is not a TemperatureSetting.
     */
    @Override
    final TemperatureSetting<?> castDevice(PanelBase device) {
        return device instanceof TemperatureSetting ? (TemperatureSetting<?>) device : null;
    }

    @Override
    final void bindViews(TemperatureSetting<?> device, boolean enabled) {
        TextView titleView = (TextView) findViewById(ViewIds.tv_settings_title);
        CsTextView summaryView = (CsTextView) findViewById(ViewIds.tv_settings_summary);
        View infoGroup = findViewById(ViewIds.info_group);

        CsButton primaryStart = (CsButton) findViewById(ViewIds.btn_primary_start);
        CsButton primaryEnd = (CsButton) findViewById(ViewIds.btn_primary_end);
        CsButton thirdStart = (CsButton) findViewById(ViewIds.btn_third_start);
        CsButton thirdEnd = (CsButton) findViewById(ViewIds.btn_third_end);
        CsButton firstStart = (CsButton) findViewById(ViewIds.btn_first_start);
        CsButton firstEnd = (CsButton) findViewById(ViewIds.btn_first_end);
        CsButton fifthStart = (CsButton) findViewById(ViewIds.btn_fifth_start);
        CsButton fifthEnd = (CsButton) findViewById(ViewIds.btn_fifth_end);
        CsButton lowerStart = (CsButton) findViewById(ViewIds.btn_lower_start);
        CsButton lowerEnd = (CsButton) findViewById(ViewIds.btn_lower_end);

        Context context = getContext();
        ScreenBase profile = getCurrentProfile();

        ViewUtils.setTextSafe(titleView, profile.getTitle(context));

        // The info group shows only for an AlarmItem profile whose options match names in this
        // context.
        boolean hasDetails = profile instanceof AlarmItem;
        boolean hasInfo = hasDetails && ((AlarmItem) profile).getOptions().matchesNames(context);

        ViewUtils.setVisibilityState(infoGroup, hasInfo);

        View[] warmViews;
        View[] coldViews;

        // In reversed order the end button of each pair shows the cold side.
        if (device.isReversedOrder()) {
            primaryButton = primaryEnd;
            secondaryButton = primaryStart;
            thirdButton = thirdEnd;
            fourthButton = thirdStart;
            firstButton = firstEnd;
            secondButton = firstStart;
            fifthButton = fifthEnd;
            sixthButton = fifthStart;
            lowerButton = lowerEnd;
            upperButton = lowerStart;
        }
        else {
            primaryButton = primaryStart;
            secondaryButton = primaryEnd;
            thirdButton = thirdStart;
            fourthButton = thirdEnd;
            firstButton = firstStart;
            secondButton = firstEnd;
            fifthButton = fifthStart;
            sixthButton = fifthEnd;
            lowerButton = lowerStart;
            upperButton = lowerEnd;
        }
        // Grouping by side lets the later calls show, enable and wire each side's five buttons at
        // once.
        coldViews = new View[]{ primaryButton, thirdButton, firstButton, fifthButton, lowerButton };
        warmViews = new View[]{ secondaryButton, fourthButton, secondButton, sixthButton, upperButton };

        // Cold buttons get activated false and warm buttons true, giving the two sides a different
        // drawable state.
        ViewUtils.setActivated(false, coldViews);
        ViewUtils.setActivated(true, warmViews);

        if (summaryView != null) {
            summaryView.setHtml(device.buildSummaryText(context));
        }
        // A missing side hides its five buttons. refreshValues and onClick still check for a null
        // side.
        ViewUtils.setVisibilityStates(device.getColdSide() != null, coldViews);
        ViewUtils.setVisibilityStates(device.getWarmSide() != null, warmViews);

        // Both sides share the same enabled state; onClick still runs on disabled views only if
        // the platform delivers the click.
        ViewUtils.setEnabledAll(enabled, coldViews);
        ViewUtils.setEnabledAll(enabled, warmViews);
        ViewUtils.setClickListeners(this, coldViews);
        ViewUtils.setClickListeners(this, warmViews);
    }

    /**
     * Writes current values into the buttons; a missing side gives null text, or 0 for the numeric
     * pairs.
     */
    @Override
    final void refreshValues(TemperatureSetting<?> device) {
        TemperatureSetting.TemperatureSide coldside = device.getColdSide();
        TemperatureSetting.TemperatureSide warmside = device.getWarmSide();
        Context context = getContext();

        if (primaryButton != null) {
            primaryButton.setValue(coldside == null ? null : coldside.formatSecondValue(context));
        }
        if (secondaryButton != null) {
            secondaryButton.setValue(warmside == null ? null : warmside.formatSecondValue(context));
        }
        if (thirdButton != null) {
            thirdButton.setValue(coldside == null ? null : coldside.formatFirstCount(context));
        }
        if (fourthButton != null) {
            fourthButton.setValue(warmside == null ? null : warmside.formatFirstCount(context));
        }
        if (firstButton != null) {
            firstButton.setValue(coldside == null ? null : coldside.getStatusText(this));
        }
        if (secondButton != null) {
            secondButton.setValue(warmside == null ? null : warmside.getStatusText(this));
        }
        if (fifthButton != null) {
            // The fifth pair shows each side's tenfold value as a number, and the lower pair goes
            // through setIntValue with each side's second value.
            fifthButton.setValue(coldside == null ? 0 : coldside.getTenfoldValue());
        }
        if (sixthButton != null) {
            sixthButton.setValue(warmside == null ? 0 : warmside.getTenfoldValue());
        }
        setIntValue(lowerButton, coldside == null ? 0 : coldside.getSecondValue());
        setIntValue(upperButton, warmside == null ? 0 : warmside.getSecondValue());
    }

    @Override
    protected final int getLayoutResId() {
        return ViewIds2.page_device_settings;
    }

    /**
     * Resolves the side for the device the page currently holds, instead of the one passed to
     * bindViews.
     */
    private final TemperatureSetting.TemperatureSide currentAmount(boolean argument) {
        return pickAmount((TemperatureSetting<?>) getCurrentDevice(), argument);
    }

    /**
     * Each branch sets argument true for the warm button of its pair, returns without a wheel when
     * that side is missing, then chooses the request key, segments and title. For example, tapping
     * fourthButton gives argument true, sizeKey and the warm side's first segments. Only the
     * first/second pair uses separate warm and cold titles.
     */
    @Override
    public final void onClick(View view) {
        if (view != null) {
            ParamValue items;
            ResourceInt resId;
            int header;
            boolean argument;

            if (view == primaryButton || view == secondaryButton) {
                TemperatureSetting.TemperatureSide range = currentAmount(argument = view == secondaryButton);

                if (range == null) {
                    return;
                }
                resId = argument ? deleteKey : renameKey;
                items = range.buildEndSegments();
                header = StringIds.wheel_title_primary;
            }
            else if (view == thirdButton || view == fourthButton) {
                TemperatureSetting.TemperatureSide amount = currentAmount(argument = view == fourthButton);

                if (amount == null) {
                    return;
                }
                resId = argument ? sizeKey : unitKey;
                items = amount.buildFirstSegments();
                header = StringIds.wheel_title_third;
            }
            else if (view == firstButton || view == secondButton) {
                TemperatureSetting.TemperatureSide side = currentAmount(argument = view == secondButton);

                if (side == null) {
                    return;
                }
                resId = argument ? rateKey : modeKey;
                items = side.buildRangeSegmentsFor(this);
                header = argument ? StringIds.wheel_title_first_warm : StringIds.wheel_title_first_cold;
            }
            else if (view == fifthButton || view == sixthButton) {
                TemperatureSetting.TemperatureSide alarm = currentAmount(argument = view == sixthButton);

                if (alarm == null) {
                    return;
                }
                resId = argument ? timeoutKey : limitKey;
                items = alarm.buildLastSegments();
                header = StringIds.wheel_title_fifth;
            }
            else if (view == lowerButton || view == upperButton) {
                TemperatureSetting.TemperatureSide offset = currentAmount(argument = view == upperButton);

                if (offset == null) {
                    return;
                }
                resId = argument ? resetKey : offsetKey;
                items = offset.buildSecondSegments(this);
                header = StringIds.wheel_title_lower;
            }
            else {
                // Unmatched views open no wheel.
                return;
            }
            showWheel(resId, items, header);
        }
    }

    /**
     * Each branch runs only on RESULT_OK with a non-null wheel result. The side is warm when the
     * code equals the pair's second key, and refresh runs only if the side's check accepts the
     * selected index in wheel column 0. A cancelled result for a known key still returns true;
     * unknown codes go to super.
     */
    @Override
    protected final boolean onHandleResult(int resultCode, int returnCode, IntentResult data) {
        if (resultCode == resolveWith(renameKey) || resultCode == resolveWith(deleteKey)) {
            if (returnCode == Activity.RESULT_OK) {
                WheelResult result = CsWheelViewActivity2.getResult(data);

                if (result != null) {
                    // resultCode equal to deleteKey selects the warm side, mirroring onClick,
                    // where secondaryButton sends deleteKey.
                    boolean argument = resultCode == resolveWith(deleteKey);
                    TemperatureSetting<?> device = (TemperatureSetting<?>) getCurrentDevice();
                    TemperatureSetting.TemperatureSide side = pickAmount(device, argument);

                    if (side != null && side.isValidAlternate(result.getSelectedIndex(0))) {
                        refresh(device);
                    }
                }
            }
        }
        else if (resultCode == resolveWith(unitKey) || resultCode == resolveWith(sizeKey)) {
            if (returnCode == Activity.RESULT_OK) {
                WheelResult result = CsWheelViewActivity2.getResult(data);

                if (result != null) {
                    // sizeKey means the warm side: a result from fourthButton under sizeKey checks
                    // the warm side's isValidFirst.
                    boolean argument = resultCode == resolveWith(sizeKey);
                    TemperatureSetting<?> device = (TemperatureSetting<?>) getCurrentDevice();
                    TemperatureSetting.TemperatureSide side = pickAmount(device, argument);

                    if (side != null && side.isValidFirst(result.getSelectedIndex(0))) {
                        refresh(device);
                    }
                }
            }
        }
        else if (resultCode == resolveWith(modeKey) || resultCode == resolveWith(rateKey)) {
            if (returnCode == Activity.RESULT_OK) {
                WheelResult result = CsWheelViewActivity2.getResult(data);

                if (result != null) {
                    // rateKey means the warm side, matching secondButton in onClick.
                    boolean argument = resultCode == resolveWith(rateKey);
                    TemperatureSetting<?> device = (TemperatureSetting<?>) getCurrentDevice();
                    TemperatureSetting.TemperatureSide side = pickAmount(device, argument);

                    if (side != null && side.isValidSetpoint(result.getSelectedIndex(0))) {
                        refresh(device);
                    }
                }
            }
        }
        else if (resultCode == resolveWith(limitKey) || resultCode == resolveWith(timeoutKey)) {
            if (returnCode == Activity.RESULT_OK) {
                WheelResult result = CsWheelViewActivity2.getResult(data);

                if (result != null) {
                    // timeoutKey means the warm side, matching sixthButton in onClick.
                    boolean argument = resultCode == resolveWith(timeoutKey);
                    TemperatureSetting<?> device = (TemperatureSetting<?>) getCurrentDevice();
                    TemperatureSetting.TemperatureSide side = pickAmount(device, argument);

                    if (side != null && side.isValidLast(result.getSelectedIndex(0))) {
                        refresh(device);
                    }
                }
            }
        }
        else if (resultCode == resolveWith(offsetKey) || resultCode == resolveWith(resetKey)) {
            if (returnCode == Activity.RESULT_OK) {
                WheelResult result = CsWheelViewActivity2.getResult(data);

                if (result != null) {
                    // resetKey means the warm side, matching upperButton in onClick; refresh
                    // happens only when isValidNext accepts the index.
                    boolean argument = resultCode == resolveWith(resetKey);
                    TemperatureSetting<?> device = (TemperatureSetting<?>) getCurrentDevice();
                    TemperatureSetting.TemperatureSide side = pickAmount(device, argument);

                    if (side != null && side.isValidNext(result.getSelectedIndex(0))) {
                        refresh(device);
                    }
                }
            }
        }
        else {
            return super.onHandleResult(resultCode, returnCode, data);
        }
        return true;
    }
}
