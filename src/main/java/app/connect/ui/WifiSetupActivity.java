/*
 * Guides the user through choosing a Wi-Fi network and key for a device command prefix, then
 * reports the verified settings to the caller. onCreate presets a cancelled result and launches
 * WifiScanActivity, and every later step comes back through onActivityResult, dispatched on the
 * request code of the scan, dialog or key check that just ended. The network list rides in each
 * dialog's arguments under KEY_WIFI_LIST, so cancel paths reopen the list without rescanning. A
 * chosen SSID and key become a CommandBatch run by WifiKeyActivity, whose outcome leads either to
 * the final result or back to scanning or manual entry.
 */
package app.connect.ui;

import android.app.Activity;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.inputmethod.EditorInfo;

import d.a.c.a.j.callbacks.ViewKeys;
import app.core.ListUtils;
import app.core.StringUtils;
import app.format.ParamValue;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.data.model.ResourceInt;
import app.device.config.CommandBatch;
import app.device.config.CommandPrefix;
import app.device.config.WifiNetwork;
import app.device.config.setting.StringSetting;
import app.form.fields.EditTextField;
import app.form.fields.TextViewField;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import de.zentedor.tools.ui.DialogBuilder;
import de.zentedor.tools.ui.CsReflectedActivity;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ListDialog;
import de.zentedor.tools.ui.ListSelectionDialog;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.ArrayList;
import java.util.EnumSet;

public final class WifiSetupActivity extends CsReflectedActivity.Delegate {
	
	private static final int KEY_PREFIX = ViewIds.prefix;
	private static final int KEY_NAME = ViewIds.name;
	private static final int KEY_FORCE = ViewIds.force_dialog;
	/**
	 * KEY_RESULT has two uses: it holds the WifiParams in the activity result, and it holds a
	 * string in dialog arguments that carries an SSID from one dialog to the next.
	 */
	private static final int KEY_RESULT = ViewIds.result;
	private static final int KEY_WIFI_LIST = ViewIds.items;
	
	/**
	 * Each request code tells onActivityResult which scan, dialog or child activity a result
	 * belongs to.
	 */
	private static final ResourceInt REQUEST_LOAD = ViewKeys.LOAD;
	private static final ResourceInt REQUEST_ERROR = ViewKeys.ERROR;
	private static final ResourceInt REQUEST_CONFIRM = ViewKeys.CONFIRM;
	private static final ResourceInt REQUEST_CONFIGURE = ViewKeys.CONFIGURE;
	private static final ResourceInt REQUEST_CONNECT = ViewKeys.CONNECT;
	private static final ResourceInt REQUEST_VERIFY = ViewKeys.VERIFY;
	private static final ResourceInt REQUEST_RETRY = ViewKeys.RETRY;

	private boolean forceDialog = false;
	private CommandPrefix prefix;
	private String name;

	/**
	 * The second argument prefills the network-name field, not the password field; when it comes
	 * from the failed-verify dialog it is the SSID that was tried. Field order matters, because
	 * the REQUEST_CONFIGURE branch reads the two edits back as fields 1 and 3.
	 */
	private void showWifiDialog(ArrayList<WifiNetwork> wifiNetworks, String password) {
		TextViewField wifiNetworkNameText = new TextViewField();
		wifiNetworkNameText.getHint().setResId(StringIds.wifi_name_label);
		
		EditTextField wifiNetworkNameEdit = new EditTextField().setHintSize(StringIds.wifi_name_hint).setImeOptions(EditorInfo.IME_ACTION_NEXT);
		if (StringUtils.isNotEmpty(password)) {
			wifiNetworkNameEdit.getTextSource().setString(password);
		}
		
		TextViewField wifiPasswordText = new TextViewField();
		wifiPasswordText.getHint().setResId(StringIds.wifi_password_label);
		
		EditTextField wifiPasswordEdit = new EditTextField().setHintSize(StringIds.wifi_password_hint).setImeOptions(EditorInfo.IME_ACTION_DONE).setPassword();

		DialogBuilder dialog = new MessageDialog().setTitle(StringIds.wifi_manual_title).addField(wifiNetworkNameText).addField(wifiNetworkNameEdit).addField(wifiPasswordText).addField(wifiPasswordEdit).withPositiveButtonDefault().withNegativeButtonDefault();
		EnumSet<DialogResult> buttons;
		// With a list, the user can cancel back to it. Without one, only the positive button is
		// offered, and a non-OK result would find no list and end the setup.
		if (wifiNetworks != null) {
			// set support list data
			dialog.getArguments().putParcelableList(KEY_WIFI_LIST, wifiNetworks);
			buttons = DialogResult.STANDARD;
		} else {
			buttons = EnumSet.of(DialogResult.drPositive);
		}
		dialog.showWithButtonSet(getActivity(), REQUEST_CONFIGURE, buttons);

	}

	// A typed extract method
	public static final WifiParams extractParams(IntentResult intentResult) {
		if (intentResult == null) {
			return null;
		} else {
			return (WifiParams) intentResult.getParcelable(KEY_RESULT);
		}
	}

	/**
	 * Rescans without forcing the dialog, unlike the first scan in onCreate, which forwards the
	 * launch flag.
	 */
	private void startWifiScan() {
		WifiScanActivity.launch(getActivity(), REQUEST_LOAD, prefix, false);
	}

	/**
	 * Only sets the result and does not finish, so callers still call finish2(). A null params
	 * value sets just the status code, with no result data.
	 */
	private void finishWithParams(int status, WifiParams params) {
		if (params == null) {
			setResultCodeOnly(status);
		} else {
			IntentResult result = IntentResult.createEmpty();
			result.putParcelable(KEY_RESULT, params);
			setResultCodeAndData(status, result);
		}
	}

	/**
	 * Both settings are marked dirty and then given their values. addSetCmd appends the key under
	 * "WFK" first and the SSID under "WFC" second. WifiKeyActivity runs the batch and hands the
	 * SSID back in its result for REQUEST_VERIFY.
	 */
	private void startKeyCheck(String ssid, String password) {
		ArrayList<String> settings = new ArrayList<String>();
		StringSetting ssidSetting = new StringSetting(null, null, "");
		ssidSetting.markDirty();
		StringSetting passwordSetting = new StringSetting(null, null, "");
		passwordSetting.markDirty();

		ssidSetting.setValue(ssid);
		passwordSetting.setValue(password);
		
		passwordSetting.addSetCmd(settings, "WFK");
		ssidSetting.addSetCmd(settings, "WFC");

		CommandBatch batch = new CommandBatch(prefix, settings);
		WifiKeyActivity.launch(getActivity(), REQUEST_VERIFY, batch, ssid);
	}
	
	/**
	 * Start the wifi setup.
	 * */
	public static final void launch(Activity activity, ResourceInt requestCode, CommandPrefix prefix, String name, boolean forceDialog) {
		ActivityHost intent = new ActivityHost(activity, CsReflectedActivity.SimpleActivity.OsTransparent.class);
		intent.putParcelable(KEY_PREFIX, prefix);
		intent.putString(KEY_NAME, name);
		intent.putBoolean(KEY_FORCE, forceDialog);
		CsReflectedActivity.SimpleActivity.startForResult(activity, WifiSetupActivity.class, requestCode, intent);
	}

	/**
	 * An empty list gets a message dialog under REQUEST_ERROR, whose positive button rescans. A
	 * non-empty list gets a single-choice list under REQUEST_CONFIRM. Both dialogs keep the list
	 * in their arguments so the manual-entry path can carry it on.
	 */
	private void showWifiList(ArrayList<WifiNetwork> wifiList) {
		if (wifiList.isEmpty()) {
			DialogBuilder dialog = new MessageDialog()
					.setTitle(StringIds.wifi_none_title)
					.setMessage(StringIds.wifi_none_message)
					.setPositiveButton(StringIds.retry)
					.withNegativeButtonDefault()
					.withNeutralButton(StringIds.wifi_manual);
			dialog.getArguments().putParcelableList(KEY_WIFI_LIST, wifiList);
			dialog.showWithResource(getActivity(), REQUEST_ERROR, DialogResult.drNeutral);
		} else {
			ParamValue singleSelection = new ParamValue().setRange(new WifiNetwork.WifiNetworkList(wifiList));
			DialogBuilder dialog = new ListDialog()
					.setSingleChoice()
					.setTitle(StringIds.wifi_select_title)
					.withNegativeButtonDefault()
					.withNeutralButton(StringIds.wifi_manual)
					.setChoiceRequired()
					.setChoices(singleSelection);
			dialog.getArguments().putParcelableList(KEY_WIFI_LIST, wifiList);
			dialog.showWithResource(getActivity(), REQUEST_CONFIRM, DialogResult.drPositive, DialogResult.drNeutral);
		}
	}

	@Override
	protected final boolean onActivityResult(int requestCode, int resultCode, IntentResult data) {
		// A null list covers both a failed query and an OK result without data, and it offers a
		// retry through REQUEST_ERROR. Any result other than RESULT_OK ends the setup.
		if (requestCode == getValue(REQUEST_LOAD)) {
			if (resultCode == Activity.RESULT_OK) {
				ArrayList<WifiNetwork> wifiList = WifiScanActivity.getWifiList(data);
				if (wifiList == null) {
					(new MessageDialog().setTitle(StringIds.wifi_scan_failed_title)
							.setMessage(StringIds.wifi_scan_failed_message)
							.setPositiveButton(StringIds.retry)
							.withNegativeButtonDefault())
							.showWithButtonSet(getActivity(), REQUEST_ERROR, DialogResult.EXTENDED);
				} else {
					showWifiList(wifiList);
				}
			} else {
				finish2();
			}
			return true;
		} else if (requestCode == getValue(REQUEST_ERROR)) {
			if (resultCode == Activity.RESULT_OK) {
				startWifiScan();
			} else if (resultCode == 2) {
				DialogBuilder errorDialog = ToolsDialogBase.find(getContext(), data);
				ArrayList<WifiNetwork> wifiList = null;
				String password = null;
				if (errorDialog != null) {
					BundleAccessor errorValues = errorDialog.getArguments();
					wifiList = errorValues.getParcelableList(KEY_WIFI_LIST);
					password = errorValues.getString(KEY_RESULT);
				}
				showWifiDialog(wifiList, password);
			} else {
				finish2();
			}
			return true;
		} else if (requestCode == getValue(REQUEST_CONFIRM)) {
			ArrayList<WifiNetwork> wifiList = null;
			if (resultCode == Activity.RESULT_OK) {
				ListSelectionDialog dialog = (ListSelectionDialog) ToolsDialogBase.find(getContext(), data);
				if (dialog != null) {
					wifiList = dialog.getArguments().getParcelableList(KEY_WIFI_LIST);
				}
				// Without a dialog the index is -1. If no network is resolved, the flow falls
				// through to finish2().
				WifiNetwork network = (WifiNetwork) ListUtils.getOrNull(wifiList,
						dialog != null ? dialog.getSelectedIndex() : -1);
				if (network != null) {
					TextViewField wifiPasswordText = new TextViewField();
					wifiPasswordText.getHint().setResId(StringIds.wifi_password_label);
					
					EditTextField wifiPasswordEdit = new EditTextField().setHintSize(StringIds.wifi_password_hint).setImeOptions(EditorInfo.IME_ACTION_DONE).setPassword();

					DialogBuilder passwordDialog = new MessageDialog().setTitle(StringIds.wifi_password_title).addField(wifiPasswordText).addField(wifiPasswordEdit).withPositiveButtonDefault().withNegativeButtonDefault();
					// The password dialog carries the selected SSID under KEY_RESULT along with
					// the list, so REQUEST_CONNECT can either build the key check or return to the
					// list.
					passwordDialog.getArguments().putString(KEY_RESULT, network.getSsid());
					passwordDialog.getArguments().putParcelableList(KEY_WIFI_LIST, wifiList);
					passwordDialog.showWithButtonSet(getActivity(), REQUEST_CONNECT, DialogResult.STANDARD);
					return true;
				}
			} else if (resultCode == 2) {
				DialogBuilder dialog = ToolsDialogBase.find(getContext(), data);
				if (dialog != null) {
					wifiList = dialog.getArguments().getParcelableList(KEY_WIFI_LIST);
				}
				showWifiDialog(wifiList, null);
				return true;
			}
			finish2();
			return true;
		} else if (requestCode == getValue(REQUEST_CONFIGURE)) {
			DialogBuilder dialog = ToolsDialogBase.find(getContext(), data);
			if (resultCode == Activity.RESULT_OK) {
				EditTextField wifiNameText = null;
				EditTextField wifiPasswordText = null;
				if (dialog != null) {
					// Fields 1 and 3 are the name and password edits in the order showWifiDialog
					// adds them. A cancel returns to the list when the dialog carried one;
					// otherwise the setup ends.
					wifiNameText = ((MessageDialog) dialog).getField(1, EditTextField.class);
					wifiPasswordText = ((MessageDialog) dialog).getField(3, EditTextField.class);
				}
				if ((wifiNameText != null) && (wifiPasswordText != null)) {
					startKeyCheck(wifiNameText.getTextSource().resolveText(this.getContext()), wifiPasswordText.getTextSource().resolveText(this.getContext()));
					return true;
				}
			} else {
				ArrayList<WifiNetwork> wifiList = null;
				if (dialog != null) {
					wifiList = dialog.getArguments().getParcelableList(KEY_WIFI_LIST);
				}
				if (wifiList != null) {
					showWifiList(wifiList);
					return true;
				}
			}
			finish2();
			return true;
		} else if (requestCode == getValue(REQUEST_CONNECT)) {
			DialogBuilder dialog = ToolsDialogBase.find(getContext(), data);
			if (resultCode == Activity.RESULT_OK) {
				EditTextField wifiPasswordText = null;
				String name = null;
				if (dialog != null) {
					// Field 1 is the password edit, which follows its label at index 0.
					wifiPasswordText = ((MessageDialog) dialog).getField(1, EditTextField.class);
					name = ((MessageDialog) dialog).getArguments().getString(KEY_RESULT);
				}
				if ((name != null) && (wifiPasswordText != null)) {
					startKeyCheck(name, wifiPasswordText.getTextSource().resolveText(this.getContext()));
					return true;
				}
			} else {
				ArrayList<WifiNetwork> wifiList = null;
				if (dialog != null) {
					wifiList = dialog.getArguments().getParcelableList(KEY_WIFI_LIST);
				}
				if (wifiList != null) {
					showWifiList(wifiList);
					return true;
				}
			}
			finish2();
			return true;
		} else if (requestCode == getValue(REQUEST_VERIFY)) {
			// This local name is the SSID returned by WifiKeyActivity and shadows the field. On
			// success the SSID is stored in the dialog for REQUEST_RETRY. On failure the dialog
			// goes to REQUEST_ERROR, where retry rescans and result code 2 reopens the manual form
			// with this SSID.
			String name = WifiKeyActivity.getName(data);
			EnumSet<DialogResult> buttons = null;
			DialogBuilder dialog;
			ResourceInt reqCode;
			if (resultCode == Activity.RESULT_OK) {
				dialog = new MessageDialog().setTitle(StringIds.wifi_key_ok_title).setMessage(StringIds.wifi_key_ok_message).withPositiveButtonDefault();
				if (StringUtils.isNotEmpty(name)) {
					buttons = DialogResult.STANDARD;
					dialog.getArguments().putString(KEY_RESULT, name);
				} else {
					buttons = DialogResult.EXTENDED;
				}
				reqCode = REQUEST_RETRY;
			} else {
				dialog = new MessageDialog().setTitle(StringIds.wifi_key_failed_title).setMessage(StringIds.wifi_key_failed_message).setPositiveButton(StringIds.retry).withNegativeButtonDefault().withNeutralButton(StringIds.wifi_manual);
				if (StringUtils.isNotEmpty(name)) {
					buttons = EnumSet.of(DialogResult.drNeutral);
					dialog.getArguments().putString(KEY_RESULT, name);
				} else {
					buttons = DialogResult.EXTENDED;
				}
				reqCode = REQUEST_ERROR;
			}
			dialog.showWithButtonSet(getActivity(), reqCode, buttons);
			return true;
		} else if (requestCode == getValue(REQUEST_RETRY)) {
			// This branch runs for any result code of the success dialog and uses the name field
			// from the launch intent. An empty name gives RESULT_OK with no data. Otherwise
			// WifiParams holds that name, the prefix and, as its third value, the string the
			// success dialog stored, or null if it stored none.
			if (isResultRequested()) {
				if (StringUtils.isEmpty(name)) {
					finishWithParams(Activity.RESULT_OK, null);
				} else {
					DialogBuilder dialog = ToolsDialogBase.find(getContext(), data);
					String value = null;
					if (dialog != null) {
						String promptedValue = dialog.getArguments().getString(KEY_RESULT);
						if (!StringUtils.isEmpty(promptedValue)) {
							value = promptedValue;
						}
					}
					WifiParams params = new WifiParams(name, prefix, value);
					finishWithParams(Activity.RESULT_OK, params);
				}
			}
			finish2();
			return true;
		} else {
			return super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * An immutable data class holding the resulting wifi settings.
	 * */
	public final static class WifiParams implements Parcelable {
		private final String name;
		private final CommandPrefix prefix;
		private final String password;

		WifiParams(String name, CommandPrefix prefix, String password) {
			super();
			this.name = name;
			this.prefix = prefix;
			this.password = password;
		}

		/**
		 * The fields are read in the order writeToParcel writes them: name, prefix, password.
		 * Changing the order on one side corrupts every value after it.
		 */
		private WifiParams(Parcel source) {
			super();
			this.name = ParcelUtils.readNullableString(source);
			this.prefix = CommandPrefix.readFromParcel(source);
			this.password = ParcelUtils.readString(source);
		}

		public final CommandPrefix getPrefix() {
			return prefix;
		}

		public final String getName() {
			return name;
		}

		/** can be null */
		public final String getPassword() {
			return password;
		}

		@Override
		public final int describeContents() {
			return 0;
		}

		@Override
		public final void writeToParcel(Parcel dest, int flags) {
			ParcelUtils.writeStringValue(dest, name);
			CommandPrefix.writeTo(dest, prefix);
			ParcelUtils.writeString(dest, password);
		}

		/**
		 * Lets the platform rebuild WifiParams from a Parcel, as happens when extractParams reads
		 * it from a returned result.
		 */
		public static final Creator<WifiParams> CREATOR = new Creator<WifiParams>() {
			@Override
			public WifiParams createFromParcel(Parcel source) {
				return new WifiParams(source);
			}

			@Override
			public WifiParams[] newArray(int size) {
				return new WifiParams[size];
			}
		};
	}

	@Override
	protected void onCreate(ResourceActivity savedInstanceState) {
		super.onCreate(savedInstanceState);
		BundleAccessor intent = getActivityParams();
		forceDialog = intent.getBoolean(KEY_FORCE);
		prefix = (CommandPrefix) intent.getParcelable(KEY_PREFIX);
		name = intent.getString(KEY_NAME);
		// Only a fresh start presets the result and launches the scan. After a restore, the flow
		// continues from the result of whichever scan or dialog was open.
		if (savedInstanceState == null) {
			// preset the result in case the setup ends early
			if (isResultRequested()) {
				if (StringUtils.isEmpty(name)) {
					finishWithParams(Activity.RESULT_CANCELED, null);
				} else {
					// With a name, even the cancelled result carries WifiParams, so the caller
					// gets the name and prefix back with a null password.
					finishWithParams(Activity.RESULT_CANCELED, new WifiParams(name, prefix, null));
				}
			}
			WifiScanActivity.launch(getActivity(), REQUEST_LOAD, prefix, forceDialog);
		}
	}

	@Override
	public final boolean isForceDialog() {
		// Always true, whatever the launch flag. That flag is only forwarded to the first
		// WifiScanActivity.
		return true;
	}
}
