/*
 * Edits four values of a DateRangeProvider device through wheel pickers, one button per value.
 * bindViews captures the buttons and enables them only when the device is available, and
 * refreshValues writes the device's current values into them. onClick opens the wheel for the
 * clicked button under its own request code. onHandleResult maps that code back, passes the
 * selected index or date to the device, and calls refresh only when the device accepts it.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import d.a.c.a.j.callbacks.ViewKeys;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.chart.model.DateRangeProvider;
import app.chart.model.ScreenBase;
import app.water.setup.PanelBase;
import app.core.DateFormatter;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public final class DetailPage extends BaseDeviceSubpage<DateRangeProvider> implements View.OnClickListener {
	/**
	 * One code per picker; note that thirdPickerCode serves the fourth button and datePickerCode
	 * serves the third.
	 */
	private static final ResourceInt firstPickerCode	= ViewKeys.keyA;
	private static final ResourceInt secondPickerCode 	= ViewKeys.keyB;
	private static final ResourceInt datePickerCode 	= ViewKeys.keyC;
	private static final ResourceInt thirdPickerCode 	= ViewKeys.keyD;
	
	/**
	 * Set in bindViews and possibly null if the layout lacks the view, which is why refreshValues
	 * checks each one.
	 */
	private CsButton firstButton;
	private CsButton secondButton;
	private CsButton thirdButton;
	private CsButton fourthButton;

	public static final void launch(Context context, ScreenBase device) {
		ActivityHost builder = UiSubpageReflectionActivity.newBuilder(context);
		putDevice(builder, device);
		UiSubpageReflectionActivity.startWith(context, DetailPage.class, builder);
	}

	/**
	 * Any panel that is not a DateRangeProvider yields null.
	 */
	@Override
	final DateRangeProvider castDevice(PanelBase candidate) {
		// @formatter:off
		return (candidate instanceof DateRangeProvider) ? (DateRangeProvider) candidate : null;
		// @formatter:on
	}

	@Override
	final void bindViews(DateRangeProvider dev, boolean isDeviceAvailable) {
		TextView titleView = (TextView) findViewInContent(ViewIds.detailTitle);
		firstButton = (CsButton) findViewInContent(ViewIds.detailFirstButton);
		secondButton = (CsButton) findViewInContent(ViewIds.detailSecondButton);
		thirdButton = (CsButton) findViewInContent(ViewIds.detailDateButton);
		fourthButton = (CsButton) findViewInContent(ViewIds.detailFourthButton);
		ViewUtils.setTextSafe(titleView, getCurrentProfile().getTitle(getContext()));
		ViewUtils.setEnabledAll(isDeviceAvailable, firstButton, secondButton, thirdButton, fourthButton);
		ViewUtils.setClickListeners(this, firstButton, secondButton, thirdButton, fourthButton);
	}

	/**
	 * Each button is checked separately, so a missing view is skipped without affecting the
	 * others.
	 */
	@Override
	final void refreshValues(DateRangeProvider dev) {
		// @formatter:off
		if (firstButton != null) { firstButton.setValue(dev.getLowValue()); }
		if (secondButton != null) { secondButton.setValue(dev.getHighValue()); }
		if (thirdButton != null) { thirdButton.setValue(dev.getDateRange(getContext())); }
		if (fourthButton != null) { fourthButton.setValue(dev.getStartValue()); }
		// @formatter:on
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.detailPage;
	}

	/**
	 * Clicks are ignored while there is no current device.
	 */
	@Override
	public final void onClick(View v) {
		if (v != null) {
			DateRangeProvider dev = getCurrentDevice();
			if (dev != null) {
				// @formatter:off
				if (v == firstButton) {
					showWheel(firstPickerCode, dev.getLowRange(), StringIds.detailFirstWheelTitle);
				} else if (v == secondButton) {
					showWheel(secondPickerCode, dev.getHighRange(), StringIds.detailSecondWheelTitle);
				} else if (v == thirdButton) {
					WheelResult value = new WheelResult();
					Date startDate = dev.getStartDate();
					// Shows a circular month-only wheel, starting at the
					// device's start date.
					value.setDayVisible(false).setMonthVisible(true).setYearVisible(false).setDate(startDate).setCircular(true).setTitle(StringIds.detailDateWheelTitle);
					// Unlike the other three, this picker is started directly with a prepared
					// WheelResult instead of through showWheel.
					CsWheelViewActivity2.startForResult(getActivity(), datePickerCode, value);
				} else if (v == fourthButton) {
					showWheel(thirdPickerCode, dev.getStartRange(), StringIds.detailFourthWheelTitle);
				}
				// @formatter:on
			}
		}
	}

	/**
	 * Every known code returns true even when cancelled; an accepted value triggers refresh, and a
	 * rejected one leaves the view as it was.
	 */
	@Override
	protected final boolean onHandleResult(int callee, int resultCode, IntentResult data) {
		// @formatter:off
		if (callee == resolveWith(firstPickerCode)) {
			if (resultCode == Activity.RESULT_OK) {
				WheelResult wheelResult = CsWheelViewActivity2.getResult(data);
				if (wheelResult != null) {
					DateRangeProvider dev = getCurrentDevice();
					// The first wheel's index goes to isStartAvailable and the second's to
					// isEndAvailable; refresh runs only when that call returns true.
					if ((dev != null) && dev.isStartAvailable(wheelResult.getSelectedIndex(0))) {
						refresh(dev);
					}
				}
			}
			return true;
		} else if (callee == resolveWith(secondPickerCode)) {
			if (resultCode == Activity.RESULT_OK) {
				WheelResult wheelResult = CsWheelViewActivity2.getResult(data);
				if (wheelResult != null) {
					DateRangeProvider dev = getCurrentDevice();
					if ((dev != null) && dev.isEndAvailable(wheelResult.getSelectedIndex(0))) {
						refresh(dev);
					}
				}
			}
			return true;
		} else if (callee == resolveWith(datePickerCode)) {
			if (resultCode == Activity.RESULT_OK) {
				// The date picker is started with a WheelResult, so its result is cast back to
				// that type.
				WheelResult wheelResult = (WheelResult) CsWheelViewActivity2.getResult(data);
				if (wheelResult != null) {
					DateRangeProvider dev = getCurrentDevice();
					if (dev != null) {
						// Used as out-parameters that parseRange fills from the picked date; both
						// start at 0 and are then checked together with isInRange.
						AtomicInteger startIndex = new AtomicInteger();
						AtomicInteger endIndex = new AtomicInteger();
						Date date = wheelResult.getDate();
						DateFormatter.parseRange(date, startIndex, endIndex, null);
						if (dev.isInRange(startIndex.get(), endIndex.get())) {
							refresh(dev);
						}
					}
				}
			}
			return true;
		} else if (callee == resolveWith(thirdPickerCode)) {
			if (resultCode == Activity.RESULT_OK) {
				WheelResult wheelResult = CsWheelViewActivity2.getResult(data);
				if (wheelResult != null) {
					DateRangeProvider dev = getCurrentDevice();
					// The fourth button's index is checked with isDayAvailable before refreshing.
					if ((dev != null) && dev.isDayAvailable(wheelResult.getSelectedIndex(0))) {
						refresh(dev);
					}
				}
			}
			return true;
		}
		// @formatter:on
		return super.onHandleResult(callee, resultCode, data);
	}

}
