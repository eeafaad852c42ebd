/*
 * Receives Firebase messages and token updates for the app. Incoming messages are written to the
 * debug log field by field when logging is on, then given to the FcmMessageHandler found through
 * this service. New tokens go to the superclass first and are then enqueued on
 * CsFcmJobIntentService. The service acts as a ResourceContext.ContextHolder through a lazily
 * created ResourceContext that wraps itself, and that object is used for handler lookup and for
 * message handling.
 */
package de.zentedor.tools.fcm.bll;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.core.StringUtils;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;

import java.util.Map;
import java.util.Set;

public final class CsFcmMessagingService extends FirebaseMessagingService implements ResourceContext.ContextHolder {

    /**
     * Writes up to three log entries: one of header fields, one for the notification block, and
     * one for the data map. A null message logs only "no message defined".
     */
    private static final void logMessage(final RemoteMessage message) {
        if (DebugLog.enabled) {
            final Object source;
            final String logMessage;
            if (message == null) {
                source = CsFcmMessagingService.class;
                logMessage = "no message defined";
            } else {
                // Logged at once with the message as source; the notification and data parts
                // follow as separate entries.
                DebugLog.log(message,
                        "messageType: " + message.getMessageType() +
                                "\nfrom: " + message.getFrom() +
                                "\nto: " + message.getTo() +
                                "\nmessageId: " + message.getMessageId() +
                                "\ncollapseKey: " + message.getCollapseKey() +
                                "\nsendTime: " + message.getSentTime() +
                                "\nttl: " + message.getTtl() +
                                "\noriginalPriority: " + message.getOriginalPriority() +
                                "\npriority: " + message.getPriority()
                );
                final StringBuilder logMessageBuilder;
                final RemoteMessage.Notification notification = message.getNotification();
                if (notification == null) {
                    logMessageBuilder = new StringBuilder("notification: null");
                } else {
                    logMessageBuilder = new StringBuilder("notification: ")
                            .append("\ntitle: ").append(notification.getTitle())
                            .append("\nbody: ").append(notification.getBody())
                            .append("\nlink: ").append(notification.getLink())
                            .append("\nimageUrl: ").append(notification.getImageUrl())
                            .append("\ntag: ").append(notification.getTag())
                            .append("\nclickAction: ").append(notification.getClickAction())
                            .append("\nchannelId: ").append(notification.getChannelId())
                            .append("\nicon: ").append(notification.getIcon())
                            .append("\ncolor: ").append(notification.getColor())
                            .append("\nsound: ").append(notification.getSound())
                            .append("\ntitleLclKey: ").append(notification.getTitleLocalizationKey())
                            .append("\ntitleLclArgs: ").append(StringUtils.joinArgs(notification.getTitleLocalizationArgs()))
                            .append("\nbodyLclKey: ").append(notification.getBodyLocalizationKey())
                            .append("\nbodyLclArgs: ").append(StringUtils.joinArgs(notification.getBodyLocalizationArgs()));
                }
                DebugLog.log(message, logMessageBuilder.toString());
                {
                    final Map<String, String> data = message.getData();
                    final Set<String> keys = data.keySet();
                    if (keys == null) {
                        logMessage = "data: null";
                    } else {
                        final StringBuilder stringBuilder = new StringBuilder("data: ");
                        boolean isFirstKey = true;
                        // Keys are joined in the map's iteration order with newlines between
                        // entries, e.g. {a=1, b=2} yields data: "a" = "1", then a newline, then
                        // "b" = "2".
                        for (String key : keys) {
                            if (isFirstKey) {
                                isFirstKey = false;
                            } else {
                                stringBuilder.append('\n');
                            }
                            stringBuilder.append('"').append(key).append("\" = \"").append(data.get(key)).append('"');
                        }
                        logMessage = stringBuilder.toString();
                    }
                }
                source = message;
            }
            // A single call covers both branches, logging the null-message text or the data entry.
            DebugLog.log(source, logMessage);
        }
    }

    /**
     * Created on the first getThreadSafeContext call and reused for the service's lifetime.
     */
    private ResourceContext threadSafeContext = null;

    @Override
    public final ResourceContext getThreadSafeContext() {
        if (this.threadSafeContext == null) {
            this.threadSafeContext = new ResourceContext(this);
        }
        return this.threadSafeContext;
    }

    @Override
    public final void onMessageReceived(RemoteMessage message) {
        // The flag is read once so the log calls and the warning branch see the same value.
        final boolean debug = DebugLog.enabled;
        if (debug) {
            DebugLog.log(this, "onMessageReceived");
            logMessage(message);
        }
        // getHandler may create the shared handler here through initHandler on first use.
        final FcmMessageHandler handler = FcmMessageHandler.getHandler(this);
        if (handler != null) {
            // When no handler exists, the message is dropped and a warning appears only in debug
            // mode.
            handler.handleMessage(getThreadSafeContext(), message);
        } else if (debug) {
            DebugLog.warn(this, "handler not found");
        }
    }

    @Override
    public final void onNewToken(String token) {
        if (DebugLog.enabled) {
            DebugLog.log(this, "onNewToken: " + token);
        }
        // The superclass is told first; enqueue then schedules work only if the token differs from
        // the last one.
        super.onNewToken(token);
        CsFcmJobIntentService.enqueue(getThreadSafeContext(), token);
    }

}
