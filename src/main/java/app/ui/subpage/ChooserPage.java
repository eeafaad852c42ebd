/*
 * Shows the current device's scanned entries split into those found in the device's primary item
 * list and those that are not. The matched entries are listed in a RecyclerView, and the unmatched
 * ones are offered through a wheel picker. Wheel picks go through saveChosenItem with mode 1, and
 * confirmed list taps go through onHandleResult with mode 2. Both pass the name to the
 * controller's applySelection and, if it accepts, store the name in the arguments and call
 * updateSelection. bindDevice then reports and clears any stored name and rebuilds the list. The
 * partition is built lazily on first use and kept in the selection field, and the scan it is built
 * from is cached in the arguments.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import d.a.c.a.j.callbacks.ViewKeys;
import app.device.ItemRepository;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.chart.model.AlarmItem;
import app.chart.model.WifiKeyGroup;
import app.chart.model.XmlNodeList;
import app.chart.model.DeviceTimeUtils.ScheduledDevice;
import app.devices.pipes.list.ButtonAdapter;
import app.water.setup.ItemPanel;
import app.water.setup.PanelBase;
import app.core.ListUtils;
import app.core.StringUtils;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.format.field.StringField;
import app.data.model.ActivityHost;
import app.data.model.BundleAccessor;
import app.data.model.ResourceInt;

import de.zentedor.syr.connect.ui.activity.UiSubpageReflectionActivity;
import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the device's matched entries and lets the user pick an unmatched one from a wheel or
 * confirm one from the list. Picked names are stored under firstKey or secondKey, checked on the
 * next bindDevice, then removed, so each message shows only once.
 */
public final class ChooserPage extends AbstractDevicePage<ItemPanel<? extends ScheduledDevice>>
                               implements View.OnClickListener, ButtonAdapter.Listener {
	/**
	 * Argument keys: firstKey and secondKey hold an accepted name until the next bindDevice
	 * reports it, listIndex holds the cached scan list, and itemKey carries the tapped entry
	 * inside the confirm dialog's own arguments.
	 */
	private static final int firstKey  = ViewIds.keyChosenName;
	private static final int secondKey = ViewIds.keyConfirmedName;
	private static final int listIndex = ViewIds.keyEntryList;
	private static final int itemKey   = ViewIds.keyDialogEntry;

	/**
	 * Request codes resolved through resolveWith, so onHandleResult can tell a wheel result from a
	 * confirm-dialog result.
	 */
	private static final ResourceInt wheelRequestCode = ViewKeys.keyA;
	private static final ResourceInt alertRequestCode = ViewKeys.keyB;

	/**
	 * Captured in bindDevice and compared by identity in onClick, so they stay null until the
	 * layout has been bound.
	 */
	private View addButtonView = null;
	private Button primaryButton = null;
	private Button secondaryButton = null;
	private ItemPartition selection = null;

	/**
	 * Puts the device into a builder with putDevice and starts the subpage host activity with this
	 * class and that builder.
	 */
	public static final void launch(Context context, AlarmItem device) {
		ActivityHost builder = UiSubpageReflectionActivity.newBuilder(context);
		putDevice(builder, device);
		UiSubpageReflectionActivity.startWith(context, ChooserPage.class, builder);
	}

	/**
	 * Plain message dialog under the chooser title; showMessage uses it for every status report.
	 */
	private static final MessageDialog buildDialog(int messageId) {
		return new MessageDialog()
			.setTitle(StringIds.chooserDialogTitle)
			.setMessage(messageId)
			.build()
		;
	}

	/**
	 * Shows chooserFoundInMatched when the name is in the partition's matched list, compared
	 * case-insensitively; otherwise it shows chooserNotInMatched.
	 */
	private final void validateFirst(String firstName) {
		if (getSelection().isMatched(firstName)) {
			showMessage(StringIds.chooserFoundInMatched);
		} else {
			showNotInMatched();
		}
	}

	/**
	 * Checks the name against the unmatched list case-insensitively; an empty name counts as
	 * absent.
	 */
	private final void validateSecond(String secondName) {
		showMessage(getSelection().isUnmatched(secondName) ? StringIds.chooserFoundInUnmatched : StringIds.chooserNotInUnmatched);
	}

	/**
	 * Builds the partition on the first call and returns the same instance afterwards, so every
	 * caller sees the same matched and unmatched lists.
	 */
	private final ItemPartition getSelection() {
		if (selection == null) {
			selection = new ItemPartition(getContext(), getArguments(), listIndex, getCurrentDevice());
		}
		return selection;
	}

	/**
	 * The wheel was filled from the unmatched list in the same order, so the index maps straight
	 * back to an entry: index 2 picks the third unmatched entry. Nothing happens when there is no
	 * current device.
	 */
	private final void saveChosenItem(int selectedIndex) {
		ItemPanel<? extends ScheduledDevice> dev = getCurrentDevice();
		if (dev != null) {
			WifiKeyGroup entry = ListUtils.getAt(getSelection().getUnmatched(), selectedIndex);
			String firstName = entry == null ? null : entry.getTitle();
			// A missing entry or an empty name stores nothing. applySelection must also accept the name
			// with mode 1 before it is stored and the page refreshed.
			if (StringUtils.isNotEmpty(firstName)) {
				if (dev.getConfig().getSettings().getOrCreateController().applySelection(firstName, 1)) {
					getArguments().putString(firstKey, firstName);
					updateSelection(dev, false);
				}
			}
		}
	}

	/**
	 * Accepts only an ItemPanel whose config is a ScheduledDevice; any other panel yields null.
	 */
	@Override
	final ItemPanel<? extends ScheduledDevice> castDevice(PanelBase candidate) {
		if (candidate instanceof ItemPanel) {
			// @formatter:off
			ItemPanel<?> item = (ItemPanel<?>) candidate;
			return (item.getConfig() instanceof ScheduledDevice) ? (ItemPanel<? extends ScheduledDevice>) item : null;
			// @formatter:on
		}
		return null;
	}

	/**
	 * Footer buttons and the adapter both receive isDeviceAvailable, so an unavailable device
	 * disables selection; the views are fetched again on every bind.
	 */
	@Override
	final void bindDevice(ItemPanel<? extends ScheduledDevice> dev) {
		Context ctx = getContext();
		BundleAccessor access = getArguments();
		TextView titleView = (TextView) findViewInContent(ViewIds.chooserTitle);
		RecyclerView list = (RecyclerView) findViewInContent(ViewIds.chooserList);
		addButtonView = findViewInContent(ViewIds.chooserAddButton);
		ViewUtils.setClickListener(this, addButtonView);
		ViewUtils.setTextSafe(titleView, getCurrentProfile().getTitle(ctx));
		boolean isDeviceAvailable = isDeviceAvailable(dev);
		String firstName = access.getString(firstKey);
		// The first name is validated before its key is removed, and the second key is removed
		// before validating; either way, both keys are cleared once this method has run.
		if (StringUtils.isNotEmpty(firstName)) {
			validateFirst(firstName);
			access.remove(firstKey);
		}
		String secondName = access.getString(secondKey);
		if (StringUtils.isNotEmpty(secondName)) {
			access.remove(secondKey);
			validateSecond(secondName);
		}
		if (list != null) {
			ButtonAdapter adapter = new ButtonAdapter(this, isDeviceAvailable);
			// The footer view comes from the adapter; its divider is hidden, and both buttons lead
			// to the same wheel through onClick.
			View v = adapter.createView(getContext(), ViewIds2.chooserFooter, false);
			if (v != null) {
				primaryButton = (Button) v.findViewById(ViewIds.footerPrimaryButton);
				secondaryButton = (Button) v.findViewById(ViewIds.footerSecondaryButton);
				View line = v.findViewById(ViewIds.footerDivider);
				ViewUtils.setVisibilityState(line, false);
				ViewUtils.setTextResource(primaryButton, StringIds.chooserPrimaryLabel);
				ViewUtils.setTextResource(secondaryButton, StringIds.chooserSecondaryLabel);
				ViewUtils.setEnabledAll(isDeviceAvailable, primaryButton, secondaryButton);
				ViewUtils.setClickListeners(this, primaryButton, secondaryButton);
			}
			// Only matched entries are listed; the adapter has this page as its listener, and its
			// onSelect opens the confirm dialog.
			adapter.setItems(getSelection().getMatched(), true);
			list.setAdapter(adapter);
		}
	}

	@Override
	protected final int getLayoutResId() {
		return ViewIds2.chooserPage;
	}

	/**
	 * The add button opens an info subpage. Either footer button opens the name wheel, unless
	 * there are no unmatched entries, in which case a message is shown instead.
	 */
	@Override
	public final void onClick(View v) {
		if (v != null) {
			// @formatter:off
			if (v == addButtonView) {
				refreshOnResume = false;
				ImageTextSubpageActivity.startWithPrimaryImage(getContext(), StringIds.chooserAddInfo, true);
			} else if ((v == primaryButton) || (v == secondaryButton)) {
				if (getSelection().getUnmatched().isEmpty()) {
					showMessage(StringIds.chooserNoneAvailable);
				} else {
					openNameWheel();
				}
			}
			// @formatter:on
		}
	}

	/**
	 * Asks for confirmation before applying a listed entry; the entry is stored in the dialog's
	 * arguments under itemKey so onHandleResult can read it back when the alert request returns.
	 */
	@Override
	public final void onSelect(WifiKeyGroup entry) {
		refreshOnResume = false;
		ToolsDialogBase dialog = new MessageDialog()
		.setTitle(StringIds.confirmTitle)
			.setMessage(StringIds.confirmMessage)
			.setPositiveButton(StringIds.confirmButton)
			.build()
		;
		dialog.getArguments().putParcelable(itemKey, entry);
		dialog.showWithResource(getActivity(), alertRequestCode, DialogResult.drPositive);

	}

	/**
	 * Both handled branches return true whatever the result code, so a cancelled wheel or dialog
	 * is consumed here and not passed to the superclass.
	 */
	@Override
	protected final boolean onHandleResult(int callee, int resultCode, IntentResult data) {
		// @formatter:off
		if (callee == resolveWith(wheelRequestCode)) {
			refreshOnResume = false;
			if (resultCode == Activity.RESULT_OK) {
				WheelResult wheelResult = CsWheelViewActivity2.getResult(data);
				if (wheelResult != null) {
					saveChosenItem(wheelResult.getSelectedIndex(0));
				}
			}
			return true;
		} else if (callee == resolveWith(alertRequestCode)) {
			refreshOnResume = false;
			if (resultCode == Activity.RESULT_OK) {
				ToolsDialogBase dialog = ToolsDialogBase.find(getContext(), data);
				if (dialog != null) {
					WifiKeyGroup entry = (WifiKeyGroup) dialog.getArguments().getParcelable(itemKey);
					if (entry != null) {
						ItemPanel<? extends ScheduledDevice> dev = getCurrentDevice();
						if (dev != null) {
							// Uses mode 2, where saveChosenItem uses mode 1; on success the title
							// is stored under secondKey for the next bindDevice to report.
							String secondName = entry.getTitle();
							if (dev.getConfig().getSettings().getOrCreateController().applySelection(secondName, 2)) {
								getArguments().putString(secondKey, secondName);
								updateSelection(dev, false);
							}
						}
					}
				}
			}
			return true;
		}
		// @formatter:on
		return super.onHandleResult(callee, resultCode, data);
	}

	private final void showNotInMatched() {
		showMessage(StringIds.chooserNotInMatched);
	}

	private final void openNameWheel() {
		// @formatter:off
		openNameList();
		// @formatter:on
	}

	/**
	 * Every status message clears refreshOnResume before the dialog is shown.
	 */
	private final void showMessage(int messageResource) {
		refreshOnResume = false;
		buildDialog(messageResource).show(getContext());
	}

	/**
	 * The wheel shows each entry's getName, while saveChosenItem later reads getTitle of the entry
	 * at the chosen index; only the index links the two.
	 */
	private final void openNameList() {
		ParamValue value = new ParamValue();
		List<String> values = new ArrayList<String>();
		for (WifiKeyGroup entry : getSelection().getUnmatched()) {
			values.add(entry.getName());
		}
		value.setRange(StringField.create(values));
		showWheel(wheelRequestCode, value, StringIds.chooserWheelTitle);
	}

	/**
	 * Splits the scanned entries into matched and unmatched by looking up each entry's title in
	 * the device's primary item list.
	 */
	private static final class ItemPartition {
		private final ArrayList<WifiKeyGroup> items;
		private final List<WifiKeyGroup> matched = new ArrayList<WifiKeyGroup>();
		private final List<WifiKeyGroup> unmatched = new ArrayList<WifiKeyGroup>();

		/**
		 * Reads the scan list from the arguments when present; otherwise a fresh scan is stored
		 * there, so rebuilding the page reuses the first scan. With no device or an empty primary
		 * list, every entry is unmatched. For a scan of A, B, C with B in the primary list:
		 * matched [B], unmatched [A, C].
		 */
		ItemPartition(Context context, ActivityHost accessor, int listIndex, ItemPanel<? extends ScheduledDevice> item) {
			ArrayList<WifiKeyGroup> cached = accessor.getParcelableList(listIndex);
			if (cached != null) {
				items = cached;
			} else {
				accessor.putList(listIndex, items = WifiKeyGroup.fromScan(ItemRepository.getInstance(context)));
			}
			XmlNodeList matchingList = (item == null) ? null : item.getConfig().getSettings().getPrimaryItem();
			if (ListUtils.isNullOrEmpty(matchingList)) {
				unmatched.addAll(items);
			} else {
				for (WifiKeyGroup dev : items) {
					boolean matches = (matchingList.findByName(dev.getTitle()) != null);
					(matches ? matched : unmatched).add(dev);
				}
			}
		}

		/**
		 * Null or empty names never match; otherwise it returns true on the first title equal to
		 * the name, ignoring case.
		 */
		private static final boolean containsName(List<WifiKeyGroup> list, String name) {
			if (StringUtils.isNotEmpty(name)) {
				for (WifiKeyGroup entry : list) {
					if (name.equalsIgnoreCase(entry.getTitle())) {
						return true;
					}
				}
			}
			return false;
		}

		/**
		 * Returns the live lists held by the partition, not copies.
		 */
		final List<WifiKeyGroup> getMatched() {
			return matched;
		}

		final List<WifiKeyGroup> getUnmatched() {
			return unmatched;
		}

		final boolean isMatched(String name) {
			return containsName(matched, name);
		}

		final boolean isUnmatched(String name) {
			return containsName(unmatched, name);
		}
	}

}
