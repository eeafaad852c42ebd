/*
 * Timer subpage for a DeviceStateView. start puts the device into a host builder and launches the
 * page, and the base class's bindDevice then calls bindViews followed by refreshValues. Two
 * switches work as a pair that the user cannot switch off directly, and the value rows open wheel
 * pickers tagged with ViewKeys resource ints. Picker results arrive in onHandleResult, which
 * matches each request code through resolveWith and applies the selection to the current device.
 * When a setter reports a change, it calls refreshDevice with update true. The suppressListeners
 * flag mutes the switch listener while values are drawn and while the handler itself flips a
 * switch.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.chart.model.DeviceStateView;
import app.chart.model.ScreenBase;
import app.core.wheel.WheelResult;
import app.format.ParamValue;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewKeys;
import app.water.setup.PanelBase;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsSubpageType;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class DeviceTimerSubpage extends BaseDeviceSubpage<DeviceStateView> implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	
	public static final void start(Context context, ScreenBase base) {

		ActivityHost host = UiSubpageReflectionActivity.newBuilder(context);
		
		AbstractDevicePage.putDevice(host, base);
		
		UiSubpageReflectionActivity.startWith(context, DeviceTimerSubpage.class, host);
	}

	/**
	 * Each key serves as the tag for showWheel and is compared again through resolveWith in
	 * onHandleResult. KEY_FOURTH and KEY_FIFTH carry the start and end time keys, and KEY_SIXTH
	 * carries the status key.
	 */
	private static final ResourceInt KEY_FIRST = ViewKeys.firstValue;
	private static final ResourceInt KEY_SECOND = ViewKeys.secondValue;
	private static final ResourceInt KEY_THIRD = ViewKeys.thirdValue;
	private static final ResourceInt KEY_FOURTH = ViewKeys.startTime;
	private static final ResourceInt KEY_FIFTH = ViewKeys.endTime;
	private static final ResourceInt KEY_SIXTH = ViewKeys.status;
	
	private TextView firstView;
	private TextView secondView;
	private TextView statusView;
	private TextView thirdView;

	private View firstRow;
	private TextView startValueView;
	private View startTimeRow;
	private View clearStartView;
	
	private View secondRow;
	private TextView endValueView;
	private View endTimeRow;
	private View clearEndView;

	private SwitchCompat firstSwitch;
	private SwitchCompat secondSwitch;
	
	// the check listener only reacts while this is true
	private boolean suppressListeners = true;
	
	@Override
	final DeviceStateView castDevice(PanelBase device) {

		// A device of any other type yields null.
		return (device instanceof DeviceStateView ? (DeviceStateView)device : (null));
	}

	@Override
	final void bindViews(DeviceStateView device, boolean available) {
		
		TextView titleView = (TextView)findViewById(ViewIds.pageTitle);
		
		firstView = (TextView)findViewById(ViewIds.firstValue);
		firstSwitch = (SwitchCompat)findViewById(ViewIds.firstSwitch);
		secondView = (TextView)findViewById(ViewIds.secondValue);
		secondSwitch = (SwitchCompat)findViewById(ViewIds.secondSwitch);
		statusView = (TextView)findViewById(ViewIds.status);
		thirdView = (TextView)findViewById(ViewIds.thirdValue);
		
		firstRow = findViewById(ViewIds.firstRow);
		// The start value and its time row are looked up inside firstRow rather than the whole
		// page, while the clear button is found at page level.
		startValueView = (TextView)CsSubpageType.findViewIn(firstRow, ViewIds.startValue);
		startTimeRow = CsSubpageType.findViewIn(firstRow, ViewIds.startTimeRow);
		clearStartView = findViewById(ViewIds.clearStart);
		
		secondRow = findViewById(ViewIds.secondRow);
		endValueView = (TextView)CsSubpageType.findViewIn(secondRow, ViewIds.endValue);
		endTimeRow = CsSubpageType.findViewIn(secondRow, ViewIds.endTimeRow);
		clearEndView = findViewById(ViewIds.clearEnd);
		
		ViewUtils.setTextSafe(titleView, getCurrentProfile().getTitle(getContext()));
		
		// When the device is unavailable, all interactive views are disabled, but listeners are
		// still attached below.
		ViewUtils.setEnabledAll(available, firstView, firstSwitch, secondView, secondSwitch, statusView, thirdView, firstRow, clearStartView, secondRow, clearEndView);
		ViewUtils.setCheckedListeners(this, firstSwitch, secondSwitch);
		ViewUtils.setClickListeners(this, firstView, secondView, statusView, thirdView, firstRow, clearStartView, secondRow, clearEndView);
	}

	@Override
	final void refreshValues(DeviceStateView device) {
		// The flag is saved and turned off so the setChecked calls below skip the onCheckedChanged
		// logic, then restored at the end.
		boolean suppress = suppressListeners;

		suppressListeners = false;
		
		Context context = getContext();
		
		// The null checks let refreshValues skip value views that findViewById did not return.
		if(firstView != null) {
			
			ViewUtils.setTextSafe(firstView, getString(StringIds.firstValuePrefix) + " " + AbstractDevicePage.formatValue(this, device.getFirstValue(), true));
		}
		
		if(firstSwitch != null) {
			
			firstSwitch.setChecked(device.isFirstActive());
		}
		
		if(secondView != null) {
			
			ViewUtils.setTextSafe(secondView, getString(StringIds.secondValuePrefix) + " " + AbstractDevicePage.formatValue(this, device.getSecondValue(), true));
		}
		
		if(secondSwitch != null) {
			
			secondSwitch.setChecked(device.isSecondActive());
		}
		
		// The status text is one of two strings, chosen by isStatusOn.
		ViewUtils.setTextResource(statusView, device.isStatusOn() ? StringIds.statusActive : StringIds.statusInactive);

		if(thirdView != null) {
			
			ViewUtils.setTextSafe(thirdView, device.getThirdText(context));
		}
		
		// A null start text hides the time row, disables the clear button and shows the no-start
		// placeholder; the end text below follows the same rule.
		String value = device.getStartText(context);
		
		ViewUtils.setVisibilityState(startTimeRow, value != null);
		ViewUtils.setEnabled(clearStartView, value != null);

		if(value != null) {

			ViewUtils.setTextSafe(startValueView, value);
		}
		else {

			ViewUtils.setTextResource(startValueView, StringIds.noStartTime);
		}
		
		value = device.getEndText(context);

		ViewUtils.setVisibilityState(endTimeRow, value != null);
		ViewUtils.setEnabled(clearEndView, value != null);

		if(value != null) {

			ViewUtils.setTextSafe(endValueView, value);
		}
		else {

			ViewUtils.setTextResource(endValueView, StringIds.noEndTime);
		}
		
		suppressListeners = (suppress);
	}

	@Override
	protected final int getLayoutResId() {

		return ViewIds2.deviceTimer;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
		// The flag is cleared for the whole handler so that the setChecked calls below do not
		// re-enter it, and it is set back at the end.
		if(suppressListeners && buttonView != null) {

			suppressListeners = false;

			if(buttonView == firstSwitch) {
				
				// A user unchecking a switch is undone at once. Checking the first switch clears
				// the second switch's active state on the device.
				if(!isChecked) {

					firstSwitch.setChecked(true);
				}
				else {
					
					DeviceStateView device = getCurrentDevice();
					
					// setSecondActive returns whether anything changed, and only a change triggers
					// a refresh.
					if(device != null && device.setSecondActive(false)) {
						
						refreshDevice(device, true);
					}
				}
			}
			else if(buttonView == secondSwitch) {
				
				if(!isChecked) {

					secondSwitch.setChecked(true);
				}
				else {

					DeviceStateView device = getCurrentDevice();
					
					if(device != null) {

						// A blocked device puts the switch back to off and shows a message dialog
						// instead of changing the device.
						if(device.isSecondBlocked()) {

							secondSwitch.setChecked(false);
							
							new MessageDialog().setTitle(StringIds.blockedTitle).setMessage(StringIds.blockedMessage).setPositiveButton(StringIds.blockedButton).show(getContext());
						}
						else if(device.setSecondActive(true)) {
							
							// With update true, refreshDevice takes the applySelection path of the
							// base class rather than only redrawing values.
							refreshDevice(device, true);
						}
					}
				}
			}
			
			suppressListeners = true;
		}
	}

	@Override
	public final void onClick(View v) {
		
		ResourceInt tag = null;
		ParamValue picker = null;
		int title = 0;
		
		// Each branch needs a current device; if there is none, the click is dropped.
		if(v == firstView) {

			DeviceStateView device = getCurrentDevice();
			
			if(device == null) {
				
				return;
			}

			tag = KEY_FIRST;
			picker = device.createFirstPicker(this);
			title = StringIds.firstPickerTitle;
		}
		else if(v == thirdView) {

			DeviceStateView device = getCurrentDevice();
			
			if(device == null) {
				
				return;
			}

			tag = KEY_THIRD;
			picker = device.createThirdPicker();
			title = StringIds.thirdPickerTitle;
		}
		else if(v == secondView) {

			DeviceStateView device = getCurrentDevice();
			
			if(device == null) {
				
				return;
			}

			tag = KEY_SECOND;
			picker = device.createSecondPicker(this);
			title = StringIds.secondPickerTitle;
		}
		else if(v == statusView) {

			DeviceStateView device = getCurrentDevice();
			
			if(device == null) {
				
				return;
			}

			tag = KEY_SIXTH;
			picker = device.createStatusPicker();
			title = StringIds.statusPickerTitle;
		}
		else if(v == firstRow) {
			
			DeviceStateView device = getCurrentDevice();
			
			if(device == null) {
				
				return;
			}

			tag = KEY_FOURTH;
			// Start and end pickers arrive as ready WheelResult objects and go straight to
			// showWheel under their own key and title.
			WheelResult selection = device.createStartPicker();
			
			showWheel(tag, selection, StringIds.startPickerTitle);
			return;
		}
		else if(v == clearStartView) {

			DeviceStateView device = getCurrentDevice();

			// The page refreshes only when clearStart reports that something changed; clearEnd
			// below works the same way.
			if(device != null && device.clearStart()) {
				
				refreshDevice(device, true);
			}
			return;
		}
		else if(v == secondRow) {
			
			DeviceStateView device = getCurrentDevice();
			
			if(device == null) {
				
				return;
			}

			tag = KEY_FIFTH;
			WheelResult selection = device.createEndPicker();
			
			showWheel(tag, selection, StringIds.endPickerTitle);
			return;
		}
		else if(v == clearEndView) {

			DeviceStateView device = getCurrentDevice();

			if(device != null && device.clearEnd()) {
				
				refreshDevice(device, true);
			}
			return;
		}
		else {
			
			return;
		}
		
		// Reached only by the first, second, third and status branches, which leave a tag, picker
		// and title set.
		showWheel(tag, picker, title);
	}

	@Override
	protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult data) {
		
		// Each matched code returns true even when cancelled or empty, so the superclass sees only
		// codes that none of the six keys resolve to.
		if(requestCode == resolveWith(KEY_FIRST)) {
			
			if(resultCode == Activity.RESULT_OK) {
				
				WheelResult result = CsWheelViewActivity2.getResult(data);
				
				if(result != null) {

					DeviceStateView device = getCurrentDevice();
					
					// The device is fetched again when the result arrives, and only a setter
					// returning true triggers refreshDevice.
					if(device != null && device.setFirstValue(result.getSelectedIndex(0))) {
						
						refreshDevice(device, true);
					}
				}
			}
			
			return (true);
		}
		
		if(requestCode == resolveWith(KEY_SECOND)) {
			
			if(resultCode == Activity.RESULT_OK) {
				
				WheelResult result = CsWheelViewActivity2.getResult(data);
				
				if(result != null) {

					DeviceStateView device = getCurrentDevice();
					
					if(device != null && device.setSecondValue(result.getSelectedIndex(0))) {
						
						refreshDevice(device, true);
					}
				}
			}
			
			return (true);
		}
		
		if(requestCode == resolveWith(KEY_THIRD)) {
			
			if(resultCode == Activity.RESULT_OK) {
				
				WheelResult result = CsWheelViewActivity2.getResult(data);
				
				if(result != null) {

					DeviceStateView device = getCurrentDevice();
					
					if(device != null && device.setThirdValue(result.getSelectedIndex(0))) {
						
						refreshDevice(device, true);
					}
				}
			}
			
			return (true);
		}
		
		if(requestCode == resolveWith(KEY_FOURTH)) {
			
			if(resultCode == Activity.RESULT_OK) {
				
				// The result is cast to WheelResult because start and end were launched as choice
				// pickers.
				WheelResult result = (WheelResult)CsWheelViewActivity2.getResult(data);
				
				if(result != null) {

					DeviceStateView device = getCurrentDevice();
					
					// The start and end setters take the whole WheelResult rather than a single
					// selected index.
					if(device != null && device.setStart(result)) {
						
						refreshDevice(device, true);
					}
				}
			}
			
			return (true);
		}
		
		if(requestCode == resolveWith(KEY_FIFTH)) {
			
			if(resultCode == Activity.RESULT_OK) {
				
				WheelResult result = (WheelResult)CsWheelViewActivity2.getResult(data);
				
				if(result != null) {

					DeviceStateView device = getCurrentDevice();
					
					if(device != null && device.setEnd(result)) {
						
						refreshDevice(device, true);
					}
				}
			}
			
			return (true);
		}
		
		if(requestCode == resolveWith(KEY_SIXTH)) {
			
			if(resultCode == Activity.RESULT_OK) {
				
				WheelResult result = CsWheelViewActivity2.getResult(data);
				
				if(result != null) {

					DeviceStateView device = getCurrentDevice();
					
					// Status takes the first wheel's selected index, like the first, second and
					// third values.
					if(device != null && device.setStatus(result.getSelectedIndex(0))) {
						
						refreshDevice(device, true);
					}
				}
			}
			
			return (true);
		}
		
		// Request codes that match none of the six keys go to the superclass.
		return (super.onHandleResult(requestCode, resultCode, data));
	}
}
