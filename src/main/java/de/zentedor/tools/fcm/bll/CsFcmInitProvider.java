/*
 * Requests the Firebase Messaging token when the provider is initialised and hands a successful
 * result to CsFcmJobIntentService.enqueue. It also accepts a topic list and passes it to the push
 * listener from FcmMessageHandler.initHandler. When no listener or context is available, it
 * appends a status string to that list instead. Both paths share one ResourceContext, created
 * lazily from getContext().
 */
package de.zentedor.tools.fcm.bll;

import android.content.Context;

import app.core.storage.PairConsumer;
import app.data.model.ComponentRegistry;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.push.PushInitProvider;
import app.push.PushListener;

import com.google.android.gms.tasks.Task;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.List;

public final class CsFcmInitProvider extends PushInitProvider implements PairConsumer<Context, List<String>> {

    /**
     * Stays null until getContext() first returns a non-null context, and is reused after that.
     */
    private ResourceContext threadSafeContext = null;

    /**
     * Returns null while the provider has no context, so a later call tries again instead of
     * caching the failure.
     */
    private ResourceContext getThreadSafeContext() {
        ResourceContext context = this.threadSafeContext;
        if (context == null) {
            Context appContext = getContext();
            if (appContext == null) {
                return null;
            } else {
                return this.threadSafeContext = new ResourceContext(appContext);
            }
        } else {
            return context;
        }
    }

    /**
     * Any exception from getInstance or getToken is logged and turned into null, so onInit
     * attaches no listener.
     */
    private final Task<String> requestToken() {
        final Task<String> task;
        try {
            task = FirebaseMessaging.getInstance().getToken();
        } catch (Exception e) {
            DebugLog.error(this, e, true);
            return null;
        }
        return task;
    }

    /**
     * Runs on task completion; a failed task only produces log output, and only when DebugLog is
     * enabled.
     */
    private void handleTokenTask(final Task<String> task) {
        if (task.isSuccessful()) {
            String token = task.getResult();
            ResourceContext context = getThreadSafeContext();
            if (context != null) {
                if (DebugLog.enabled) {
                    DebugLog.log(this, "token: " + token);
                }
                // The token is enqueued on every success; enqueue itself drops it if it equals the
                // last one.
                CsFcmJobIntentService.enqueue(context, token);
            }
        } else {
            if (DebugLog.enabled) {
                DebugLog.warn(this, "Firebase-Task is not succeeded: " + task);
                Exception exception = task.getException();
                if (exception != null) {
                    DebugLog.error(this, exception, false);
                }
            }
        }
    }

    @Override
    protected final void onInit() {
        if (DebugLog.enabled) {
            DebugLog.log(this, "init");
        }
        // The provider registers itself even when no context is available and no token will be
        // requested.
        ComponentRegistry.register(CsFcmInitProvider.class, this);

        final ResourceContext context = getThreadSafeContext();
        // The token is requested only once a context exists, because handling the result needs it
        // for enqueue.
        final Task<String> task = (context == null) ? null : requestToken();

        if ((context != null) && (task != null)) {
            task.addOnCompleteListener(result -> handleTokenTask(result));
        }
    }

    /**
     * A null list is ignored. When a listener is found it updates topics and the list is left as
     * it is; otherwise "/H" marks a missing handler and "/C" a missing context.
     */
    @Override
    public final void accept(Context context, List<String> value) {
        ResourceContext resourceContext = getThreadSafeContext();
        if (value != null) {
            final String status;
            if (resourceContext != null) {
                PushListener listener = FcmMessageHandler.initHandler(resourceContext);
                if (listener != null) {
                    listener.updateTopics(resourceContext, value);
                    return;
                } else {
                    status = "FCM: Unavailable/H";
                }
            } else {
                status = "FCM: Unavailable/C";
            }
            value.add(status);
        }
    }
}
