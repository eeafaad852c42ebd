/*
 * Shows a device's usage settings as seven value buttons, a settings button and an info button;
 * each value button opens a wheel picker whose choice is validated and applied back to the device.
 * launch stores the device profile and an optional open mode in the host arguments. bindDevice
 * looks up the views, fills in the button texts and enables or hides buttons by device
 * availability. It then consumes a one-shot info flag or open mode kept in those arguments.
 * onClick turns each value button into a request code, scale and title for showWheel, and
 * onHandleResult routes those codes to handleWheelResult and the info dialog's code to its own
 * branch.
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
import app.chart.model.BaseUsageSettings;
import app.chart.model.ReminderCycleItem;
import app.chart.model.ScreenBase;
import app.water.setup.PanelBase;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceInt;
import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class ActionButtonsPage extends AbstractDevicePage<BaseUsageSettings<?>> implements
		View.OnClickListener {
	/**
	 * Argument key for a one-shot "show info dialog" flag.
	 */
	private static final int		infoPendingKey 			    = ViewIds.action_info_pending;
	/**
	 * Argument key for the open mode handled once in bindDevice: 1 opens the settings subpage and
	 * 2 shows the info dialog. launch never stores 0, so an absent key and 0 both mean no action.
	 */
	private static final int        openModeKey                  = ViewIds.action_open_mode;
	/**
	 * requestA is the info dialog's request code. requestB through requestH belong to the first
	 * through seventh value buttons in that order, and onClick and handleWheelResult must keep
	 * this same pairing.
	 */
	private static final ResourceInt requestA				 = ViewKeys.FIRST;
	private static final ResourceInt requestB				 = ViewKeys.SECOND;
	private static final ResourceInt requestC				 = ViewKeys.THIRD;
	private static final ResourceInt requestD				 = ViewKeys.FOURTH;
	private static final ResourceInt requestE				 = ViewKeys.FIFTH;
	private static final ResourceInt requestF				 = ViewKeys.SIXTH;
	private static final ResourceInt requestG				 = ViewKeys.SEVENTH;
	private static final ResourceInt requestH				 = ViewKeys.EIGHTH;
	/**
	 * These stay null until bindDevice looks them up. onClick compares the clicked view against
	 * them by identity, so a click before binding matches none of them.
	 */
	private Button firstButton  =  null;
	private Button secondButton =  null;
	private Button thirdButton  =  null;
	private Button fourthButton =  null;
	private Button fifthButton  =  null;
	private Button sixthButton  =  null;
	private Button seventhButton =  null;
	private Button eighthButton  = null;
	private Button infoButton    = null;

	/**
	 * Any nonzero a is kept in the arguments until a later bindDevice reads and removes it; values
	 * other than 1 and 2 are removed without any action.
	 */
	public static final void launch(final Context context, final ScreenBase arg, final int a) {
		final ActivityHost     i	= UiSubpageReflectionActivity.newBuilder(context);

		AbstractDevicePage.putDevice(i, arg);

		if(0 != a) {
			i.putInt(openModeKey, a);
		}

		UiSubpageReflectionActivity.startWith(context, ActionButtonsPage.class, i);
	}

	@Override
	final BaseUsageSettings<?> castDevice(final PanelBase dv) {
		// Panels of any other type, and null (instanceof is false), yield null.
		BaseUsageSettings<?> r = null;
		if(dv instanceof BaseUsageSettings<?>) {
			r = (BaseUsageSettings<?>)dv;
		}
		return r;
	}

	/**
	 * Runs on each bind and looks every view up again, so the fields always point at the current
	 * layout.
	 */
	@Override
	final void bindDevice(final BaseUsageSettings<?> _i) {
		final TextView	tv_0 	       = (TextView) this.findViewById(ViewIds.action_title);
		this.eighthButton				       = (Button)	  this.findViewById(ViewIds.action_settings);
		this.infoButton					       = (Button)	 this.findViewById(ViewIds.action_info);
		this.firstButton				       = (Button) this.findViewById(ViewIds.action_first);
		this.secondButton		  		       = (Button) this.findViewById(ViewIds.action_second);
		this.thirdButton			       	   = (Button) this.findViewById(ViewIds.action_third);
		this.fourthButton       			   = (Button) this.findViewById(ViewIds.action_fourth);
		this.fifthButton  			           = (Button) this.findViewById(ViewIds.action_fifth);
		this.sixthButton  			           = (Button)   this.findViewById(ViewIds.action_sixth);
		this.seventhButton						= (Button) this.findViewById(ViewIds.action_seventh);
		final Context c  = getContext();
		final ScreenBase it = this.getCurrentProfile();
		// This single flag drives both the info button and the enabled state of the seven value
		// buttons.
		final boolean deviceAvailable       = isDeviceAvailable(_i);
		boolean _forceSettings   = false;
		boolean _validInfo       = false;

		ViewUtils.setTextSafe(tv_0 ,it.getTitle(c));
		ViewUtils.setTextSafe(this.firstButton, _i.formatDeltaOf(this));
		ViewUtils.setTextSafe(this.secondButton, _i.formatTemperatureOf(this));
		ViewUtils.setTextSafe(this.thirdButton, _i.formatMinCount(c));
		ViewUtils.setTextSafe(this.fourthButton, _i.formatMaxCount(c));
		ViewUtils.setTextSafe(this.fifthButton, _i.formatDuration(c));
		ViewUtils.setTextSafe(this.sixthButton, _i.formatSeconds(c));
		ViewUtils.setTextSafe(this.seventhButton, _i.formatLimit(c));
		

		// The info button is shown only for an available ReminderCycleItem, and enabled only while
		// that item is active. In every other case it is hidden and disabled.
		if(deviceAvailable && (_i instanceof ReminderCycleItem)) {
			final ReminderCycleItem ar = (ReminderCycleItem)_i;

			_forceSettings = ar.isActive();
			_validInfo     = true;
		}
		
		ViewUtils.setVisibilityState(this.infoButton, _validInfo);
		ViewUtils.setEnabled(this.infoButton, _forceSettings);

		// Only the seven value buttons are disabled here; the settings and info buttons are left
		// as they are. The method never re-enables buttons when the device is available.
		if(!deviceAvailable) {
			ViewUtils.setEnabledAll(false, this.firstButton, this.secondButton, this.thirdButton, this.fourthButton, this.fifthButton, this.sixthButton, this.seventhButton);
		}

		final BundleAccessor b    = getArguments();
		boolean    handleOpenMode = true;
		// The flag is cleared before the dialog is shown so a later rebind does not show it twice.
		// When it fires, the open mode is skipped and stays in the arguments for a later bind.
		if(b.getBoolean(infoPendingKey)) {
			b.putBoolean(infoPendingKey, false);
			showInfoDialog(getContext());
			handleOpenMode = false;
		}

		ViewUtils.setClickListeners(this,
				this.firstButton,
				this.secondButton,
				this.thirdButton,
				this.fourthButton,
				this.fifthButton,
				this.sixthButton,
				this.seventhButton,
				this.eighthButton,
				this.infoButton );

		// a pending open request is handled once and then removed from the arguments
		if(handleOpenMode && this.isActivityValid()) {
			// If the activity is not valid, this block is skipped and the mode stays stored. A
			// mode that is read is removed before it is acted on, so it runs at most once.
			final int i =  b.getInt(openModeKey, 0);
			
			if(0 != i) {
				b.remove(openModeKey);

				switch(i) {
					case 1:
						// Passes true to DetailSubpage, while the settings button in onClick
						// passes false.
						openSettings(true);
						break;

					case 2:
						showInfoDialog(this.getContext());
						break;
				}
			}
		}
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.action_buttons_page;
	}

	@Override
	public final void onClick(final View v) {
		// The do/while(false) serves as a block that break leaves once rc, st and rs are set.
		// Every other path returns before showWheel. Each value button returns silently when there
		// is no current device.
		if(null != v) {
			ResourceInt rc;
			ParamValue st;
			int 	   rs;

			do {
				if(v ==  this.firstButton) {
					final BaseUsageSettings<?> it = this.getCurrentDevice();
					if(null == it) {
						return;
					}
					rc   = requestB;
					st   = it.createOffsetScale(this);
					rs  = StringIds.action_first_title;
					break;
				}
	
				if(v == this.secondButton) {
					final BaseUsageSettings<?> it = this.getCurrentDevice();
					if(null == it) {
						return;
					}
					rc   = requestC;
					st   = it.createStepScale(this);
					rs  = StringIds.action_second_title;
					break;
				}
	
				if(v == this.thirdButton) {
					final BaseUsageSettings<?> it = this.getCurrentDevice();
					if(null == it) {
						return;
					}
					rc   = requestD;
					st   = it.createMinuteScale();
					rs  = StringIds.action_third_title;
					break;
				}
	
				if(v == this.fourthButton) {
					final BaseUsageSettings<?> it = this.getCurrentDevice();
					if(null == it) {
						return;
					}
					rc   = requestE;
					st   = it.createSecondaryScale();
					rs  = StringIds.action_fourth_title;
	                break;
				}
	
				if(v == this.fifthButton) {
					final BaseUsageSettings<?> it = this.getCurrentDevice();
					if(null == it) {
						return;
					}
					rc   = requestF;
					st   = it.createCoarseScale();
					rs  = StringIds.action_fifth_title;
	                break;
				}
	
				if(v == this.sixthButton) {
					final BaseUsageSettings<?> it = this.getCurrentDevice();
					if(null == it) {
						return;
					}
					rc   = requestG;
					st   = it.createTemperatureScale();
					rs  = StringIds.action_sixth_title;
	                break;
				}
				
				if(v == this.seventhButton) {
					final BaseUsageSettings<?> it = this.getCurrentDevice();
					if(null == it) {
						return;
					}
					rc   = requestH;
					st   = it.createDurationScale();
					rs  = StringIds.action_seventh_title;
	                break;
				}
				
				// Needs no device, so it is checked without the null guard the value buttons use.
				if(v == this.eighthButton) {
					this.openSettings(false);
					return;
				}

	            // Shows a one-button dialog with the item's count under requestA; its result
	            // arrives in onHandleResult. For any other device type a click does nothing.
	            if(v == this.infoButton) {
	                final BaseUsageSettings<?> it = this.getCurrentDevice();
	                if(it instanceof ReminderCycleItem) {
	                    ((MessageDialog)new MessageDialog().setTitle(StringIds.action_info_title)
	                            .setMessage(((ReminderCycleItem)it).getCount()).setPositiveButton(StringIds.dialog_ok).setSingleButton())
	                            .showWithButtonSet(this.getActivity(), requestA, DialogResult.STANDARD);
	                }
	                return;
	            }

				// A view that matches no button leaves without opening a wheel.
				return;
	        } while(false);

			this.showWheel(rc, st, rs);
		}
	}

	private final void openSettings(final boolean opf) {
		DetailSubpage.launch(this.getContext(), this.getCurrentProfile(), opf);
	}

    /**
     * @param rq request-code
     * @param rs result-code
     * @param data data
     */
    private final void handleWheelResult(final int rq, final int rs, final IntentResult data) {
        // Cleared for every wheel result, cancelled ones included, before the result code is
        // checked.
        refreshOnResume = false;
        if(Activity.RESULT_OK == rs) {
            final BaseUsageSettings<?> it = (BaseUsageSettings<?>)this.getCurrentDevice();
            if(null != it) {
                final WheelResult st = CsWheelViewActivity2.getResult(data);
                if(null != st) {
                    boolean cs = false;
                    // Request codes are compared with resolveWith of each key, not with the key
                    // itself. Each branch passes the wheel's first-column index to the matching
                    // validator. An unmatched code leaves cs false, so nothing is applied.
                    if(rq == resolveWith(requestB)) {
                        cs = it.isValidDelta(st.getSelectedIndex(0));
                    } else if(rq == resolveWith(requestC)) {
                        cs = it.isValidTemperature(st.getSelectedIndex(0));
                    } else if(rq == resolveWith(requestD)) {
                        cs = it.isValidCount(st.getSelectedIndex(0));
                    } else if(rq == resolveWith(requestE)) {
                        cs = it.isValidLongInterval(st.getSelectedIndex(0));
                    } else if(rq == resolveWith(requestF)) {
                        cs = it.isValidRange(st.getSelectedIndex(0));
                    } else if(rq == resolveWith(requestG)) {
                        cs = it.isValidShortInterval(st.getSelectedIndex(0));
                    } else if(rq == resolveWith(requestH)) {
                        cs = it.isValidDuration(st.getSelectedIndex(0));
                    }
                    // applySelection runs only when the validator accepted the index.
                    if(cs) {
                        this.applySelection(it, true, true);
                    }
                }
            }
        }
    }

    @Override
    protected final boolean onHandleResult(final int rc, final int rs, final IntentResult data) {
        // All seven wheel codes go to handleWheelResult. The method returns true for every code
        // this page owns, and super decides for the rest.
        if(rc == this.resolveWith(requestB) || rc == this.resolveWith(requestC) || rc == this.resolveWith(requestD) || rc == this.resolveWith(requestE) || rc == this.resolveWith(requestF) || rc == this.resolveWith(requestG) || rc == this.resolveWith(requestH)) {
            handleWheelResult(rc, rs, data);
        } else if(rc == this.resolveWith(requestA)) {
            this.refreshOnResume = false;
            if(Activity.RESULT_OK == rs) {
                final BaseUsageSettings<?> it = (BaseUsageSettings<?>)this.getCurrentDevice();
                if(it instanceof ReminderCycleItem) {
                    // Sets the info flag even when the item is inactive, so the next bindDevice
                    // shows the info dialog again. The selection is applied only when the item is
                    // active.
                    this.getArguments().putBoolean(infoPendingKey, true);

                    if(((ReminderCycleItem)it).isActive()) {
                        this.applySelection(it, true, true);
                    }
                }
            }
        } else {
            return super.onHandleResult(rc, rs, data);
        }

        return true;
    }
}
