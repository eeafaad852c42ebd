/*
 * Shows a profiles overview for a SummaryCardBase device, together with an action button, a picker
 * button, a reset button and a date button. bindViews looks up the views, gives the overview its
 * data when the device is UnitAware, and shows the action button only for a PhasedDevice.
 * refreshValues sets the picker state and the button texts. Clicks open a confirmation dialog, a
 * year wheel, a date wheel or the sleep-detail subpage, each under its own request code.
 * onHandleResult matches the resolved code, requires RESULT_OK and a current device, and refreshes
 * only when the device accepts the returned value.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import d.a.c.a.j.callbacks.ViewKeys;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.chart.model.AlarmItem;
import app.chart.model.ScreenBase;
import app.chart.model.SummaryCardBase;
import app.water.setup.PanelBase;
import app.water.setup.PhasedDevice;
import app.water.setup.UnitAware;
import app.core.DateFormatter;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.ResourceInt;
import de.zentedor.syr.connect.sc.ui.view.UiScProfilesOvView;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

public final class ProfilesPage extends BaseDeviceSubpage<SummaryCardBase> implements
		View.OnClickListener, UiScProfilesOvView.ProfilesHost {

	/**
	 * requestWheel belongs to the picker's confirmation dialog, not a wheel. requestDevice belongs
	 * to the reset button's year wheel, requestDate to the date wheel and requestSubpage to
	 * SleepDetailPage. resultKey is only returned by getFormatter.
	 */
	private static final ResourceInt requestWheel  = ViewKeys.FIRST;
	private static final ResourceInt requestDevice = ViewKeys.SECOND;
	private static final ResourceInt requestDate   = ViewKeys.THIRD;
	private static final ResourceInt resultKey     = ViewKeys.FOURTH;

	private static final ResourceInt requestSubpage = ViewKeys.FIFTH;

	private View	actionButton  = null;
	private Button	pickerButton  = null;
	private Button	resetButton   = null;
	private Button	dateButton    = null;

	private UiScProfilesOvView profilesView = null;

	public static final void launch(final Context c, final ScreenBase arg) {
		final ActivityHost host = UiSubpageReflectionActivity.newBuilder(c);
		AbstractDevicePage.putDevice(host, arg);
		UiSubpageReflectionActivity.startWith(c, ProfilesPage.class, host);
	}

	@Override
	public final void onChanged(final UiScProfilesOvView os, final boolean success) {
		// Reacts only to this page's own overview view, and the success flag is not consulted.
		if(os == profilesView) {
			final SummaryCardBase oi = this.getCurrentDevice();
			if(null != oi) {
				refreshDevice(oi, true);
			}
		}
	}

	@Override
	final SummaryCardBase castDevice(final PanelBase dv) {
		final SummaryCardBase oi;
		// Returns null for any other panel type and for null.
		if(dv instanceof SummaryCardBase) {
			oi = (SummaryCardBase)dv;
		} else {
			oi = null;
		}

		return oi;
	}

	/**
	 * Looks up all views again on every bind. da disables the reset and date buttons. The picker
	 * button is enabled in refreshValues instead, because it also depends on the selection state.
	 */
	@Override
	final void bindViews(final SummaryCardBase _i, final boolean da) {
		final TextView tv_0 = (TextView)this.findViewById(ViewIds.profiles_title);
		final View l0   = this.findViewById(ViewIds.profiles_divider);

		this.profilesView = (UiScProfilesOvView)this.findViewById(ViewIds.profiles_overview);
		this.actionButton = this.findViewById(ViewIds.profiles_action);

		this.pickerButton = (Button)this.findViewById(ViewIds.profiles_picker);
		this.resetButton  = (Button)this.findViewById(ViewIds.profiles_reset);
		this.dateButton   = (Button)this.findViewById(ViewIds.profiles_date);

		ViewUtils.setTextSafe(tv_0, this.getCurrentProfile().getTitle(this.getContext()));
		
		final boolean _enableProfiles;
		// The overview is shown only for UnitAware devices. It is null-checked before setData,
		// while its visibility is set either way.
		if(_i instanceof UnitAware) {
			if(null != this.profilesView) {
				this.profilesView.setData(da, this, ((UnitAware)_i).getUnit());
			}
			_enableProfiles = true;
		} else {
			_enableProfiles = false;
		}

		ViewUtils.setEnabledAll(da, this.resetButton, this.dateButton);

		final boolean _enableActions = _i instanceof PhasedDevice;

		ViewUtils.setVisibilityState(this.profilesView, _enableProfiles);
		ViewUtils.setVisibilityState(this.actionButton, _enableActions);
		// The divider is shown when the overview or the action button is visible.
		ViewUtils.setVisibilityState(l0,				_enableProfiles || _enableActions);

		ViewUtils.setClickListeners(this,
				this.actionButton,
				this.pickerButton,
				this.resetButton,
				this.dateButton
				);
	}

	@Override
	final void refreshValues(final SummaryCardBase i) {
		final Context c = this.getContext();
		final boolean da       = this.isDeviceAvailable(i);
		// While a selection is active, the picker is disabled and shows the active text. It is
		// enabled only when the device is available and has no selection.
		final boolean _rp		= i.hasSelection();

		ViewUtils.setEnabledState(da && !_rp, this.pickerButton);
		ViewUtils.setTextResource(this.pickerButton, _rp ? StringIds.profiles_picker_active : StringIds.profiles_picker_inactive);

		ViewUtils.setTextSafe(this.resetButton, i.getYear(c));

		ViewUtils.setTextSafe(this.dateButton, i.getDateRange(c));
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.profiles_page;
	}

	@Override
	public final ResourceInt getFormatter() {
		// Supplies the overview view, as ProfilesHost, with the key it is asked for.
		return resultKey;
	}

	@Override
	public final void onClick(final View v) {
		if(null != v) {
			// With no current device, no click has any effect.
			final SummaryCardBase oi = this.getCurrentDevice();
			if(null != oi) {
				if(v == this.actionButton) {
					if(oi instanceof PhasedDevice) {
						final ScreenBase std = this.getCurrentProfile();
						// An AlarmItem profile opens SleepDetailPage for a result under
						// requestSubpage. Any other profile only shows its info and returns no
						// result.
						if(std instanceof AlarmItem) {
							SleepDetailPage.launchForResult(this.getActivity(), requestSubpage, ((AlarmItem)std));
						} else {
							SleepDetailPage.showInfo(this.getContext());
						}
					}
				} else if(v == this.pickerButton) {
					// The yes or no answer comes back under requestWheel and is handled in
					// onHandleResult.
					new MessageDialog()
					.setNegativeButton(StringIds.dialog_no)
					.setPositiveButton(StringIds.dialog_yes)
					.setTitle(StringIds.profiles_start_title)
					.setMessage(StringIds.profiles_start_message)
					.showWithButtonSet(this.getActivity(), requestWheel, DialogResult.STANDARD);
				} else if(v == this.resetButton) {
					showWheel(requestDevice, oi.buildYearPager(), StringIds.profiles_period_title);
				} else if(v == this.dateButton) {
					// The date wheel hides the time, shows the year and starts at the device's
					// start date.
					final WheelResult st = new WheelResult();
					final Date s = oi.getStartDate();

					(st).setTimeVisible(false).
						setPrecision(5).
						setDate(s).
						setYearVisible(true)
						.setTitle(StringIds.profiles_date_title);

					CsWheelViewActivity2.startForResult(this.getActivity(), requestDate, st);
				}
			}
		}
	}

	@Override
	protected final boolean onHandleResult(final int rc, final int rs, final IntentResult data) {
		if(rc == this.resolveWith(requestWheel)) {
			if(rs == Activity.RESULT_OK) {
				final SummaryCardBase oi = this.getCurrentDevice();
				if(null != oi) {
					// After a confirmed start, the device is refreshed only if isStartNow returns
					// true.
					if(oi.isStartNow()) {
						refreshDevice(oi, true);
					}
				}
			}
		} else if(rc == this.resolveWith(requestDevice)) {
			if(rs == Activity.RESULT_OK) {
				final WheelResult st = CsWheelViewActivity2.getResult(data);
				if(null != st) {
					final SummaryCardBase oi = this.getCurrentDevice();
					// The first-column index of the year wheel is passed to isMonthEnabled, and a
					// refresh happens only when it returns true.
					if((null != oi) && oi.isMonthEnabled(st.getSelectedIndex(0))) {
						this.refresh(oi);
					}
				}
			}
		} else if(rc == this.resolveWith(requestDate)) {
			if(rs == Activity.RESULT_OK) {
				// The date picker's result is read back as WheelResult to get the chosen date.
				final WheelResult st = (WheelResult)CsWheelViewActivity2.getResult(data);
				if(null != st) {
					final SummaryCardBase oi = this.getCurrentDevice();
					if(null != oi) {
						final Date s = st.getDate();
						// These receive the values that splitDate takes out of the chosen date,
						// and the pair then goes to isInRange.
						final AtomicInteger _son = new AtomicInteger();
						final AtomicInteger _tof = new AtomicInteger();

						DateFormatter.splitDate(s, _son, _tof, null);

						if(oi.isInRange(_son.get(), _tof.get())) {
							refresh(oi);
						}
					}
				}
			}
		} else if(rc == this.resolveWith(requestSubpage)) {
			if(rs == Activity.RESULT_OK) {
				final SummaryCardBase oi = this.getCurrentDevice();
				if(null != oi) {
					refreshDevice(oi, true);
				}
			}
		} else {
			// Codes this page does not own go to super. Every owned code returns true, even when
			// the result was cancelled.
			return super.onHandleResult(rc, rs, data);
		}

		return true;
	}
}
