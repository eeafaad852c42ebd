/*
 * Shows a device description as five labelled value rows and an image. onConfigure sets the layout
 * and stores the row views and the image view. The loader from createAdapter produces an
 * ItemDisplayInfo, which deliver writes into those views. deliver therefore needs onConfigure to
 * have run first. DescriptionPageState is the parcelable argument object that names this page
 * class and carries an AlarmItem.
 */
package app.ui.subpage;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import app.chart.model.AlarmItem;
import app.contact.sync.ReportRequests;
import app.core.Session;
import app.data.model.ResourceActivity;
import d.a.d.m.task.function.Processor;
import app.device.ItemDisplayInfo;
import app.device.message.ProgramSettings.ProgramSettingsLoader;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvItemDescriptionItemView;

public final class DeviceDescriptionPage2 extends SizedPageBase<DeviceDescriptionPage2.DescriptionPageState, ItemDisplayInfo> {
    private UiScDevicesOvItemDescriptionItemView firstItem;
    private UiScDevicesOvItemDescriptionItemView fifthItem;
    private UiScDevicesOvItemDescriptionItemView fourthItem;
    private ImageView iconView;
    private UiScDevicesOvItemDescriptionItemView secondItem;
    private UiScDevicesOvItemDescriptionItemView thirdItem;

    @Override
    final int getTitleViewId() {
        return ViewIds.descriptionContent;
    }

    @Override
    final Processor.CloseableProcessor<? super Session, Object, ItemDisplayInfo> createAdapter(ReportRequests.ReportRequest.RequestParams requestContext) {
        return new ProgramSettingsLoader<>(requestContext, ItemDisplayInfo.class);
    }

    /**
     * The Parcelable CREATOR rebuilds the state through the private Parcel constructor, so writing
     * and reading stay in the superclass.
     */
    public static final class DescriptionPageState extends ChartSubpageFragment.FragmentBuilder<DescriptionPageState, DeviceDescriptionPage2, AlarmItem> {
        public static final Parcelable.Creator<DescriptionPageState> CREATOR = new Parcelable.Creator<DescriptionPageState>() {

            @Override
            public final DescriptionPageState createFromParcel(Parcel parcel) {
                return new DescriptionPageState(parcel);
            }

            @Override
            public final DescriptionPageState[] newArray(int size) {
                return new DescriptionPageState[size];
            }
        };

        @Override
        protected final Class<DeviceDescriptionPage2> getUiClass() {
            return DeviceDescriptionPage2.class;
        }

        public DescriptionPageState(AlarmItem ds) {
            super(ds);
        }

        private DescriptionPageState(Parcel in) {
            super(in);
        }

        @Override
        protected final DescriptionPageState copy() {
            return this;
        }
    }

    @Override
    protected final void onConfigure(ResourceActivity context, DescriptionPageState state) {
        // The superclass configure runs before the layout is set here. The row lookups below
        // depend on this layout, because findViewByIdChecked searches it.
        super.onConfigure(context, state);
        setContentLayout(LayoutIds.deviceDescription);
        this.firstItem = (UiScDevicesOvItemDescriptionItemView) findViewByIdChecked(ViewIds.descriptionFirstItem);
        this.secondItem = (UiScDevicesOvItemDescriptionItemView) findViewByIdChecked(ViewIds.descriptionSecondItem);
        this.thirdItem = (UiScDevicesOvItemDescriptionItemView) findViewByIdChecked(ViewIds.descriptionThirdItem);
        this.fourthItem = (UiScDevicesOvItemDescriptionItemView) findViewByIdChecked(ViewIds.descriptionFourthItem);
        this.fifthItem = (UiScDevicesOvItemDescriptionItemView) findViewByIdChecked(ViewIds.descriptionFifthItem);
        this.iconView = (ImageView) findViewByIdChecked(ViewIds.descriptionImage);
    }

    @Override
    public final void deliver(ItemDisplayInfo output) {
        // The superclass handles the output first; the rows are filled afterwards from the same
        // object.
        super.deliver(output);
        // The first row combines size and width in one pair and adds the first-suffix string, or
        // an empty one when that resource is missing.
        this.firstItem.setPairValue(output.getSize(), output.isSpecial(), output.getFirstText(getContext()), false, output.getWidth(), 1, getStringOrEmpty(StringIds.descriptionFirstSuffix), false);
        this.secondItem.setDoubleValue(output.getHeight(), output.isFlagged(), output.getThirdText(getContext()), false);
        // Rows three to five each take a title addition from the output (caption, key, name) plus
        // an integer value with its text.
        this.thirdItem.setAdditionalTitleText(output.getCaption());
        this.thirdItem.setIntValue(output.getDepth(), output.getFifthText(getContext()), false);
        this.fourthItem.setAdditionalTitleText(output.getKey());
        this.fourthItem.setIntValue(output.getColumns(), output.getSecondText(getContext()), false);
        this.fifthItem.setAdditionalTitleText(output.getName());
        this.fifthItem.setIntValue(output.getRows(), output.getFourthText(getContext()), false);
        // The bitmap is set directly, so a null image from the output is passed on to the view
        // unchanged.
        this.iconView.setImageBitmap(output.getImage());
    }
}
