/*
 * Base for pages whose arguments carry a title. TitledPageArgs builds a TextProvider from the
 * screen's text value and parcels it with its class after the base fields. onApplyBuilderExtras
 * resolves that text and puts it in the view given by getTitleViewId before passing on to the base
 * class.
 */
package app.ui.subpage;

import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import app.chart.model.ScreenBase;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.model.TextProvider;
import de.zentedor.tools.ui.ViewUtils;

abstract class TitledPageBase<Builder extends TitledPageBase.TitledPageArgs<Builder,?>> extends ReflectedSubpageItem2<Builder>{
	/**
	 * Id of the title view; if the layout has no such view, the title is skipped.
	 */
	abstract int getTitleViewId();
	
	
	@Override
	protected final void onApplyBuilderExtras(ResourceActivity fragment, Builder args) {
		TextView view = (TextView) findViewById2(getTitleViewId());
		if (view != null) {
			// The cast is needed because a private field can't be reached through the type
			// variable Builder.
			ViewUtils.setTextSafe(view, ((TitledPageArgs<?, ?>) args).titleProvider.resolveText(getContext()));
		}
		super.onApplyBuilderExtras(fragment, args);
	}
	public static abstract class TitledPageArgs<Derivative extends TitledPageArgs<Derivative, UiClass>, UiClass extends TitledPageBase<Derivative>> extends ReflectedSubpageItem2.ItemBuilder<Derivative, UiClass>{
		private final TextProvider<? extends String> titleProvider;
		protected TitledPageArgs(ScreenBase page) {
			super(page);
			// The title is taken from the page's text value when the builder is created.
			titleProvider = TextProvider.TextProviders.asTextProvider(page.getTextValue());
		}
		protected TitledPageArgs(Parcel source) {
			super(source);
			// Read after the base fields, the same order writeToParcel uses; the cast means the
			// stored object must be a TextProvider.
			titleProvider = (TextProvider) ParcelUtils.readRequiredParcelable(source);
		}
		
		@Override
		public void writeToParcel(Parcel out, int flags) {
			super.writeToParcel(out, flags);
			// The class is written with it so the concrete type can be recreated; the provider
			// must implement Parcelable or this cast throws.
			ParcelUtils.writeParcelableWithClass(out, (Parcelable) titleProvider);
		}
	}
}
