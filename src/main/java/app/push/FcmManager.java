/*
 * Keeps one process-wide push-registration client whose state is loaded from and saved to a JSON
 * file, and synchronizes that state with a registration web service on a background thread.
 * Callers go through register or getInstance. These change PushClient fields, and each change ORs
 * a bit into pendingFlags. flushPending then saves the state, and only on success clears the bits,
 * and passes them to an optional PushCallback. TokenUploadThread turns the differences between
 * local state and the last confirmed RegistrationParams into POST requests. On success each Param
 * commits its value back into a ParamSlot, and per-endpoint RetryTimers hold off further attempts
 * after failures or Retry-After replies.
 */
package app.push;

import android.content.Context;
import android.os.Parcelable;

import app.core.DateFormatter;
import app.core.ListUtils;
import app.core.Session;
import app.core.StringUtils;
import app.core.storage.Consumer;
import app.data.model.ClassNames;
import app.data.model.CountryCode;
import app.data.model.DebugLog;
import app.data.model.JsonEncoder;
import app.data.model.JsonReader;
import app.data.model.LanguageCode;
import app.data.model.ObjectUtils;
import android.util.Pair;
import app.data.model.ResourceContext;
import app.data.model.VersionCheck;
import app.download.AbstractUrlLoader;
import app.download.StatusDownload;
import app.download.StoredFileLoader;
import app.download.StringParsingDownload;
import app.download.hooks.request.PostBody;
import app.download.hooks.handler.FailureHandler;
import app.download.hooks.handler.RequestModifier;
import app.download.hooks.handler.ResponseHandler;
import app.hash.model.SigningKey;
import app.data.model.hash.StorageSpecs;
import app.model.ParcelLoadable;
import app.model.StreamWriter;
import app.model.ThreadAttacher;
import app.jwt.sign.JwtEncoder;
import app.push.settings.AppConfig;

import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.DialogResult;
import de.zentedor.tools.ui.DialogBuilder;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class FcmManager {

    /**
     * Applies a change to the shared client, then saves it and starts an upload. The consumer runs
     * before flushPending so its changes are included in the saved file and in the flags passed to
     * the callback. The upload thread is started last so it builds its requests from the updated
     * state.
     */
    final static synchronized void register(ResourceContext context, Consumer<PushClient> consumer) {
        PushClient push = createClient(context);
        consumer.accept(push);
        push.flushPending(context);
        push.startUpdate(context);
    }

    /**
     * Reads the static field without taking the class lock and defers to the synchronized
     * createClient only when no client exists yet, so the common path needs no lock.
     */
    final static PushClient getInstance(ResourceContext.ContextHolder contextHolder) { return null == instance ? createClient(contextHolder.getThreadSafeContext()) : instance; }

    /**
     * Lazily builds the singleton under the class lock. A client whose file failed to parse is
     * discarded because onField may already have filled some of its fields. updateClientHash runs
     * before publication, so callers never see a client whose channel list has not been merged
     * with the current configuration.
     */
    final static synchronized PushClient createClient(ResourceContext context) {
        if (null == instance) {
            PushClient client = new PushClient();
            // fall back to a fresh client when the stored state cannot be read
            if (!client.tryRegister(context.getContext()))
                client = new PushClient();
            client.updateClientHash(context);
            instance = client;
        }
        return instance;
    }

    /**
     * Set once by createClient and reused for the life of the process.
     */
    private static PushClient instance = null;

    /**
     * Receives the OR of every change bit collected since the last successful save; bit 1 comes
     * from setPushMode, and the other bits come from the client or from individual registration
     * slots.
     */
    public static interface PushCallback {
        public void onEvent(ResourceContext context, Object source, int flags);
    }

    /**
     * Prompt that asks whether push should be used; its answer is stored as the client's push
     * mode.
     */
    public final static class PushPromptDialog extends DialogBuilder<PushPromptDialog> {

        /**
         * Rebuilds the dialog from a Parcel through the project's loadable creator, which obtains
         * a blank instance from newInstance.
         */
        public final static Parcelable.Creator<PushPromptDialog> CREATOR = new ParcelLoadable.LoadableCreator<PushPromptDialog>() {
            @Override
            protected final PushPromptDialog newInstance() { return new PushPromptDialog(); }
            @Override
            public final PushPromptDialog[] newArray(int size) { return new PushPromptDialog[size]; }
        };

        /**
         * Reports whether any PushPromptDialog has been constructed in this process, including one
         * restored from a Parcel.
         */
        static final boolean isInitialized() {
            synchronized (PushPromptDialog.class) {
                return initialized;
            }
        }

        /**
         * Maps the answer onto the push mode: positive gives 2 (enabled), negative gives 1
         * (disabled). Any other result, such as a dismissal, leaves the mode untouched so the user
         * can be asked again.
         */
        @Override
        protected final void notifyResult(DialogHost host, DialogResult result) {
            final Boolean useFcm;
            switch (result) {
                case drPositive:
                    useFcm = Boolean.TRUE;
                    break;
                case drNegative:
                    useFcm = Boolean.FALSE;
                    break;
                default:
                    useFcm = null;
                    break;
            }
            // register also saves the state and starts an upload, so the new mode is sent without
            // waiting for the next app start.
            if (null != useFcm) {
                register(host.getThreadSafeContext(), new Consumer<PushClient>() {
                    @Override
                    public void accept(PushClient client) {
                        client.setPushMode(useFcm.booleanValue() ? 2 : 1);
                    }
                });
            }
            // The base class is notified after the mode is stored, for each result including those
            // that changed nothing.
            super.notifyResult(host, result);
        }

        /**
         * Sets the static flag without the lock on the read and with it on the write; it is only
         * ever set to true, so a racing reader at worst sees false briefly.
         */
        PushPromptDialog() {
            if (!initialized) {
                synchronized (PushPromptDialog.class) {
                    initialized = true;
                }
            }
        }

        private static boolean initialized = false;
    }

    /**
     * Holds all persisted push state: mode, FCM token, user id, channel lists, the last confirmed
     * server registration and four retry timers. It is its own JSON reader and writer, and it is
     * the ParamListener that collects change bits. Public setters change fields under the instance
     * lock and record bits in pendingFlags; persistence happens only in flushPending.
     */
    public final static class PushClient implements JsonReader.ReadListener<AtomicReference<Long>>, JsonEncoder.JsonWritable, StreamWriter<OutputStream>, ParamListener, ThreadAttacher {

        /**
         * Fills this instance from the stored file. The AtomicReference collects the "sd" save
         * time so onFinished can check it once the whole document has been read.
         */
        private final boolean tryRegister(Context context) {
            return JsonReader.parse(new JsonReader.ParserConfig().withSource(storage.getFile(context)), new AtomicReference<Long>(null), this);
        }

        /**
         * Returns true for each field it consumed and false for unknown names, for each of the
         * three JSON shapes it accepts (plain values, string arrays and the "dtl" object).
         */
        @Override
        public final boolean onField(JsonReader reader, int level, AtomicReference<Long> expiry) {
            if (reader.isValueAt(level)) {
                if (reader.isNamed("psh"))
                    pushMode = reader.value().asInt();
                else if (reader.isNamed("atnn"))
                    notifyAtNight = reader.value().asBoolean();
                else if (reader.isNamed("tkn"))
                    token = reader.value().toString();
                else if (reader.isNamed("usr"))
                    userId = reader.value().toString();
                else if (reader.isNamed("ntfNr"))
                    notifyCount = reader.value().asInt();
                else if (reader.isNamed("sd"))
                    expiry.set(reader.value().asLong());
                else if (reader.isNamed("rdst"))
                    retryStartTimer.readExpiry(reader.value());
                else if (reader.isNamed("rdcc"))
                    retryCallTimer.readExpiry(reader.value());
                else if (reader.isNamed("rdcu"))
                    retryCurrentTimer.readExpiry(reader.value());
                else if (reader.isNamed("rd3p"))
                    retryThirdPartyTimer.readExpiry(reader.value());
                else
                    return false;
                return true;
            }
            else if (reader.isArrayAt(level)) {
                // The enabled and disabled channel lists are read as they were stored;
                // sortChannels only reorders after new channels are added.
                if (reader.isNamed("ntfEn"))
                    channelIds = reader.readStrings(new ArrayList<String>(), 0);
                else if (reader.isNamed("ntfDs"))
                    disabledChannels = reader.readStrings(new ArrayList<String>(), 0);
                else
                    return false;
                return true;
            }
            else if (reader.isObjectAt(level)) {
                // The nested registration record gets this client as its listener, so later
                // commits on it raise change bits here.
                if (reader.isNamed("dtl"))
                    details = reader.readObject(new RegistrationParams(this));
                else
                    return false;
                return true;
            }
            // Any other shape, such as a nested array, is reported as not consumed.
            return false;
        }

        /**
         * "sd" is written with the clock value at save time. If it lies in the future, the clock
         * is now earlier than when the file was saved, so stored retry expiries cannot be trusted
         * and all four timers are dropped. Example: saved at 10:00 with a retry at 10:05, read at
         * 09:00; without the clearing the client would wait over an hour.
         */
        @Override
        public final void onFinished(AtomicReference<Long> expiry) {
            Long last = expiry.get();
            if (null != last && last.longValue() > DateFormatter.now()) {
                retryStartTimer.clear();
                retryCallTimer.clear();
                retryCurrentTimer.clear();
                retryThirdPartyTimer.clear();
            }
        }

        /**
         * Snapshots the flags and sorts channels under the lock before saving, so the written file
         * never has a half-sorted list. The callback runs outside the lock with the snapshot. If
         * the save fails, the bits stay set and are reported again at the next flush.
         */
        final void flushPending(ResourceContext context) {
            int flags;
            synchronized (this) {
                flags = pendingFlags;
                sortChannels();
                // pending change flags are only cleared once the state has been stored
                if (0 != pendingFlags)
                    if (storage.consume(context.getContext(), this)) {
                        pendingFlags = 0;
                    }
            }
            // A flush with nothing pending neither writes the file nor calls the callback.
            if (0 != flags) {
                notifyCallback(context, flags);
            }
        }

        /**
         * Drops the last confirmed server registration, so the next selectRequests call treats the
         * device as unregistered and sends every field.
         */
        final void clearRegistration() {
            synchronized (this) {
                RegistrationParams client = details;
                if (null != client) {
                    // The old record is detached first so that a commit still running on it no
                    // longer raises change bits on this client.
                    client.setDelegate(null);
                    details = null;
                    onChanged(this, 8192);
                }
            }
        }

        /**
         * The new thread is built before the running one is cancelled, and the running one is
         * cancelled even when no new thread is needed, so at most one upload runs at a time.
         */
        final void startUpdate(ResourceContext context) {
            TokenUploadThread thread = createUpdateThread(context);
            // Cancelling here relies on onThreadInterrupted to clear runningThread, and that
            // method clears it only while it still points at the cancelled thread, so the
            // replacement assigned below is not lost.
            interruptUpdate();
            if (null != thread) {
                if (DebugLog.enabled)
                    DebugLog.log(this, "update");
                thread.setAttacher(this);
                synchronized (this) {
                    runningThread = thread;
                }
                thread.start();
            }
        }

        /**
         * An empty token is stored as null so hasToken and the equality check treat both the same
         * way.
         */
        final void setToken(String id) {
            if (null != id && id.isEmpty())
                id = null;
            synchronized (this) {
                if (!StringUtils.equal(token, id)) {
                    if (DebugLog.enabled)
                        DebugLog.log(this, "new token: " + (null == id ? "null" : "<hidden>"));
                    token = id;
                    // The start timer is kept: it guards fetching the server token, which does not
                    // depend on the FCM token. The three request timers are reset so the new token
                    // is sent at once.
                    retryCallTimer.clear();
                    retryCurrentTimer.clear();
                    retryThirdPartyTimer.clear();
                    onChanged(this, 8192);
                }
            }
        }

        /**
         * Unsynchronized assignment; notifyCallback copies the field once, so a callback replaced
         * mid-notification still receives one whole call.
         */
        final void setCallback(PushCallback callback) {
            this.callback = callback;
        }

        /**
         * Mode 0 means never asked, 1 disabled, 2 enabled. A mode change resets every retry timer
         * so the change is uploaded without waiting, and raises bit 1, which no other setter uses.
         */
        final void setPushMode(int mode) {
            synchronized (this) {
                if (pushMode != mode) {
                    pushMode = mode;
                    retryStartTimer.clear();
                    retryCallTimer.clear();
                    retryCurrentTimer.clear();
                    retryThirdPartyTimer.clear();
                    onChanged(this, 1);
                }
            }
        }

        /**
         * Only the third-party timer is reset because the user id is sent only by
         * ServerRequestTask.
         */
        public final void setUserId(String userKey) {
            if (null != userKey && userKey.isEmpty())
                userKey = null;
            synchronized (this) {
                if (!StringUtils.equal(userId, userKey)) {
                    userId = userKey;
                    retryThirdPartyTimer.clear();
                    onChanged(this, 8192);
                }
            }
        }

        /**
         * Called by the storage consumer from flushPending to write the whole state as one JSON
         * object.
         */
        @Override
        public final void write(OutputStream data) throws IOException {
            new JsonEncoder().encode(data, true, this);
        }

        /**
         * Defaults are omitted to keep the file small: mode 0 is not written, and "atnn" only when
         * it is false. onField then leaves the field initializer in place for anything missing.
         */
        @Override
        public final void writeJson(JsonEncoder.JsonFields data) throws IOException {
            if (0 != pushMode)
                data.putInt("psh", pushMode);
            if (!notifyAtNight)
                data.putBooleanWithDefault("atnn", false, true, 3, 0);
            // "sd" always receives the current time, which onFinished compares with the clock on
            // the next load.
            data.
                    putString("tkn", token, 4).
                    putString("usr", userId, 4).
                    putInteger("ntfNr", notifyCount, 3, 0).
                    putLong("sd", DateFormatter.now(), 3, 0);
            // Each timer writes its expiry under its own key, and readExpiry drops values already
            // in the past when they are read back.
            retryStartTimer.writeExpiry(data, "rdst");
            retryCallTimer.writeExpiry(data, "rdcc");
            retryCurrentTimer.writeExpiry(data, "rdcu");
            retryThirdPartyTimer.writeExpiry(data, "rd3p");
            // "dtl" holds the last confirmed server-side registration, written through
            // RegistrationParams.writeJson.
            data.
                    putList("ntfEn", channelIds, 4, 4).
                    putList("ntfDs", disabledChannels, 4, 4).
                    putObject("dtl", details, 3);
        }

        /**
         * Only accumulates bits; nothing is saved until flushPending runs. RetryTimer, ParamSlot
         * (through RegistrationParams) and this class all report here.
         */
        @Override
        public final void onChanged(Object source, int flags) {
            synchronized (this) {
                pendingFlags |= flags;
            }
        }

        /**
         * Only the thread that is still current is cleared; a late report from a replaced thread
         * is just logged so it cannot erase the newer reference.
         */
        @Override
        public final void onThreadInterrupted(Thread thread) {
            synchronized (this) {
                if (runningThread == thread) {
                    runningThread = null;
                    DebugLog.log(this, "running thread interrupted: " + thread);
                }
                else if (DebugLog.enabled) {
                    DebugLog.warn(this, "interrupted thread not current running thread: " + thread);
                }
            }
        }

        /**
         * Exceptions from the callback are logged and swallowed so a failing listener cannot abort
         * a save or an upload thread.
         */
        final void notifyCallback(ResourceContext context, int flags) {
            PushCallback callback = this.callback;
            if (null != callback)
                try {
                    callback.onEvent(context, this, flags);
                }
                catch (Exception e) {
                    DebugLog.error(this, e, true);
                }
        }

        /**
         * Adds one human-readable "FCM: <status>" line that compares the local token and mode with
         * the last confirmed registration.
         */
        final void describeStatus(Collection<String> target) {
            String t = token;
            RegistrationParams client = details;
            String status;
            // No local token while the server still records one means a removal is outstanding.
            if (StringUtils.isEmpty(t)) {
                if (null != client && client.hasToken())
                    status = "unregistering";
                else
                    status = "not registered";
            }
            else {
                // In mode 2 the device counts as registered only once the server holds the same
                // token; otherwise an empty channel list shows "disabled" and a non-empty one
                // shows "registering".
                switch (pushMode) {
                    case 2:
                        if (null == client || !client.tokenEquals(t)) {
                            if (ListUtils.isEmpty(channelIds))
                                status = "disabled";
                            else
                                status = "registering";
                        }
                        else
                            status = "registered";
                        break;
                    case 1:
                        status = "disabled";
                        break;
                    default:
                        status = "not asked";
                        break;
                }
            }
            target.add("FCM: " + status);
        }

        /**
         * Returns null when there is no token, so createUpdateThread then depends on the server
         * request alone.
         */
        private final ParamsPostTask buildRequest(ResourceContext context, String uptoken) {
            if (StringUtils.isEmpty(uptoken))
                return null;
            synchronized (this) {
                RegistrationParams client = details;
                // a token that differs from the registered one forces a full registration
                return buildRegisterRequest(context, null == client || !client.tokenEquals(uptoken), uptoken);
            }
        }

        /**
         * Builds a request that resets the server-side user to an empty string, or null when there
         * is no token, no registration, or no user is registered. It uses the current timer and is
         * never direct.
         */
        final ParamsPostTask buildClientRequest() {
            if (StringUtils.isEmpty(token))
                return null;
            synchronized (this) {
                RegistrationParams client = details;
                if (null == client)
                    return null;
                List<Param> params = client.buildUserParams();
                return null == params ? null : new ParamsPostTask(this, retryTimer(false), params, false);
            }
        }

        /**
         * A forced request uses retryCallTimer and an ordinary update uses retryCurrentTimer, so
         * backing off one kind does not block the other.
         */
        final ParamsPostTask buildRegisterRequest(ResourceContext context, boolean forced, String token) {
            RetryTimer timer = retryTimer(forced);
            List<Param> params = selectRequests(context, forced, token, timer);
            return null == params ? null : new ParamsPostTask(this, timer, params, forced);
        }

        /**
         * The third-party request is built only when a user id is set, its timer is idle, a
         * registration exists, the registered user differs, and a URL is configured. Each missing
         * condition returns null.
         */
        final ServerRequestTask buildServerRequest(ResourceContext context) {
            synchronized (this) {
                String uptoken = userId;
                if (!StringUtils.hasText(uptoken) || retryThirdPartyTimer.isRetryActive())
                    return null;
                RegistrationParams client = details;
                // Once ServerRequestTask commits the user, userEquals becomes true and no further
                // third-party request is built for that user.
                if (null == client || client.userEquals(uptoken))
                    return null;
                String url = AppConfig.getPushConfig(context).getThirdPartyUrl();
                return StringUtils.isEmpty(url) ? null : new ServerRequestTask(this, retryThirdPartyTimer, client, uptoken, url);
            }
        }

        final int getPushMode() {
            return this.pushMode;
        }

        /**
         * In modes 1 and 2 this always returns true. While unasked, the first call returns false
         * and later calls return was_enabled, so the first check after start-up never notifies.
         */
        final boolean shouldNotify(boolean was_enabled) {
            int mode = pushMode;
            if (mode != 1 && mode != 2) {
                synchronized (this) {
                    boolean result = initialCheckDone && was_enabled;
                    initialCheckDone = true;
                    return result;
                }
            }
            return true;
        }

        /**
         * Reads the field without locking; a value null or without text counts as no token.
         */
        final boolean hasToken() {
            return StringUtils.hasText(token);
        }

        /**
         * Only requests cancellation; the reference itself is cleared by onThreadInterrupted.
         */
        private final void interruptUpdate() {
            Session running = runningThread;
            if (null != running) {
                if (DebugLog.enabled)
                    DebugLog.log(this, "interrupt existing thread");
                running.cancel();
            }
        }

        private final RetryTimer retryTimer(boolean forced) { return forced ? retryCallTimer : retryCurrentTimer; }

        /**
         * Decides what to send for the given token. Nothing is sent while the timer is active. In
         * mode 2 with channels, the changed registration fields are sent (all of them when
         * forced). Otherwise the server registration is removed, or forgotten locally when there
         * is nothing to remove remotely.
         */
        private final List<Param> selectRequests(ResourceContext context, boolean forced, String token, RetryTimer timer) {
            List<Param> result;
            synchronized (this) {
                if (StringUtils.isEmpty(token) || timer.isRetryActive())
                    return null;
                int mode = pushMode;
                RegistrationParams submitParams;
                // Case 2 falls through to default when the channel list is empty, so enabled push
                // without channels is handled like disabled push.
                switch (mode) {
                    case 2:
                        if (!ListUtils.isEmpty(channelIds) && !StringUtils.isEmpty(token)) {
                            // Creates the registration record on first use with this client as its
                            // listener, so commits reach pendingFlags.
                            RegistrationParams used = null == (submitParams = details) ? (details = new RegistrationParams(this)) : submitParams;
                            result = used.buildParams(context.getContext(), forced, userId, channelIds);
                            // After a forced registration succeeds, ClearSettingTask stores the
                            // token in the record, which makes tokenEquals true and stops further
                            // forced requests for this token.
                            if (forced && null != result)
                                result.add(new ClearSettingTask(used, token));
                            return result;
                        }
                    default:
                        submitParams = details;
                        break;
                }
                if (null == submitParams)
                    return null;
                // A record that holds a server token gets one request that sends an empty channel
                // list; on success ClearChannelTask drops the record.
                if (submitParams.hasToken() && !forced) {
                    List<Param> params = new ArrayList<>(1);
                    params.add(new ClearChannelTask(this));
                    return params;
                }
                // Forced, or never confirmed by the server: there is nothing to remove remotely,
                // so the record is dropped and saved at once, and no request is returned.
                clearRegistration();
                flushPending(context);
                return null;
            }
        }

        /**
         * Sorts only after addChannel marked the list dirty, which keeps the order stable for
         * differs, where order matters.
         */
        private final void sortChannels() {
            synchronized (this) {
                if (channelsDirty) {
                    if (null != channelIds)
                        Collections.sort(channelIds, channelComparator());
                    channelsDirty = false;
                }
            }
        }

        /**
         * Orders channel ids with StringUtils.compareTo using its true option; a new comparator is
         * created for each sort.
         */
        private final static Comparator<String> channelComparator() {
            return new Comparator<String>() {
                @Override
                public final int compare(String s, String t1) {
                    return StringUtils.compareTo(s, t1, true);
                }
            };
        }

        /**
         * Returns null, and no thread is started, when there is no token, the start timer is
         * waiting, or neither a registration request nor a third-party request is needed.
         */
        private final TokenUploadThread createUpdateThread(ResourceContext context) {
            boolean debug = DebugLog.enabled;
            String token;
            TokenUploadThread result = null;
            if (debug)
                DebugLog.log(TokenUploadThread.class, "create thread begin");
            if (!StringUtils.isEmpty(token = this.token)) {
                if (retryStartTimer.isRetryActive()) {
                    if (debug)
                        DebugLog.log(TokenUploadThread.class, "server token is in retry later mode");
                }
                else {
                    ParamsPostTask request = buildRequest(context, token);
                    ServerRequestTask serverRequest = buildServerRequest(context);
                    // The start timer is wrapped in ClientRetryTask so failures when fetching the
                    // server token back off separately from the request timers.
                    result = null == request && null == serverRequest ? null : new TokenUploadThread(context, token, this, new ClientRetryTask(this, retryStartTimer), request, serverRequest);
                }
            }
            if (debug)
                DebugLog.log(TokenUploadThread.class, "create thread end: " + String.valueOf(result));
            return result;
        }

        /**
         * The version code is stored under "ntfNr" in notifyCount. When it differs from the stored
         * value, or is missing, configured channels are merged into the lists. Example: stored 42,
         * app now at 43, configuration lists A and B, A already disabled: only B is added to the
         * enabled list.
         */
        private final void updateClientHash(ResourceContext context) {
            int hash = ClassNames.getVersionCode(context.getContext());
            // notifyCount starts at 0, so a client whose file lacked "ntfNr" also goes through the
            // merge.
            if (null == notifyCount || hash != notifyCount.intValue()) {
                // With notifyAtNight false no channels are added automatically, but the version is
                // still recorded so the check is not repeated.
                if (notifyAtNight) {
                    List<String> available = new ArrayList<>();
                    AppConfig.getNotificationConfig(context).collectChannelIds(available);
                    // Channels found in either list are skipped, so a channel the user disabled is
                    // not turned back on by an update.
                    while (available.size() > 0) {
                        String channelId = available.get(0);
                        if (!isChannelKnown(channelId))
                            addChannel(channelId);
                        available.remove(0);
                    }
                    sortChannels();
                }
                // Saving right away means the merge runs once per version change, unless the write
                // fails.
                notifyCount = hash;
                onChanged(this, 8192);
                flushPending(context);
            }
        }

        /**
         * Marks the list for sorting; the add itself is not inside the lock.
         */
        private final void addChannel(String channelId) {
            channelList().add(channelId);
            synchronized (this) {
                channelsDirty = true;
            }
        }

        /**
         * Creates the enabled list lazily because a missing "ntfEn" leaves it null.
         */
        private final List<String> channelList() {
            if (null == channelIds)
                channelIds = new ArrayList<>(1);
            return channelIds;
        }

        /**
         * Searches both lists with StringUtils.indexOf using its true option; a null list counts
         * as not containing the id.
         */
        private final boolean isChannelKnown(String channelId) {
            return (StringUtils.indexOf(channelIds, channelId, true) >= 0) || (StringUtils.indexOf(disabledChannels, channelId, true) >= 0);
        }

        PushClient() { }

        // 0: not asked, 1: disabled, 2: enabled
        private int pushMode = 0;
        /**
         * Defaults to true; writeJson stores it only when false.
         */
        private boolean notifyAtNight = true;
        private String token = null;
        private String userId = null;
        /**
         * Holds the last seen app version code (see updateClientHash); 0 until the first merge.
         */
        private Integer notifyCount = 0;
        private List<String> channelIds = null;
        private List<String> disabledChannels = null;
        private RegistrationParams details = null;
        /**
         * Guards fetching the server token; the next three guard registration requests (forced,
         * current) and the third-party request.
         */
        private final RetryTimer retryStartTimer = new RetryTimer(this);
        private final RetryTimer retryCallTimer = new RetryTimer(this);
        private final RetryTimer retryCurrentTimer = new RetryTimer(this);
        private final RetryTimer retryThirdPartyTimer = new RetryTimer(this);
        /**
         * Set by addChannel and cleared by sortChannels.
         */
        private boolean channelsDirty = false;
        /**
         * OR of change bits not yet saved; cleared only by a successful save in flushPending.
         */
        private int pendingFlags = 0;
        /**
         * The upload thread currently running, or null; replaced by startUpdate and cleared by
         * onThreadInterrupted.
         */
        private Session runningThread = null;
        /**
         * Lets shouldNotify return false on its first call while the mode is unasked.
         */
        private boolean initialCheckDone = false;
        private PushCallback callback = null;

        /**
         * Location of the saved JSON file, shared by all clients.
         */
        private final static StorageSpecs.StorageSpec storage = new StorageSpecs.StorageSpec("csfcm", "reg.json", true, "push");
    }

    /**
     * Removes the server registration by sending an empty "chn" array. The local record is dropped
     * only after the server accepted it.
     */
    private final static class ClearChannelTask extends Param {

        @Override
        final void writeTo(JsonEncoder.JsonFields data) throws IOException {
            data.putArray("chn", new String[0], 3, 3);
        }

        /**
         * Runs from RequestTask.retryNow after a 2xx reply, under the owner lock.
         */
        @Override
        final void commit() {
            owner.clearRegistration();
        }

        private ClearChannelTask(PushClient owner) {
            this.owner = owner;
        }

        private final PushClient owner;
    }

    /**
     * Adds nothing to the body. After a successful forced registration it records the uploaded
     * token in the registration record so later calls see it as confirmed.
     */
    private final static class ClearSettingTask extends Param {
        @Override
        final void writeTo(JsonEncoder.JsonFields data) { }

        @Override
        final void commit() {
            client.setToken(name);
        }

        ClearSettingTask(RegistrationParams client, String name) {
            this.client = client;
            this.name = name;
        }

        private final RegistrationParams client;
        private final String name;
    }

    /**
     * Response and failure handler for fetching the server token; it only drives the start timer
     * and commits nothing.
     */
    private final static class ClientRetryTask extends RequestTask {
        @Override
        protected final void onSuccess() { }

        /**
         * Checked by requestServerToken before each token fetch.
         */
        final boolean isRetryWaiting() { return timer.isRetryActive(); }

        ClientRetryTask(PushClient owner, RetryTimer timer) {
            super(owner, timer);
        }
    }

    /**
     * POST to the configured third-party URL that authorizes with a bearer token built from the
     * user id and records that user as confirmed on success.
     */
    private final static class ServerRequestTask extends RequestTask implements RequestModifier {
        /**
         * Adds the user id as a bearer token to each connection of this transfer.
         */
        @Override
        public final void modify(ResourceContext context, URLConnection request) {
            JwtEncoder.setBearerToken(request, serverUser);
        }

        /**
         * Storing the user in the registration record makes buildServerRequest return null for
         * this user from now on.
         */
        @Override
        protected final void onSuccess() {
            serverParams.setUser(serverUser);
        }

        /**
         * serverToken holds the URL that buildServerRequest passed in.
         */
        final String getUrl() {
            return serverToken;
        }

        private ServerRequestTask(PushClient owner, RetryTimer timer, RegistrationParams serverParams, String serverUser, String serverToken) {
            super(owner, timer);
            this.serverParams = serverParams;
            this.serverUser = serverUser;
            this.serverToken = serverToken;
        }

        private final RegistrationParams serverParams;
        private final String serverUser;
        private final String serverToken;
    }

    /**
     * Waits, then sends the registration request and, if that succeeded or there was none, the
     * third-party request. It saves the resulting state unless cancelled, and always cancels
     * itself at the end, so the owner's reference to it is released.
     */
    private final static class TokenUploadThread extends Session {
        @Override
        public final void run() {
            boolean debug = DebugLog.enabled;
            if (debug)
                DebugLog.log(this, "run starts");
            try {
                if (debug)
                    DebugLog.log(this, "Begin initial wait: " + dataStartDelay + " ms");
                // Waits 30000 ms in steps of 1000 ms, giving other changes time to arrive and
                // cancellation time to take effect before anything is sent.
                waitFor(dataStartDelay, dataStartStep);
                if (!isInterrupted()) {
                    if (debug)
                        DebugLog.log(this, "Begin transfer data");
                    Pair<SigningKey, AtomicReference<String>> credentials = null;
                    boolean success = true;
                    // Credentials are created once, on first need, and shared: first holds the
                    // signing key, and second caches the subject key fetched by
                    // requestServerToken.
                    if (null != clientRequest) {
                        credentials = new Pair<>(createCredentials(), new AtomicReference<String>(null));
                        if (debug)
                            DebugLog.log(this, "Begin transfer client data");
                        success = executeClient(clientRequest, credentials);
                        if (debug)
                            DebugLog.log(this, "end transfer client data: " + success);
                    }
                    // The third-party request depends on the registration, so a failed
                    // registration skips it.
                    if (success && null != serverRequest) {
                        if (null == credentials)
                            credentials = new Pair<>(createCredentials(), new AtomicReference<String>(null));
                        if (debug)
                            DebugLog.log(this, "Begin transfer user data");
                        success = executeServer(clientRequest, serverRequest, credentials, false);
                        if (debug)
                            DebugLog.log(this, "End transfer user data: " + success);
                    }
                    // A cancelled thread does not save, because a replacement thread will save
                    // later.
                    if (!isInterrupted())
                        owner.flushPending(context);
                }
            }
            catch (Exception e) {
                DebugLog.error(this, e);
            }
            // Ends the session on every path, including after an exception, which lets the owner
            // clear runningThread.
            cancel();
            if (DebugLog.enabled)
                DebugLog.log(this, "run ends");
        }

        /**
         * Loads the signing key through the push configuration; I/O errors reach run's catch
         * block.
         */
        private final SigningKey createCredentials() throws IOException { return AppConfig.getPushConfig(context).load(context.getContext()); }

        /**
         * Handles a 410 reply: forgets the local registration, saves, and sends a forced full
         * registration. The third-party request is rebuilt only after that succeeded, because it
         * needs the new record.
         */
        private final boolean reregister(Pair<SigningKey, AtomicReference<String>> credentials) {
            owner.clearRegistration();
            owner.flushPending(context);
            // The forced request goes through executeClientOptional, which does not react to 410,
            // so another 410 cannot repeat this.
            boolean success = executeClientOptional(clientRequest = owner.buildRegisterRequest(context, true, token), credentials);
            serverRequest = success ? owner.buildServerRequest(context) : null;
            return success;
        }

        /**
         * Returns true for a 2xx reply after committing the parameters; a 410 on an ordinary
         * request starts a full re-registration. Any other result returns false, and the handlers
         * attached in buildClientTransfer have already scheduled a retry.
         */
        private final boolean executeClient(ParamsPostTask request, Pair<SigningKey, AtomicReference<String>> credentials) {
            boolean debug = DebugLog.enabled;
            if (debug)
                DebugLog.log(this, "begin execute " + ClassNames.nameOf(request));
            StoredFileLoader<?, ?> transfer = buildClientTransfer(request, credentials);
            boolean success = false;
            if (null != transfer && transfer.executeWithoutResult(this)) {
                int code = transfer.getResponseCode();
                // retryNow clears the request timer, commits every Param into its slot and saves,
                // all under the owner lock.
                if (code >= 200 && code < 300) {
                    request.retryNow(context);
                    success = true;
                }
                else if (HttpURLConnection.HTTP_GONE == code && !request.isDirect()) {
                    success = reregister(credentials);
                }
            }
            if (debug)
                DebugLog.log(this, "end execute " + ClassNames.nameOf(request) + ": " + success);
            return success;
        }

        /**
         * Like executeClient but accepts a null request and does not re-register on 410; used
         * where a second attempt must not happen.
         */
        private final boolean executeClientOptional(ParamsPostTask request, Pair<SigningKey, AtomicReference<String>> credentials) {
            boolean debug = DebugLog.enabled && null != request;
            if (debug)
                DebugLog.log(this, "begin execute " + ClassNames.nameOf(request));
            StoredFileLoader<?, ?> transfer = null == request ? null : buildClientTransfer(request, credentials);
            boolean success = false;
            if (null != transfer && transfer.executeWithoutResult(this)) {
                int code = transfer.getResponseCode();
                if (code >= 200 && code < 300) {
                    request.retryNow(context);
                    success = true;
                }
            }
            if (debug)
                DebugLog.log(this, "end execute " + ClassNames.nameOf(request) + ": " + success);
            return success;
        }

        /**
         * Returns null when cancelled or when no server token could be obtained. Otherwise it
         * returns a POST whose body, response handler and failure handler are all the
         * ParamsPostTask.
         */
        private final StoredFileLoader<?, ?> buildClientTransfer(ParamsPostTask request, Pair<SigningKey, AtomicReference<String>> credentials) {
            if (isInterrupted())
                return null;
            // The request type is 0 for a direct request and 1 for an ordinary one;
            // buildServerTransfer uses 2.
            TokenRegistrationRequest params = new TokenRegistrationRequest(token, request.isDirect() ? 0 : 1, credentials.first);
            if (requestServerToken(params, credentials.second)) {
                // Reset before each transfer so the failure handler can schedule a retry if this
                // transfer gets no response.
                request.clearRetryFlag();
                StatusDownload.BooleanDownload transfer = new StatusDownload.BooleanDownload(context);
                transfer.setUrl("http://127.0.0.1:8084/Webservice/V1/RegisterPushToken").setPostBody(request).addRequestModifier(params).addResponseHandler(request).addFailureHandler(request);
                return transfer;
            }
            return null;
        }

        /**
         * Returns true for a 2xx reply. A 410 with no preceding registration request leads to one
         * re-registration and one retry, which the tried flag limits. Other replies end with a
         * request that resets the registered user.
         */
        private final boolean executeServer(ParamsPostTask client, ServerRequestTask request, Pair<SigningKey, AtomicReference<String>> credentials, boolean tried) {
            StoredFileLoader<?, ?> transfer = buildServerTransfer(request, credentials);
            if (null != transfer && transfer.executeWithoutResult(this)) {
                int code = transfer.getResponseCode();
                if (code >= 200 && code < 300) {
                    request.retryNow(context);
                    return true;
                }
                // client is null only in the retry call, so a 410 after a registration request in
                // the same run is not re-registered here.
                if (HttpURLConnection.HTTP_GONE == code && null == client) {
                    if (!tried && reregister(credentials)) {
                        ServerRequestTask retry = serverRequest;
                        if (null != retry)
                            return executeServer(null, retry, credentials, true);
                    }
                    return false;
                }
                // Any other reply, or a 410 after a registration request, sends
                // buildClientRequest, which resets the server-side user when one is registered,
                // and returns that result.
                return executeClientOptional(owner.buildClientRequest(), credentials);
            }
            return false;
        }

        /**
         * Same gating as buildClientTransfer, but the body is the token request itself and the URL
         * comes from the task.
         */
        private final StoredFileLoader<?, ?> buildServerTransfer(ServerRequestTask request, Pair<SigningKey, AtomicReference<String>> credentials) {
            if (isInterrupted())
                return null;
            TokenRegistrationRequest params = new TokenRegistrationRequest(token, 2, credentials.first);
            if (requestServerToken(params, credentials.second)) {
                request.clearRetryFlag();
                StatusDownload.BooleanDownload transfer = new StatusDownload.BooleanDownload(context);
                transfer.setUrl(request.getUrl()).setPostBody(params).addRequestModifier(request).addResponseHandler(request).addFailureHandler(request);
                return transfer;
            }
            return null;
        }

        /**
         * Fetches a server token for this transfer and stores it in params. This is skipped while
         * the start timer waits. Exceptions are logged and count as failure.
         */
        private final boolean requestServerToken(TokenRegistrationRequest params, AtomicReference<String> credentials) {
            boolean debug = DebugLog.enabled;
            if (debug)
                DebugLog.log(this, "begin get server token");
            boolean success = false;
            if (clientRetry.isRetryWaiting()) {
                if (debug)
                    DebugLog.log(this, "retry date later active");
            }
            else {
                try {
                    // The subject key is fetched at most once per thread and reused for every
                    // request.
                    if (null == credentials.get())
                        credentials.set(PushRequests.subjectKey(context));
                    // Reset before the fetch so the ClientRetryTask failure handler can schedule a
                    // retry if the fetch gets no response.
                    clientRetry.clearRetryFlag();
                    StringParsingDownload.StringDownload getToken = PushRequests.buildRegisterRequest(context, params, credentials.get(), null, clientRetry);
                    if (getToken.executeWithoutResult(this)) {
                        String serverToken = getToken.get();
                        if (debug)
                            DebugLog.log(this, "generated token: " + (null == serverToken ? "null" : "<hidden>"));
                        // A reply without text is treated as failure even when the download itself
                        // succeeded.
                        if (StringUtils.hasText(serverToken)) {
                            params.setServerToken(serverToken);
                            success = true;
                        }
                    }
                }
                catch (Exception e) {
                    DebugLog.error(this, e, true);
                }
            }
            if (DebugLog.enabled)
                DebugLog.log(this, "end get server token: " + success);
            return success;
        }

        TokenUploadThread(ResourceContext context, String token, PushClient owner, ClientRetryTask clientRetry, ParamsPostTask clientRequest, ServerRequestTask serverRequest) {
            this.context = context;
            this.token = token;
            this.owner = owner;
            this.clientRetry = clientRetry;
            this.clientRequest = clientRequest;
            this.serverRequest = serverRequest;
        }

        /**
         * Delay before the first transfer, in milliseconds, checked in steps of dataStartStep.
         */
        private final static long dataStartDelay = 30000;
        private final static long dataStartStep = 1000;

        private final ResourceContext context;
        private final String token;
        private final PushClient owner;
        private final ClientRetryTask clientRetry;
        /**
         * Not final: reregister replaces both requests.
         */
        private ParamsPostTask clientRequest;
        private ServerRequestTask serverRequest;
    }

    /**
     * POST body that holds a list of Params. It writes "ver" 1 and then each param's fields, and
     * on success commits them in list order.
     */
    private final static class ParamsPostTask extends RequestTask implements JsonEncoder.JsonWritable, PostBody {

        final boolean isDirect() {
            return directRequest;
        }

        @Override
        public final void writeTo(ResourceContext context, OutputStream data) throws IOException {
            new JsonEncoder().encode(data, false, this);
        }

        /**
         * Params are written under the owner lock because they read slots that commits from other
         * tasks can change.
         */
        @Override
        public final void writeJson(JsonEncoder.JsonFields data) throws IOException {
            data.putInt("ver", 1);
            synchronized (owner) {
                for (Param param : params) {
                    param.writeTo(data);
                }
            }
        }

        @Override
        public final String getContentType(ResourceContext context) {
            return "application/json";
        }

        /**
         * Each commit goes to a ParamSlot or the owner and raises change bits there; retryNow
         * saves right after.
         */
        @Override
        protected final void onSuccess() {
            for (Param param : params) {
                param.commit();
            }
        }

        /**
         * directRequest is true only for forced registrations built by buildRegisterRequest.
         */
        ParamsPostTask(PushClient owner, RetryTimer timer, List<Param> params, boolean directRequest) {
            super(owner, timer);
            this.params = params;
            this.directRequest = directRequest;
        }

        private final List<Param> params;
        private final boolean directRequest;
    }

    /**
     * A wait-until date; null means no wait. Changes are reported to the listener with bit 8192 so
     * the expiry is saved.
     */
    private final static class RetryTimer {
        final void clear() { expiry = null; }

        /**
         * A past expiry counts as inactive and is left in place until cleared or replaced.
         */
        final boolean isRetryActive() {
            if (null == expiry)
                return false;
            return expiry.getTime() > DateFormatter.now();
        }

        /**
         * Past values are dropped while reading, so an expired wait is not saved again.
         */
        final void readExpiry(JsonReader.ValueReader value) {
            expiry = dateIfFuture(value.asLong());
        }

        final void writeExpiry(JsonEncoder.JsonFields target, String fieldName) throws IOException { target.putDate(fieldName, expiry, 3, 0); }

        /**
         * A delay of 0 or less clears the timer, and a change is reported only if a wait was set.
         * Example: setDelay(300) sets the expiry to now plus 300000 ms and reports.
         */
        final void setDelay(long seconds) {
            Date newExpiry = dateAfterSeconds(seconds);
            if (null == newExpiry) {
                if (null == expiry)
                    return;
                expiry = null;
            }
            else expiry = newExpiry;
            notifyChanged();
        }

        RetryTimer(ParamListener listener) {
            this.listener = listener;
        }

        /**
         * seconds is a long, so 1000 * seconds is computed in long arithmetic and does not
         * overflow int.
         */
        private final static Date dateAfterSeconds(long seconds) { return seconds <= 0 ? null : new Date(DateFormatter.now() + 1000 * seconds); }

        /**
         * An expiry exactly equal to now is kept; only earlier values become null.
         */
        private final static Date dateIfFuture(long millis) {
            long time = millis;
            long now = DateFormatter.now();
            return time < now ? null : new Date(time);
        }

        private final void notifyChanged() {
            ParamListener listener = this.listener;
            if (null != listener) listener.onChanged(this, 8192);
        }

        private final ParamListener listener;
        private Date expiry = null;
    }

    /**
     * Base for each request that has its own retry timer. It turns HTTP replies and failures into
     * waits and runs onSuccess after a 2xx reply.
     */
    private abstract static class RequestTask implements ResponseHandler, FailureHandler {

        protected abstract void onSuccess();

        /**
         * Clearing the timer, committing and saving share one owner lock so a save cannot capture
         * only part of a commit.
         */
        final void retryNow(ResourceContext context) {
            synchronized (owner) {
                scheduleRetry(0);
                onSuccess();
                owner.flushPending(context);
            }
        }

        final void clearRetryFlag() {
            retryScheduled = false;
        }

        /**
         * Examples: 503 with "Retry-After: 120" waits 120 s. 500 with a non-numeric header, such
         * as an HTTP date, waits 300 s. 410 without a header schedules nothing, so the caller's
         * re-registration can run at once.
         */
        @Override
        public final void handle(ResourceContext context, URLConnection request, int responseCode) {
            Long retry = null;
            retryScheduled = true;
            // retryScheduled is set for every handled response, so the failure handler adds no second
            // retry for a transfer that got a response. A 2xx maps to a delay of 0, which clears
            // the timer. A code of 0 or below carries no HTTP status and waits 300 seconds.
            if (responseCode >= 200 && responseCode < 300) retry = 0l;
            else if (responseCode <= 0) retry = 5 * 60l;
            else {
                String retryAfter = request.getHeaderField("Retry-After");
                if (null != retryAfter) {
                    retryAfter = retryAfter.trim();
                    if (!retryAfter.isEmpty() && StringUtils.isNumeric(retryAfter))
                        retry = StringUtils.parseLong(retryAfter);
                }
                // Only 410 goes without a default wait.
                if (null == retry && HttpURLConnection.HTTP_GONE != responseCode) retry = 5 * 60l;
            }
            if (null != retry)
                synchronized (owner) {
                    scheduleRetry(retry);
                }
        }

        /**
         * Called on failure. A wait of 300 s is added only when no response was handled for this
         * transfer and the loader has a negative response code.
         */
        @Override
        public final void handle(AbstractUrlLoader<?> source, ResourceContext context) {
            if (!retryScheduled && source.getResponseCode() < 0)
                synchronized (owner) {
                    scheduleRetry(5 * 60l);
                }
        }

        RequestTask(PushClient owner, RetryTimer timer) {
            this.owner = owner;
            this.timer = timer;
        }

        /**
         * All calls come from code that holds the owner lock, which keeps timer changes in step
         * with saves.
         */
        private final void scheduleRetry(long seconds) {
            if (DebugLog.enabled)
                DebugLog.log(this, "retry after: " + seconds + " s");
            timer.setDelay(seconds);
        }

        protected final PushClient owner;
        protected final RetryTimer timer;
        private boolean retryScheduled = false;
    }

    /**
     * Records when the registration was last refreshed. It sends no field and on success stores a
     * date created at commit time.
     */
    private final static class DateParam extends PendingParam<Date> {
        @Override
        final void writeTo(JsonEncoder.JsonFields data) {}

        /**
         * The date is created on first use and reused, so repeated commits store the same value.
         */
        @Override
        protected final Date createValue() {
            if (null == cachedDate)
                cachedDate = new Date();
            return cachedDate;
        }

        DateParam(ParamListener listener, ParamSlot<Date> slot) {
            super(listener, slot);
        }

        private Date cachedDate = null;
    }

    /**
     * Sends a string list under its key and, on success, stores the same list in the slot.
     */
    private final static class ListParam extends ValueParam<List<String>> {
        @Override
        final void writeValue(JsonEncoder.JsonFields data, String key, List<String> value) throws IOException {
            data.putList(key, value, 3, 3);
        }

        ListParam(ParamListener listener, ParamSlot<List<String>> slot, List<String> value, String fieldName) {
            super(listener, slot, value, fieldName);
        }

    }

    /**
     * Sends a Boolean under its key and, on success, stores it in the slot.
     */
    private final static class BooleanParam extends ValueParam<Boolean> {
        @Override
        final void writeValue(JsonEncoder.JsonFields data, String key, Boolean value) throws IOException {
            data.putBoolean(key, value, false, 3, 0);
        }

        BooleanParam(ParamListener listener, ParamSlot<Boolean> slot, Boolean value, String fieldName) {
            super(listener, slot, value, fieldName);
        }

    }

    /**
     * Sends a string under its key and, on success, stores it in the slot.
     */
    private final static class StringParam extends ValueParam<String> {
        @Override
        final void writeValue(JsonEncoder.JsonFields data, String key, String value) throws IOException {
            data.putString(key, value, 3);
        }

        StringParam(ParamListener listener, ParamSlot<String> slot, String value, String fieldName) {
            super(listener, slot, value, fieldName);
        }

    }

    /**
     * Sends an Integer under its key and, on success, stores it in the slot.
     */
    private final static class IntegerParam extends ValueParam<Integer> {
        @Override
        final void writeValue(JsonEncoder.JsonFields data, String key, Integer value) throws IOException {
            data.putInteger(key, value, 3, 0);
        }

        IntegerParam(ParamListener listener, ParamSlot<Integer> slot, Integer value, String fieldName) {
            super(listener, slot, value, fieldName);
        }

    }

    /**
     * Param with a fixed value: the value written to the body is also the value committed.
     */
    private abstract static class ValueParam<E> extends PendingParam<E> {

        @Override
        final void writeTo(JsonEncoder.JsonFields data) throws IOException {
            writeValue(data, key, value);
        }

        @Override
        public final E createValue() {
            return value;
        }

        abstract void writeValue(JsonEncoder.JsonFields data, String key, E value) throws IOException;

        ValueParam(ParamListener listener, ParamSlot<E> slot, E value, String fieldName) {
            super(listener, slot);
            this.value = value;
            this.key = fieldName;
        }

        private final E value;
        private final String key;
    }

    /**
     * Param whose commit stores createValue in its slot and raises that slot's bit only when the
     * stored value changes.
     */
    private abstract static class PendingParam<E> extends Param {

        @Override
        final void commit() {
            // The listener is the RegistrationParams, which forwards the bit to its PushClient
            // unless it has been detached.
            slot.setAndNotify(listener, createValue());
        }

        protected abstract E createValue();

        PendingParam(ParamListener listener, ParamSlot<E> slot) {
            this.listener = listener;
            this.slot = slot;
        }

        private final ParamListener listener;
        private final ParamSlot<E> slot;
    }

    /**
     * One change in a request: writeTo adds its fields to the POST body, and commit applies it
     * locally after a 2xx reply.
     */
    private abstract static class Param {
        abstract void writeTo(JsonEncoder.JsonFields data) throws IOException;

        abstract void commit();
    }

    /**
     * Last value the server confirmed for one registration field, with the change bit that field
     * reports.
     */
    private final static class ParamSlot<E> {

        final E get() {
            return value;
        }

        /**
         * Used while loading from JSON, so reading saved state does not raise change bits.
         */
        final void setValue(E value) {
            this.value = value;
        }

        /**
         * Uses ObjectUtils.areEqual, so committing an unchanged value raises no bit.
         */
        final void setAndNotify(ParamListener listener, E newValue) {
            if (!ObjectUtils.areEqual(value, newValue)) {
                value = newValue;
                if (null != listener) listener.onChanged(this, field);
            }
        }

        ParamSlot(int field) {
            this.field = field;
        }

        private final int field;
        private E value = null;
    }

    /**
     * Server-side registration as last confirmed: thirteen slots, each with its own bit, saved
     * under "dtl". buildParams compares them with current device values to pick what to send.
     */
    private final static class RegistrationParams implements JsonReader.Document2, JsonEncoder.JsonWritable, ParamListener {

        /**
         * Returns a single param that resets "usr" to an empty string, or null if no user is
         * registered.
         */
        final List<Param> buildUserParams() {
            String userKey = userParam.get();
            if (StringUtils.hasText(userKey)) {
                List<Param> params = new ArrayList<>(1);
                params.add(new StringParam(this, userParam, "", "usr"));
                return params;
            }
            return null;
        }

        /**
         * Returns the params whose value is new or changed, every param when forced, or null when
         * nothing is due. Example: unforced, only the language changed, and the last update was 10
         * days ago: the result holds the language param and a DateParam.
         */
        final List<Param> buildParams(Context context, boolean forced, CharSequence previousUser, List<String> channels) {
            String platformText;
            if (VersionCheck.isBlackBerry())
                platformText = "BlackBerry";
            else
                platformText = "Android";
            List<Param> params = null;
            Integer receiverId = receiverParam.get();
            // Receiver is always sent as 1; a missing value or any other value triggers it.
            if (forced || null == receiverId || 1 != receiverId.intValue())
                params = appendItem(params, new IntegerParam(this, receiverParam, 1, "rcv"));
            if (forced || !StringUtils.equal(platformText, platformParam.get()))
                params = appendItem(params, new StringParam(this, platformParam, platformText, "pf"));
            String langId = LanguageCode.getLanguage();
            if (forced || !StringUtils.equal(langId, languageParam.get()))
                params = appendItem(params, new StringParam(this, languageParam, langId, "lng"));
            String regId = CountryCode.getCountry2();
            if (forced || !StringUtils.equal(regId, regionParam.get()))
                params = appendItem(params, new StringParam(this, regionParam, regId, "reg"));
            String avs = ClassNames.getAdvertisingId(context);
            if (forced || !StringUtils.equal(avs, avsParam.get()))
                params = appendItem(params, new StringParam(this, avsParam, avs, "avs"));
            String os = ClassNames.getOsVersion();
            // A missing OS version is sent as "0" and a missing device id as "", so the comparison
            // against stored values stays stable.
            if (null == os)
                os = "0";
            if (forced || !StringUtils.equal(os, osParam.get()))
                params = appendItem(params, new StringParam(this, osParam, os, "os"));
            String devId = ClassNames.getDeviceId();
            if (null == devId)
                devId = "";
            if (forced || !StringUtils.equal(devId, deviceParam.get()))
                params = appendItem(params, new StringParam(this, deviceParam, devId, "dvc"));
            Boolean debug = debugParam.get();
            // Debug and sandbox are always sent as false; they are repeated only when unknown or
            // stored as true.
            if (forced || null == debug || debug.booleanValue())
                params = appendItem(params, new BooleanParam(this, debugParam, Boolean.FALSE, "dbg"));
            Boolean sandbox = sandboxParam.get();
            if (forced || null == sandbox || sandbox.booleanValue())
                params = appendItem(params, new BooleanParam(this, sandboxParam, Boolean.FALSE, "sbx"));
            // Not tied to forced: the user is reset only when one is registered and the client's
            // own user id is empty.
            if (StringUtils.hasText(userParam.get()) && StringUtils.isEmpty(previousUser))
                params = appendItem(params, new StringParam(this, userParam, "", "usr"));
            // Channels are compared in order, which is why PushClient keeps its list sorted.
            if (forced || differs(channelsParam.get(), channels))
                params = appendItem(params, new ListParam(this, channelsParam, channels, "chn"));
            // the update time is refreshed with every change and at least every 28 days
            if (null == params && !isExpired(updateTimeParam.get())) return params;
            return appendItem(params, new DateParam(this, updateTimeParam));
        }

        /**
         * Allocates the list only when the first item arrives, so null keeps meaning "nothing to
         * send".
         */
        private final static <E> List<E> appendItem(List<E> list, E value) {
            List<E> res = null == list ? new ArrayList<E>(1) : list;
            res.add(value);
            return res;
        }

        /**
         * A null registered list always differs; otherwise size and each position are compared.
         * current must not be null.
         */
        private final static boolean differs(List<String> registered, List<String> current) {
            if (null == registered)
                return true;
            int count = registered.size();
            int refCount = current.size();
            if (count != refCount)
                return true;
            for (int i = 0; i < refCount; ++i) {
                if (!StringUtils.equal(registered.get(i), current.get(i)))
                    return true;
            }
            return false;
        }

        /**
         * Uses the absolute difference, so a date more than 28 days in the future also counts as
         * expired; 28 days is 2419200000 ms, computed as a long.
         */
        private final static boolean isExpired(Date ref) {
            if (null == ref)
                return true;
            long refTime = ref.getTime();
            long time = new Date().getTime();
            return ((time >= refTime) ? (time - refTime) : (refTime - time)) > 28 * 24 * 3600 * 1000l;
        }

        /**
         * Writes every slot; the trailing numbers are passed as they are to the encoder's put
         * methods.
         */
        @Override
        public final void writeJson(JsonEncoder.JsonFields data) throws IOException {
            data.
                    putString("tkn", tokenParam.get(), 4).
                    putInteger("rcv", receiverParam.get(), 3, 0).
                    putString("pf", platformParam.get(), 3).
                    putString("lng", languageParam.get(), 3).
                    putString("reg", regionParam.get(), 3).
                    putString("avs", avsParam.get(), 3).
                    putString("os", osParam.get(), 3).
                    putString("dvc", deviceParam.get(), 3).
                    putBoolean("dbg", debugParam.get(), true, 3, 0).
                    putBoolean("sbx", sandboxParam.get(), true, 3, 0).
                    putString("usr", userParam.get(), 4).
                    putList("chn", channelsParam.get(), 4, 4).
                    putDate("upd", updateTimeParam.get(), 3, 0);
        }

        /**
         * Loads each known field with setValue, so no change bits are raised. Unknown names and
         * shapes return false.
         */
        @Override
        public final boolean readField(JsonReader data, int level) {
            if (data.isValueAt(level)) {
                Object obtained;
                ParamSlot<?> slot;
                if (data.isNamed("tkn")) {
                    obtained = data.value().toString();
                    slot = tokenParam;
                }
                else if (data.isNamed("rcv")) {
                    obtained = data.value().asInt();
                    slot = receiverParam;
                }
                else if (data.isNamed("pf")) {
                    obtained = data.value().toString();
                    slot = platformParam;
                }
                else if (data.isNamed("lng")) {
                    obtained = data.value().toString();
                    slot = languageParam;
                }
                else if (data.isNamed("reg")) {
                    obtained = data.value().toString();
                    slot = regionParam;
                }
                else if (data.isNamed("avs")) {
                    obtained = data.value().toString();
                    slot = avsParam;
                }
                else if (data.isNamed("os")) {
                    obtained = data.value().toString();
                    slot = osParam;
                }
                else if (data.isNamed("dvc")) {
                    obtained = data.value().toString();
                    slot = deviceParam;
                }
                else if (data.isNamed("dbg")) {
                    obtained = data.value().asBoolean();
                    slot = debugParam;
                }
                else if (data.isNamed("sbx")) {
                    obtained = data.value().asBoolean();
                    slot = sandboxParam;
                }
                else if (data.isNamed("usr")) {
                    obtained = data.value().toString();
                    slot = userParam;
                }
                else if (data.isNamed("upd")) {
                    obtained = data.value().getDate();
                    slot = updateTimeParam;
                }
                else
                    return false;
                ((ParamSlot)slot).setValue(obtained);
                // The raw cast is needed because slot is a wildcard type; each branch pairs the
                // slot with a value of its own type.
                return true;
            }
            else if (data.isArrayAt(level)) {
                if (data.isNamed("chn")) {
                    channelsParam.setValue(data.readStrings(new ArrayList<String>(), 0));
                    return true;
                }
            }
            return false;
        }

        /**
         * True when the server has confirmed a token with text.
         */
        final boolean hasToken() {
            return StringUtils.hasText(tokenParam.get());
        }

        final boolean tokenEquals(String value) {
            return StringUtils.equal(value, tokenParam.get());
        }

        final boolean userEquals(String value) {
            return StringUtils.equal(value, userParam.get());
        }

        /**
         * Forwards a slot's bit to the delegate; after clearRegistration the delegate is null and
         * changes stop here.
         */
        @Override
        public final void onChanged(Object source, int field) {
            ParamListener listener = this.listener;
            if (null != listener) listener.onChanged(this, field);
        }

        /**
         * Called with null by clearRegistration so a detached record stops reporting.
         */
        final void setDelegate(ParamListener listener) {
            this.listener = listener;
        }

        /**
         * Called by ClearSettingTask after a forced registration succeeds.
         */
        final void setToken(String value) {
            tokenParam.setAndNotify(this, value);
        }

        final void setUser(String value) {
            userParam.setAndNotify(this, value);
        }

        /**
         * Every slot starts null, so buildParams treats a new record as entirely unsent.
         */
        RegistrationParams(ParamListener listener) {
            setDelegate(listener);
        }

        private ParamListener listener = null;
        // each slot reports its own change flag: 2, 4, 8, ... 8192
        private final ParamSlot<String> tokenParam = new ParamSlot<>(2);
        private final ParamSlot<Integer> receiverParam = new ParamSlot<>(2 * tokenParam.field);
        private final ParamSlot<String> platformParam = new ParamSlot<>(2 * receiverParam.field);
        private final ParamSlot<String> languageParam = new ParamSlot<>(2 * platformParam.field);
        private final ParamSlot<String> regionParam = new ParamSlot<>(2 * languageParam.field);
        private final ParamSlot<String> avsParam = new ParamSlot<>(2 * regionParam.field);
        private final ParamSlot<String> osParam = new ParamSlot<>(2 * avsParam.field);
        private final ParamSlot<String> deviceParam = new ParamSlot<>(2 * osParam.field);
        private final ParamSlot<Boolean> debugParam = new ParamSlot<>(2 * deviceParam.field);
        private final ParamSlot<Boolean> sandboxParam = new ParamSlot<>(2 * debugParam.field);
        private final ParamSlot<String> userParam = new ParamSlot<>(2 * sandboxParam.field);
        private final ParamSlot<List<String>> channelsParam = new ParamSlot<>(2 * userParam.field);
        private final ParamSlot<Date> updateTimeParam = new ParamSlot<>(2 * channelsParam.field);
    }

    /**
     * Receives a change source and the bit that changed; PushClient ORs the bits into
     * pendingFlags.
     */
    private interface ParamListener {
        void onChanged(Object source, int info);
    }

}
