/*
 * Loads a cart page, a login and a device config in a background loader, lists the page's
 * contacts, and narrows that list by the search field's text on a second background task.
 * SearchArguments carries the launch flags and an optional preselected item and search page in a
 * Bundle; SearchState is saved with the page and holds one-time flags, paging state and a version
 * counter. onCreate2 restores the state and reuses or creates the loader; deliver rebuilds the
 * adapter and then chooses between a notice dialog, an editor launch and the QR screen.
 * startSearch tags each filter job with a new version, and accept and applyResult apply only
 * results whose version is still current. Dialog and screen results return through
 * onActivityResult by request code.
 */
package app.ui.subpage;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.briterex.api.BriteRexLogin;
import app.subpage.GuardedSubpageActivity;
import app.config.AppConfig;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;
import app.resources.ids.ViewIds2;
import app.ui.subpage2.BaseSubpage;
import app.ui.subpage2.BriteRexUnlockScreen;
import app.ui.subpage2.QrCodeScreen;
import app.contact.sync.data.ContactFileCache;
import app.shop.cart.CartSession;
import app.contact.sync.model.Contact;
import app.contact.sync.model.UserAccount;
import app.shop.cart.view.CartPage;
import app.chart.model.NetworkEntry;
import app.device.config.DeviceConfig;
import app.devices.pipes.list.ItemListAdapter;
import app.core.ListUtils;
import app.core.Session;
import app.core.StringUtils;
import app.core.storage.Consumer;
import app.data.model.ActivityHost;
import app.data.model.BitUtils;
import app.data.model.Bundle2;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import android.util.Pair;
import app.data.model.ParcelUtils;
import app.data.model.ResourceActivity;
import app.data.model.ResourceContext;
import app.data.model.Triple;
import api.crypto.request.ApiCall;
import api.crypto.request.LoginSession;
import app.net.operation.AsyncTask;
import app.net.operation.ParamTask;
import d.a.d.m.task.function.Task;
import app.ui.worker.Interruptible;
import app.ui.worker.ResultFragment;
import app.ui.worker.SimpleResultFragment;

import de.zentedor.syr.connect.ui.activity.reflected.UiReflectedSubpageActivityItem;
import de.zentedor.syr.connect.ui.view.UiInfoableButtonView;
import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.DialogLauncher;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.HeaderFooterRecyclerView;
import de.zentedor.tools.ui.ViewUtils;
import de.zentedor.tools.ui.support.IntentResult;
import de.zentedor.tools.ui.support.ResultDispatch;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/**
 * One instance handles clicks, editor actions, text and focus events, loader delivery, dialog
 * presses and filter-task completion. The view fields are set in onCreate2, and every handler uses
 * them after that.
 */
public final class SearchSubpageItem extends UiReflectedSubpageActivityItem implements View.OnClickListener,
        TextView.OnEditorActionListener, TextWatcher, View.OnFocusChangeListener,
        Consumer.Deliverer<SearchSubpageItem.SearchResult>, DialogLauncher.Builder.Listener,
        Consumer<SimpleResultFragment<?, Pair<Long, List<Contact>>>> {
    /**
     * Launch parameters. An int holds the mode bits: 1 is primary, 2 is secondary and 4 is
     * tracking. A Bundle holds the NetworkEntry under "d" and the CartPage under "s". Each
     * with-method returns this so calls can be chained.
     */
    public static final class SearchArguments extends ResultDispatch.ResultHolder implements Parcelable {
        public static final Creator<SearchArguments> CREATOR = new Creator<SearchArguments>() {
            @Override
            public final SearchArguments createFromParcel(final Parcel parcel) {
                return new SearchArguments(parcel);
            }

            @Override
            public final SearchArguments[] newArray(final int count) {
                return new SearchArguments[count];
            }
        };
        /**
         * Stays null until getItem first reads the bundle. A null reference means "not read yet",
         * while a reference that holds null means "read, no item", so the bundle is read only
         * once.
         */
        private AtomicReference<NetworkEntry> cachedItem;
        private AtomicReference<CartPage> cachedSearch = null;
        private int flags;
        private Bundle bundle;

        public SearchArguments() {
            super();
            this.flags = 0;
            this.bundle = null;
        }

        /**
         * Reads the flags and then the bundle, in the same order writeToParcel writes them. The
         * caches stay null, so the first getter call reads from the restored bundle. The class
         * loader is set so the bundle can rebuild the NetworkEntry and CartPage values it holds.
         */
        private SearchArguments(final Parcel parcel) {
            super();
            this.flags = ParcelUtils.readInt(parcel);
            this.bundle = ParcelUtils.readParcelableOfClass(parcel, Bundle.class);
            if (this.bundle != null) {
                this.bundle.setClassLoader(SearchArguments.class.getClassLoader());
            }
        }

        /**
         * Replaces the bundle. Both callers call it only when the bundle is null, so no stored
         * value is lost.
         */
        private final void ensureBundle() {
            this.bundle = new Bundle(SearchArguments.class.getClassLoader());
        }

        private final boolean isTrackingEnabled() {
            return BitUtils.isSet(this.flags, 4);
        }

        /**
         * Creates a host for SearchSubpageItem and stores this object under argsKey, which is
         * where onCreate2 reads it back. The host is marked as reflected only when bit 4 was set
         * through withTrackingEnabled.
         */
        @Override
        public final ActivityHost buildResult(final Context context) {
            final ActivityHost host = UiReflectedSubpageActivityItem.newBuilder(context, SearchSubpageItem.class);
            host.putParcelable(SearchSubpageItem.argsKey, this);
            if (this.isTrackingEnabled()) {
                UiReflectedSubpageActivityItem.markReflected(host);
            }

            return host;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        /**
         * Reads "d" from the bundle on the first call only. Later calls return the cached value,
         * which withItem keeps up to date. With no bundle the result is null.
         */
        final NetworkEntry getItem() {
            if (this.cachedItem == null) {
                this.cachedItem = new AtomicReference<>(
                        this.bundle == null ? null : (NetworkEntry) this.bundle.getParcelable("d"));
            }

            return this.cachedItem.get();
        }

        final CartPage getSearch() {
            if (this.cachedSearch == null) {
                this.cachedSearch = new AtomicReference<>(this.bundle == null ? null : (CartPage) this.bundle.getParcelable("s"));
            }

            return this.cachedSearch.get();
        }

        /**
         * Bit 2 is set by withSecondaryMode. Because the flags are combined with OR, both modes
         * can be set at once. onActivityResult and onPressed test primary before secondary.
         */
        final boolean isSecondaryMode() {
            return BitUtils.isSet(this.flags, 2);
        }

        final boolean isPrimaryMode() {
            return BitUtils.isSet(this.flags, 1);
        }

        /**
         * Updates the cache only if a getter has already created it; otherwise the next getItem
         * call reads the bundle. A bundle is created only for a non-null item. A null item with no
         * bundle leaves everything unchanged, and getItem then returns null.
         */
        public final SearchArguments withItem(final NetworkEntry item) {
            if (this.cachedItem != null) {
                this.cachedItem.set(item);
            }

            if (this.bundle == null && item != null) {
                this.ensureBundle();
            }

            if (this.bundle != null) {
                this.bundle.putParcelable("d", item);
            }

            return this;
        }

        public final SearchArguments withSecondaryMode() {
            this.flags |= 2;
            return this;
        }

        public final SearchArguments withPrimaryMode() {
            this.flags |= 1;
            return this;
        }

        /**
         * Writes only the flags and the bundle. The cached references are not written, so the
         * restored copy reads the bundle again.
         */
        @Override
        public final void writeToParcel(final Parcel parcel, final int flags) {
            ParcelUtils.writeInt(parcel, this.flags);
            ParcelUtils.writeParcelable(parcel, this.bundle);
        }

        /**
         * Uses the same pattern as withItem, but with key "s" and the cachedSearch reference.
         */
        public final SearchArguments withSearch(final CartPage search) {
            if (this.cachedSearch != null) {
                this.cachedSearch.set(search);
            }

            if (this.bundle == null && search != null) {
                this.ensureBundle();
            }

            if (this.bundle != null) {
                this.bundle.putParcelable("s", search);
            }

            return this;
        }

        public final SearchArguments withTrackingEnabled() {
            this.flags |= 4;
            return this;
        }
    }

    /**
     * Input to the fetch function. isFresh is true while state flag 1 is unset, meaning no
     * delivery has happened yet. Only a fresh fetch uses the search page and the item from args.
     */
    private static final class SearchInput {
        final ResourceContext context;
        final SearchArguments args;
        final boolean isFresh;

        private SearchInput(final ResourceContext context, final SearchArguments args, final boolean isFresh) {
            super();
            this.context = context;
            this.args = args;
            this.isFresh = isFresh;
        }
    }

    /**
     * Output of the fetch, passed to deliver. selection is non-null only on a fresh fetch whose
     * item name matched a contact in the page.
     */
    static final class SearchResult {
        final DeviceConfig session;
        final CartPage items;
        final BriteRexLogin meta;
        final Pair<Contact, NetworkEntry> selection;

        SearchResult(
                final DeviceConfig session,
                final CartPage items,
                final BriteRexLogin meta,
                final Pair<Contact, NetworkEntry> selection) {
            super();
            this.session = session;
            this.items = items;
            this.meta = meta;
            this.selection = selection;
        }
    }

    /**
     * Saved under stateKey in onSaveState and read back in onCreate2. Flag bit 1 marks that the
     * first delivery is done, bit 2 that the secondary-mode QR launch has happened, and bit 4 that
     * the notice dialog was shown.
     */
    private static final class SearchState implements Parcelable {
        public static final Creator<SearchState> CREATOR = new Creator<SearchState>() {
            @Override
            public final SearchState createFromParcel(final Parcel parcel) {
                return new SearchState(parcel);
            }

            @Override
            public final SearchState[] newArray(final int count) {
                return new SearchState[count];
            }
        };
        /**
         * Starts at Long.MAX_VALUE, so the first nextVersion call returns Long.MIN_VALUE and the
         * second returns Long.MIN_VALUE + 1.
         */
        private long version = Long.MAX_VALUE;
        private int flags;
        ApiCall.ShowOnceHandler pagingState;

        SearchState() {
            super();
            this.flags = 0;
            this.pagingState = new ApiCall.ShowOnceHandler();
        }

        /**
         * Reads the flags, the paging state and the version in exactly the order writeToParcel
         * writes them. Changing one order requires changing the other.
         */
        private SearchState(final Parcel parcel) {
            super();
            this.flags = ParcelUtils.readInt(parcel);
            this.pagingState = new ApiCall.ShowOnceHandler(parcel);
            this.version = ParcelUtils.readLong(parcel);
        }

        final void addFlag(final int bits) {
            this.flags |= bits;
        }

        // Wraps around to Long.MIN_VALUE instead of overflowing
        final long nextVersion() {
            // Uses the same lock as isCurrentVersion. Java does not guarantee that writes to a
            // long are atomic, so a reader on another thread could otherwise see a half-written
            // value.
            synchronized (this) {
                if (this.version == Long.MAX_VALUE) {
                    this.version = Long.MIN_VALUE;
                } else {
                    ++this.version;
                }

                return this.version;
            }
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        // Returns whether the bits were already set and sets them afterwards
        final boolean requireFlag(final int bits) {
            final boolean hasBits = this.hasFlag(bits);
            if (!hasBits) {
                this.addFlag(bits);
            }

            return hasBits;
        }

        final boolean hasFlag(final int bits) {
            return BitUtils.isSet(this.flags, bits);
        }

        /**
         * Compares against the latest version handed out. Once a newer filter job has started, a
         * result tagged with any earlier version gives false.
         */
        final boolean isCurrentVersion(final long version) {
            synchronized (this) {
                return version == this.version;
            }
        }

        /**
         * onActivityResult passes 6, which clears bits 2 and 4 together (6 = 2 | 4).
         */
        final void clearFlag(final int bits) {
            this.flags &= ~bits;
        }

        @Override
        public final void writeToParcel(final Parcel parcel, final int flags) {
            ParcelUtils.writeInt(parcel, this.flags);
            this.pagingState.writeToParcel2(parcel);
            ParcelUtils.writeLong(parcel, this.version);
        }
    }

    /**
     * Component and parcel keys: args from the launch parameters, the saved state, the fetch
     * loader and the filter task.
     */
    private static final int argsKey = ViewIds.search_args;
    private static final int stateKey = ViewIds.search_state;
    private static final int loaderKey = ViewIds.search_loader;
    private static final int searchKey = ViewIds.search_task;
    /**
     * Copies the full list from job.third so the loader's own list stays untouched, then removes
     * the entries that do not match the query job.second. The result is paired with the version
     * job.first, so callers can discard it if a newer search has started since.
     */
    private static final Task.ParameterizedTask<Interruptible, Pair<Long, List<Contact>>, Triple<Long, String, List<Contact>>> createResultMerger =
            (interruptible, job) -> {
                final List<Contact> list = new ArrayList<>(job.third);
                Contact.removeNonMatching(interruptible, list, job.second);
                Interruptible.InterruptibleHelper.checkInterrupted(interruptible);
                return new Pair<>(job.first, list);
            };
    private SearchArguments args;
    private SearchState state;
    /**
     * The fetch fragment. Its getData stays null until the fetch finishes; requiresSession, the
     * info button and startSearch all depend on this.
     */
    private SimpleResultFragment.SimpleActivityResultFragment<?, SearchResult> loader;
    private View filterToggle;
    private View actionButton;
    private View clearButton;
    private View searchIcon;
    private EditText searchField;
    private TextView titleView;
    private UiInfoableButtonView infoButton;
    private HeaderFooterRecyclerView resultList;
    /**
     * The filter fragment, which may be taken over from the activity in onCreate2. Its tag holds
     * the query and result holder managed by getCacheHolder.
     */
    private SimpleResultFragment<AsyncTask.SimpleAsyncTask<Pair<Long, List<Contact>>>, Pair<Long, List<Contact>>> pendingSearch;
    private ItemListAdapter adapter;
    /**
     * Starts true. onCreate2 sets it to false until onStateRestored, and deliver turns it off
     * while the adapter is rebuilt. It gates afterTextChanged, onEditorAction and onFocusChange.
     */
    private boolean textChangesEnabled;

    public SearchSubpageItem() {
        super();
        this.pendingSearch = null;
        this.adapter = null;
        this.textChangesEnabled = true;
    }

    private static final AsyncTask.SimpleAsyncTask<Pair<Long, List<Contact>>> newSearchLoader(final Triple<Long, String, List<Contact>> job) {
        return new AsyncTask.SimpleAsyncTask<>(new ParamTask<>(createResultMerger, job));
    }

    /**
     * Does nothing until deliver has created the adapter. The unfiltered list is taken from the
     * loader's data, so before the fetch finishes it is null.
     */
    private final void startSearch(final String query) {
        if (this.adapter != null) {
            final SearchResult result = this.loader.getData();
            List<Contact> all;
            if (result == null) {
                all = null;
            } else {
                all = result.items.getCartItems().getItems();
            }

            synchronized (this) {
                // An empty list or a query without text cancels any running filter, drops the
                // fragment, and hands the unfiltered list to the adapter. If no filter was
                // pending, nothing changes.
                if (ListUtils.isEmpty(all) || !StringUtils.hasText(query)) {
                    if (this.pendingSearch != null) {
                        this.cancelLoader(SearchSubpageItem.searchKey);
                        this.pendingSearch = null;
                        this.adapter.setItems(all, true);
                    }
                } else {
                    // A new job starts only when there is no filter fragment or the query differs
                    // from the one last recorded. Typing a query and then pressing the search
                    // action with the same text starts only one job.
                    final boolean resume = this.pendingSearch == null
                            || !StringUtils.areEqual(query, SearchSubpageItem.getCacheHolder(this.pendingSearch).first.get());
                    if (resume) {
                        // Each job takes a new version, which makes every result from an earlier
                        // job stale.
                        final AsyncTask.SimpleAsyncTask<Pair<Long, List<Contact>>> job = SearchSubpageItem.newSearchLoader(new Triple<>(
                                this.state.nextVersion(), query, all));
                        final Pair<AtomicReference<String>, AtomicReference<List<Contact>>> holder;
                        // The first search registers a new fragment under searchKey. Later
                        // searches reuse that fragment and swap in the new job with setThread, so
                        // the holder in its tag stays attached.
                        if (this.pendingSearch == null) {
                            holder = SearchSubpageItem.getCacheHolder(this.pendingSearch =
                                    this.getOrAddComponent(
                                            SearchSubpageItem.searchKey,
                                            SimpleResultFragment.of(job)));
                        } else {
                            holder = SearchSubpageItem.getCacheHolder(this.pendingSearch);
                            this.pendingSearch.setThread(job);
                        }

                        synchronized (this) {
                            // Recording the query before the job starts lets the next startSearch
                            // call detect a repeat of the same query.
                            holder.first.set(query);
                        }

                        // Registers this instance as the consumer, so accept receives the finished
                        // pair.
                        this.pendingSearch.addListenerAndStart(this);
                    } else if (DebugLog.enabled) {
                        DebugLog.log(this, new StringBuilder().append("currently searching for \"").append(query).append("\"")
                                .toString());
                    }
                }
            }
        }
    }

    // Returns the query/result holder attached to the fragment, creating it when missing
    private static final Pair<AtomicReference<String>, AtomicReference<List<Contact>>> getCacheHolder(final SimpleResultFragment<?, ?> fragment) {
        // Locks on the fragment so that two threads cannot attach two different holders to it.
        synchronized (fragment) {
            final Pair<AtomicReference<String>, AtomicReference<List<Contact>>> cache = fragment.getTagAs(Pair.class);
            final AtomicReference<String> query = cache == null ? null : ClassNames.cast(cache.first, AtomicReference.class);
            final AtomicReference<List<Contact>> all = cache != null ? ClassNames.cast(cache.second, AtomicReference.class) : null;
            // A tag is reused only when both references are present. Otherwise it is replaced by a
            // new empty holder, and any earlier query and result are lost.
            if (query != null && all != null) {
                return cache;
            }

            final Pair<AtomicReference<String>, AtomicReference<List<Contact>>> created =
                    new Pair<>(new AtomicReference<>(), new AtomicReference<>());
            fragment.setTag(created);
            return created;
        }
    }

    /**
     * Runs on the UI thread after accept. It checks the version again because a newer search may
     * have started in the meantime. Storing the list in the holder lets deliver rebuild a new
     * adapter with the filtered list.
     */
    private void applyResult(final Pair<Long, List<Contact>> value, final SimpleResultFragment<?, ?> fragment) {
        if (!this.isFinishing() && this.state.isCurrentVersion(value.first)) {
            final Pair<AtomicReference<String>, AtomicReference<List<Contact>>> cache = SearchSubpageItem.getCacheHolder(fragment);
            synchronized (this) {
                cache.second.set(value.second);
            }

            this.adapter.setItems(value.second, true);
        }
    }

    private static final ParamTask<Session, SearchResult, SearchInput> newFetchLoader(final SearchInput input) {
        return new ParamTask<>(SearchSubpageItem.createFetchFunction(), input);
    }

    /**
     * Steps run in this order: device config, login session, search page, BriteRexLogin, and the
     * optional selection. An interruption check between steps stops a cancelled load before its
     * next step.
     */
    private static final Task.ParameterizedTask<Session, SearchResult, SearchInput> createFetchFunction() {
        return (session, input) -> {
            final DeviceConfig wifi = AppConfig.wifiCacheFor(input.context);
            Interruptible.InterruptibleHelper.checkInterrupted(session);
            final LoginSession login = ContactFileCache.getOrCreate(input.context);
            Interruptible.InterruptibleHelper.checkInterrupted(session);
            Pair<Contact, NetworkEntry> selection = null;
            CartPage search;
            // The preselected search page from args is used only on a fresh fetch. After the first
            // delivery, every reload queries the server.
            if (input.isFresh) {
                search = input.args.getSearch();
                Interruptible.InterruptibleHelper.checkInterrupted(session);
            } else {
                search = null;
            }

            // The request's user name and value come from the stored login and password. The call
            // is run and closed under the loader session, so an interruption can end it.
            if (search == null) {
                final CartSession cart = new CartSession(input.context);
                cart.applyCode(input.context);
                cart.getUser().setName(login.getCredentials().getLogin())
                        .setValue(login.getCredentials().getPassword(input.context.getContext()));
                search = Task.Runner.runAndClose(session,
                        new ApiCall<>(cart, CartPage.class).setTimeout(StringIds.request_message).execute(input.context));
            }

            Interruptible.InterruptibleHelper.checkInterrupted(session);
            final BriteRexLogin meta = BriteRexLogin.getInstance(input.context.getContext());
            Interruptible.InterruptibleHelper.checkInterrupted(session);
            // On a fresh fetch, the contact is looked up by the item's name. A selection exists
            // only when both the item and a matching contact are present.
            if (input.isFresh) {
                final NetworkEntry item = input.args.getItem();
                Contact contact;
                if (item != null) {
                    contact = search.getCartItems().findByText(session, item.getName());
                    Interruptible.InterruptibleHelper.checkInterrupted(session);
                } else {
                    contact = null;
                }

                if (contact != null) {
                    selection = new Pair<>(contact, item);
                }
            }

            return new SearchResult(wifi, search, meta, selection);
        };
    }

    /**
     * onCreate2 registers this fragment under loaderKey and attaches it to the DialogLauncher.
     */
    private static final SimpleResultFragment.SimpleActivityResultFragment<?, SearchResult> newLoaderSpec(final SearchInput input) {
        return SimpleResultFragment.SimpleActivityResultFragment.ofCallback(SearchSubpageItem.newFetchLoader(input));
    }

    @Override
    public final void accept(final SimpleResultFragment<?, Pair<Long, List<Contact>>> fragment) {
        // Ignores callbacks from any fragment other than the current pendingSearch, and any that
        // arrive before deliver has created the adapter.
        if (fragment == this.pendingSearch && this.adapter != null) {
            final Pair<Long, List<Contact>> value = fragment.getData();
            if (value != null && this.state.isCurrentVersion(value.first)) {
                this.runOnUi(() -> this.applyResult(value, fragment));
            }
        }
    }

    @Override
    public final void deliver(final SearchResult result) {
        final DeviceConfig session = result.session;
        final CartPage items = result.items;
        final BriteRexLogin meta = result.meta;
        final UserAccount user = items.getUserAccount();
        boolean pending = true;
        // Flag 1 survives in the saved state. After a page recreation, firstDelivery is false, so
        // the result code, the clear-button fix and the editor launch are not repeated.
        final boolean firstDelivery = !this.state.requireFlag(1);
        if (firstDelivery) {
            this.setResultCodeOnly(-1);
        }

        this.filterToggle.setActivated(items.getUserAccount().getLoggedIn());
        ViewUtils.setTextSafe(this.titleView, user.getName());
        ViewUtils.setVisibilityState(
                this.infoButton,
                user.checkResponse(session) || user.matchesNames(this.getContext()));
        final boolean isBackgroundSearch = meta.hasUserCode();
        // When textChangesEnabled is true, text events are handled. It is turned off while the
        // adapter is rebuilt and restored afterwards.
        final boolean enabled = this.textChangesEnabled;
        this.textChangesEnabled = false;
        final SimpleResultFragment<AsyncTask.SimpleAsyncTask<Pair<Long, List<Contact>>>, Pair<Long, List<Contact>>> pendingSearch =
                this.pendingSearch;
        List<Contact> value;
        Pair<Long, List<Contact>> result2;
        if (pendingSearch == null) {
            value = null;
            result2 = null;
        } else {
            result2 = pendingSearch.getData();
            // Uses the finished filter result if there is one; otherwise it uses the list last
            // stored by applyResult. This way a rebuilt adapter keeps showing the filtered items
            // instead of the full list.
            value = result2 != null ? result2.second : SearchSubpageItem.getCacheHolder(pendingSearch).second.get();
        }

        // A new adapter is built on every delivery, and startSearch uses it from then on.
        this.adapter = new ItemListAdapter(4, items, value);
        this.resultList.setAdapter(this.adapter);
        // On the first delivery, text already in the field means the clear button must show and
        // the search icon must hide.
        if (firstDelivery && StringUtils.hasText(this.searchField.getText())) {
            ViewUtils.setVisibilityState(this.clearButton, true);
            ViewUtils.setVisibilityState(this.searchIcon, false);
        }

        this.textChangesEnabled = enabled;
        // A user code in BriteRexLogin hides the content and shows a notice once, with request code
        // 2. The later steps are skipped.
        if (isBackgroundSearch) {
            ViewUtils.setVisibleIf(false, this.getContentView());
            // requireFlag(4) returns true from the second call on, so the notice with request code
            // 2 is shown once for each saved state.
            if (!this.state.requireFlag(4)) {
                ((MessageDialog) new MessageDialog().setTitle(StringIds.notice_title).setMessage(StringIds.notice_message)
                        .setPositiveButton(StringIds.notice_confirm).setNegativeButton(StringIds.notice_cancel))
                        .show(this.getActivity(), 2, DialogResult.STANDARD);
            }

            pending = false;
        }

        // Launches the editor only on the first delivery, outside secondary mode and when no
        // notice was shown. pending is cleared even when there is no selection.
        if (pending && firstDelivery && !this.args.isSecondaryMode()) {
            final Pair<Contact, NetworkEntry> selection = result.selection;
            if (selection != null) {
                final ItemListAdapter adapter = this.adapter;
                if (adapter != null) {
                    adapter.launchEditor(this.getActivity(), selection.first, selection.second.getSelection());
                }
            }

            pending = false;
        }

        // Secondary mode hides the content and opens the QR screen by simulating a press on the
        // action button. Flag 2 limits this to once, until request code 3 clears it.
        if (pending && this.args.isSecondaryMode()) {
            ViewUtils.setVisibilityState(this.getContentView(), false);
            if (!this.state.requireFlag(2)) {
                this.onClick(this.actionButton);
            }
        }

        this.state.pagingState.show(items, this.getActivity());
        final ResultFragment searchFragment = this.pendingSearch;
        // When no filter exists yet, text in the field starts one. When a filter exists but its
        // result is missing or stale, listening is resumed so accept still gets the result.
        if (searchFragment == null) {
            final String query = StringUtils.toStringValue(this.searchField.getText());
            if (StringUtils.hasText(query)) {
                this.startSearch(query);
            }
        } else if (result2 == null || !this.state.isCurrentVersion(result2.first)) {
            searchFragment.addListenerAndStart(this);
        }
    }

    /**
     * Request codes are 1 from showErrorDialog, 2 from the notice dialog, 3 from
     * BriteRexUnlockScreen, 5 from TextInputSubpage and 6 from QrCodeScreen. A resultCode of -1
     * means success.
     */
    @Override
    protected final boolean onActivityResult(final int requestCode, final int resultCode, final IntentResult result) {
        // Each request code is handled and returns true; any other code goes to the superclass.
        if (requestCode != 1) {
            if (requestCode != 2) {
                if (requestCode != 3) {
                    if (requestCode != 5) {
                        if (requestCode != 6) {
                            return super.onActivityResult(requestCode, resultCode, result);
                        }

                        // Request code 6 reloads whatever the result was.
                        this.reload();
                        return true;
                    }

                    // Request code 5 reloads only on success.
                    if (resultCode == -1) {
                        this.reload();
                    }

                    return true;
                }

                // Clears the one-time markers for the notice dialog and the secondary-mode QR
                // launch, then restarts the page.
                this.state.clearFlag(6);
                this.getActivity().restartPage();
                return true;
            }

            // Confirming the notice opens the unlock screen with request code 3. Any other result
            // finishes the page with result 0.
            if (resultCode == -1) {
                BriteRexUnlockScreen.start(this.getActivity(), 3);
            } else {
                this.setResultCodeAndFinish(0);
            }

            return true;
        }

        // On success, the session tracker is refreshed first. Without a session the page reloads.
        // Otherwise, primary mode finishes with 0, secondary mode opens the guarded page, and the
        // default closes through ConnectSubpage. Any other result does nothing.
        if (resultCode == -1) {
            this.getSessionTracker().update(this);
            if (!this.hasSession()) {
                this.reload();
            } else if (this.args.isPrimaryMode()) {
                this.setResultCodeAndFinish(0);
            } else if (this.args.isSecondaryMode()) {
                GuardedSubpageActivity.openIfAccessible(this.getActivity());
            } else {
                ConnectSubpage.finishActivity(this.getActivity());
            }
        }

        return true;
    }

    @Override
    protected final void onCreate2(final ResourceActivity activity) {
        super.onCreate2(activity);
        // The args come from the launch parameters stored by SearchArguments.buildResult.
        this.args = (SearchArguments) this.getActivityParams().getParcelable(SearchSubpageItem.argsKey);
        SearchState value;
        SimpleResultFragment.SimpleActivityResultFragment<?, SearchResult> fragment;
        // When activity is non-null, the saved state and any existing filter fragment are taken
        // from it. When it is null, the result code is set to 0 and the state starts empty.
        if (activity != null) {
            value = (SearchState) activity.getParcelable(SearchSubpageItem.stateKey);
            this.pendingSearch = (SimpleResultFragment) activity.getComponent(SearchSubpageItem.searchKey);
        } else {
            this.setResultCodeOnly(0);
            value = null;
        }

        if (value == null) {
            value = new SearchState();
        }

        this.state = value;
        this.setContentLayout(ViewIds2.search_subpage);
        this.filterToggle = this.findViewByIdChecked(ViewIds.filter_toggle);
        this.titleView = (TextView) this.findViewByIdChecked(ViewIds.title);
        this.actionButton = this.findViewByIdChecked(ViewIds.action_button);
        this.searchField = (EditText) this.findViewByIdChecked(ViewIds.search_field);
        this.searchIcon = this.findViewByIdChecked(ViewIds.search_icon);
        this.clearButton = this.findViewByIdChecked(ViewIds.clear_button);
        this.infoButton = (UiInfoableButtonView) this.findViewByIdChecked(ViewIds.info_button);
        this.resultList = (HeaderFooterRecyclerView) this.findViewByIdChecked(ViewIds.result_list);
        ViewUtils.setVisibilityState(this.actionButton, false);
        // Text, editor and focus events stay ignored until onStateRestored turns them back on.
        this.textChangesEnabled = false;
        this.searchField.addTextChangedListener(this);
        this.searchField.setOnEditorActionListener(this);
        this.searchField.setOnFocusChangeListener(this);
        ViewUtils.setClickListeners(this, this.filterToggle, this.actionButton, this.searchIcon, this.clearButton, this.infoButton);
        if (activity != null) {
            fragment = (SimpleResultFragment.SimpleActivityResultFragment) activity.getComponent(SearchSubpageItem.loaderKey);
        } else {
            fragment = null;
        }

        // Reusing an existing loader component avoids starting the fetch again. A new loader
        // counts as fresh only if the state has no first delivery recorded.
        if (fragment == null) {
            final boolean isFresh = !value.hasFlag(1);
            fragment = this.getOrAddComponent(
                    SearchSubpageItem.loaderKey,
                    SearchSubpageItem.newLoaderSpec(new SearchInput(this.getThreadSafeContext(),
                            this.args, isFresh)));
        }

        this.loader = fragment;
        // Dialogs tied to the loader report presses to onPressed.
        this.getComponentOf(DialogLauncher.class).attach(fragment,
                new DialogLauncher.Builder<>(this).withListener(this));
    }

    @Override
    protected final void onStateRestored() {
        int length;
        final Editable editable = this.searchField.getText();
        if (editable == null) {
            length = 0;
        } else {
            length = editable.length();
        }

        // Sets the clear button and search icon from the restored text and focus before events are
        // turned on. For example, restored text "ab" without focus shows the clear button and
        // hides the icon.
        ViewUtils.setVisibilityState(this.clearButton, length > 0);
        ViewUtils.setVisibilityState(this.searchIcon, !this.searchField.hasFocus() && length == 0);
        this.textChangesEnabled = true;
        super.onStateRestored();
    }

    @Override
    public final void afterTextChanged(final Editable s) {
        // Shows the clear button only when there is text, then passes the text, or null, to
        // startSearch.
        if (this.textChangesEnabled) {
            ViewUtils.setVisibilityState(this.clearButton, s != null && s.length() > 0);
            this.startSearch(s == null ? null : s.toString());
        } else if (DebugLog.enabled) {
            DebugLog.log(this, "afterTextChanged blocked");
        }
    }

    @Override
    public final void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
    }

    @Override
    protected final void onSaveState(final Bundle2 activity) {
        super.onSaveState(activity);
        activity.putParcelable(SearchSubpageItem.stateKey, this.state);
    }

    @Override
    public final boolean onPressed(final DialogLauncher.Builder<?> dialog) {
        // Returning false in primary mode leaves the press unhandled. The other modes navigate
        // away and report it as handled.
        if (this.args.isPrimaryMode()) {
            return false;
        } else {
            if (this.args.isSecondaryMode()) {
                GuardedSubpageActivity.openIfAccessible(this.getActivity());
            } else {
                ConnectSubpage.finishActivity(this.getActivity());
            }

            return true;
        }
    }

    @Override
    public final void onClick(final View v) {
        if (v != null) {
            if (v == this.filterToggle) {
                BaseSubpage.showErrorDialog(this.getActivity(), 1);
            } else if (v == this.actionButton) {
                QrCodeScreen.start(this.getActivity(), 6);
            } else if (v == this.searchIcon) {
                this.searchField.requestFocus();
                ViewUtils.showSoftInput(this.searchField);
            } else if (v == this.clearButton) {
                // Clearing the text triggers afterTextChanged, which shows the unfiltered list.
                // Without focus, onFocusChange is called directly so the icon matches the empty
                // field.
                ViewUtils.clearText(this.searchField);
                if (!this.searchField.hasFocus()) {
                    this.onFocusChange(this.searchField, false);
                }

                ViewUtils.setFocusedState(this.searchField, true);
            } else if (v == this.infoButton) {
                // Does nothing until the fetch has delivered, because the account comes from the
                // loader's data.
                final SearchResult state = this.loader.getData();
                if (state != null) {
                    TextInputSubpage.launch(this.getActivity(), 5, new TextInputSubpage.ParcelChoice(state.items.getUserAccount()));
                }
            }
        }
    }

    @Override
    public final boolean onEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // Handles only action id 3, and only after the adapter exists. The same query as the
        // pending one does not start a second job.
        if (v == this.searchField && this.textChangesEnabled && actionId == 3 && this.adapter != null) {
            ViewUtils.hideSoftInput(v);
            this.startSearch(StringUtils.toStringValue(v.getText()));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final void onFocusChange(final View v, final boolean hasFocus) {
        // While the field has focus the search icon stays hidden. Without focus it shows only when
        // the field is empty.
        if (v == this.searchField && this.textChangesEnabled) {
            if (hasFocus) {
                ViewUtils.setVisibilityState(this.searchIcon, false);
            } else {
                final Editable text = this.searchField.getText();
                final int length = text == null ? 0 : text.length();
                ViewUtils.setVisibilityState(this.searchIcon, length == 0);
            }
        }
    }

    @Override
    public final void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
    }

    @Override
    protected final boolean requiresSession() {
        return this.loader.getData() != null;
    }
}
