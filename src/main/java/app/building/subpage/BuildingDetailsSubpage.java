/*
 * Shows and edits the inspection status held by the ReportSheetBuilder on one subpage. loadContent
 * fetches the builder, and setupContent looks up the views, makes this object the integer mapper
 * for the selector and the click listener for the three detail buttons, then fills the views. A
 * detail button opens a wheel picker under a request code, and onActivityResult turns the chosen
 * index back into an enum on the status and redraws. Score changes go through map as they happen,
 * and the score and the three flags are written back again in onPause2.
 */
package app.building.subpage;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import app.format.ParamValue;
import app.core.wheel.WheelResult;
import app.heating.options.DetailsButtonListener;
import app.heating.options.PipeDiameter;
import app.heating.options.PipeMaterial;
import app.heating.options.Thickness;
import app.report.sheet.InspectionResults;
import app.report.sheet.ReportSheetBuilder;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewDataMapper;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShBuildingDetailsSelectorView;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.syr.connect.ui.view.UiDetailsButtonView;
import de.zentedor.syr.connect.water.softening.view.UiWaterSofteningInvShTextPlusCheckboxView;
import de.zentedor.tools.ui.CsWheelViewActivity2;

public class BuildingDetailsSubpage extends BaseSubpage implements ViewDataMapper<Integer>, DetailsButtonListener
{
    /**
     * Assigned in loadContent; showing, saving and mapping all skip their work while this is still
     * null.
     */
    private ReportSheetBuilder buildingData = null;

    private UiDetailsButtonView detailsButton;
    private UiInvShBuildingDetailsSelectorView buildingSelector;
    private UiDetailsButtonView secondDetailsButton;
    private UiDetailsButtonView thirdDetailsButton;
    private UiWaterSofteningInvShTextPlusCheckboxView checkboxOne;
    private UiWaterSofteningInvShTextPlusCheckboxView checkboxTwo;
    private UiWaterSofteningInvShTextPlusCheckboxView checkboxThree;

    public BuildingDetailsSubpage(UiSubpageActivity act)
    {
        super(act);
    }

    // == interne Funktionen ==

    private void setSelectorAmount(UiInvShBuildingDetailsSelectorView selector, int amount)
    {
        // A view missing from the layout is ignored rather than failing the whole refresh.
        if (selector != null) selector.setAmount(amount);
    }

    private void setButtonValue(UiDetailsButtonView button, String value)
    {
        if (button != null) button.setValue(value);
    }

    private void setCheckboxState(UiWaterSofteningInvShTextPlusCheckboxView checkbox, boolean state)
    {
        if (checkbox != null) checkbox.setCheckedStatus(state);
    }

    private final void openPicker(ParamValue model, int titleId, int code)
    {
        // The picker carries the selection model and title, and the code comes back unchanged in
        // onActivityResult, which uses it to choose the status field to set.
        WheelResult item = new WheelResult();
        item.setParam(model);
        item.setCircular(true);
        item.setTitle(titleId);

        CsWheelViewActivity2.startForResult(getActivity(), code, item);
    }

    private int readSelectorAmount(UiInvShBuildingDetailsSelectorView selector)
    {
        // A missing selector or edit field reads as 0, and saveBuildingDetails then stores that 0
        // as the score.
        return ((selector != null) && (selector.valueEdit != null)) ? selector.valueEdit.getIntValue() : 0;
    }

    private boolean readCheckboxState(UiWaterSofteningInvShTextPlusCheckboxView checkbox)
    {
        // A missing checkbox reads as unchecked.
        return (checkbox != null) && (checkbox.getCheckedStatus());
    }

    private void showBuildingDetails()
    {
        if (buildingData != null)
        {
            InspectionResults status = buildingData.getStatus();

            // The first two buttons show the enum's toString text, while the third uses a label
            // looked up through the context.
            setButtonValue(detailsButton, status.getInspection().toString());
            setSelectorAmount(buildingSelector, status.getScore());
            setButtonValue(secondDetailsButton, status.getResult().toString());
            setButtonValue(thirdDetailsButton, status.getGrade().getLabel(getContext()));

            setCheckboxState(checkboxOne, status.isPassed());
            setCheckboxState(checkboxTwo, status.isApproved());
            setCheckboxState(checkboxThree, status.isValid());
        }
    }

    private void saveBuildingDetails()
    {
        if (buildingData != null)
        {
            InspectionResults status = buildingData.getStatus();

            // Only the score and the three flags are read back here; the three enum fields are set
            // directly from picker results, not from the button texts.
            status.setScore(readSelectorAmount(buildingSelector));

            status.setPassed(readCheckboxState(checkboxOne));
            status.setApproved(readCheckboxState(checkboxTwo));
            status.setValid(readCheckboxState(checkboxThree));
        }
    }

    // == Überschriebene Funktionen ==

    @Override
    protected int getTitleResId()
    {
        return 0;
    }

    @Override
    protected boolean requiresLogin()
    {
        return false;
    }

    @Override
    protected void loadContent()
    {
        this.buildingData = ReportSheetBuilder.getInstance();
    }

    @Override
    public boolean isHeaderVisible()
    {
        return false;
    }

    @Override
    protected void setupContent()
    {
        detailsButton = findViewById(ViewIds.details_button);
        buildingSelector = findViewById(ViewIds.building_selector);
        secondDetailsButton = findViewById(ViewIds.second_details_button);
        thirdDetailsButton = findViewById(ViewIds.third_details_button);
        checkboxOne = findViewById(ViewIds.checkbox_one);
        checkboxTwo = findViewById(ViewIds.checkbox_two);
        checkboxThree = findViewById(ViewIds.checkbox_three);

        // Selector changes are routed to map(), which writes the score as soon as it changes.
        UiInvShBuildingDetailsSelectorView.bindIntListener(this, buildingSelector);
        UiDetailsButtonView.setClickListeners(this, detailsButton, secondDetailsButton, thirdDetailsButton);

        showBuildingDetails();
    }

    @Override
    protected int getLayoutResId()
    {
        return ViewIds2.building_details;
    }

    @Override
    public Integer map(View source, Integer origSelection)
    {
        if (buildingData != null)
        {
            InspectionResults status = buildingData.getStatus();
            // Only the building selector is mapped; any other source, or a null builder, yields
            // null.
            if (source == buildingSelector)
            {
                // Whatever setScore returns becomes the mapped value handed back to the view.
                return status.setScore(origSelection);
            }
        }
        return null;
    }

    @Override
    public void onDetailsButtonClick(UiDetailsButtonView button)
    {
        if (button != null)
        {
            ReportSheetBuilder bd = ReportSheetBuilder.getInstance();
            ParamValue model;
            int titleId, code;

            // Each branch pairs a selection model built from the current status value with a title
            // and a request code that onActivityResult checks. Any other button returns before a
            // picker opens.
            if (button == detailsButton)
            {
                model = bd.getStatus().getInspection().toSelectionModel();
                titleId = StringIds.pipe_diameter;
                code = 3598;
            } else if (button == secondDetailsButton)
            {
                model = bd.getStatus().getResult().toSelectionModel();
                titleId = StringIds.thickness;
                code = 3599;
            } else if (button == thirdDetailsButton)
            {
                model = bd.getStatus().getGrade().toSelectionModel();
                titleId = StringIds.pipe_material;
                code = 3600;
            } else return;

            openPicker(model, titleId, code);
        }
    }

    @Override
    public void onActivityResult(int code, int result, Intent data)
    {
        // A cancelled picker changes nothing.
        if (result == Activity.RESULT_OK)
        {
            WheelResult model = (WheelResult) CsWheelViewActivity2.getResult(getContext(), data);
            if (model != null)
            {
                WheelResult step0 = model;
                // Only column 0 of the wheel is read. The index goes to fromCode of the enum that
                // matches the code, so code 3599 with index 2 stores Thickness.fromCode(2) as the
                // result.
                int selection = step0.getSelectedIndex(0);
                if (code == 3598)
                {
                    ReportSheetBuilder.getInstance().getStatus().setInspection(PipeDiameter.fromCode(selection));
                } else if (code == 3599)
                {
                    ReportSheetBuilder.getInstance().getStatus().setResult(Thickness.fromCode(selection));
                } else if (code == 3600)
                {
                    ReportSheetBuilder.getInstance().getStatus().setGrade(PipeMaterial.fromCode(selection));
                }

                // Redraws for any returned model, even when the code matched none of the three
                // branches.
                showBuildingDetails();
            }
        }
    }

    @Override
    public final void onPause2()
    {
        // Saves before the base pause handling runs, so the builder already holds the edited
        // values at that point.
        saveBuildingDetails();
        super.onPause2();
    }
}
