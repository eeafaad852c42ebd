/*
 * Lists DeviceTag entries in simple rows, each with a title and either a text view or an arrow
 * shown. An entry whose connection is custom SSID gets a fixed title and shows the text view;
 * every other entry is titled with its serial number and shows the arrow. A row whose layout lacks
 * the simple row view is left unbound.
 */
package app.ui.list;

import android.view.View;

import app.bluetooth.device.DeviceTag;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;

import de.zentedor.tools.ui.CsSimpleRowView;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.adapter.BaseArrayAdapter;

import java.util.List;

public final class SimpleRowAdapter extends BaseArrayAdapter<DeviceTag>
{
    private static final int ROW_LAYOUT_ID = ViewIds2.row_simple;

    public SimpleRowAdapter(final DialogHost activity, final List<DeviceTag> knownDevices)
    {
        super(activity, ROW_LAYOUT_ID, knownDevices);
    }

    @Override
    protected final void bindView(final View itemView, final DeviceTag item, final int position)
    {
        final CsSimpleRowView rowView = (CsSimpleRowView) ViewUtils.findViewByIdOrNull(itemView, ViewIds.simple_row);

        if (rowView != null)
        {
            final View textView  = itemView.findViewById(ViewIds.ssid_text);
            final View arrowView = itemView.findViewById(ViewIds.ssid_arrow);

            // Both branches set the visibility of text and arrow explicitly, so a recycled row
            // never keeps the other case's state.
            switch (item.getConnection())
            {
                case wstCustomSsid:
                    rowView.setTitle(StringIds.custom_ssid);
                    ViewUtils.setVisibilityState(textView, true);
                    ViewUtils.setVisibilityState(arrowView, false);
                    break;

                default:
                    rowView.setTitle(item.getSerial());
                    ViewUtils.setVisibilityState(textView, false);
                    ViewUtils.setVisibilityState(arrowView, true);
                    break;
            }
        }
    }
}
