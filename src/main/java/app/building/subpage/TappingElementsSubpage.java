/*
 * Edits seven integer measures and a tested flag in the VehicleMeasures of the ReportSheetBuilder.
 * setupContent fills the views from the stored measures and then makes this object the mapper for
 * the seven tapping views. map writes each change into the matching measure as it happens. The
 * checkbox is written back only in onPause2.
 */
package app.building.subpage;

import android.view.View;

import app.report.sheet.ReportSheetBuilder;
import app.report.sheet.VehicleMeasures;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewDataMapper;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShTappingElementView;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.syr.connect.water.softening.view.UiWaterSofteningInvShTextPlusCheckboxView;

public class TappingElementsSubpage extends BaseSubpage implements ViewDataMapper<Integer>
{
    /**
     * Set in loadContent; showTapping, map and onPause2 skip the builder work while it is null.
     */
    private ReportSheetBuilder buildingData = null;

    private UiInvShTappingElementView familyHouseTapping;
    private UiInvShTappingElementView apartmentTapping;
    private UiInvShTappingElementView hospitalTapping;
    private UiInvShTappingElementView sportTapping;
    private UiInvShTappingElementView hotelTapping;
    private UiInvShTappingElementView otherTapping;
    private UiInvShTappingElementView thirdTapping;
    private UiWaterSofteningInvShTextPlusCheckboxView softeningView;

    public TappingElementsSubpage(UiSubpageActivity act)
    {
        super(act);
    }

    // == interne Funktionen ==

    private void showTapping()
    {
        if (buildingData != null)
        {
            VehicleMeasures measures = buildingData.getMeasures();

            // Each tapping view shows one measure, and map writes back with the same pairing, so
            // familyHouseTapping shows and sets the weight.
            familyHouseTapping.setAmount(measures.getWeight());
            apartmentTapping.setAmount(measures.getWidth());
            hospitalTapping.setAmount(measures.getSeats());
            sportTapping.setAmount(measures.getDepth());
            hotelTapping.setAmount(measures.getDoors());
            otherTapping.setAmount(measures.getHeight());
            thirdTapping.setAmount(measures.getAxles());
            softeningView.setCheckedStatus(measures.isTested());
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
        familyHouseTapping = findViewById(ViewIds.family_house_tapping);
        apartmentTapping = findViewById(ViewIds.apartment_tapping);
        hospitalTapping = findViewById(ViewIds.hospital_tapping);
        sportTapping = findViewById(ViewIds.sport_tapping);
        hotelTapping = findViewById(ViewIds.hotel_tapping);
        otherTapping = findViewById(ViewIds.other_tapping);
        thirdTapping = findViewById(ViewIds.third_tapping);
        softeningView = findViewById(ViewIds.softening_view);

        // The views get their stored values before they are bound to the mapper.
        showTapping();

        UiInvShTappingElementView.bindIntListener(this, familyHouseTapping, apartmentTapping, hospitalTapping, sportTapping, hotelTapping, otherTapping, thirdTapping);
    }

    @Override
    protected int getLayoutResId()
    {
        return ViewIds2.tapping_elements;
    }

    @Override
    public final Integer map(View source, Integer value)
    {
        // A null builder or null measures makes every change map to null.
        VehicleMeasures measures = (buildingData != null) ? buildingData.getMeasures() : null;
        if (measures != null)
        {
            if (source == familyHouseTapping)
            {
                // Whatever the setter returns becomes the value handed back to the view.
                return measures.setWeight(value);

            } else if (source == apartmentTapping)
            {
                return measures.setWidth(value);
            } else if (source == hospitalTapping)
            {
                return measures.setSeats(value);
            } else if (source == sportTapping)
            {
                return measures.setDepth(value);
            } else if (source == hotelTapping)
            {
                return measures.setDoors(value);
            } else if (source == otherTapping)
            {
                return measures.setHeight(value);
            } else if (source == thirdTapping)
            {
                return measures.setAxles(value);
            }
        }
        // A source that is none of the seven tapping views yields null.
        return null;
    }

    @Override
    public final void onPause2()
    {
        if (buildingData != null)
        {
            // Only the tested flag is saved on pause; the integer measures were already written by
            // map.
            buildingData.getMeasures().setTested(softeningView.getCheckedStatus());
        }
        super.onPause2();
    }
}
