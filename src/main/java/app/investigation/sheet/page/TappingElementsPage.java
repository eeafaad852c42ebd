/*
 * Edits eight spacing values of the shared report layout through eight tapping-element views.
 * setupContent finds the views and fills each one with its current value from the
 * ReportPageBuilder spacing. It then binds this page as their integer listener. After that, map
 * writes each change back to the matching spacing field and returns the setter's result. The
 * view-to-field order must agree in map and applyAmounts: one is right padding, two top, three gap
 * C, four left, five gap D, six bottom, seven gap B, eight gap A. With no model, no values are
 * filled in and map returns null.
 */
package app.investigation.sheet.page;

import android.view.View;

import app.report.page.PageSpacing;
import app.report.page.ReportPageBuilder;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import d.a.c.a.j.callbacks.ViewDataMapper;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.syr.connect.investigation.sheet.ui.view.UiInvShTappingElementView;
import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;

public final class TappingElementsPage extends BaseSubpage implements ViewDataMapper<Integer> {

    /**
     * One view per spacing value; each is null until setupContent, and setElementAmount skips any
     * that the layout does not contain.
     */
    private UiInvShTappingElementView tappingElementOne;
    private UiInvShTappingElementView tappingElementTwo;
    private UiInvShTappingElementView tappingElementThree;
    private UiInvShTappingElementView tappingElementFour;
    private UiInvShTappingElementView tappingElementFive;
    private UiInvShTappingElementView tappingElementSix;
    private UiInvShTappingElementView tappingElementSeven;
    private UiInvShTappingElementView tappingElementEight;

    /**
     * Shared builder, set in loadContent; while it is null, values are neither filled in nor
     * stored.
     */
    private ReportPageBuilder sheetModel = null;

    public TappingElementsPage(UiSubpageActivity xHost) {
        super(xHost);
    }

    @Override
    protected boolean requiresLogin() {
        return false;
    }

    @Override
    protected void loadContent() {
        sheetModel = ReportPageBuilder.getInstance();
    }

    @Override
    protected int getTitleResId() {
        return 0;
    }

    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected int getLayoutResId() {
        return ViewIds2.TAPPING_ELEMENTS_PAGE;
    }

    @Override
    protected void setupContent() {

        this.tappingElementOne = (UiInvShTappingElementView) findViewById(ViewIds.TAPPING_ELEMENT_ONE);
        this.tappingElementTwo = (UiInvShTappingElementView) findViewById(ViewIds.TAPPING_ELEMENT_TWO);
        this.tappingElementThree = (UiInvShTappingElementView) findViewById(ViewIds.TAPPING_ELEMENT_THREE);
        this.tappingElementFour = (UiInvShTappingElementView) findViewById(ViewIds.TAPPING_ELEMENT_FOUR);
        this.tappingElementFive = (UiInvShTappingElementView) findViewById(ViewIds.TAPPING_ELEMENT_FIVE);
        this.tappingElementSix = (UiInvShTappingElementView) findViewById(ViewIds.TAPPING_ELEMENT_SIX);
        this.tappingElementSeven = (UiInvShTappingElementView) findViewById(ViewIds.TAPPING_ELEMENT_SEVEN);
        this.tappingElementEight = (UiInvShTappingElementView) findViewById(ViewIds.TAPPING_ELEMENT_EIGHT);

        // Shows the stored values in the views before this page is bound as their listener.
        this.refreshAmounts();
        // Binds this page's map method as the integer callback for all eight views.
        UiInvShTappingElementView.bindIntListener(
                this,
                this.tappingElementOne,
                this.tappingElementTwo,
                this.tappingElementThree,
                this.tappingElementFour,
                this.tappingElementFive,
                this.tappingElementSix,
                this.tappingElementSeven,
                this.tappingElementEight
        );

    }


    /** Stores the amount of the given element in the model and returns the stored value. */
    @Override
    public Integer map(View xView, Integer xValue) {
        // Fetches the spacing object afresh on each call; a null model yields null here, and map
        // then returns null.
        final PageSpacing spacingElements = (this.sheetModel != null) ? this.sheetModel.getSpacing() : null;
        if (spacingElements != null) {
            // Dispatch is by view identity; each branch returns whatever the setter returns, so
            // the view gets back the value the spacing object reports, not xValue itself.
            if (xView == this.tappingElementOne) {
                return spacingElements.setRightPadding(xValue);
            }else if (xView == this.tappingElementTwo) {
                return spacingElements.setTopPadding(xValue);
            }else if (xView == this.tappingElementThree) {
                return spacingElements.setGapC(xValue);
            }else if (xView == this.tappingElementFour) {
                return spacingElements.setLeftPadding(xValue);
            }else if (xView == this.tappingElementFive) {
                return spacingElements.setGapD(xValue);
            }else if (xView == this.tappingElementSix) {
                return spacingElements.setBottomPadding(xValue);
            }else if (xView == this.tappingElementSeven) {
                return spacingElements.setGapB(xValue);
            }else if (xView == this.tappingElementEight) {
                return spacingElements.setGapA(xValue);
            }
        }
        // Reached when the model or its spacing is missing, or when the view is not one of the
        // eight.
        return null;
    }


    /**
     * Pushes each spacing value into its view in the same order that map uses; the model check
     * only gates the call, while the values come from xSpacings.
     */
    private final void applyAmounts (final PageSpacing xSpacings) {
        if (this.sheetModel != null) {
            setElementAmount(this.tappingElementOne, xSpacings.getRightPadding());
            setElementAmount(this.tappingElementTwo, xSpacings.getTopPadding());
            setElementAmount(this.tappingElementThree, xSpacings.getGapC());
            setElementAmount(this.tappingElementFour, xSpacings.getLeftPadding());
            setElementAmount(this.tappingElementFive, xSpacings.getGapD());
            setElementAmount(this.tappingElementSix, xSpacings.getBottomPadding());
            setElementAmount(this.tappingElementSeven, xSpacings.getGapB());
            setElementAmount(this.tappingElementEight, xSpacings.getGapA());
        }
    }


    /**
     * Reloads all eight views from the model's current spacing; does nothing while the model is
     * null.
     */
    private final void refreshAmounts () {
        if (this.sheetModel != null) {
            applyAmounts(this.sheetModel.getSpacing());
        }
    }


    /**
     * Null check on the view, so an element missing from the layout is skipped.
     */
    private static void setElementAmount (final UiInvShTappingElementView xElement, final int xAmount) {
        if (xElement != null) {
            xElement.setAmount(xAmount);
        }
    }



}
