/*
 * Renders QrPageItem entries into a ListView as headline rows, a QR-scan button row, or regular
 * rows, and acts on a tapped row. The constructor attaches the adapter to the given list as both
 * its adapter and its item-click listener. getView inflates rows as needed and keeps the bound
 * position and item as view tags, so a recycled view that already shows the right item is returned
 * untouched. onItemClick opens a PDF through the download flow, plays a movie, opens a web page,
 * or starts a subpage, chosen from the item's flags and payload.
 */
package app.ui.list;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.qr.model.QrPageItem;
import app.qr.model.QrPageType;
import app.resources.ids.DimenIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.subpage2.QrScanPage;
import app.core.StringUtils;
import app.core.storage.Value;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsButton;
import de.zentedor.tools.ui.CsDownloadDlgActivity;
import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.adapter.RowBinder;

import java.util.List;

public final class ItemListAdapter extends ArrayAdapter<QrPageItem> implements AdapterView.OnItemClickListener
{
    /**
     * The same id is the row layout for the superclass and for inflation, and also the key for the
     * cached position tag, since View.setTag(int, Object) needs a resource id as key.
     */
    private static final int ITEM_LAYOUT_ID = ViewIds2.item_qr_page;

    private final DialogHost     activity;
    /**
     * Passed unchanged to RowBinder for regular rows; the short constructor uses 0.
     */
    private final int            displayMode;
    /**
     * Stays 0 until the first row is inflated, then holds that row's layout height for RowBinder;
     * if that height is itself 0 it is read again at the next inflation.
     */
    private int                  itemHeight;

    public ItemListAdapter(final DialogHost activity, final List<QrPageItem> items, final ListView list)
    {
        this(activity, items, list, 0);
    }

    public ItemListAdapter(final DialogHost activity, final List<QrPageItem> items, final ListView list, final int displayMode)
    {
        super(activity, ITEM_LAYOUT_ID, items);

        this.itemHeight = 0;
        this.activity = activity;
        this.displayMode = displayMode;

        // A null list is allowed; the caller then has to attach the adapter and the click listener
        // on its own.
        if (list != null)
        {
            list.setAdapter(this);
            list.setOnItemClickListener(this);
        }
    }

    @Override
    public final View getView(final int position, final View convertView, final ViewGroup parent)
    {
        View result = convertView;
        if (result == null)
        {
            result = activity.getLayoutInflater().inflate(ITEM_LAYOUT_ID, parent, false);

            if (itemHeight == 0)
            {
                // remember the row height of the first inflated view
                itemHeight = result.getLayoutParams().height;
            }
        }

        // The tag stored under the layout id holds the position this view was last bound to, and
        // the view's own tag the item. A recycled view that already shows this position's item is
        // returned without rebinding.
        final Value position2 = (Value) result.getTag(ITEM_LAYOUT_ID);
        // The item is compared by reference, so replacing the item at an unchanged position still
        // forces a rebind.
        if ((position2 == null) || (position2.asInt() != position) || (result.getTag() != getItem(position)))
        {
            final QrPageItem    item   = getItem(position);
            final TextView      header = (TextView) result.findViewById(ViewIds.headline);
            final RelativeLayout qr    = (RelativeLayout) result.findViewById(ViewIds.qr_layout);

            // Looked up as CsButton but used only through the Button API for the click listener.
            final Button        btn  = (CsButton) result.findViewById(ViewIds.qr_button);
            final View          line = result.findViewById(ViewIds.row_line);

            // A null item leaves the child views as they were, but the tags below are still
            // updated.
            if (item != null)
            {
                final QrPageType type = item.getPageType();

                // Each row type shows at most one of headline and QR block; regular rows hide
                // both.
                ViewUtils.setVisibilityState(header, (type == QrPageType.pstHeadline));
                ViewUtils.setVisibilityState(qr, (type == QrPageType.pstButtonQr));

                ViewUtils.setVisibilityState(line, item.isNavigable());

                switch (type)
                {
                    case pstButtonQr:
                    {
                        // A new listener is set on every bind and replaces the one from the view's
                        // previous position.
                        btn.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(final View v)
                            {
                                if (activity != null)
                                {
                                    QrScanPage.launchScanner(activity);
                                }
                            }
                        });
                    }
                    break;

                    case pstHeadline:
                    {
                        header.setText(item.getText());
                    }
                    break;

                    default:
                    {
                        // The same list padding is passed for both padding arguments of RowBinder.
                        final int padding = ViewUtils.getDimensionPixelSize(getContext(), DimenIds.list_padding);

                        RowBinder.bind(this, line, item, position, null, displayMode, itemHeight, false, padding, padding);
                    }
                    break;
                }
            }

            result.setTag(item);
            // The first bind of a view creates the position holder; later binds update that holder
            // in place instead of allocating a new tag.
            if (position2 == null)
            {
                result.setTag(ITEM_LAYOUT_ID, new Value(Integer.valueOf(position)));
            }
            else
            {
                position2.setValue(position);
            }
        }

        return result;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        // Only a navigable item with a non-empty URL opens content; otherwise a subpage is started
        // when the payload is a SubpageType, and any other item does nothing.
        if (getItem(position) != null)
        {
            final QrPageItem item = getItem(position);
            if (item != null)
            {
                final String uri = item.getUrlWithMobile();
                if (item.isNavigable() && StringUtils.hasText(uri))
                {
                    if (item.isPdf())
                    {
                        CsDownloadDlgActivity.OpenRequest request;
                        
                        request = new CsDownloadDlgActivity.OpenRequest();
                        // Asks for a PDF that is not opened directly and not overwritten, labels
                        // its first entry with the URL, and sets the save location from the item's
                        // style, folder and file name.
                        request.setOpenType(CsDownloadDlgActivity.OpenType.otPdf)
                               .setDirectOpen(false)
                               .setOverwrite(false)
                               .getOrAddFirst().setLabel(uri)
                               .getOptions()
                               .withLocation(item.getStyle(), item.getFolder(), item.getFileName());

                        CsDownloadDlgActivity.startDownloadFlow(activity,
                            request,
                            3597, 3596);
                    }
                    else if (item.isMovie())
                    {
                        // Movie URLs go through StringUtils.toVideoUrl before the video page
                        // opens.
                        UiSubpageActivity.openVideo(activity, StringUtils.toVideoUrl(uri));
                    }
                    else
                    {
                        UiSubpageActivity.openUrlSite(activity, uri);
                    }
                }
                else if (item.isSubPage() && (item.getPayload() != null) &&
                         (item.getPayload() instanceof UiSubpageActivity.SubpageType))
                {
                    // The instanceof test already rules out a null payload, so the cast cannot
                    // fail.
                    UiSubpageActivity.startPage(activity,(UiSubpageActivity.SubpageType) item.getPayload());
                }
            }
        }
    }
}
