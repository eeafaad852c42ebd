/*
 * Binds a water-softening form to the DimensionData held by the shared ReportSheetBuilder
 * instance, which loadContent stores in mModel. setupContent looks up the views, fills them
 * through refreshFields and registers this object for button clicks and for amount edits. A button
 * click opens a wheel picker activity under a request code from 3598 to 3606. onActivityResult
 * matches that code, stores the chosen wheel index in the matching DimensionData field and
 * refreshes the views. Typed amounts reach the model through map, and onPause2 writes the checkbox
 * and both amounts back before the base class pauses.
 */
package app.building.subpage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.building.type.BuildingType;
import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.heating.options.DetailsButtonListener;
import app.heating.options.PipeMaterial;
import app.report.sheet.DimensionData;
import app.report.sheet.ReportSheetBuilder;
import app.resources.ids.LayoutResIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import d.a.c.a.j.callbacks.ViewDataMapper;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShBuildingDetailsSelectorView;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.syr.connect.ui.view.UiDetailsButtonView;
import de.zentedor.syr.connect.water.softening.view.UiWaterSofteningInvShTextPlusCheckboxView;
import de.zentedor.tools.ui.CsEditText;
import de.zentedor.tools.ui.CsWheelViewActivity2;
import de.zentedor.tools.ui.ViewUtils;

public class WaterSofteningSubpage extends BaseSubpage implements DetailsButtonListener, ViewDataMapper<Double> {
	private UiDetailsButtonView mWaterHardnessBtn, mSoftenerTypeBtn, mFilterTypeBtn, mSaltTypeBtn, mCapacityBtn,
			mRefenerationBtn, mSizeBtn, mInstallationBtn, mConnectionBtn;
	private UiInvShBuildingDetailsSelectorView mInputAmountSelector, mOutputAmountSelector;
	private UiWaterSofteningInvShTextPlusCheckboxView mSofteningCheckbox;
	private View noneBtn;
	/**
	 * Null until loadContent runs; refreshFields, saveFields, map and onDetailsButtonClick do
	 * nothing while it is null.
	 */
	private ReportSheetBuilder mModel = null;

	public WaterSofteningSubpage(UiSubpageActivity uiActivity) {
		super(uiActivity);
	}

	/**
	 * Views come from findViewById and may be null when the layout lacks an id, so these helpers
	 * skip null views instead of throwing.
	 */
	private final void setSelectorAmount(UiInvShBuildingDetailsSelectorView selectorView, double value) {
		if (selectorView != null) {
			selectorView.setAmount(value);
		}
	}

	private final void setButtonValue(UiDetailsButtonView view, String value) {
		if (view != null) {
			view.setValue(value);
		}
	}

	private final void setCheckboxState(UiWaterSofteningInvShTextPlusCheckboxView checkbox, boolean checked) {
		if (checkbox != null) {
			checkbox.setCheckedStatus(checked);
		}
	}

	/**
	 * Starts the wheel activity with three circular wheels in the given order; the result's wheel
	 * indexes 0, 1 and 2 follow that order, which onActivityResult relies on for request code
	 * 3603.
	 */
	private final void showMultiWheelPicker(ParamValue param1, ParamValue param2, ParamValue param3, int titleResId, int requestCode) {
		WheelResult wheelParams = new WheelResult();
		wheelParams.addParam(param1).addParam(param2).addParam(param3).setCircular(true)
				.setTitle(titleResId);
		CsWheelViewActivity2.startForResult(getActivity(), requestCode, wheelParams);
	}

	/**
	 * Starts a one-wheel picker whose label shows the unit string; the request code comes back to
	 * onActivityResult, which reads the chosen index from wheel 0.
	 */
	private final void showWheelPicker(ParamValue param, int unitResId, int requestCode) {
		WheelResult wheelParams = new WheelResult();
		wheelParams.addParam(param);
		wheelParams.setCircular(true);
		wheelParams.getParam(0).getLabel().setResId(unitResId);
		CsWheelViewActivity2.startForResult(getActivity(), requestCode, wheelParams);
	}

	/**
	 * Returns 0.0 when the selector or its edit field is missing, so saveFields then stores 0.0
	 * into the model.
	 */
	private final double readSelectorAmount(UiInvShBuildingDetailsSelectorView selectorView) {
		CsEditText editText;
		double value = 0.0;
		if (selectorView != null && (editText = selectorView.valueEdit) != null) {
			value = editText.getDoubleValue();
		}

		return value;
	}

	private final boolean isCheckboxChecked(UiWaterSofteningInvShTextPlusCheckboxView checkbox) {
		return checkbox != null && checkbox.getCheckedStatus();
	}

	/**
	 * Hides the three type-specific buttons and shows noneBtn, giving refreshFields a known state
	 * before it shows at most one of them.
	 */
	private final void resetButtonVisibility() {
		ViewUtils.setVisibleIf(false, mSoftenerTypeBtn);
		boolean vis = true;
		ViewUtils.setVisibleIf(false, mFilterTypeBtn);
		ViewUtils.setVisibleIf(false, mSaltTypeBtn);
		ViewUtils.setVisibleIf(vis, noneBtn);
	}

	private final void refreshFields() {
		if (mModel == null) {
			return;
		}
		DimensionData dimensionData = mModel.getDimensions();
		setButtonValue(mWaterHardnessBtn,
				dimensionData.getPhotoLayout().getLabel(getContext()));
		// Resetting first keeps a button from an earlier type code from staying visible after the
		// code changes; switching from code 2 to 3 hides the softener button and shows the filter
		// button with the front value.
		resetButtonVisibility();
		// only the button belonging to the selected type code is shown
		if (dimensionData.getPhotoLayout().getCode() == 2) {
			ViewUtils.setVisibleIf(true, mSoftenerTypeBtn);
			setButtonValue(mSoftenerTypeBtn, dimensionData.getCenter());
		} else if (dimensionData.getPhotoLayout().getCode() == 3) {
			ViewUtils.setVisibleIf(true, mFilterTypeBtn);
			setButtonValue(mFilterTypeBtn, dimensionData.getFront());
		} else if (dimensionData.getPhotoLayout().getCode() == 5) {
			ViewUtils.setVisibleIf(true, mSaltTypeBtn);
			setButtonValue(mSaltTypeBtn, dimensionData.getRear());
		} else {
			// For codes 2, 3 and 5 noneBtn stays visible from the reset; any other code hides it,
			// and no type button is shown.
			ViewUtils.setVisibleIf(false, noneBtn);
		}

		// The fields below are filled the same way for every type code.
		setCheckboxState(mSofteningCheckbox, dimensionData.isEnabled());
		setButtonValue(mCapacityBtn, dimensionData.getAxle());
		setButtonValue(mRefenerationBtn,
				dimensionData.getDoorCountText(getContext()));
		setButtonValue(mSizeBtn,
				dimensionData.getVehicleType().getLabel(getContext()));
		setSelectorAmount(mInputAmountSelector, dimensionData.getWeight());
		setSelectorAmount(mOutputAmountSelector, dimensionData.getTotalLength());
		setButtonValue(mInstallationBtn, dimensionData.getCountText(getContext()));
		setButtonValue(mConnectionBtn,
				dimensionData.getDimensionsText(getContext()));
	}

	/**
	 * Writes back only the checkbox and the two amounts; the picker-driven fields were already
	 * stored by onActivityResult.
	 */
	private final void saveFields() {
		if (mModel == null) {
			return;
		}
		DimensionData dimensionData = mModel.getDimensions();
		dimensionData.setEnabled(isCheckboxChecked(mSofteningCheckbox));
		dimensionData.setWeight(readSelectorAmount(mInputAmountSelector));
		dimensionData.setTotalLength(readSelectorAmount(mOutputAmountSelector));
	}

	// --------------------------------------- MARK : OVERRIDES

	@Override
	protected int getTitleResId() {
		return 0;
	}

	@Override
	protected boolean requiresLogin() {
		return false;
	}

	@Override
	protected void loadContent() {
		// The same singleton is fetched again in onDetailsButtonClick and onActivityResult, so all
		// of them work on one DimensionData.
		mModel = ReportSheetBuilder.getInstance();
	}

	@Override
	public boolean isHeaderVisible() {
		boolean vis = false;
		return vis;
	}

	@Override
	protected void setupContent() {
		mWaterHardnessBtn = (UiDetailsButtonView) findViewById(ViewIds.WATER_HARDNESS_BUTTON);
		mSoftenerTypeBtn = (UiDetailsButtonView) findViewById(ViewIds.SOFTENER_TYPE_BUTTON);
		mFilterTypeBtn = (UiDetailsButtonView) findViewById(ViewIds.FILTER_TYPE_BUTTON);
		mSaltTypeBtn = (UiDetailsButtonView) findViewById(ViewIds.SALT_TYPE_BUTTON);
		noneBtn = findViewById(ViewIds.NONE_BUTTON);
		mSofteningCheckbox = (UiWaterSofteningInvShTextPlusCheckboxView) findViewById(ViewIds.SOFTENING_CHECKBOX);
		mCapacityBtn = (UiDetailsButtonView) findViewById(ViewIds.CAPACITY_BUTTON);
		mRefenerationBtn = (UiDetailsButtonView) findViewById(ViewIds.REGENERATION_BUTTON);
		mSizeBtn = (UiDetailsButtonView) findViewById(ViewIds.SIZE_BUTTON);
		mInputAmountSelector = (UiInvShBuildingDetailsSelectorView) findViewById(ViewIds.INPUT_AMOUNT_SELECTOR);
		mOutputAmountSelector = (UiInvShBuildingDetailsSelectorView) findViewById(ViewIds.OUTPUT_AMOUNT_SELECTOR);
		mInstallationBtn = (UiDetailsButtonView) findViewById(ViewIds.INSTALLATION_BUTTON);
		mConnectionBtn = (UiDetailsButtonView) findViewById(ViewIds.CONNECTION_BUTTON);
		// Runs only after all view fields are assigned, because refreshFields writes into them.
		refreshFields();
		UiDetailsButtonView.setClickListeners(this, mWaterHardnessBtn,
				mSoftenerTypeBtn, mFilterTypeBtn, mSaltTypeBtn, mCapacityBtn,
				mRefenerationBtn, mSizeBtn, mInstallationBtn, mConnectionBtn);
		// Edits in either selector are passed as doubles to map.
		UiInvShBuildingDetailsSelectorView.bindDoubleListener(this, mInputAmountSelector, mOutputAmountSelector);
	}

	@Override
	protected int getLayoutResId() {
		return LayoutResIds.WATER_SOFTENING_SUBPAGE;
	}

	@Override
	public Double map(View view, Double Double) {
		if (mModel != null) {
			DimensionData dimensionData = mModel.getDimensions();
			if (view == mInputAmountSelector) {
				return dimensionData.setWeight(Double);
			}

			if (view == mOutputAmountSelector) {
				return dimensionData.setTotalLength(Double);
			}
		}

		return null;

	}

	@Override
	public void onDetailsButtonClick(
			UiDetailsButtonView detailsButton) {
		// Each button gets its own request code, from 3598 for water hardness up to 3606 for salt
		// type, and onActivityResult must use the same codes to know which field to set.
		if (detailsButton != null && mModel != null) {
			ReportSheetBuilder inst = ReportSheetBuilder.getInstance();
			if (detailsButton == mWaterHardnessBtn) {

				showWheelPicker(inst.getDimensions().getPhotoLayout()
						.buildPicker(), StringIds.WATER_HARDNESS_UNIT, 3598);
			} else {
				if (detailsButton == mCapacityBtn) {

					showWheelPicker(inst.getDimensions().buildAxleRow(), StringIds.DEFAULT_UNIT, 3599);
					return;
				}

				if (detailsButton == mRefenerationBtn) {
					showWheelPicker(inst.getDimensions().buildDoorRow(), StringIds.REGENERATION_UNIT, 3600);
					return;
				}

				if (detailsButton == mSizeBtn) {
					showWheelPicker(inst.getDimensions().getVehicleType().toSelectionModel(), StringIds.SIZE_UNIT, 3601);
					return;
				}

				if (detailsButton == mInstallationBtn) {
					showWheelPicker(inst.getDimensions().buildCountRow(), StringIds.INSTALLATION_UNIT, 3602);
					return;
				}

				if (detailsButton == mConnectionBtn) {
					// The connection button is the only one with three wheels, for width, height
					// and length.
					showMultiWheelPicker(inst.getDimensions().buildWidthBox(), inst.getDimensions().buildHeightBox(),
							inst.getDimensions().buildLengthBox(), StringIds.CONNECTION_TITLE, 3603);
					return;
				}

				if (detailsButton == mSoftenerTypeBtn) {
					showWheelPicker(inst.getDimensions().buildCenterRow(), StringIds.DEFAULT_UNIT, 3604);
					return;
				}

				if (detailsButton == mFilterTypeBtn) {
					showWheelPicker(inst.getDimensions().buildFrontRow(), StringIds.DEFAULT_UNIT, 3605);
					return;
				}

				// A button not matched above opens no picker.
				if (detailsButton != mSaltTypeBtn) {
					return;
				}

				showWheelPicker(inst.getDimensions().buildRearRow(), StringIds.DEFAULT_UNIT, 3606);
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are applied; a cancelled picker or a null result leaves the model
		// and the views unchanged.
		if (resultCode == Activity.RESULT_OK) {
			WheelResult wheelResult = (WheelResult) CsWheelViewActivity2.getResult(this.getContext(), data);
			if (wheelResult != null) {
				// Single-wheel codes use the index of wheel 0; code 3603 reads wheels 0 to 2
				// itself.
				int value = wheelResult.getSelectedIndex(0);
				if(requestCode == 3598) {
					// Codes 3598 and 3601 convert the index through BuildingType.fromValue and
					// PipeMaterial.fromCode; the other codes store the raw index.
					ReportSheetBuilder.getInstance().getDimensions().setPhotoLayout(BuildingType.fromValue(value));
				} else if (requestCode == 3599) {
					ReportSheetBuilder.getInstance().getDimensions().setAxle(value);
				} else if (requestCode == 3600) {
					ReportSheetBuilder.getInstance().getDimensions().setDoorCount(value);
				} else if (requestCode == 3601) {
					ReportSheetBuilder.getInstance().getDimensions().setVehicleType(PipeMaterial.fromCode(value));
				} else if (requestCode == 3602) {
					ReportSheetBuilder.getInstance().getDimensions().setCount(value);
				} else if (requestCode == 3603) {
					ReportSheetBuilder.getInstance().getDimensions().setWidthScale(wheelResult.getSelectedIndex(0));
					ReportSheetBuilder.getInstance().getDimensions().setHeightScale(wheelResult.getSelectedIndex(1));
					ReportSheetBuilder.getInstance().getDimensions().setLengthScale(wheelResult.getSelectedIndex(2));
				} else if (requestCode == 3604) {
					ReportSheetBuilder.getInstance().getDimensions().setCenter(value);
				} else if (requestCode == 3605) {
					ReportSheetBuilder.getInstance().getDimensions().setFront(value);
				} else if (requestCode == 3606) {
					ReportSheetBuilder.getInstance().getDimensions().setRear(value);
				}
				// Runs for any OK result with a value, including an unmatched request code.
				this.refreshFields();
			}
		}
	}

	@Override
	public final void onPause2() {
		// Saving before super stores the edited values before the base pause handling runs.
		saveFields();
		super.onPause2();
	}
}
