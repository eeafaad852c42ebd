/*
 * Shows two hygiene statistic elements for a device, whose data is loaded through a result
 * fragment built from the connection's user token and name and the current locale. Arguments packs
 * four booleans into a bit field that survives parceling. onConfigure reads that field to
 * optionally swap the two element views and to set their visibility. deliver then binds the
 * model's four values to the elements in pairs, so onConfigure must run before deliver, which uses
 * the fields it sets.
 */
package app.ui.subpage;

import android.os.Parcel;
import android.os.Parcelable;

import app.data.model.BitUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.data.model.LocaleInfo;
import app.ui.worker.SimpleResultFragment.SimpleActivityResultFragment;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.device.QuadrantSet;
import app.device.QuadrantSet.QuadrantSetFactory;
import app.device.message.GradingSettings.GradingRequest.GradingParams;
import app.chart.model.AlarmItem;

import de.zentedor.syr.connect.sc.ui.view.UiStatisticHygieneElementView;
import de.zentedor.tools.ui.ViewUtils;

public final class HygienePage extends ChartSubpageFragment<HygienePage.Arguments,QuadrantSet,SimpleActivityResultFragment<?,QuadrantSet>> {


  /**
   * These fields hold the views by position after any swap, not by layout id.
   */
  private UiStatisticHygieneElementView firstElement;
  private UiStatisticHygieneElementView secondElement;

  @Override
  final int getTitleViewId() {
    return ViewIds.hygieneTitleText;
  }

  @Override
  final SimpleActivityResultFragment<?, QuadrantSet> createFragment(Arguments arguments) {
    // The factory captures the thread-safe context, the connection's user token and name, and the
    // current locale at the moment the fragment is created.
    return SimpleActivityResultFragment.ofCallback(new QuadrantSetFactory(new GradingParams(
        getThreadSafeContext(),
        arguments.connection.getOptions().getUserToken(),
        arguments.connection.getName(),
        LocaleInfo.create()
    )));
  }

  @Override
  protected final void onConfigure(ResourceActivity activity, Arguments arguments) {
    // The base configuration runs first, and the layout is then set so that findViewById2 can find
    // the two elements.
    super.onConfigure(activity,arguments);
    setContentLayout(ViewIds2.hygieneLayout);

    UiStatisticHygieneElementView firstElement = (UiStatisticHygieneElementView) findViewById2(ViewIds.hygieneFirstElement);
    UiStatisticHygieneElementView secondElement = (UiStatisticHygieneElementView) findViewById2(ViewIds.hygieneSecondElement);

    // The views are swapped before the fields are set. From here on, visibility and the data bound
    // in deliver follow the position, not the view id.
    if(BitUtils.isSet(arguments.flags,8)) {
      UiStatisticHygieneElementView temp = firstElement;

      firstElement = secondElement;
      secondElement = temp;
    }

    this.firstElement = firstElement;
    this.secondElement = secondElement;

    // Each position is shown or hidden independently of the other.
    ViewUtils.setVisibleIf(BitUtils.isSet(arguments.flags, 2), firstElement);
    ViewUtils.setVisibleIf(BitUtils.isSet(arguments.flags, 4), secondElement);
  }

  @Override
  public final void deliver(QuadrantSet model) {
    super.deliver(model);
    // The flags are read back from the stored Arguments on each delivery rather than cached in a
    // field.
    int flags = ((Arguments)getBuilder()).flags;
    // The first position gets the model's first and second values and the second position gets the
    // third and fourth. Bit 1 goes to both, and only the last argument differs between the two
    // calls.
    firstElement.bindStatistics(model.getFirst(),model.getSecond(), BitUtils.isSet(flags, 1),false);
    secondElement.bindStatistics(model.getThird(),model.getFourth(), BitUtils.isSet(flags, 1),true);
  }


  public static final class Arguments extends ChartSubpageFragment.FragmentBuilder<Arguments,HygienePage,AlarmItem> {

    public static final Parcelable.Creator<Arguments> CREATOR = new Parcelable.Creator<Arguments>() {
      @Override
      public Arguments createFromParcel(Parcel in) {
        return new Arguments(in);
      }

      @Override
      public Arguments[] newArray(int size) {
        return new Arguments[size];
      }
    };

    @Override
    protected final Class<HygienePage> getUiClass() {
      return HygienePage.class;
    }

    @Override
    protected final Arguments copy() {
      // Returns the same instance, so a copy shares the final flags field.
      return this;
    }

    // 1: handed on to both elements, 2 and 4: first and second element visible, 8: elements swapped
    private final int flags;

    /**
     * Each boolean sets one bit. For example, inverted and showRoom2 true with the rest false
     * gives flags 1 | 8 = 9, and showRoom2's bit is the one onConfigure tests to swap the views.
     */
    public Arguments(AlarmItem deviceID, boolean inverted, boolean rooms, boolean showRoom1, boolean showRoom2) {
      super(deviceID);
      int flags = 0;
      if(inverted) flags |= 1;
      if(rooms) flags |= 2;
      if (showRoom1) flags |= 4;
      if (showRoom2) flags |= 8;
      this.flags = flags;
    }

    private Arguments(Parcel in) {
      super(in);
      // The flags are read after the base constructor, matching writeToParcel, which writes them
      // after the base fields.
      flags = ParcelUtils.readInt(in);
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
      super.writeToParcel(out, flags);
      ParcelUtils.writeInt(out, this.flags);
    }
  }
}
