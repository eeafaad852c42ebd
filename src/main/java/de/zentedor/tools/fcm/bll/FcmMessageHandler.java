/*
 * Abstract base for push handling, with one process-wide instance created by class name from
 * AppConfig and cached even when creation fails. Each incoming RemoteMessage is wrapped in
 * RemoteMessageData, which reads custom data keys and falls back to the notification payload.
 * Messages whose ignore flag is set are skipped, and the rest go to the subclass's
 * buildNotification. Message masks from onMessage reach every VisibilityTracker; a tracker passes
 * them to its callback at once while visible, or collects them until onWidth makes it visible.
 * Static helpers show notifications and register callbacks through the shared instance.
 */
package de.zentedor.tools.fcm.bll;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.messaging.RemoteMessage;

import app.core.HexParser;
import app.core.StringUtils;
import app.core.storage.Consumer;
import app.data.model.BitUtils;
import app.data.model.ClassNames;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.push.FcmManager;
import app.push.PushListener;
import app.push.settings.AppConfig;
import app.push.settings.NotificationConfig;

import de.zentedor.tools.ui.DialogHost;
import de.zentedor.tools.ui.support.EventListener;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

public abstract class FcmMessageHandler extends PushListener {

    /**
     * Caches computed values in Atomic wrappers, so a null field means "not computed yet" while
     * the wrapper itself may hold a null result.
     */
    public static final class RemoteMessageData {

        /**
         * The single result object that showNotification returns.
         */
        private static final NotificationResult handledResult = new NotificationResult();

        private final RemoteMessage message;
        private final Map<String, String> data;

        /**
         * Read once from "csN"; it picks the notification channel in getChannel.
         */
        private final String notificationKey;
        private AtomicReference<RemoteMessage.Notification> notification = null;

        private AtomicReference<String> cachedTag = null;
        private AtomicReference<String> cachedMessageType = null;
        private AtomicInteger flags = null;

        /**
         * The message must not be null, since getData is called on it right away.
         */
        RemoteMessageData(RemoteMessage message) {
            this.message = message;
            this.data = message.getData();

            this.notificationKey = getData("csN");
        }

        /**
         * Prefers the "csB" data entry and falls back to the notification body; the result is null
         * when neither exists.
         */
        private final String getBody() {
            String body = getData("csB");
            if (body == null) {
                RemoteMessage.Notification notification = getNotification();
                if (notification != null) {
                    body = notification.getBody();
                }
            }
            return body;
        }

        private final NotificationConfig.ChannelNotifier getChannel(ResourceContext resourceContext) {
            return AppConfig.getNotificationConfig(resourceContext).findBuilder(this.notificationKey);
        }

        /**
         * With no data map, every key reads as null.
         */
        private final String getData(String key) {
            final Map<String, String> data = this.data;
            return (data != null) ? data.get(key) : null;
        }

        /**
         * Prefers "csP" and otherwise converts the notification's image Uri to a string.
         */
        private final String getImageUrl() {
            String imageUrl = getData("csP");
            if (imageUrl == null) {
                RemoteMessage.Notification notification = getNotification();
                if (notification != null) {
                    Uri uri = notification.getImageUrl();
                    if (uri != null) {
                        imageUrl = uri.toString();
                    }
                }
            }
            return imageUrl;
        }

        private final String getTitle() {
            String title = getData("csT");
            if (title == null) {
                RemoteMessage.Notification notification = getNotification();
                if (notification != null) {
                    title = notification.getTitle();
                }
            }
            return title;
        }

        /**
         * Parsed from "csF" on first use and cached. A missing value, or one that fails
         * isParsableInt, becomes 0, so no flag bits are set.
         */
        private final int getFlags() {
            if (this.flags == null) {
                final String rawValue = getData("csF");
                this.flags = new AtomicInteger(StringUtils.isParsableInt(rawValue) ? HexParser.parse(rawValue) : 0);
            }
            return this.flags.get();
        }

        private final RemoteMessage.Notification getNotification() {
            if (this.notification == null) {
                this.notification = new AtomicReference<>(this.message.getNotification());
            }
            return this.notification.get();
        }

        /**
         * Hidden and ignored are two separate bits of the same cached flags value.
         */
        public final boolean isHidden() {
            return BitUtils.isSet(getFlags(), 1);
        }

        final boolean isIgnored() {
            return BitUtils.isSet(getFlags(), 2);
        }

        /**
         * A hidden message shows nothing but still returns the shared result. An empty or missing
         * image URL uses the icon fallback with a null image; otherwise the URL is passed on. The
         * color comes from "csI".
         */
        public final NotificationResult showNotification(ResourceContext resourceContext, Intent intent, boolean soundOnly) {
            if (!isHidden()) {
                final String color = getData("csI");
                final NotificationConfig.ChannelNotifier channel = getChannel(resourceContext);
                final String imageUrl = getImageUrl();
                final boolean isDefaultImage = StringUtils.isNullOrEmpty(imageUrl);
                final String title = getTitle();
                final String body = getBody();
                if (isDefaultImage) {
                    channel.notifyWithIconFallback(resourceContext, intent, title, body, color, null, soundOnly);
                } else {
                    channel.notifyWithUrl(resourceContext, intent, title, body, color, imageUrl, soundOnly);
                }
            } else if (DebugLog.enabled) {
                DebugLog.warn(this, "message is hidden. cannot show notification");
            }
            return handledResult;
        }

    }

    /**
     * The private constructor means code outside this file can get a NotificationResult only
     * through showNotification.
     */
    public static final class NotificationResult {
        private NotificationResult() {
        }
    }

    ///////// Static Methoden ////////////////////////////////////////////////

    private static final class VisibilityTracker implements EventListener.HeightListener, EventListener.WidthListener,
            EventListener.TopListener, EventListener.UpListener, EventListener.LeftListener {

        /**
         * Collects mask bits that arrive while the tracker is not visible.
         */
        private int pendingMask;
        private boolean visible;
        private ResultCallback callback;

        private FcmMessageHandler handler;

        /**
         * Clears the pending bits before calling the callback, so a flushed mask is delivered
         * once.
         */
        private final void dispatch(int mask) {
            this.pendingMask = 0;

            final ResultCallback callback = this.callback;
            if (callback != null) {
                callback.onResult(this.handler, mask);
            }
        }

        /**
         * Example: while invisible, masks 1 and then 4 give pendingMask 5; the next onWidth
         * dispatches 5 and resets it to 0.
         */
        final void deferOrDispatch(int mask) {
            if (this.visible) {
                dispatch(mask);
            } else {
                this.pendingMask |= mask;
            }
        }

        @Override
        public final void onHeight(DialogHost dialogHost) {
            this.visible = false;
        }

        /**
         * Detaches from the handler and drops the callback, so later dispatches reach nobody.
         */
        @Override
        public final void onLeft(DialogHost dialogHost) {
            this.handler.removeListener(this);
            this.visible = false;
            this.callback = null;
        }

        @Override
        public final void onTop(DialogHost dialogHost) {
            this.visible = false;
        }

        @Override
        public final void onUp(DialogHost dialogHost) {
            this.visible = false;
        }

        /**
         * Makes the tracker visible and flushes any bits collected while it was hidden.
         */
        @Override
        public final void onWidth(DialogHost dialogHost) {
            this.visible = true;
            final int mask = this.pendingMask;
            if (mask != 0) {
                dispatch(mask);
            }
        }

    }

    /**
     * Null means not yet initialised; the wrapper may hold null after a failed creation, and that
     * result is not retried.
     */
    private static AtomicReference<FcmMessageHandler> instance;

    /**
     * True only when a handler exists and reports itself enabled for this holder.
     */
    public static final boolean handle(ResourceContext.ContextHolder holder) {
        final FcmMessageHandler handler = getHandler(holder);
        return (handler != null) && handler.isEnabled(holder);
    }

    /**
     * Reads the cached instance without locking and enters the synchronized initHandler only while
     * it is unset.
     */
    static final FcmMessageHandler getHandler(ResourceContext.ContextHolder holder) {
        return (instance == null) ? initHandler(holder.getThreadSafeContext()) : instance.get();
    }

    /**
     * attachToClient is called on each new instance right after creation. Its exceptions are only
     * logged, so the instance is still cached.
     */
    static final synchronized FcmMessageHandler initHandler(ResourceContext resourceContext) {
        // Checked again under the lock so concurrent first calls create only one handler.
        if (instance == null) {
            final String handlerName = AppConfig.getHandler(resourceContext);
            final FcmMessageHandler handler = ClassNames.instantiate(FcmMessageHandler.class, handlerName);
            if (handler != null) {
                try {
                    handler.attachToClient(resourceContext);
                } catch (Exception e) {
                    DebugLog.error(handler, e, true);
                }
            } else if (DebugLog.enabled) {
                DebugLog.warn(FcmMessageHandler.class, "instance not generated for class name: " + handlerName);
            }
            // The handler is stored even when null, so a bad class name is looked up only once.
            instance = new AtomicReference<>(handler);
        }
        return instance.get();
    }

    public static final void showNotificationWithContext(ResourceContext.ContextProvider provider) {
        final FcmMessageHandler handler = getHandler(provider);
        if (handler != null) {
            handler.createNotificationBuilder(provider).show(provider.getContext());
        }
    }

    /**
     * Unlike showNotificationWithContext, this calls initHandler directly and uses the default
     * builder.
     */
    public static final void showNotification(ResourceContext resourceContext) {
        final FcmMessageHandler handler = initHandler(resourceContext);
        if (handler != null) {
            handler.createDefaultNotificationBuilder(resourceContext).show(resourceContext.getContext());
        }
    }

    public static final void loadData(ResourceContext resourceContext, Consumer<FcmManager.PushClient> callback) {
        final FcmMessageHandler handler = initHandler(resourceContext);
        if (handler != null) {
            handler.registerCallback(resourceContext, callback);
        }
    }

    ///////// Instance Methoden //////////////////////////////////////////////

    private Collection<VisibilityTracker> listeners = null;

    /**
     * Called only for messages whose ignore bit is clear; handleMessage does not use the returned
     * value.
     */
    protected abstract NotificationResult buildNotification(ResourceContext resourceContext, RemoteMessageData data);

    /**
     * Iterates under the handler's lock, the same lock removeListener uses.
     */
    private final void notifyListeners(int mask) {
        Collection<VisibilityTracker> listeners = this.listeners;
        if (listeners != null) {
            synchronized (this) {
                for (VisibilityTracker listener : listeners) {
                    listener.deferOrDispatch(mask);
                }
            }
        }
    }

    private final void removeListener(VisibilityTracker listener) {
        synchronized (this) {
            Collection<VisibilityTracker> listeners = this.listeners;
            if (listeners != null) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Forwards each message mask to the trackers, which deliver or defer it by visibility.
     */
    @Override
    protected void onMessage(ResourceContext resourceContext, int messageMask) {
        notifyListeners(messageMask);
    }

    /**
     * Exceptions from wrapping or building are logged and not rethrown to the messaging service.
     */
    final void handleMessage(ResourceContext resourceContext, RemoteMessage message) {
        try {
            final RemoteMessageData messageData = new RemoteMessageData(message);
            if (!messageData.isIgnored()) {
                buildNotification(resourceContext, messageData);
            } else if (DebugLog.enabled) {
                DebugLog.log(this, "Message ignored");
            }
        } catch (Exception e) {
            DebugLog.error(this, e, true);
        }
    }

    /**
     * Receives the handler as a plain Object together with the delivered mask bits.
     */
    public interface ResultCallback {

        void onResult(Object handler, int mask);

    }

}
