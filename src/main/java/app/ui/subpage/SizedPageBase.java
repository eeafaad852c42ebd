/*
 * Base for chart subpages whose result fragment runs a request built by the subclass's
 * createAdapter. createFragment bundles the context, the user token, the connection name, a fresh
 * LocaleInfo and an image size computed from the display.
 */
package app.ui.subpage;

import android.content.Context;
import android.graphics.Point;

import app.contact.sync.ReportRequests;
import app.resources.ids.DimenIds;
import app.chart.model.AlarmItem;
import app.core.Session;
import app.data.model.LocaleInfo;
import d.a.d.m.task.function.Processor;
import app.ui.worker.SimpleResultFragment;
import de.zentedor.tools.ui.ViewUtils;

abstract class SizedPageBase<Builder extends ChartSubpageFragment.FragmentBuilder<Builder, ?, AlarmItem>, ResultData> extends
	ChartSubpageFragment<Builder, ResultData, SimpleResultFragment.SimpleActivityResultFragment<?, ResultData>> {

	// square of the smaller display side minus margins, height scaled to the image ratio
	private static Point computeImageSize(final Context context) {
		// Example: on a 1080x1920 display with a 16 px margin and 16 px padding, x = 1080 - 32 -
		// 32 = 1016 and y = round(1016 * 0.6792453) = 690.
		final Point r = new Point(0, 0);

		if(ViewUtils.getDisplaySize(context, r)) {
			final int deltaRequestResultgin = ViewUtils.getDimensionPixelSize(context, DimenIds.page_margin)*2;
			final int h   = ViewUtils.getDimensionPixelSize(context, DimenIds.page_padding)*2;

			r.x = r.y = Math.min(r.x, r.y);
			r.x -= deltaRequestResultgin + h;
		}

		// Falls back to the image_width dimension when the display size is unknown or the margins
		// use up the whole side. If that is also below 1, the size becomes 1x1.
		if(r.x < 1) {
			r.x = ViewUtils.getDimensionPixelSize(context, DimenIds.image_width);
		}

		if(r.x < 1) {
			r.set(1, 1);
		} else {
			r.y = Math.max(Math.round(r.x * 0.6792453F), 1);
		}

		return r;
	}

	abstract Processor.CloseableProcessor<? super Session, Object, ResultData> createAdapter(ReportRequests.ReportRequest.RequestParams a);

	@Override
	final SimpleResultFragment.SimpleActivityResultFragment<?, ResultData> createFragment(final Builder c) {
		// The request carries the user's token, the item's name, the app defaults and the computed
		// image size.
		return SimpleResultFragment.SimpleActivityResultFragment.ofCallback(this.createAdapter(new ReportRequests.ReportRequest.RequestParams(this.getThreadSafeContext(), c.connection.getOptions().getUserToken(), c.connection.getName(), LocaleInfo.create(), computeImageSize(this.getContext()))));
	}

}
