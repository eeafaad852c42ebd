/*
 * Shows one device overview built from an ImageInfo result: five description rows and a product
 * image. createAdapter supplies a MeteringRequest typed to ImageInfo, and its output reaches
 * deliver. onConfigure inflates the layout and stores the six views, so it has to run before
 * deliver. DevicesOverviewArgs carries an AlarmItem and is rebuilt from a Parcel through CREATOR.
 */
package app.ui.subpage;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import app.R;
import app.chart.model.AlarmItem;
import app.contact.sync.ReportRequests;
import app.core.Session;
import app.data.model.ResourceActivity;
import d.a.d.m.task.function.Processor;
import app.device.ImageInfo;
import app.device.message.MeteringSettings;

import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvItemDescriptionItemView;

public final class DevicesOverviewPage extends SizedPageBase<DevicesOverviewPage.DevicesOverviewArgs, ImageInfo>{
    /**
     * Set in onConfigure along with the five rows below; deliver assumes none of them is null.
     */
    private ImageView productImage;
    private UiScDevicesOvItemDescriptionItemView itemOne;
    private UiScDevicesOvItemDescriptionItemView itemTwo;
    private UiScDevicesOvItemDescriptionItemView itemThree;
    private UiScDevicesOvItemDescriptionItemView itemFour;
    private UiScDevicesOvItemDescriptionItemView itemFive;

    @Override
    public final void deliver(ImageInfo output) {
        // The base class binds first. The fields below are set only in onConfigure, so that must
        // run before this method.
        super.deliver(output);

        // Rows map to index, top, bottom, right and left in that order, so changing a layout id in
        // onConfigure changes which value a row shows. The first three use setTypedValue, the last
        // two setIntValue with a null second argument.
        itemOne.setTypedValue(output.getIndex(), false);
        itemTwo.setTypedValue(output.getTop(), false);
        itemThree.setTypedValue(output.getBottom(), false);
        itemFour.setIntValue(output.getRight(), null, false);
        itemFive.setIntValue(output.getLeft(), null, false);
        productImage.setImageBitmap(output.getBitmap());
    }

    @Override
    final int getTitleViewId() {
        return R.id.sc_devices_overview;
    }

    @Override
    final Processor.CloseableProcessor<? super Session, Object, ImageInfo> createAdapter(ReportRequests.ReportRequest.RequestParams taskParams) {
        // Passing ImageInfo.class types the request's result as ImageInfo, the type deliver
        // receives.
        return new MeteringSettings.MeteringRequest<>(taskParams, ImageInfo.class);
    }

    @Override
    protected final void onConfigure(ResourceActivity view, DevicesOverviewArgs args) {
        super.onConfigure(view, args);
        // The layout is set before the lookups so that findViewById2 searches the new content.
        setContentLayout(R.layout.sc_devices_tab);
        productImage = (ImageView) findViewById2(R.id.product_image);
        itemOne = (UiScDevicesOvItemDescriptionItemView) findViewById2(R.id.sc_devices_summary_status_clients_top);
        itemTwo = (UiScDevicesOvItemDescriptionItemView) findViewById2(R.id.sc_devices_summary_status_clients_key);
        itemThree = (UiScDevicesOvItemDescriptionItemView) findViewById2(R.id.sc_devices_summary_status_bottom_bar_text);
        itemFour = (UiScDevicesOvItemDescriptionItemView) findViewById2(R.id.sc_devices_softkey_icon_text);
        itemFive = (UiScDevicesOvItemDescriptionItemView) findViewById2(R.id.sc_devices_bottom_bar);
    }

    public final static class DevicesOverviewArgs extends ChartSubpageFragment.FragmentBuilder<DevicesOverviewArgs, DevicesOverviewPage, AlarmItem>{

        public final static Parcelable.Creator<DevicesOverviewArgs> CREATOR = new Parcelable.Creator<DevicesOverviewArgs>() {
            @Override
            public final DevicesOverviewArgs createFromParcel(Parcel in) {
                // The private constructor hands the Parcel to the builder base, which reads the
                // fields back.
                return  new DevicesOverviewArgs(in);

            }

            @Override
            public final DevicesOverviewArgs[] newArray(int size) {
                return new DevicesOverviewArgs[size];
            }
        };

        private DevicesOverviewArgs(Parcel source) {
            super(source);
        }


        public DevicesOverviewArgs(AlarmItem item) {
            super(item);
        }

        @Override
        protected final Class<DevicesOverviewPage> getUiClass() {
            return DevicesOverviewPage.class;
        }

        @Override
        protected final DevicesOverviewArgs copy() {
            // No new object is made; the same instance is handed back.
            return this;
        }
    }
}
