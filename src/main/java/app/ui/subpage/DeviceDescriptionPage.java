/*
 * Displays item details, namely a price line, three labelled values and a preview image, fetched
 * through an ExposureRequest built by createAdapter. onConfigure sets the content layout and
 * caches the item views. deliver fills them when the result arrives, so onConfigure has to run
 * first. Builder is the parcelable argument holder that names this class as the page to create.
 */
package app.ui.subpage;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import app.contact.sync.ReportRequests;
import app.device.ItemDetails;
import app.device.message.ExposureSettings;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.chart.model.AlarmItem;
import app.core.Session;
import app.data.model.ResourceActivity;
import d.a.d.m.task.function.Processor;
import de.zentedor.syr.connect.sc.ui.view.UiScDevicesOvItemDescriptionItemView;

public final class DeviceDescriptionPage extends SizedPageBase<DeviceDescriptionPage.Builder, ItemDetails> {

	private UiScDevicesOvItemDescriptionItemView priceItem;
	private UiScDevicesOvItemDescriptionItemView energyItem;
	private UiScDevicesOvItemDescriptionItemView powerItem;
	private UiScDevicesOvItemDescriptionItemView timeItem;
	private ImageView								imageView;

	@Override
	final int getTitleViewId() {
		return ViewIds.description_title;
	}

	/**
	 * Types the request to ItemDetails so that deliver receives that class.
	 */
	@Override
	final Processor.CloseableProcessor<? super Session, Object, ItemDetails> createAdapter(final ReportRequests.ReportRequest.RequestParams a) {
		return new ExposureSettings.ExposureRequest<ItemDetails>(a, ItemDetails.class);
	}

	@Override
	protected final void onConfigure(final ResourceActivity a, final DeviceDescriptionPage.Builder st) {
		// super.onConfigure runs first. The views are looked up only after setContentLayout,
		// because they live in that layout.
		super.onConfigure(a, st);

		this.setContentLayout(ViewIds2.description_item);
		this.priceItem  = (UiScDevicesOvItemDescriptionItemView)this.findViewById2(ViewIds.description_price);
		this.energyItem = (UiScDevicesOvItemDescriptionItemView)this.findViewById2(ViewIds.description_energy);
		this.powerItem  = (UiScDevicesOvItemDescriptionItemView)this.findViewById2(ViewIds.description_power);
		this.timeItem   = (UiScDevicesOvItemDescriptionItemView)this.findViewById2(ViewIds.description_time);
		this.imageView  = (ImageView)this.findViewById2(ViewIds.description_image);
	}

	/**
	 * Depends on onConfigure having run; the item fields are used without null checks. Every value
	 * shares the primary unit string, and the price line adds the code with the secondary unit.
	 */
	@Override
	public final void deliver(final ItemDetails arg) {
		super.deliver(arg);

		// The price line shows the weight with the primary unit, followed by the code with the
		// secondary unit.
		this.priceItem.setValueWithSecondary(arg.getWeight(), 1, getStringOrEmpty(StringIds.unit_primary), false, arg.getCode(), getStringOrEmpty(StringIds.unit_secondary), false);

		this.energyItem.setAdditionalTitleText(arg.getLabel());
		this.energyItem.setDoubleValue(arg.getRate(), 1, getStringOrEmpty(StringIds.unit_primary), false);
		this.powerItem.setAdditionalTitleText(arg.getName());
		this.powerItem.setDoubleValue(arg.getAmount(), 1, getStringOrEmpty(StringIds.unit_primary), false);
		this.timeItem.setAdditionalTitleText(arg.getTitle());
		this.timeItem.setDoubleValue(arg.getValue(), 1, getStringOrEmpty(StringIds.unit_primary), false);
		// The preview bitmap replaces whatever image the view held before.
		this.imageView.setImageBitmap(arg.getPreview());
	}

	/**
	 * Carries the AlarmItem through a Parcel; Android needs CREATOR to rebuild it from that
	 * Parcel.
	 */
	public static final class Builder extends ChartSubpageFragment.FragmentBuilder<Builder, DeviceDescriptionPage, AlarmItem> {
		/**
		 * Creator
		 */
		public static final Parcelable.Creator<Builder>		CREATOR = new Parcelable.Creator<Builder>() {
			@Override
			public final Builder createFromParcel(final Parcel src) {return new Builder(src);}

			@Override
			public final Builder[] newArray(final int s) {return new Builder[s];}
		};

		/**
		 * @param in parcel
		 */
		private Builder(final Parcel in) {super(in);}

		/**
		 * @param ai item
		 */
		public Builder(final AlarmItem ai) {super(ai);}

		@Override
		protected final Class<DeviceDescriptionPage> getUiClass() {
			return DeviceDescriptionPage.class;
		}

		/**
		 * Returns this same instance, so a copy and its source share all state.
		 */
		@Override
		protected final Builder copy() {return this;}
	}
}
