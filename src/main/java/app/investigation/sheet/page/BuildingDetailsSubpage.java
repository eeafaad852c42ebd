/*
 * Shows and edits the building details of the report held by the ReportPageBuilder singleton.
 * setupContent looks up twenty views, fills them through refreshValues and registers this page as
 * listener for the sixteen detail buttons and the four amount selectors. A button click opens a
 * one-wheel picker preselected on the field's current value under a request code. onActivityResult
 * maps the same code back to the field, converts the chosen index into that field's enum and
 * stores it, then redraws every view. Amount selectors write straight into the builder through
 * map, which depends on loadContent having set dataHolder.
 */
package app.investigation.sheet.page;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.heating.options.BuildingType;
import app.heating.options.ConnectionAvailability;
import app.heating.options.DeliveryAvailability;
import app.heating.options.DetailsButtonListener;
import app.heating.options.FreezeproofState;
import app.heating.options.HeatingSupplyAvailability;
import app.heating.options.OptionAvailability;
import app.heating.options.PipeDiameter;
import app.heating.options.PipeMaterial;
import app.heating.options.PlannedChoice;
import app.heating.options.ProductAvailability;
import app.heating.options.SafetyValveType;
import app.heating.options.Thickness;
import app.heating.options.TreatmentType;
import app.heating.options.VacationMode;
import app.heating.options.WaterFilterType;
import app.heating.options.YesNoChoice;
import app.report.page.PageDecor;
import app.report.page.ReportPageBuilder;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.ui.subpage2.BaseSubpage;
import d.a.c.a.j.callbacks.ViewDataMapper;

import app.format.ParamValue;
import app.core.wheel.WheelResult;

import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShBuildingDetailsSelectorView;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.syr.connect.ui.view.UiDetailsButtonView;
import de.zentedor.tools.ui.CsWheelViewActivity2;

public final class BuildingDetailsSubpage extends BaseSubpage implements
        DetailsButtonListener, ViewDataMapper<Double> {
    /**
     * Views are assigned in setupContent. refreshValues and the identity checks in the click and
     * map handlers need them set first.
     */
    private UiDetailsButtonView waterTreatmentButton;
    private UiInvShBuildingDetailsSelectorView treatedAmountSelector;
    private UiInvShBuildingDetailsSelectorView untreatedAmountSelector;
    private UiDetailsButtonView heatingTypeButton;
    private UiDetailsButtonView heatingStatusButton;
    private UiDetailsButtonView heatingDateButton;
    private UiDetailsButtonView heatingSourceButton;
    private UiDetailsButtonView heatingMethodButton;
    private UiInvShBuildingDetailsSelectorView secondTreatedSelector;
    private UiInvShBuildingDetailsSelectorView secondUntreatedSelector;
    private UiDetailsButtonView coolingTypeButton;
    private UiDetailsButtonView coolingStatusButton;
    private UiDetailsButtonView coolingDateButton;
    private UiDetailsButtonView coolingSourceButton;
    private UiDetailsButtonView freezeproofTypeButton;
    private UiDetailsButtonView freezeproofStatusButton;
    private UiDetailsButtonView freezeproofDateButton;
    private UiDetailsButtonView freezeproofSourceButton;
    private UiDetailsButtonView freezeproofMethodButton;
    private UiDetailsButtonView freezeproofNoteButton;
    /**
     * Cached in loadContent for map, which returns null while it is unset. The other methods fetch
     * the singleton again each time.
     */
    private ReportPageBuilder dataHolder;

    /**
     * The activity goes to the base class. Views and data are set later, in setupContent and
     * loadContent.
     */
    public BuildingDetailsSubpage(final UiSubpageActivity activity) {
        super(activity);
    }

    /**
     * Wraps the single wheel in a titled WheelResult and starts the picker activity.
     * onActivityResult reads index 0 of that wheel, since exactly one is added, and matches the
     * request code given here.
     */
    private final void showWheelPicker(final ParamValue wheel, final int labelResId,
            final int requestCode) {
        final WheelResult paramSet = new WheelResult();
        paramSet.addParam(wheel);
        paramSet.setShowTitle(true);
        paramSet.setTitle(labelResId);

        CsWheelViewActivity2.startForResult(getActivity(), requestCode, paramSet);
    }

    /**
     * Copies every field from the builder into its view: enum fields as context-localised labels
     * and amounts as numbers. It dereferences all twenty views, so it may only run after
     * setupContent has found them. It runs there and after each read picker result.
     */
    private final void refreshValues() {
        final ReportPageBuilder report = ReportPageBuilder.getInstance();
        // intake holds the decor fields read by the six freezeproof buttons.
        final PageDecor intake = report.getDecor();
        // Treated and untreated amounts come from frame margin top and scale, and the second pair
        // from style line spacing and margin left. These are the same fields map writes.
        waterTreatmentButton.setValue(report.getFrame().getPaper().getLabel(getContext()));
        treatedAmountSelector.setAmount(report.getFrame().getMarginTop());
        untreatedAmountSelector.setAmount(report.getFrame().getScale());
        heatingTypeButton.setValue(report.getFrame().getHeader().getLabel(getContext()));
        // These two fields are shown through toString rather than getLabel.
        heatingStatusButton.setValue(report.getStyle().getFooter().toString());
        heatingDateButton.setValue(report.getStyle().getTextStyle().toString());
        heatingSourceButton.setValue(report.getStyle().getFontSize().getLabel(getContext()));
        heatingMethodButton.setValue(report.getStyle().getMarginRight().getLabel(getContext()));
        secondTreatedSelector.setAmount(report.getStyle().getLineSpacing());
        secondUntreatedSelector.setAmount(report.getStyle().getMarginLeft());
        coolingTypeButton.setValue(report.getContent().getRightContent().getLabel(getContext()));
        coolingStatusButton.setValue(report.getContent().getLeftContent().getLabel(getContext()));
        coolingDateButton.setValue(report.getBorder().getInnerBorder().getLabel(getContext()));
        coolingSourceButton.setValue(report.getBorder().getOuterBorder().getLabel(getContext()));
        freezeproofTypeButton.setValue(intake.getFieldA().getLabel(getContext()));
        freezeproofStatusButton.setValue(intake.getFieldB().getLabel(getContext()));
        freezeproofDateButton.setValue(intake.getFieldD().getLabel(getContext()));
        freezeproofSourceButton.setValue(intake.getFieldE().getLabel(getContext()));
        freezeproofMethodButton.setValue(intake.getFieldG().getLabel(getContext()));
        freezeproofNoteButton.setValue(intake.getFieldF().getLabel(getContext()));
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final boolean requiresLogin() {
        return false;
    }

    /**
     * Caches the builder for map. Until this runs, map ignores every change and returns null.
     */
    @Override
    protected final void loadContent() {
        dataHolder = ReportPageBuilder.getInstance();
    }

    @Override
    public final boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected final void setupContent() {
        waterTreatmentButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_buwt_treatment);
        treatedAmountSelector = (UiInvShBuildingDetailsSelectorView) findViewInContent(
                ViewIds.inv_sh_bd_buwt_treat_amount);
        untreatedAmountSelector = (UiInvShBuildingDetailsSelectorView) findViewInContent(
                ViewIds.inv_sh_bd_buwt_untreated_amount);
        heatingTypeButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_hw_type);
        heatingStatusButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_hw_status);
        heatingDateButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_hw_date);
        heatingSourceButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_hw_source);
        heatingMethodButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_hw_method);
        secondTreatedSelector = (UiInvShBuildingDetailsSelectorView) findViewInContent(
                ViewIds.inv_sh_bd_hw_treat_amount);
        secondUntreatedSelector = (UiInvShBuildingDetailsSelectorView) findViewInContent(
                ViewIds.inv_sh_bd_hw_untreated_amount);
        coolingTypeButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_kk_type);
        coolingStatusButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_kk_status);
        coolingDateButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_kk_date);
        coolingSourceButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_kkw_source);
        freezeproofTypeButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_frost_type);
        freezeproofStatusButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_frost_status);
        freezeproofDateButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_frost_date);
        freezeproofSourceButton = (UiDetailsButtonView) findViewInContent(
                ViewIds.inv_sh_bd_frost_source);
        freezeproofMethodButton =
                (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_frost_method);
        freezeproofNoteButton = (UiDetailsButtonView) findViewInContent(ViewIds.inv_sh_bd_frost_note);

        // Must follow all the lookups above, because refreshValues dereferences each view field.
        refreshValues();

        // All sixteen buttons report to onDetailsButtonClick, which tells them apart by identity.
        UiDetailsButtonView.setClickListeners(this,
                waterTreatmentButton,
                heatingTypeButton, heatingStatusButton, heatingDateButton,
                heatingSourceButton, heatingMethodButton,
                coolingTypeButton, coolingStatusButton,
                coolingDateButton, coolingSourceButton,
                freezeproofTypeButton, freezeproofStatusButton, freezeproofDateButton,
                freezeproofSourceButton, freezeproofMethodButton, freezeproofNoteButton);
        // The four selectors report numeric changes to map, keyed by the selector view.
        UiInvShBuildingDetailsSelectorView.bindDoubleListener(this, treatedAmountSelector,
                untreatedAmountSelector,
                secondTreatedSelector, secondUntreatedSelector);
    }

    /**
     * Writes a changed amount into the builder field matching the selector and returns what the
     * setter returns. Margin fields are ints, so the value is rounded first: 2.5 becomes 3 and 2.4
     * becomes 2. An unknown key, or a call before loadContent, returns null and changes nothing.
     */
    @Override
    public final Double map(final android.view.View key,
            final Double value) {
        if (dataHolder != null) {
            if (key == treatedAmountSelector) {
                // setMarginTop takes an int, so the rounded value is stored and the setter's
                // result is widened back to double.
                return (double) dataHolder.getFrame().setMarginTop((int) Math.round(value));
            } else if (key == untreatedAmountSelector) {
                // Scale and line spacing take the double unchanged.
                return dataHolder.getFrame().setScale(value);
            } else if (key == secondTreatedSelector) {
                return dataHolder.getStyle().setLineSpacing(value);
            } else if (key == secondUntreatedSelector) {
                return (double) dataHolder.getStyle().setMarginLeft((int) Math.round(value));
            }
        }
        return null;
    }

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.subpage_investigation_sheet_bd;
    }

    /**
     * Builds the picker for the clicked button from three parts: the wheel from the field's
     * current value, a title string and a request code. A null or unrecognised button opens
     * nothing. Each request code here must match the branch in onActivityResult that writes the
     * same field, or the chosen value lands in the wrong field or is dropped.
     */
    @Override
    public final void onDetailsButtonClick(final UiDetailsButtonView detailsButtonView) {
        if (detailsButtonView == null) {
            return;
        }
        final ParamValue wheel;
        final int labelResId;
        final int requestCode;
        // The current field value decides which wheel entry is preselected. For example, a
        // freezeproof state of sdwgNotAvailable opens on index 2.
        final ReportPageBuilder report = ReportPageBuilder.getInstance();
        // Identity comparison, since each button is a distinct view found in setupContent.
        if (detailsButtonView == waterTreatmentButton) {
            wheel = report.getFrame().getPaper().toSelectionModel();
            labelResId = StringIds.select_building_type;
            // Codes 3598 to 3607 serve the frame, style, content and border fields. Codes 3619 to
            // 3624 serve the decor fields.
            requestCode = 3598;
        } else if (detailsButtonView == heatingTypeButton) {
            wheel = report.getFrame().getHeader().toSelectionModel();
            labelResId = StringIds.select_vacation_mode;
            requestCode = 3599;
        } else if (detailsButtonView == heatingStatusButton) {
            wheel = report.getStyle().getFooter().toSelectionModel();
            labelResId = StringIds.select_pipe_diameter;
            requestCode = 3600;
        } else if (detailsButtonView == heatingDateButton) {
            wheel = report.getStyle().getTextStyle().toSelectionModel();
            labelResId = StringIds.select_thickness;
            requestCode = 3601;
        } else if (detailsButtonView == heatingSourceButton) {
            wheel = report.getStyle().getFontSize().toSelectionModel();
            labelResId = StringIds.select_water_filter_type;
            requestCode = 3602;
        } else if (detailsButtonView == heatingMethodButton) {
            wheel = report.getStyle().getMarginRight().toSelectionModel();
            labelResId = StringIds.select_pipe_material;
            requestCode = 3603;
        } else if (detailsButtonView == coolingTypeButton) {
            wheel = report.getContent().getRightContent().toSelectionModel();
            labelResId = StringIds.select_supply_availability;
            requestCode = 3604;
        } else if (detailsButtonView == coolingStatusButton) {
            wheel = report.getContent().getLeftContent().toSelectionModel();
            labelResId = StringIds.select_connection_availability;
            requestCode = 3605;
        } else if (detailsButtonView == coolingDateButton) {
            wheel = report.getBorder().getInnerBorder().toSelectionModel();
            labelResId = StringIds.select_supply_availability;
            requestCode = 3606;
        } else if (detailsButtonView == coolingSourceButton) {
            wheel = report.getBorder().getOuterBorder().toSelectionModel();
            labelResId = StringIds.select_connection_availability;
            requestCode = 3607;
        } else if (detailsButtonView == freezeproofTypeButton) {
            wheel = report.getDecor().getFieldA().toSelectionModel();
            labelResId = StringIds.select_delivery_availability;
            requestCode = 3619;
        } else if (detailsButtonView == freezeproofStatusButton) {
            wheel = report.getDecor().getFieldB().toSelectionModel();
            labelResId = StringIds.select_planned_choice;
            requestCode = 3620;
        } else if (detailsButtonView == freezeproofDateButton) {
            wheel = report.getDecor().getFieldD().toSelectionModel();
            labelResId = StringIds.select_yes_no_choice;
            requestCode = 3621;
        } else if (detailsButtonView == freezeproofSourceButton) {
            wheel = report.getDecor().getFieldE().toSelectionModel();
            labelResId = StringIds.select_treatment_type;
            requestCode = 3622;
        } else if (detailsButtonView == freezeproofMethodButton) {
            // FreezeproofState names its picker builder toPickerModel. The result is the same kind
            // of ParamValue.
            wheel = report.getDecor().getFieldG().toPickerModel();
            labelResId = StringIds.select_freezeproof_state;
            requestCode = 3623;
        } else if (detailsButtonView == freezeproofNoteButton) {
            wheel = report.getDecor().getFieldF().toSelectionModel();
            labelResId = StringIds.select_safety_valve_type;
            requestCode = 3624;
        } else {
            // Any other button returns here. This also lets Java treat the three final locals as
            // definitely assigned for the call below.
            return;
        }

        showWheelPicker(wheel, labelResId, requestCode);
    }

    /**
     * Handles picker results: takes the selected wheel index, turns it into the field's enum
     * through that enum's index lookup, then redraws.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        // Only RESULT_OK is read. Any other result, such as a cancelled picker, leaves the builder
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            // The read result is cast to WheelResult and used as a WheelResult. A null result
            // skips both the update and the refresh.
            final WheelResult wheel = (WheelResult) CsWheelViewActivity2.getResult(
                    getContext(), data);
            if (wheel != null) {
                // An index into the picker's list, not an enum ordinal: for request 3623, index 0
                // stores sdwgFreezeproof.
                final int selectedValue = wheel.getSelectedIndex(0);
                if (requestCode == 3598) {
                    // Each branch sets the same field its request code read in
                    // onDetailsButtonClick. Here 3598 is frame paper, stored as a BuildingType.
                    ReportPageBuilder.getInstance().getFrame().setPaper(
                            BuildingType.fromCode(selectedValue));
                } else if (requestCode == 3599) {
                    ReportPageBuilder.getInstance().getFrame()
                            .setHeader(VacationMode.fromCode(selectedValue));
                } else if (requestCode == 3600) {
                    ReportPageBuilder.getInstance().getStyle().setFooter(
                            PipeDiameter.fromCode(selectedValue));
                } else if (requestCode == 3601) {
                    ReportPageBuilder.getInstance().getStyle().setTextStyle(
                            Thickness.fromCode(selectedValue));
                } else if (requestCode == 3602) {
                    ReportPageBuilder.getInstance().getStyle().setFontSize(
                            WaterFilterType.fromCode(selectedValue));
                } else if (requestCode == 3603) {
                    ReportPageBuilder.getInstance().getStyle().setMarginRight(
                            PipeMaterial.fromCode(selectedValue));
                } else if (requestCode == 3604) {
                    ReportPageBuilder.getInstance().getContent().setRightContent(
                            HeatingSupplyAvailability.fromCode(selectedValue));
                } else if (requestCode == 3605) {
                    ReportPageBuilder.getInstance().getContent().setLeftContent(
                            ConnectionAvailability.fromCode(selectedValue));
                } else if (requestCode == 3606) {
                    ReportPageBuilder.getInstance().getBorder().setInnerBorder(
                            ProductAvailability.fromCode(selectedValue));
                } else if (requestCode == 3607) {
                    ReportPageBuilder.getInstance().getBorder().setOuterBorder(
                            OptionAvailability.fromCode(selectedValue));
                } else if (requestCode == 3619) {
                    ReportPageBuilder.getInstance().getDecor().setFieldA(
                            DeliveryAvailability.fromCode(selectedValue));
                } else if (requestCode == 3620) {
                    ReportPageBuilder.getInstance().getDecor().setFieldB(
                            PlannedChoice.fromCode(selectedValue));
                } else if (requestCode == 3621) {
                    ReportPageBuilder.getInstance().getDecor()
                            .setFieldD(YesNoChoice.fromCode(selectedValue));
                } else if (requestCode == 3622) {
                    // TreatmentType.fromCode takes this wheel index, so index 3 stores sdwtNone.
                    ReportPageBuilder.getInstance().getDecor().setFieldE(
                            TreatmentType.fromCode(selectedValue));
                } else if (requestCode == 3623) {
                    // FreezeproofState's index lookup is named fromValue. fromId would read the
                    // index as an ordinal and yield the state one place earlier.
                    ReportPageBuilder.getInstance().getDecor().setFieldG(
                            FreezeproofState.fromValue(selectedValue));
                } else if (requestCode == 3624) {
                    ReportPageBuilder.getInstance().getDecor().setFieldF(
                            SafetyValveType.fromCode(selectedValue));
                }

                // Runs for any request code once a result was read, so all views are redrawn even
                // when no branch matched.
                refreshValues();
            }
        }
    }
}
