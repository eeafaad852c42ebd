/*
 * Shows hygiene statistics as two rows of five values plus a range, the first row from the last
 * metrics and the second from the base metrics, together with a title and a no-data label. The
 * constructor reads the activated attribute, looks up all child views and then applies that state.
 * bindStatistics later overrides the activated state, fills each value view that exists, formats
 * both ranges in the preferred length unit, and switches visibility and title according to its
 * flags.
 */
package de.zentedor.syr.connect.sc.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.units.LengthUnit;
import app.device.ScaleMetrics;
import app.resources.ids.StringIds;
import app.res.ResourceIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;

import de.zentedor.tools.ui.CsTextView;
import de.zentedor.tools.ui.ViewBase;
import de.zentedor.tools.ui.ViewUtils;

public final class UiStatisticHygieneElementView extends ViewBase {
    // constants
    private static final int[] attrs = ResourceIds.UiStatisticHygieneElementView;
    // held fields
    private TextView titleLabel;
    private TextView noDataLabel;
    private LinearLayout firstRow;
    private CsTextView firstValueA;
    private CsTextView firstValueB;
    private CsTextView firstValueC;
    private CsTextView firstValueD;
    private CsTextView firstValueE;
    private CsTextView firstRange;
    private LinearLayout secondRow;
    private CsTextView secondValueA;
    private CsTextView secondValueB;
    private CsTextView secondValueC;
    private CsTextView secondValueD;
    private CsTextView secondValueE;
    private CsTextView secondRange;

    public UiStatisticHygieneElementView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // apply attributes
        applyAttributes(obtainStyledAttrs(attributeSet, attrs));
    }

    // private methods
    private final void applyAttributes(TypedArray typedArray) {
        // Defaults to not activated when the attribute is absent or no typed array was obtained.
        boolean state = false;
        if (typedArray != null) {
            try {
                final int size = typedArray.getIndexCount();
                if (size > 0) {
                    for (int i = 0; i < size; ++i) {
                        final int key = typedArray.getIndex(i);
                        if (key == ResourceIds.UiStatisticHygieneElementView_activated) {
                            state = typedArray.getBoolean(key, state);
                        } else {
                            if (DebugLog.enabled) {
                                DebugLog.log(this, "Unhandled Index: " + key);
                            }
                        }
                    }
                }
            } finally {
                // Recycling in finally returns the typed array even if a read throws.
                typedArray.recycle();
            }
        }
        // init views
        firstRow = (LinearLayout) findViewById(ViewIds.hygiene_first_row);
        secondRow = (LinearLayout) findViewById(ViewIds.hygiene_second_row);
        noDataLabel = (TextView) findViewById(ViewIds.hygiene_no_data);
        titleLabel = (TextView) findViewById(ViewIds.hygiene_title);
        firstValueA = (CsTextView) findViewById(ViewIds.hygiene_first_value_a);
        secondValueA = (CsTextView) findViewById(ViewIds.hygiene_second_value_a);
        firstValueB = (CsTextView) findViewById(ViewIds.hygiene_first_value_b);
        secondValueB = (CsTextView) findViewById(ViewIds.hygiene_second_value_b);
        firstValueC = (CsTextView) findViewById(ViewIds.hygiene_first_value_c);
        secondValueC = (CsTextView) findViewById(ViewIds.hygiene_second_value_c);
        firstValueD = (CsTextView) findViewById(ViewIds.hygiene_first_value_d);
        secondValueD = (CsTextView) findViewById(ViewIds.hygiene_second_value_d);
        firstValueE = (CsTextView) findViewById(ViewIds.hygiene_first_value_e);
        secondValueE = (CsTextView) findViewById(ViewIds.hygiene_second_value_e);
        firstRange = (CsTextView) findViewById(ViewIds.hygiene_first_range);
        secondRange = (CsTextView) findViewById(ViewIds.hygiene_second_range);
        // state
        setActivated(state);
    }

    /**
     * called by {@link #bindStatistics(ScaleMetrics, ScaleMetrics, boolean, boolean)}
     */
    private static final void bindRange(ResourceContext.ContextHolder resources, CsTextView rangeView, ScaleMetrics metrics) {
        if (rangeView != null) {
            final LengthUnit preferredLengthUnit = LengthUnit.of(resources);
            rangeView.setUnit(rangeView.getContext().getString(preferredLengthUnit.lengthLabel()));
            rangeView.setValue(StringUtils.join(" / ", StringUtils.formatDecimal(preferredLengthUnit.toConvertedLength(metrics.getRatio()), 0), StringUtils.formatDecimal(preferredLengthUnit.toConvertedLength(metrics.getScale()), 0)));
        }
    }

    // protected methods
    @Override
    protected final int getLayoutId() {
        return ViewIds2.ui_statistic_hygiene_element_view;
    }

    // public methods
    public final void bindStatistics(ScaleMetrics lastMetrics, ScaleMetrics baseMetrics, boolean totalPresentation, boolean lastStatistics) {
        // The activated state now follows lastStatistics and overrides the value from the XML
        // attribute.
        setActivated(lastStatistics);
        // Each cell is null-checked so a layout may leave it out, but both metrics objects are
        // read without checks and must be non-null.
        if (firstValueA != null) {
            // The total column alone depends on totalPresentation; the other columns show the
            // metrics unchanged.
            firstValueA.setValue(lastMetrics.getTotal(totalPresentation));
        }
        if (secondValueA != null) {
            secondValueA.setValue(baseMetrics.getTotal(totalPresentation));
        }
        if (firstValueB != null) {
            firstValueB.setValue(lastMetrics.getStart());
        }
        if (secondValueB != null) {
            secondValueB.setValue(baseMetrics.getStart());
        }
        if (firstValueC != null) {
            firstValueC.setValue(lastMetrics.getEnd());
        }
        if (secondValueC != null) {
            secondValueC.setValue(baseMetrics.getEnd());
        }
        if (firstValueD != null) {
            firstValueD.setValue(lastMetrics.getMaxCount());
        }
        if (secondValueD != null) {
            secondValueD.setValue(baseMetrics.getMaxCount());
        }
        if (firstValueE != null) {
            firstValueE.setValue(lastMetrics.getCount());
        }
        if (secondValueE != null) {
            secondValueE.setValue(baseMetrics.getCount());
        }
        bindRange(this, firstRange, lastMetrics);
        bindRange(this, secondRange, baseMetrics);
        // The visibility of both rows follows totalPresentation, and the no-data label is visible
        // only when totalPresentation is false.
        ViewUtils.setVisibilityStates(totalPresentation, secondRow, firstRow);
        ViewUtils.setAllVisibleOrGone(!totalPresentation, noDataLabel);
        // The total title takes precedence; otherwise lastStatistics picks the last title over the
        // base title.
        final int titleResId;
        if (totalPresentation) {
            titleResId = StringIds.hygiene_title_total;
        } else {
            if (lastStatistics) {
                titleResId = StringIds.hygiene_title_last;
            } else {
                titleResId = StringIds.hygiene_title_base;
            }
        }
        ViewUtils.setTextResource(titleLabel, titleResId);
    }
}
