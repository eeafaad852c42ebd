/*
 * Shows a list of range bounds, each row with the lower bound's text as title and the upper
 * bound's text as subtitle. Rows have no click handling and the holder reads no adapter state.
 */
package app.devices.pipes.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.chart.model.RangeStatistics;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.recycler.ItemAdapter;
import de.zentedor.tools.ui.recycler.ItemViewHolder;
import de.zentedor.tools.ui.recycler.ViewFactory;

public final class TextAdapter extends ItemAdapter<RangeStatistics.RangeBounds> {

    @Override
    protected final ItemViewHolder.Base<RangeStatistics.RangeBounds, ?, ?> onCreateViewHolder(ViewFactory inflater,
                                                              ViewGroup parent, int viewType) {
        View topView = inflater.inflate(parent, ViewIds2.item_range_text);
        return topView != null
                ? new TextHolder(this, topView) : null;
    }

    private static final class TextHolder extends ItemViewHolder.Plain<RangeStatistics.RangeBounds> {
        private final TextView titleView;
        private final TextView subtitleView;
        TextHolder(TextAdapter adapter, View topView) {
            super(adapter, RangeStatistics.RangeBounds.class, topView);
            titleView = (TextView) findView(ViewIds.range_title);
            subtitleView = (TextView) findView(ViewIds.range_subtitle);
        }

        @Override
        protected final void bind(int position, RangeStatistics.RangeBounds input) {
            Context context = getContext();
            // Either text view may be missing from the layout. Each is filled only when found,
            // with text built using the row's Context.
            if (titleView != null)
                ViewUtils.setTextSafe(titleView, input.getLowerText(context));
            if (subtitleView != null)
                ViewUtils.setTextSafe(subtitleView, input.getUpperText(context));
        }
    }
}
