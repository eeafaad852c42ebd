/*
 * Shows one item repository as a tree list and keeps it current through two loaders. An initial
 * load session fetches the item and hands it to deliver. A delayed lazy loader can fetch it again
 * later and report back through accept(Supplier). Both paths end in bindItem, which stores the
 * item in a retained holder, builds or reuses the PipeTreeAdapter and updates the header views.
 * SavedState bit flags and the retained components survive recreation, and they tie the lazy
 * reload to pause, resume and activity results. onActivityResult routes share-dialog edits into
 * upload requests, rebinds reloaded items and chains the detail and polling pages by request code.
 */
package app.ui.subpage;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import app.config.AppConfig;
import app.qr.model.PageLink;
import app.device.DeviceInfoNode;
import app.device.ItemRepository;
import app.contact.sync.BaseRequest;
import app.contact.sync.ResultHolder;
import app.contact.sync.DelayedRequest;
import app.contact.sync.ReceiptRequests;
import app.contact.sync.ReportRequests;
import app.contact.sync.XmlPayloadRequest;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.resources.ids.DrawableIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.device.config.DeviceConfig;
import app.chart.model.AlarmItem;
import app.chart.model.WifiShareCredentials;
import app.chart.model.SyncCycleItem;
import app.connect.ui.ConnectFlowActivity;
import app.connect.ui.PollingActivity;
import app.devices.pipes.list.PipeTreeAdapter;
import app.core.StringUtils;
import app.core.storage.Consumer;
import app.core.storage.PairConsumer;
import app.form.fields.EditTextField;
import app.data.model.ActivityHost;
import app.data.model.BitUtils;
import app.data.model.Bundle2;
import app.data.model.BundleAccessor;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.platform.tools.util.holders.ItemHolder;
import app.model.Supplier;
import app.ui.worker.SimpleResultFragment;
import de.zentedor.syr.connect.ui.activity.reflected.ImageTextSubpageActivity;
import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.tools.ui.ActivityDelegate;
import de.zentedor.tools.ui.CsRecyclerViewLinear;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.ContentLayout;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.callback.DeliveryCallback;
import de.zentedor.tools.ui.support.ResultDispatch;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultData;
import de.zentedor.tools.ui.support.popup.Releasable;
import de.zentedor.tools.ui.views.ViewFactory;


/**
 * Subpage listing the entries of an item repository.
 */
public final class ReflectedListingSubpage extends UiReflectedSubpageActivityItem implements Consumer.Deliverer<ItemRepository>, PairConsumer<PageLink, String>, View.OnClickListener, PipeTreeAdapter.PipeAdapterListener, Consumer<Supplier<ItemRepository>> {

    /**
     * Parcelable launch arguments for this page. buildResult puts the object itself into the host
     * intent under argsKey, and onCreate2 reads it back from there.
     */
    public static final class Arguments extends ResultDispatch.ResultHolder implements Parcelable {

        /**
         * Text that bindItem scrolls to once after the first delivery. withComment stores it
         * normalized, and when it has no text no scroll happens.
         */
        String comment=null;
        /**
         * Bit mask in which only bit 1, the read-only bit, is set or tested here.
         */
        private int flags=0;
        final String itemId;
        final UserAccount settings;

        /**
         * Reads the fields in exactly the order writeToParcel writes them: flags, itemId,
         * settings, comment. Changing either side alone would shift every later field.
         */
        private Arguments(Parcel source) {
            this.flags = ParcelUtils.readInt(source);
            this.itemId = ParcelUtils.readNullableString(source);
            this.settings = UserAccount.readParcelOrNull(source);
            this.comment = ParcelUtils.readString(source);
        }

        /**
         * Uses the alarm item's config id and options as item id and account.
         */
        public Arguments(AlarmItem alarmItem) {
            this(alarmItem.getConfig2().getId(), alarmItem.getOptions());
        }

        /**
         * The item id is stored trimmed, and every loader request built from these arguments uses
         * that trimmed value.
         */
        public Arguments(String itemId, UserAccount settings) {
            this.itemId = StringUtils.trimmed(itemId);
            this.settings = settings;
        }

        @Override
        public ActivityHost buildResult(Context context) {
            ActivityHost builder = UiReflectedSubpageActivityItem.newBuilder(context, ReflectedListingSubpage.class);
            builder.putExtra(argsKey, this);
            return builder;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Read-only mode changes much of the page. It hides the favorite button, never starts the
         * lazy loader, and turns the share button into an info link. It uploads article edits from
         * the local copy, and on finish it returns OK without data.
         */
        final boolean isReadOnly() {
            return BitUtils.isSet(flags, 1);
        }

        /**
         * Returns this for chaining, as onClick does before startResult.
         */
        public Arguments markReadOnly() {
            this.flags |= 1;
            return this;
        }

        public Arguments withComment(String comment) {
            this.comment = StringUtils.normalize(comment);
            return this;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeInt(dest, this.flags);
            ParcelUtils.writeStringValue(dest, this.itemId);
            UserAccount.writeParcelOrNull(dest, settings);
            ParcelUtils.writeString(dest, this.comment);
        }

        public static final Creator<Arguments> CREATOR = new Creator<Arguments>() {
            @Override
            public Arguments createFromParcel(Parcel source) {
                return new Arguments(source);
            }

            @Override
            public Arguments[] newArray(int size) {
                return new Arguments[size];
            }
        };

    }

    /**
     * Flags: 1 = item delivered, 2 = scrolled to comment, 4 = lazy load pending,
     * 8 = lazy load without delay, 16 = lazy loader removed on pause.
     */
    private static final class SavedState implements Parcelable {
        /**
         * Bit set whose meanings the class comment lists; all five bits are written to and read
         * from the parcel as one int.
         */
        private int flags;

        SavedState() {
            this.flags = 0;
        }

        private SavedState(Parcel source) {
            this.flags = ParcelUtils.readInt(source);
        }

        final void setFlag(int mask) {
            flags |= mask;
        }

        /**
         * Returns the previous value and sets the bit if it was clear. bindItem relies on this for
         * bit 2: the first call returns false and sets it, so every later call returns true and
         * the scroll is skipped.
         */
        final boolean testAndSetFlag(int mask) {
            boolean old = hasFlag(mask);
            if (!old) {
                setFlag(mask);
            }
            return old;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        final boolean hasFlag(int mask) {
            return BitUtils.isSet(flags, mask);
        }

        /**
         * Clears every bit in the mask and leaves the others as they were.
         */
        final void clearFlag(int mask) {
            flags &= ~mask;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            ParcelUtils.writeInt(dest, this.flags);
        }
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }


    /**
     * Keys for the launch arguments, retained components, saved state and result extras. They must
     * differ from each other because getComponent, removeComponent and the bundles look entries up
     * by these keys alone.
     */
    private static final int
            argsKey = ViewIds.key_arguments,
            loaderKey = ViewIds.key_item_holder,
            sessionKey = ViewIds.key_load_session,
            lazyLoaderKey = ViewIds.key_lazy_loader,
            stateKey = ViewIds.key_saved_state,
            itemKey = ViewIds.key_result_item,
            detailKey = ViewIds.key_pending_request,
            detailModeKey = ViewIds.key_forced_detail;

    /**
     * Non-null only while a delayed reload runs. It is cleared both by its own callback and by
     * removeLazyLoader, and it is restored from the bundle in onCreate2.
     */
    private SimpleResultFragment<?, ItemRepository> lazyLoader = null;

    /**
     * The popup header view and its click anchor, while shown.
     */
    private View
            popupView = null,
            popupAnchor = null;
    /**
     * Replaced when it is null or reports stable ids; otherwise reused and given the new data in
     * bindItem.
     */
    private PipeTreeAdapter adapter = null;
    private Arguments args;
    private CsRecyclerViewLinear recyclerView;
    /**
     * Computed in onCreate2 as the negation of settings.checkRequest. It gates the popup header,
     * the favorite and share buttons, and the spacing decoration.
     */
    private boolean isWide=false;
    private TextView titleView;
    private ImageView shareButton;
    private ImageView favoriteButton;
    /**
     * The spacing decoration last scheduled onto the list. It is kept so the next adapter swap can
     * detach it before attaching a new one.
     */
    private ItemTouchHelper pendingDecoration = null;
    private SavedState state;
    /**
     * Retained component under loaderKey that survives recreation and holds the item most recently
     * passed to bindItem with updateItem set.
     */
    private ItemHolder<ItemRepository> itemHolder;
    /**
     * True from onStart2 until the first onResume3 or onStop2, which lets onResume3 tell a resume
     * after a start from a plain resume.
     */
    private boolean resumePending = false;

    /**
     * Wraps a selection returned by a child request or page into a full repository, using this
     * page's connect section config.
     */
    private ItemRepository toItem(ItemRepository.ItemSelection part) {
        return new ItemRepository(part, AppConfig.connectSectionOf(this));
    }

    /**
     * Reads the Contact that onFinish2 stores under itemKey; a null result gives null.
     */
    public static final Contact extractCart(IntentResult result) {
        return result==null ? null : (Contact) result.getParcelable(itemKey);
    }

    /**
     * Binds a lazily loaded item only when isLoaded() is false. updateItem replaces the held item
     * and drops the lazy loader, with no scroll and no dialog dismissal.
     */
    private void loadItem(ItemRepository item) {
        if (!isLoaded()) {
            boolean updateItem, scrollToComment, dismissDialog;
            updateItem = true;
            scrollToComment = false;
            dismissDialog = false;
            bindItem(item, updateItem, scrollToComment, dismissDialog);
        }
    }

    /**
     * Detaches the old decoration first so that only one spacing decoration is ever on the list;
     * newValue must not be null.
     */
    private void swapDecoration(ItemTouchHelper oldValue, ItemTouchHelper newValue) {
        if (oldValue != null) {
            oldValue.attachToRecyclerView(null);
        }
        newValue.attachToRecyclerView(this.recyclerView);
    }

    /**
     * Converts the result into a pending request; a null result opens nothing. The bundle carries
     * the request, plus the forced flag when isForced, and comes back to case 4 through
     * DeviceDetailPage.buildDialogArgs.
     */
    private final void openDetail(int resultCode, IntentResult result, boolean isForced) {
        ConnectFlowActivity.PendingRequest pending = ConnectFlowActivity.fromResult(resultCode, result);
        if (pending != null) {
            Bundle2 args;
            args = new Bundle2();
            args.putParcelable(detailKey, pending);
            if (isForced) {
                args.putBoolean(detailModeKey, true);
            }
            WifiShareCredentials request = pending.getRequest();
            DeviceDetailPage.startWithArgs(getActivity(), 4, new SyncCycleItem(request.getDeviceKind(), pending.getSession()), isForced, args);
        }
    }

    /**
     * Does nothing unless both the factory and a shown popup exist. It clears the anchor's
     * listener and both fields so that showPopup can create a fresh header.
     */
    private final void dismissPopup(Releasable view) {
        if (view != null && this.popupView != null) {
            view.release(this.popupView, false);
            ViewUtils.setClickListener(null, this.popupAnchor);
            this.popupView = null;
            this.popupAnchor = null;
        }
    }

    /**
     * Central bind step whose three flags choose the side effects. deliver passes all true,
     * loadItem and the result cases pass only updateItem, and onCreate2 passes all false so that
     * the restored holder is left as it is.
     */
    private final void bindItem(ItemRepository item, boolean updateItem, boolean scrollToComment, boolean dismissDialog) {
        if (updateItem) {
            this.itemHolder.set(item);
            removeLazyLoader(true);
        }
        // Read once here and reused below for both the favorite button and the adapter settings.
        boolean isReadOnly = this.args.isReadOnly();
        TextView titleView = this.titleView;
        ViewUtils.setTextSafe(titleView, item.getDocumentStore().getName());
        // The favorite button shows only in wide, editable mode and only when the document store
        // type is not 2.
        ViewUtils.setVisibleIf(this.isWide && !isReadOnly && item.getDocumentStore().getType()!=2, this.favoriteButton);
        PipeTreeAdapter adapter;

        // Guards the read and replacement of the adapter field. When the existing adapter is
        // reused, the local variable ends up null, so the recycler setup below runs only for a
        // newly created adapter.
        synchronized (this) {
            RecyclerView.Adapter adapter2 = this.adapter;
            if (adapter2 == null || adapter2.hasStableIds()) {
                // Drop the popup of the previous adapter:
                this.dismissPopup(this.adapter);

                // The previous popup was created by the old adapter, so it is released above,
                // before the field is overwritten.
                adapter = this.adapter = new PipeTreeAdapter(item, new PipeTreeAdapter.PipeAdapterSettings(this.args.settings, this.isWide, isReadOnly, 10, 3, 7, 8, 9), this, this);
                showPopup(adapter);
            }
            else {
                // The reused adapter is already attached, so only the popup state and the data are
                // refreshed.
                showPopup(adapter = this.adapter);
                adapter.setData(item);
                adapter= null;
            }
        }
        if (adapter!=null) {
            // Only an adapter with stable ids gets its change animations turned off.
            if (adapter.hasStableIds()) {
                RecyclerView.ItemAnimator itemAnimator = this.recyclerView.getItemAnimator();
                if (itemAnimator!=null) {
                    // Suppress item change animations.
                    itemAnimator.setChangeDuration(0L);
                    androidx.recyclerview.widget.SimpleItemAnimator defaultAnimator = ClassNames.cast(itemAnimator, androidx.recyclerview.widget.SimpleItemAnimator.class);
                    if (defaultAnimator!=null && defaultAnimator.getSupportsChangeAnimations()) {
                        defaultAnimator.setSupportsChangeAnimations(false);
                    }
                }
            }

            // Keep the scroll position across the adapter swap.
            Parcelable scrollState;
            RecyclerView.LayoutManager layoutManager;
            scrollState = null;

            // Scroll state is saved only when an adapter was already set, so the very first bind
            // starts at the top.
            if (this.recyclerView.getAdapter()!=null && (layoutManager = this.recyclerView.getLayoutManager())!=null) {
                scrollState = layoutManager.onSaveInstanceState();
            }

            // The decoration is computed from the new adapter, so it is attached after setAdapter.
            this.recyclerView.setAdapter(adapter);
            attachDecoration(adapter);

            if (scrollState != null) {
                layoutManager = this.recyclerView.getLayoutManager();
                if (layoutManager != null) {
                    layoutManager.onRestoreInstanceState(scrollState);
                }
            }
        }

        // Only deliver asks for this; it closes the dialog described by the item's message, if
        // there is one.
        if (dismissDialog) {
            ToolsDialogBase dialog = item.getMessage().toDialog();
            if (dialog!=null) {
                dialog.dismiss(getContext());
            }
        }
        // Bit 2 is set even when the comment is empty or no adapter exists. Because the bit is
        // saved, a recreated page never scrolls again.
        if (scrollToComment && !this.state.testAndSetFlag(2)) {
            String comment = this.args.comment;
            if (StringUtils.hasText(comment)) {
                PipeTreeAdapter pipeTreeAdapter = this.adapter;
                if (pipeTreeAdapter !=null) {
                    pipeTreeAdapter.scrollToPipe(getActivity(), comment, true, this.recyclerView);
                }
            }
        }
    }

    /**
     * Creates the header popup only in wide, editable mode and only when none is shown, and its
     * anchor's clicks go to onClick. In any other mode an existing popup is released.
     */
    private final void showPopup(ViewFactory<?> popupFactory) {
        if (popupFactory!=null) {
            if (this.isWide && !this.args.isReadOnly()) {
                if (popupView ==null) {
                    this.popupView = popupFactory.createView(getContext(), ViewIds2.listing_popup_header, false);
                    if (this.popupView!=null) {
                        ViewUtils.setClickListener(this, this.popupAnchor = this.popupView.findViewById(ViewIds.popup_anchor));
                    }

                }
            }
            else {
                this.dismissPopup(popupFactory);
            }

        }
    }

    /**
     * With clearState true, bits 4, 8 and 16 are cleared so that no reload restarts. onPause3
     * passes false, which keeps bit 4 so that onResume3 can restart the loader.
     */
    private final void removeLazyLoader(boolean clearState) {
        if (this.lazyLoader!=null) {
            if (clearState) {
                this.state.clearFlag(4|8|16);
            }
            this.lazyLoader = null;
            this.removeComponent(lazyLoaderKey);
        }
    }

    /**
     * In read-only wide mode, a spacing decoration for the new adapter replaces the previous one;
     * otherwise any previous one is detached. Both changes are posted to the list, and the old
     * value is captured before the field changes so that the lambda detaches the right decoration.
     */
    private final void attachDecoration(PipeTreeAdapter adapter) {

        final ItemTouchHelper decoration;

        if (this.args.isReadOnly() && this.isWide) {
            decoration = PipeTreeAdapter.PipeSpacingDecoration.createFor(adapter);
            final ItemTouchHelper old = this.pendingDecoration;
            this.pendingDecoration = decoration;
            this.recyclerView.post(() -> swapDecoration(old, decoration));
        }
        else if ((decoration = this.pendingDecoration)!=null){
            this.pendingDecoration = null;
            this.recyclerView.post(() -> decoration.attachToRecyclerView(null));
        }
    }

    /**
     * Starts only when no loader exists and the page is editable. Bit 4 is set so that a
     * recreation or pause can restart it. Bit 8 selects no delay, otherwise 3000 ms, and the
     * loader is registered as a component under lazyLoaderKey so onCreate2 can reattach it.
     */
    private final void startLazyLoader() {
        if (this.lazyLoader==null && !this.args.isReadOnly()) {
            if (DebugLog.enabled) {
                DebugLog.log(this, "start lazy loader");
            }
            this.state.setFlag(4);
            boolean isForced = this.state.hasFlag(8);
            (this.lazyLoader = this.getOrAddComponent(lazyLoaderKey, SimpleResultFragment.ofCallback(
                    this.createLoaderArgs().setDelayMillis(isForced ? 0L : 3000L).createProcessor(this.getThreadSafeContext())))
            ).addListenerAndStart(this);
        }
    }

    /**
     * Builds a fresh request from the item id and account on each call. It is used by the initial
     * session, the lazy loader, onRefresh and the receipt result holder.
     */
    private final DelayedRequest createLoaderArgs() {
        return new DelayedRequest(this.args.itemId, this.args.settings);
    }

// --- Callbacks ---

    @Override
    public final void accept(PageLink link, String text) {
        // Link type 3 selects the page message, 2 the article message and 1 the color message; any
        // other type leaves the message id at 0. The tags attach type, URL and text in the order
        // case 1 reads them back, and the dialog returns with request code 1.
        if (link!=null) {
            int textRes;
            textRes = 0;
            switch(link.getType()) {
                case 3:
                    textRes = StringIds.share_page_message;
                    break;
                case 2:
                    textRes = StringIds.share_article_message;
                    break;
                case 1:
                    textRes = StringIds.share_color_message;
                    break;
            }
            EditTextField editTextField = new EditTextField();
            editTextField.selectAllOnFocus().getTextSource().setString(text);
            ((MessageDialog) new MessageDialog().setTitle(StringIds.share_dialog_title).setMessage(textRes)
                    .addField(editTextField).setPositiveButton(StringIds.share_apply_button).withNeutralButton(StringIds.share_close_button))
                    .addTag("" + link.getType()).addTag(link.getUrl()).addTag(text).show(getActivity(), 1, DialogResult.drPositive);
        }
    }

    // Callback from lazy loader
    @Override
    public final void accept(Supplier<ItemRepository> componentId) {
        // Callbacks from any object other than the current loader are ignored by identity. The
        // pending bits are cleared first, the item is bound through runOnUi, and a null result
        // keeps the item already shown.
        if (componentId == this.lazyLoader) {
            if (DebugLog.enabled) {
                DebugLog.log(this, "lazy loader callback");
            }
            this.state.clearFlag(4|8|16);
            this.lazyLoader = null;
            ItemRepository item = componentId.get();
            if (item != null) {
                this.runOnUi(() -> loadItem(item));
            }
            this.removeComponent(lazyLoaderKey);
        }
    }

    @Override
    public final void deliver(ItemRepository item) {
        // Called for the initial session through DeliveryCallback. Bit 1 lets onCreate2 skip a new
        // session when the holder already has an item, and the finished session component is
        // removed.
        this.state.setFlag(1);
        this.removeComponent(sessionKey);
        boolean updateItem, scrollToComment, dismissDialog;
        updateItem = true;
        scrollToComment = true;
        dismissDialog = true;
        bindItem(item, updateItem, scrollToComment, dismissDialog);
    }

    // --- end Callbacks ---


    @Override
    protected final boolean onActivityResult(int requestCode, int resultCode, IntentResult result) {
        // Each request code is started somewhere in this class; handled codes return true and
        // unknown codes go to the superclass.
        switch (requestCode) {
            case 1:
                // Only a positive result whose dialog and first field can be found is processed.
                if (resultCode==Activity.RESULT_OK) {
                    MessageDialog dialog = (MessageDialog) ToolsDialogBase.find(getContext(), result);
                    if (dialog!=null) {
                        EditTextField editText = dialog.getField(0, EditTextField.class);
                        if (editText!=null) {
                            // Tags are read by index in the order accept added them: 0
                            // the link type, 1 the URL, 2 the original text. An unparsable type
                            // gives 0, which matches no case below.
                            int lastKnownCode = StringUtils.parseIntOrZero(dialog.getTag(0));
                            String tag = dialog.getTag(1);
                            String oldText = dialog.getTag(2);
                            String newText = editText.getTextSource().resolveText(getContext());
                            // When the text is unchanged, nothing is sent.
                            if (!StringUtils.equalsSafe(oldText, newText)) {
                                ReceiptRequests.ReceiptRequest req;
                                XmlPayloadRequest payloadRequest;

                                req = null;
                                payloadRequest = null;

                                // Page and color edits always become receipt requests, and article
                                // edits do too in editable mode. In read-only mode the trimmed
                                // text is added to the matching local entry and the whole item is
                                // uploaded, so a missing entry, or addUniqueValue returning false,
                                // sends nothing.
                                switch (lastKnownCode) {
                                    case 3:
                                        req = ReceiptRequests.ReceiptRequest.withPage(this.args.settings, tag, newText);
                                        break;
                                    case 1:
                                        req = ReceiptRequests.ReceiptRequest.withColor(this.args.settings, tag, newText);
                                        break;
                                    case 2:
                                        if (!this.args.isReadOnly()) {
                                            req = ReceiptRequests.ReceiptRequest.withArticle(this.args.settings, tag, newText);
                                        }
                                        else {
                                            // Add the value to the local entry and upload the changed item.
                                            ItemRepository device = this.itemHolder.get();
                                            DeviceInfoNode entry;
                                            if (device!=null && (entry = device.findByKey(tag))!=null && entry.addUniqueValue(StringUtils.trimmed(newText))) {
                                                payloadRequest = new XmlPayloadRequest(getContext(), device, this.args.settings);
                                            }
                                        }
                                        break;

                                }
                                ReportRequests.ParcelableRequest requestDialog;
                                // Receipt requests are paired with loader arguments so that the
                                // result can carry a refreshed item. When neither request exists,
                                // the method returns without a dialog.
                                if (req!=null) {
                                    requestDialog = new ReportRequests.ParcelableRequest<>(new ResultHolder<>(req, createLoaderArgs()));
                                }
                                else {
                                    if (payloadRequest==null) {
                                        return true;
                                    }
                                    requestDialog = new ReportRequests.ParcelableRequest<>(payloadRequest);
                                }
                                // The request dialog reports back under request code 2.
                                requestDialog.buildDefaultDialog().startResult(getActivity(), 2);
                            }
                        }
                    }
                }
                break;
            case 2:
                // Code 2 collects results from upload, receipt, refresh and retry requests. The
                // first half, if present, is a message dialog to show, and the second is a
                // selection that is rebound without scroll.
                Pair hit = BaseRequest.pairFor(resultCode, result);
                if (hit.first!=null) {
                    ((MessageDialog) hit.first).show(getContext());
                }
                if (hit.second!=null) {
                    boolean updateItem, scrollToComment, dismissDialog;
                    updateItem = true;
                    scrollToComment = false;
                    dismissDialog = false;
                    this.bindItem(toItem((ItemRepository.ItemSelection) hit.second), updateItem, scrollToComment, dismissDialog);
                }
                return true;
            case 7:
            // Any running lazy loader is stopped before the detail page opens; code 7 marks the
            // detail as forced.
            case 3:
                this.removeLazyLoader(true);
                this.openDetail(resultCode, result, requestCode == 7);

                break;
            case 4:
                // Unpacks the pending request and forced flag that openDetail packed, and starts
                // polling with request code 5, passing the forced flag on.
                ConnectFlowActivity.PendingRequest request = null;
                boolean forced = false;
                {
                    BundleAccessor args = DeviceDetailPage.buildDialogArgs(getContext(), result);
                    if (args != null) {
                        request = (ConnectFlowActivity.PendingRequest) args.getParcelable(detailKey);
                        forced = args.getBoolean(detailModeKey);
                    }
                }

                if (request!=null) {
                    ResultData resultData = null;
                    if (forced) {
                        resultData = new ResultData(ResultData.EMPTY_IDS);
                        resultData.putBoolean(detailModeKey, true);
                    }
                    PollingActivity.startForResultFromRequest(getActivity(), 5, request, true, resultData);
                }
                break;
            case 5:

                {
                    // A forced flag returned from polling marks a lazy reload pending, which
                    // onResume3 starts with the normal 3000 ms delay since bit 8 is not set.
                    BundleAccessor args = ActivityDelegate.newHelper(getContext(), result);
                    if (args!=null) {
                        if (args.getBoolean(detailModeKey)) {
                            this.state.setFlag(4);
                        }
                    }
                }
                break;

            case 6:
                // Result of the text input opened from the popup anchor. After bindItem,
                // this.adapter is the current adapter, which then scrolls to the returned pipe
                // when its name has text.
                Pair sourceResult = TextInputSubpage.ListChoice.pickResult(resultCode, result);
                if (sourceResult!=null) {
                    boolean updateItem, scrollToComment, dismissDialog;
                    updateItem = true;
                    scrollToComment = false;
                    dismissDialog = false;
                    bindItem(toItem((ItemRepository.ItemSelection) sourceResult.second), updateItem, scrollToComment, dismissDialog);
                    if (adapter != null && StringUtils.hasText((CharSequence) sourceResult.first)) {
                        adapter.scrollToPipe(getActivity(), (String) sourceResult.first, true, recyclerView);
                    }
                }
                break;
            case 8:
                // Popup and dialog results for codes 8 and 9 are handed to the current adapter, if
                // there is one.
                PipeTreeAdapter pipeTreeAdapter = this.adapter;
                if (pipeTreeAdapter !=null) {
                    pipeTreeAdapter.onPopupSelected(getActivity(), resultCode, result);
                }
                break;
            case 9:
                pipeTreeAdapter = this.adapter;
                if (pipeTreeAdapter !=null) {
                    pipeTreeAdapter.onDialogResult(getActivity(), resultCode, result);
                }
                break;
            case 10:
                // Code 10 returns from the read-only copy opened by the favorite button. Bits 4
                // and 8 make the next onResume3 reload at once without delay.
                state.setFlag(4 | 8);
                break;
            default:
                return super.onActivityResult(requestCode, resultCode, result);
        }
        return true;
    }


    @Override
    protected final void onCreate2(ResourceActivity bundle) {
        SimpleResultFragment<?, ItemRepository> lazyLoader;
        SavedState state = null;
        ItemHolder<ItemRepository> initialLoaderId = null;
        SimpleResultFragment.SimpleActivityResultFragment<?, ItemRepository> loaderId = null;
        super.onCreate2(bundle);
        this.args = (Arguments) getActivityParams().getParcelable(argsKey);
        if (bundle!=null) {
            state = (SavedState) bundle.getParcelable(stateKey);
            initialLoaderId = (ItemHolder<ItemRepository>) bundle.getComponent(loaderKey);
            loaderId = (SimpleResultFragment.SimpleActivityResultFragment<?, ItemRepository>) bundle.getComponent(sessionKey);
            this.lazyLoader = (SimpleResultFragment<?, ItemRepository>) bundle.getComponent(lazyLoaderKey);
        }
        if (state==null) {
            state = new SavedState();
        }
        this.state = state;

        // The holder is reused after recreation and added as a new component only on a first
        // start.
        ItemHolder<ItemRepository> initialLoader = initialLoaderId != null ? initialLoaderId : this.getOrAddComponent(loaderKey, new ItemHolder<ItemRepository>());
        this.itemHolder = initialLoader;
        ItemRepository item = initialLoader.get();

        SimpleResultFragment.SimpleActivityResultFragment<?, ItemRepository> initialLoadSession;
        // With bit 1 set and an item already held, no session is needed; a stale session is
        // removed and the held item is bound below. A restored session keeps running, and only a
        // first start creates a new one.
        if (state.hasFlag(1) && item!=null) {
            if (loaderId!=null) {
                this.removeComponent(sessionKey);
            }
            initialLoadSession = null;
        }
        else if (loaderId!=null) {
            initialLoadSession = loaderId;
        }
        else {
            initialLoadSession = this.getOrAddComponent(sessionKey, SimpleResultFragment.SimpleActivityResultFragment.ofCallback(this.createLoaderArgs().createProcessor(this.getThreadSafeContext())));
        }

        DeviceConfig deviceConfig = AppConfig.connectSectionForHolder(this);
        boolean isReadOnly = this.args.isReadOnly();

        // Must be computed before the views are set up, since button visibility and bindItem
        // depend on it.
        this.isWide = !this.args.settings.checkRequest(this);

        setContentLayout(ViewIds2.listing_page);
        this.titleView = (TextView) findViewByIdChecked(ViewIds.title);
        this.shareButton = (ImageView) findViewByIdChecked(ViewIds.share_button);
        ViewUtils.setImageResource(this.shareButton, isReadOnly ? deviceConfig.getInfoIcon() : deviceConfig.getEditIcon());
        this.favoriteButton = (ImageView) findViewByIdChecked(ViewIds.favorite_button);
        ViewUtils.setImageResource(this.favoriteButton, deviceConfig.getTreeIcon());
        this.recyclerView = (CsRecyclerViewLinear) findViewByIdChecked(ViewIds.recycler_view);
        // The share button shows in wide mode or in read-only mode, where it opens the info page.
        ViewUtils.setVisibleIf(this.isWide || this.args.isReadOnly(), this.shareButton);
        ViewUtils.setClickListeners(this, shareButton, favoriteButton);

        // While the initial session loads, the ContentLayout delivers the item through deliver.
        if (initialLoadSession!=null) {
            this.findViewByTypeChecked(ContentLayout.class).runTask(initialLoadSession, new DeliveryCallback<>(this));
        }
        else {
            boolean updateItem, scrollToComment, dismissDialog;
            updateItem = false;
            scrollToComment = false;
            dismissDialog = false;
            this.bindItem(item, updateItem, scrollToComment, dismissDialog);
        }

        // A restored lazy loader is dropped while the initial session still runs, since the
        // session will deliver the item. Otherwise its listener is attached again and it is
        // started.
        if ((lazyLoader = this.lazyLoader)!=null) {
            if (initialLoadSession!=null) {
                this.removeLazyLoader(true);
            }
            else {
                lazyLoader.addListenerAndStart(this);
            }
        }
    }

    @Override
    protected final void onFinish2() {
        if (DebugLog.enabled) {
            DebugLog.log(this, "onFinish starts");
        }
        if (this.isTopLevel()) {
            if (DebugLog.enabled) {
                DebugLog.log(this, "onFinish 1");
            }
            ItemRepository device = this.itemHolder.get();
            if (DebugLog.enabled) {
                DebugLog.log(this, "onFinish 2");
            }
            if (device==null) {
                this.setResultCodeOnly(Activity.RESULT_CANCELED);
            }
            else if (this.args.isReadOnly()) {
                this.setResultCodeOnly(Activity.RESULT_OK);
            }
            else {
                IntentResult result = IntentResult.createEmpty();
                result.putParcelable(itemKey, device.getDocumentStore());
                this.setResultCodeAndData(Activity.RESULT_OK, result);
            }
        }
        if (DebugLog.enabled) {
            DebugLog.log(this, "onFinish ends");
        }
        super.onFinish2();
    }

    @Override
    protected final void onPause3() {
        Activity activity = this.getActivity();
        boolean removeLazyLoader;
        removeLazyLoader = !activity.isChangingConfigurations() && activity.hasWindowFocus();
        if (DebugLog.enabled) {
            DebugLog.log(this, "onPause: removeLazyLoader: " + removeLazyLoader);
        }
        if (removeLazyLoader) {
            state.setFlag(16);
            removeLazyLoader(false);
        }
        super.onPause3();
    }

    @Override
    protected final void onResume3() {
        super.onResume3();
        if (this.resumePending) {
            this.resumePending = false;
            if (this.state.hasFlag(16)) {
                this.state.setFlag(4);
            }
        }
        this.state.clearFlag(16);
        if (this.state.hasFlag(4)) {
            this.startLazyLoader();
        }
    }

    @Override
    protected final void onSaveState(Bundle2 state) {
        super.onSaveState(state);
        state.putParcelable(stateKey, this.state);
    }

    @Override
    protected final void onStart2() {
        // Marks the coming resume as following a start; onResume3 uses this for bit 16.
        super.onStart2();
        resumePending = true;
    }

    @Override
    public final void onRefresh() {
        ItemRepository items = this.itemHolder.get();
        if (items!=null) {
            new ReportRequests.ParcelableRequest<>(this.createLoaderArgs()).buildDefaultDialog().startResult(getActivity(), 2);
        }
    }

    @Override
    protected final void onStop2() {
        // A resume without a new start should not treat bit 16 as a restart request.
        this.resumePending = false;

        super.onStop2();
    }

    @Override
    public final void onRetry() {
        if (this.args.isReadOnly()) {
            ItemRepository item = this.itemHolder.get();
            if (item!=null) {
                final XmlPayloadRequest request = new XmlPayloadRequest(this.getContext(), item, this.args.settings);
                new ReportRequests.ParcelableRequest<>(request).buildDefaultDialog().startResult(getActivity(), 2);
            }
        }
    }

    @Override
    public final void onClick(View currentFocus) {
        if (currentFocus!=null) {
            if (currentFocus == this.shareButton) {
                if (this.args.isReadOnly()) {
                    ImageTextSubpageActivity.startWithPrimaryImageAndIndex(this.getContext(), StringIds.readonly_info, true, DrawableIds.PRIMARY);
                }
                else {
                    ItemRepository item = this.itemHolder.get();
                    if (item!=null) {
                        Contact itemPart = item.getDocumentStore();
                        this.accept(new PageLink(1, itemPart.getId()), itemPart.getName());
                    }
                }
            }
            else if (currentFocus == this.favoriteButton) {
                ItemRepository item = this.itemHolder.get();
                if (item!=null) {
                    Contact itemPart = item.getDocumentStore();
                    (new Arguments(itemPart.getId(), this.args.settings).markReadOnly()).startResult(this.getActivity(), 10);
                }
            } else if (currentFocus == this.popupAnchor) {
                ItemRepository item = this.itemHolder.get();
                if (item!=null) {
                    TextInputSubpage.launch(this.getActivity(), 6, new TextInputSubpage.ListChoice(item, this.args.settings));
                }
            }
        }
    }



    @Override
    protected final boolean requiresSession() {
        return true;
    }

}
