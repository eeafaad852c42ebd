/*
 * Shows and edits the settings of a BasePanel device. bindViews looks up the buttons, switch and
 * rows, registers this page as click and checked-change listener, and acts once on the info-dialog
 * flag or a pending action stored in the arguments. refreshValues writes the panel's formatted
 * values into those views. A value button opens a wheel picker under a request key; onHandleResult
 * routes wheel results to applyWheelResult, which passes the chosen index to the matching panel
 * method and refreshes only if the panel accepts it. suppressListener is shared by refreshValues
 * and onCheckedChanged, so switch changes made in code are not handled as user input.
 */
package app.ui.subpage;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import app.chart.model.ScreenBase;
import app.chart.model.SettingsScreens.BasePanel;
import app.chart.model.SettingsScreens.GeneralPanel;
import app.core.StringUtils;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceContext;
import app.data.model.ResourceInt;
import app.form.fields.EditTextField;
import app.form.fields.TextViewField;
import d.a.c.a.j.callbacks.ViewKeys;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.water.setup.PanelBase;
import app.water.setup.WaterVolume;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.DialogBuilder;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

public final class SettingsSubpageFragment
		extends BaseDeviceSubpage<BasePanel<?>>
		implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	/**
	 * Each key is turned into an int request code with resolveWith. onHandleResult compares the
	 * returned code against these, and the pairing follows the key, not the button number:
	 * buttonItemFour opens EDIT_SECOND, whose result goes to setDelay.
	 */
	private static final ResourceInt REQUEST_CHANGE_DIALOG = ViewKeys.CHANGE_DIALOG;
	private static final ResourceInt REQUEST_EDIT_FIRST = ViewKeys.EDIT_FIRST;
	private static final ResourceInt REQUEST_EDIT_SECOND = ViewKeys.EDIT_SECOND;
	private static final ResourceInt REQUEST_EDIT_THIRD = ViewKeys.EDIT_THIRD;
	private static final ResourceInt REQUEST_EDIT_FOURTH = ViewKeys.EDIT_FOURTH;
	private static final ResourceInt REQUEST_EDIT_FIFTH = ViewKeys.EDIT_FIFTH;
	private static final ResourceInt REQUEST_EDIT_SIXTH = ViewKeys.EDIT_SIXTH;
	private static final ResourceInt REQUEST_EDIT_ELEVENTH = ViewKeys.EDIT_ELEVENTH;
	private static final ResourceInt REQUEST_EDIT_SEVENTH = ViewKeys.EDIT_SEVENTH;
	private static final ResourceInt REQUEST_EDIT_EIGHTH = ViewKeys.EDIT_EIGHTH;
	private static final ResourceInt REQUEST_EDIT_TENTH = ViewKeys.EDIT_TENTH;
	private static final ResourceInt REQUEST_EDIT_NINTH = ViewKeys.EDIT_NINTH;
	private static final ResourceInt REQUEST_PICK_VALUE = ViewKeys.PICK_VALUE;
	/**
	 * Argument keys. The first marks that the info dialog should be shown on the next bind; the
	 * second holds an action passed to launch.
	 */
	private static final int KEY_FIRST_RUN_SHOWN = ViewIds.key_first_run_shown;
	private static final int KEY_PENDING_ACTION = ViewIds.key_pending_action;
	/**
	 * Despite the name, true means switch changes are handled. While false, onCheckedChanged
	 * ignores every change, including the ones refreshValues makes in code.
	 */
	private boolean suppressListener = true;
	/**
	 * Stay null until bindViews, which is why refreshValues checks each one before writing.
	 */
	private UiInfoableButtonView buttonItemOne = null;
	private UiInfoableButtonView buttonItemTwo = null;
	private UiInfoableButtonView buttonItemThree = null;
	private UiInfoableButtonView buttonItemFour = null;
	private UiInfoableButtonView buttonItemFive = null;
	private UiInfoableButtonView buttonItemSix = null;
	private UiInfoableButtonView buttonItemSeven = null;
	private UiInfoableButtonView buttonItemEight = null;
	private UiInfoableButtonView buttonItemNine = null;
	private UiInfoableButtonView buttonItemTen = null;
	private Button buttonPrimaryAction = null;
	private Button buttonSecondaryAction = null;
	private Button buttonDelete = null;
	private View viewLeft = null;
	private View viewRight = null;
	private SwitchCompat switchEnabled = null;
	private View rowOne = null;
	private View rowTwo = null;
	private View rowThree = null;

	/**
	 * refreshOnResume is cleared even when the picker was cancelled. resultCode -1 is
	 * Activity.RESULT_OK, and each branch passes index 0 of the wheel result to one panel method,
	 * where false means rejected and skips the refresh. For example, an EDIT_THIRD result with
	 * index 3 calls setOffset(3) and refreshes only if that returns true.
	 */
	private void applyWheelResult(int requestCode, int resultCode, IntentResult data) {
		refreshOnResume = false;
		if(resultCode == -1) {
			final BasePanel<?> device = getCurrentDevice();
			if(device != null) {
				final WheelResult result = CsWheelViewActivity2.getResult(data);
				if(result != null) {
					if(requestCode == resolveWith(REQUEST_EDIT_FIRST)) {
						if(!device.checkTimeM(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_SECOND)) {
						if(!device.setDelay(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_THIRD)) {
						if(!device.setOffset(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_FOURTH)) {
						if(!device.applyDropdown(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_SIXTH)) {
						if(!device.checkDeviceCode(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_FIFTH)) {
						if(!device.applyVolume(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_SEVENTH)) {
						if(!device.isValidProtocol(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_EIGHTH)) {
						if(!device.checkTimeY(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_NINTH)) {
						if(!device.checkTimeA(result.getSelectedIndex(0))) {
							return;
						}
					}
					else if(requestCode == resolveWith(REQUEST_EDIT_TENTH)) {
						// The index is mapped to a WaterVolume. Only cstCustom leaves the value
						// open, and every other mode must be accepted by matchesMode.
						final WaterVolume settings = BasePanel.modeFromCode(result.getSelectedIndex(0));
						if(settings == WaterVolume.cstCustom) {
							// a custom mode asks for its value in a separate dialog
							DialogBuilder<MessageDialog> dialog = new MessageDialog();
							TextViewField textView = new TextViewField();
							textView.getHint().setString(getString(StringIds.custom_mode_hint));
							// The dialog is shown under REQUEST_PICK_VALUE, and its value is later
							// read with getField(1, EditTextField.class), so changing the fields
							// added here affects that lookup.
							dialog.withTitle(StringIds.mode_title).addField(textView).addField(device.buildStepDialog()).withNegativeButtonDefault().withPositiveButtonDefault().showWithResource(getActivity(), REQUEST_PICK_VALUE, DialogResult.drPositive);
							return;
						}
						else if(!device.matchesMode(settings)) {
							return;
						}
					}
					else {
						// Any other code, including EDIT_ELEVENTH which onHandleResult forwards
						// here, leaves the device unchanged.
						return;
					}
					refresh(device);
				}
			}
		}
	}

	/**
	 * Launches DetailSubpage for the current profile with the flag as given: pending action 1
	 * passes true, and the secondary button passes false.
	 */
	private void setBusy(boolean busy) {
		DetailSubpage.launch(getContext(), getCurrentProfile(), busy);
	}

	@Override
	final BasePanel<?> castDevice(PanelBase panel) {
		return panel instanceof BasePanel ? (BasePanel<?>)panel : null;
	}

	@Override
	final void bindViews(BasePanel<?> panel, boolean active) {
		final TextView titleText = (TextView)findViewById(ViewIds.title_text);
		buttonItemOne = (UiInfoableButtonView)findViewById(ViewIds.button_item_one);
		buttonItemTwo = (UiInfoableButtonView)findViewById(ViewIds.button_item_two);
		buttonItemThree = (UiInfoableButtonView)findViewById(ViewIds.button_item_three);
		buttonItemFour = (UiInfoableButtonView)findViewById(ViewIds.button_item_four);
		buttonItemFive = (UiInfoableButtonView)findViewById(ViewIds.button_item_five);
		buttonItemSix = (UiInfoableButtonView)findViewById(ViewIds.button_item_six);
		buttonPrimaryAction = (Button)findViewById(ViewIds.button_primary_action);
		buttonItemSeven = (UiInfoableButtonView)findViewById(ViewIds.button_item_seven);
		buttonItemEight = (UiInfoableButtonView)findViewById(ViewIds.button_item_eight);
		buttonItemNine = (UiInfoableButtonView)findViewById(ViewIds.button_item_nine);
		buttonItemTen = (UiInfoableButtonView)findViewById(ViewIds.button_item_ten);
		buttonSecondaryAction = (Button)findViewById(ViewIds.button_secondary_action);
		buttonDelete = (Button)findViewById(ViewIds.button_delete);
		switchEnabled = (SwitchCompat)findViewById(ViewIds.switch_enabled);
		viewLeft = findViewById(ViewIds.view_left);
		viewRight = findViewById(ViewIds.view_right);
		rowOne = findViewById(ViewIds.row_one);
		rowTwo = findViewById(ViewIds.row_two);
		rowThree = findViewById(ViewIds.row_three);
		Context context = getContext();
		ViewUtils.setTextSafe(titleText, getCurrentProfile().getTitle(context));
		// The delete button is shown only for an active GeneralPanel. The secondary and delete
		// buttons and the left and right views are left out of setEnabledAll, so their enabled
		// state is not changed here.
		ViewUtils.setVisibilityState(buttonDelete, active && panel instanceof GeneralPanel);
		ViewUtils.setEnabledAll(active, buttonItemOne, buttonItemTwo, buttonItemThree, buttonItemFour, buttonItemFive, buttonItemSix, buttonItemSeven, buttonItemEight, buttonItemNine, buttonItemTen, buttonPrimaryAction, switchEnabled);
		ViewUtils.setClickListeners(this, buttonItemOne, buttonItemTwo, buttonItemThree, buttonItemFour, buttonItemFive, buttonItemSix, buttonPrimaryAction, buttonItemSeven, buttonItemEight, buttonItemNine, buttonItemTen, buttonSecondaryAction, buttonDelete);
		CompoundButton switchButton = switchEnabled;
		if(switchButton != null) {
			switchButton.setOnCheckedChangeListener(this);
		}
		if(viewLeft != null) {
			viewLeft.setClickable(true);
			viewLeft.setOnClickListener(this);
		}
		if(viewRight != null) {
			viewRight.setClickable(true);
			viewRight.setOnClickListener(this);
		}
		// Showing the info dialog for KEY_FIRST_RUN_SHOWN takes priority, and any pending action
		// is then left stored for a later bind. A pending action is also skipped while the activity is
		// finishing.
		boolean walkerState = true;
		BundleAccessor bundle = getArguments();
		// The flag is cleared before the dialog is shown, so the dialog appears only once per time
		// the flag is set.
		if(bundle.getBoolean(KEY_FIRST_RUN_SHOWN)) {
			bundle.putBoolean(KEY_FIRST_RUN_SHOWN, false);
			showInfoDialog(getContext());
			walkerState = false;
		}
		if(walkerState && !isActivityFinishing()) {
			// 0 is the default and means no pending action.
			int pendingAction = bundle.getInt(KEY_PENDING_ACTION, 0);
			if(pendingAction != 0) {
				// The key is removed before acting, so the action runs once even if bindViews is
				// called again.
				bundle.remove(KEY_PENDING_ACTION);
				// 1 opens the detail page, 2 shows the info dialog
				switch(pendingAction) {
				case 1:
					setBusy(true);
					break;
				case 2:
					showInfoDialog(getContext());
				}
			}
		}
	}

	@Override
	final void refreshValues(BasePanel<?> panel) {
		Context context = getContext();
		ResourceContext resourceContext = getThreadSafeContext();
		// The earlier value is restored instead of setting true. If refreshValues runs while
		// onCheckedChanged is in progress, the flag stays false and setChecked below cannot
		// re-enter the handler.
		boolean previousState = suppressListener;
		suppressListener = false;
		if(buttonItemOne != null) {
			buttonItemOne.setText(panel.formatTemperature(this));
		}
		if(buttonItemTwo != null) {
			buttonItemTwo.setText(panel.formatFuel(context));
		}
		if(buttonItemThree != null) {
			buttonItemThree.setText(panel.formatCustomValue(resourceContext));
		}
		if(buttonItemFour != null) {
			buttonItemFour.setText(panel.formatWater(context));
		}
		if(buttonItemFive != null) {
			buttonItemFive.setText(panel.formatGasName(context));
		}
		if(buttonItemSix != null) {
			buttonItemSix.setText(panel.formatTypeName(context));
		}
		if(buttonItemSeven != null) {
			buttonItemSeven.setText(panel.formatSeconds());
		}
		if(buttonItemEight != null) {
			buttonItemEight.setText(panel.formatMinutes(context));
		}
		if(buttonItemNine != null) {
			buttonItemNine.setText(panel.formatRate(resourceContext));
		}
		if(buttonItemTen != null) {
			buttonItemTen.setText(panel.formatTimeLeft(resourceContext));
		}
		if(switchEnabled != null) {
			// setChecked can trigger onCheckedChanged, which ignores the change because the flag
			// is false at this point.
			switchEnabled.setChecked(panel.isSwitchedOn());
			// The switch can only be used when the panel is in standby or manual mode and the
			// device is available.
			switchEnabled.setEnabled(panel.isStandbyOrManual() && isDeviceAvailable(panel));
		}
		ViewUtils.setVisibilityState(rowOne, panel.isPowered());
		ViewUtils.setVisibilityState(rowTwo, panel.isEnabled());
		ViewUtils.setVisibilityState(rowThree, panel.isHweRated());
		suppressListener = previousState;
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.settings_subpage;
	}

	@Override
	public final void onCheckedChanged(CompoundButton button, boolean checked) {
		if(suppressListener && button != null) {
			suppressListener = false;
			if(button == switchEnabled) {
				BasePanel<?> panel = getCurrentDevice();
				// Only an accepted value refreshes the device. A rejected one leaves the switch
				// showing the user's choice until the next refreshValues.
				if(panel != null && panel.setHeader(checked)) {
					refreshDevice(panel, true);
				}
			}
			suppressListener = true;
		}
	}

	@Override
	public final void onClick(View view) {
		if(view != null) {
			int messageId;
			ResourceInt requestId = null;
			ParamValue settings = null;
			BasePanel<?> panel = getCurrentDevice();
			if(view == buttonItemOne && panel != null) {
				requestId = REQUEST_EDIT_FIRST;
				settings = panel.buildDuration(this);
				messageId = StringIds.item_one_title;
			}
			else if(view == buttonItemFour && panel != null) {
				requestId = REQUEST_EDIT_SECOND;
				settings = panel.buildDoseRange();
				messageId = StringIds.item_four_title;
			}
			else if(view == buttonItemSeven && panel != null) {
				requestId = REQUEST_EDIT_THIRD;
				settings = panel.buildTimeRange();
				messageId = StringIds.item_seven_title;
			}
			else if(view == buttonItemFive && panel != null) {
				requestId = REQUEST_EDIT_FOURTH;
				settings = panel.buildUnitRange();
				messageId = StringIds.item_five_title;
			}
			else if(view == buttonItemEight && panel != null) {
				requestId = REQUEST_EDIT_SIXTH;
				settings = panel.buildEnumRange();
				messageId = StringIds.item_eight_title;
			}
			else if(view == buttonItemSix && panel != null) {
				requestId = REQUEST_EDIT_FIFTH;
				settings = panel.buildAltRange();
				messageId = StringIds.item_six_title;
			}
			else if(view == buttonItemTwo && panel != null) {
				requestId = REQUEST_EDIT_SEVENTH;
				settings = panel.buildTypeRange();
				messageId = StringIds.item_two_title;
			}
			else if(view == buttonItemNine && panel != null) {
				requestId = REQUEST_EDIT_EIGHTH;
				settings = panel.buildWidth(this);
				messageId = StringIds.item_nine_title;
			}
			else if(view == buttonItemTen && panel != null) {
				requestId = REQUEST_EDIT_NINTH;
				settings = panel.buildRange23();
				messageId = StringIds.item_ten_title;
			}
			else if(view == buttonItemThree && panel != null) {
				requestId = REQUEST_EDIT_TENTH;
				settings = panel.buildVolumeRange(this);
				messageId = StringIds.mode_title;
			}
			else if(view == viewLeft) {
				ImageTextSubpageActivity.startWithImages(getContext(), StringIds.left_info_title, StringIds.left_info_text, true);
				return;
			}
			else if(view == viewRight) {
				ImageTextSubpageActivity.startWithImages(getContext(), StringIds.right_info_title, StringIds.right_info_text, true);
				return;
			}
			else if(view == buttonPrimaryAction) {
				// markPending follows the launch, as it does for the secondary action.
				TwoButtonSwitchPage.start(getContext(), getCurrentProfile());
				markPending();
				return;
			}
			else if(view == buttonSecondaryAction) {
				setBusy(false);
				markPending();
				return;
			}
			else if(view == buttonDelete) {
				MessageDialog dialog = new MessageDialog();
				((MessageDialog)dialog.withTitle(StringIds.change_dialog_title).withMessage(StringIds.change_dialog_message).withNote(StringIds.change_dialog_note).withPositiveButtonDefault()).showWithButtonSet(getActivity(), REQUEST_CHANGE_DIALOG, DialogResult.POSITIVE);
				return;
			}
			else {
				return;
			}
			showWheel(requestId, settings, messageId);
		}
	}

	@Override
	protected final boolean onHandleResult(int requestCode, int resultCode, IntentResult data) {
		if(requestCode != resolveWith(REQUEST_EDIT_FIRST) && requestCode != resolveWith(REQUEST_EDIT_SECOND) && requestCode != resolveWith(REQUEST_EDIT_THIRD) && requestCode != resolveWith(REQUEST_EDIT_FOURTH) && requestCode != resolveWith(REQUEST_EDIT_FIFTH) && requestCode != resolveWith(REQUEST_EDIT_SIXTH) && requestCode != resolveWith(REQUEST_EDIT_ELEVENTH) && requestCode != resolveWith(REQUEST_EDIT_SEVENTH) && requestCode != resolveWith(REQUEST_EDIT_EIGHTH) && requestCode != resolveWith(REQUEST_EDIT_NINTH) && requestCode != resolveWith(REQUEST_EDIT_TENTH)) {
			if(requestCode == resolveWith(REQUEST_CHANGE_DIALOG)) {
				refreshOnResume = false;
				if(resultCode == -1) {
					BasePanel<?> panel = getCurrentDevice();
					if(panel instanceof GeneralPanel) {
						// Setting the flag makes the next bindViews show the info dialog and skip
						// any pending action.
						getArguments().putBoolean(KEY_FIRST_RUN_SHOWN, true);
						if(((GeneralPanel)panel).isActive()) {
							refreshDevice(panel, true);
						}
					}
				}
				return true;
			}
			if(requestCode == resolveWith(REQUEST_PICK_VALUE)) {
				refreshOnResume = false;
				if(resultCode == -1) {
					MessageDialog dialog = (MessageDialog)ToolsDialogBase.find(getContext(), data);
					if(dialog != null) {
						BasePanel<?> panel = getCurrentDevice();
						if(panel != null) {
							EditTextField textField = dialog.getField(1, EditTextField.class);
							if(textField != null) {
								String text = textField.getTextSource().resolveText(getContext());
								// Empty text is ignored, and text that does not parse falls back
								// to 0. For example, "abc" passes validateRange(0), and the device
								// is refreshed only if that is accepted.
								if(StringUtils.isNotEmpty(text) && panel.validateRange(StringUtils.parseInt(text, 0))) {
									refresh(panel);
								}
							}
						}
					}
				}
				return true;
			}
			return super.onHandleResult(requestCode, resultCode, data);
		}
		applyWheelResult(requestCode, resultCode, data);
		return true;
	}

	/**
	 * action 0 stores nothing. A non-zero value is stored under KEY_PENDING_ACTION and acted on
	 * once in bindViews, where 1 opens the detail page and 2 shows the info dialog.
	 */
	public static final void launch(Context context, ScreenBase screenBase, int action) {
		ActivityHost host = UiSubpageReflectionActivity.newBuilder(context);
		AbstractDevicePage.putDevice(host, screenBase);
		if(action != 0) {
			host.putInt(KEY_PENDING_ACTION, action);
		}
		UiSubpageReflectionActivity.startWith(context, SettingsSubpageFragment.class, host);
	}
}
