/*
 * Shows a month series and a year series from one timeline result. Each series has a selector that
 * steps through periods and a list of rows for the current period. onConfigure sets the layout,
 * finds the selectors and lists, and attaches the two fixed row adapters. deliver then takes the
 * standard-profile result for each range, fills the adapters and two further lists, and updates
 * the selectors. The selector callbacks move the stored model one step and reload only that
 * series' rows. firstState and secondState are shared by deliver, the callbacks and
 * updateSelectors, and stay null until the first delivery.
 */
package app.ui.subpage;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.recyclerview.widget.RecyclerView;

import app.data.model.ResourceActivity;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.devices.pipes.list.TextAdapter;
import app.chart.model.AlarmItem;
import app.chart.model.TimelineItem;
import app.chart.model.TimelineModel;
import app.water.setup.ServiceRange;
import app.water.setup.StandardProfile;

import de.zentedor.syr.connect.ui.view.UiSelectionPreviousNextView;

public final class MonthYearPage extends ResultPageBase<MonthYearPage.Arguments,TimelineModel.TimelineFactory> implements UiSelectionPreviousNextView.SelectionListener {


  /**
   * These lists get a new adapter on every delivery, unlike the row lists, whose adapters are
   * fixed.
   */
  private RecyclerView firstList;
  private RecyclerView secondList;
  private UiSelectionPreviousNextView firstSelector;
  private UiSelectionPreviousNextView secondSelector;
  /**
   * The adapters are created with the page and reused for its whole lifetime; only their items
   * change.
   */
  private final TextAdapter firstAdapter = new TextAdapter();
  private final TextAdapter secondAdapter = new TextAdapter();

  /**
   * These stay null until deliver runs, and the click handlers and updateSelectors check for that
   * before use.
   */
  private TimelineModel firstState = null;
  private TimelineModel secondState = null;

  @Override
  final int getTitleViewId() {
    return ViewIds.monthYearTitleText;
  }

  /**
   * The "next" control steps the model backward (onNextClicked calls previous()), so its enabled
   * state follows hasPrevious. Likewise the "previous" control follows hasNext. A selector stays
   * untouched until deliver has stored its model.
   */
  private void updateSelectors() {
    if (firstState != null) {
      firstSelector.setNextEnabled(firstState.hasPrevious());
      firstSelector.setPreviousEnabled(firstState.hasNext());
      firstSelector.setText(firstState.currentLabel());
    }
    if (secondState != null) {
      secondSelector.setNextEnabled(secondState.hasPrevious());
      secondSelector.setPreviousEnabled(secondState.hasNext());
      secondSelector.setText(secondState.currentLabel());
    }
  }

  @Override
  final TimelineModel.TimelineFactory createResult() {
    // Returns a fresh empty factory, which deliver then asks for its month and year series.
    return new TimelineModel.TimelineFactory();
  }

  /**
   * The layout must be set before child views are looked up. The adapters are attached once here,
   * and deliver only replaces their items.
   */
  @Override
  protected final void onConfigure(ResourceActivity activity, Arguments arguments) {
    super.onConfigure(activity,arguments);
    setContentLayout(ViewIds2.monthYearLayout);
    firstSelector = (UiSelectionPreviousNextView) findViewById2(ViewIds.monthYearFirstSelector);
    secondSelector = (UiSelectionPreviousNextView) findViewById2(ViewIds.monthYearSecondSelector);
    // One listener serves both selectors, and the callbacks tell them apart by identity.
    UiSelectionPreviousNextView.bindListeners(this, firstSelector, secondSelector);

    // The row lists are kept only as locals, since their adapters are reached through the adapter
    // fields.
    RecyclerView firstRecycler = (RecyclerView) findViewById2(ViewIds.monthYearFirstRows);
    RecyclerView secondRecycler = (RecyclerView) findViewById2(ViewIds.monthYearSecondRows);

    firstList = (RecyclerView) findViewById2(ViewIds.monthYearFirstList);
    secondList = (RecyclerView) findViewById2(ViewIds.monthYearSecondList);

    firstRecycler.setAdapter(firstAdapter);
    secondRecycler.setAdapter(secondAdapter);
  }

  @Override
  public final void deliver(TimelineModel.TimelineFactory model) {
    super.deliver(model);
    // Takes the month range with the standard profile, and the year series below follows the same
    // steps.
    TimelineModel first = model.getOrCreateSeries(ServiceRange.srMonth).getOrCreateResult(StandardProfile.stStandard);
    firstState = first;
    TimelineItem firstCurrent = first.current();
    // When there is no current period, the adapter keeps the rows it already had.
    if(firstCurrent!=null) firstAdapter.setItems(firstCurrent.getRows(),true);

    TimelineModel second = model.getOrCreateSeries(ServiceRange.srYear).getOrCreateResult(StandardProfile.stStandard);
    secondState = second;
    TimelineItem secondCurrent = second.current();
    if(secondCurrent!=null) secondAdapter.setItems(secondCurrent.getRows(), true);

    // New adapters are built for these lists on each delivery rather than updating the existing
    // ones.
    firstList.setAdapter(new TextAdapter().setItems(firstState.getRanges(), true));
    secondList.setAdapter(new TextAdapter().setItems(secondState.getRows(), true));

    // This runs last so that the selectors read the models stored just above.
    updateSelectors();
  }

  @Override
  public final void onNextClicked(UiSelectionPreviousNextView selector) {
    if (selector == firstSelector) {
      TimelineModel first = firstState;
      TimelineItem previous = (first != null ?first.previous() : null);
      if (previous != null) firstAdapter.setItems(previous.getRows(),true);
    } else if (selector == secondSelector) {
      TimelineModel second = secondState;
      TimelineItem previous = (second != null ?second.previous() : null);
      if (previous != null) secondAdapter.setItems(previous.getRows(),true);
    }
    // Both selectors are updated, even when nothing moved.
    updateSelectors();
  }

  @Override
  public final void onPreviousClicked(UiSelectionPreviousNextView selector) {
    if (selector == firstSelector) {

      TimelineModel first = firstState;
      TimelineItem next = (first != null ? first.next() : null);
      if (next != null) firstAdapter.setItems(next.getRows(), true);

    } else if (selector == secondSelector) {
      TimelineModel second = secondState;
      TimelineItem next = (second != null ?second.next() : null);
      if (next != null) secondAdapter.setItems(next.getRows(), true);
    }

    updateSelectors();
  }

  public static final class Arguments extends ResultPageArgs<MonthYearPage.Arguments,MonthYearPage> {

    public static final Parcelable.Creator<MonthYearPage.Arguments> CREATOR = new Parcelable.Creator<MonthYearPage.Arguments>() {
      @Override
      public MonthYearPage.Arguments createFromParcel(Parcel in) {
        return new MonthYearPage.Arguments(in);
      }

      @Override
      public MonthYearPage.Arguments[] newArray(int size) {
        return new MonthYearPage.Arguments[size];
      }
    };

    @Override
    protected final Class<MonthYearPage> getUiClass() {
      return MonthYearPage.class;
    }

    @Override
    protected final MonthYearPage.Arguments copy() {
      // Returns the same instance instead of a new one.
      return this;
    }

    /**
     * There are no fields of its own to restore, so the base constructor reads everything.
     */
    private Arguments(Parcel in) {
      super(in);
    }

    public Arguments(AlarmItem deviceID) {
      super(deviceID);
    }
  }
}
