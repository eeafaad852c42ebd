/*
 * Lists the report's photos by URI, lets the user add one from the camera or the gallery through
 * footer rows, and deletes one after a confirming dialog. Photos live in a list on
 * ReportPageBuilder when it is printable, and otherwise on ReportSheetBuilder. Each access checks
 * isPrintable again. setupContent attaches the footer and builds the adapter from that list.
 * Camera and gallery results append to the list and rebuild the adapter, while a deletion restarts
 * the activity. The page itself supplies the item binding and styling callbacks for the adapter.
 */
package app.investigation.sheet.page;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import app.core.IntentFactory;
import app.core.ListItem;
import app.core.StringUtils;
import app.core.storage.Sink;
import app.report.page.ReportPageBuilder;
import app.report.sheet.ReportSheetBuilder;
import app.resources.ids.DimenIds;
import app.resources.ids.LayoutIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ColorIds;
import app.ui.subpage2.BaseSubpage;

import de.zentedor.syr.connect.ui.activity.UiSubpageActivity;
import de.zentedor.tools.ui.CsSimpleRowView;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.adapter.BaseArrayAdapter;
import de.zentedor.tools.ui.adapter.ItemListAdapter;
import de.zentedor.tools.ui.support.ItemViewBinder;
import de.zentedor.tools.ui.support.ItemViewStyle;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class PhotoListSubpage extends BaseSubpage implements View.OnClickListener,
        ItemViewBinder<ListItem>, ItemViewStyle {
    /**
     * Assigned in createFooterView. onClick matches clicks against them by identity.
     */
    private CsSimpleRowView takePhotoRow;
    private CsSimpleRowView pickPhotoRow;
    private ItemListAdapter photoAdapter;
    private ListView photoList;

    public PhotoListSubpage(final UiSubpageActivity activity) {
        super(activity);
    }

    /**
     * Inflated without a parent because the ListView attaches it as a footer. It also wires both
     * rows' clicks to onClick.
     */
    private View createFooterView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        final View footerView = inflater.inflate(LayoutIds.view_investigation_sheet_photo_footer, null);
        takePhotoRow = (CsSimpleRowView) footerView
                .findViewById(ViewIds.inv_sh_photo_take);
        pickPhotoRow = (CsSimpleRowView) footerView.findViewById(ViewIds.inv_sh_photo_select);
        ViewUtils.setClickListeners(this, pickPhotoRow, takePhotoRow);
        return footerView;
    }

    /**
     * Builds one item per stored URI, titled with the photo label and a 1-based number in list
     * order: the third URI becomes the label plus " 3". Numbers are recomputed on each call, so
     * after a deletion later photos shift down one. An empty list gives no items, leaving only the
     * footer.
     */
    private final List<ListItem<Uri>> loadPhotoItems() {
        final List<ListItem<Uri>> photoItems = new ArrayList<>();
        final List<Uri> photoUris = ReportPageBuilder.getInstance().isPrintable()
                ? ReportPageBuilder.getInstance().getPhotoUris()
                : ReportSheetBuilder.getInstance().getPhotos();
        int i = 1;
        for (final Uri photoUri : photoUris) {
            final ListItem<Uri> photoItem = new ListItem<>();
            photoItem.setImageUri(photoUri);
            photoItem.setTitle(StringUtils.getString(getContext(), StringIds.photo_label) + " " + i++);
            photoItem.setValue(photoUri);
            photoItems.add(photoItem);
        }
        return photoItems;
    }

    @Override
    public int getItemIconResId(ArrayAdapter adapter, ListItem item, int position) {
        return 0;
    }

    @Override
    public int getItemTextColor(ArrayAdapter adapter, Object item, int position) {
        return getContext().getResources().getColor(ColorIds.list_item_text);
    }

    @Override
    public int getItemBackgroundColor(ArrayAdapter adapter, Object item, int position) {
        return 0;
    }

    @Override
    protected void onPrepareView() {
        super.onPrepareView();
    }

    @Override
    public final boolean isHeaderVisible() {
        return false;
    }

    @Override
    protected final int getTitleResId() {
        return 0;
    }

    @Override
    protected final boolean requiresLogin() {
        return false;
    }

    /**
     * Nothing to preload: the photo list is read when setupContent builds the adapter.
     */
    @Override
    protected final void loadContent() {
    }

    @Override
    protected final void setupContent() {
        photoList = (ListView) findViewById(ViewIds.inv_sh_photo_list);
        // The footer is added before the adapter is created. On Android before 4.4, a ListView
        // accepts footers only before an adapter is set.
        photoList.addFooterView(createFooterView());
        photoAdapter = new ItemListAdapter<>(getActivity(), loadPhotoItems(),
                photoList, this, this);
    }

    @Override
    public boolean bindItemStateIcon(ArrayAdapter adapter, ImageView view, int position,
            boolean hiddenState, ListItem item, int itemLevel) {
        return false;
    }

    @Override
    protected final int getLayoutResId() {
        return LayoutIds.subpage_investigation_sheet_photos;
    }

    /**
     * Asks to confirm deletion. The delete option is listed first, so index 0 removes the tapped
     * photo. isReport is fixed at tap time, so the removal hits the list chosen then even if
     * isPrintable changes before confirming.
     */
    @Override
    public void onItemClick(BaseArrayAdapter<ListItem> adapter, View view, final int position,
            ListItem item) {
        final boolean isReport = ReportPageBuilder.getInstance().isPrintable();
        ViewUtils.showChoiceDialog(getContext(),
                StringUtils.getString(getContext(), StringIds.photo_delete_title),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface,
                            int selectedIndex) {
                        if (selectedIndex == 0) {
                            final List<Uri> photoUris = isReport
                                    ? ReportPageBuilder.getInstance().getPhotoUris()
                                    : ReportSheetBuilder.getInstance().getPhotos();
                            // position indexes the list directly, since items were built in list
                            // order and the footer follows them. The page is then rebuilt through
                            // restartActivity.
                            photoUris.remove(position);
                            restartActivity();
                        }
                    }
                }, StringUtils.getString(getContext(), StringIds.action_delete),
                StringUtils.getString(getContext(), StringIds.action_cancel));
    }

    @Override
    public int getItemIndent(ArrayAdapter adapter, Object item, int itemLevel) {
        return 0;
    }

    /**
     * The take path passes request code 3617 and the pick path 3618. onActivityResult reads each
     * with its matching reader.
     */
    @Override
    public void onClick(View view) {
        if (view != null) {
            if (view == takePhotoRow) {
                IntentFactory.takePhoto(getActivity(), 3617, 3596);
            } else if (view == pickPhotoRow) {
                IntentFactory.pickPhoto(getActivity(), 3618);
            }
        }
    }

    @Override
    public boolean bindItemImage(ArrayAdapter adapter, ImageView view, InputStream stream,
            ListItem item, int position) {
        // Ignores the stream and sizes the image square to the thumbnail dimension before loading
        // the item's URI directly.
        final int layoutSize = ViewUtils.getDimensionPixelSize(getContext(), DimenIds.photo_thumbnail_size);
        view.getLayoutParams().height = layoutSize;
        view.getLayoutParams().width = layoutSize;
        view.setImageURI(item.getImageUri());
        // Needed because the layout params were changed in place.
        view.requestLayout();
        return true;
    }

    /**
     * Only RESULT_OK results for 3617 and 3618 are read. Other codes and failures are ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Each URI read is appended to whichever list isPrintable selects at that moment. The
            // adapter is then replaced with freshly loaded items, so the numbering includes the
            // new photo. The null check skips the rebuild before setupContent has created the
            // adapter.
            final Sink<Uri> photoUriSink = new Sink<Uri>() {
                @Override
                public void put(Uri item) {
                    final List<Uri> photoUris = ReportPageBuilder.getInstance()
                            .isPrintable()
                                    ? ReportPageBuilder
                                            .getInstance().getPhotoUris()
                                    : ReportSheetBuilder.getInstance().getPhotos();
                    photoUris.add(item);
                    if (photoAdapter != null) {
                        ViewUtils.refreshAdapter(photoList,
                                new ItemListAdapter<>(
                                        getActivity(), loadPhotoItems(), photoList,
                                        PhotoListSubpage.this,
                                        PhotoListSubpage.this));
                    }
                }
            };
            if (requestCode == 3617) {
                // A taken photo is read without the result intent, while a picked one is read from
                // data. Both pass the same flag and 3596.
                IntentFactory.readTakenPhoto(getActivity(), true,
                        3596, photoUriSink);
            } else if (requestCode == 3618) {
                IntentFactory.readPickedPhoto(getActivity(), data, true,
                        3596, photoUriSink);
            }
        }
    }
}
