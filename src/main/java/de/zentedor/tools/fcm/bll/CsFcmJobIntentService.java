/*
 * Moves FCM tokens into background work. enqueue drops a token equal to the last one seen, stores
 * the new one under the intent key "fcm" and schedules the job through JobIntentService using the
 * configured job id. onHandleWork reads the token back and passes it to refreshToken.
 */
package de.zentedor.tools.fcm.bll;

import android.content.Context;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import app.core.StringUtils;
import app.data.model.ActivityHost;
import app.data.model.DebugLog;
import app.data.model.ResourceContext;
import app.push.FcmBaseService;
import app.push.settings.AppConfig;

import java.util.concurrent.atomic.AtomicReference;

public final class CsFcmJobIntentService extends FcmBaseService {

    /**
     * Holds the most recently enqueued token and is null until the first one; it is shared by
     * every caller in the process.
     */
    private static AtomicReference<String> lastToken;

    /**
     * Synchronized on the class so compare-and-replace is one step across threads. Example: "a"
     * returns true, "a" again returns false, then "b" returns true.
     */
    private static final synchronized boolean setTokenIfChanged(String token) {
        final AtomicReference<String> lastToken = CsFcmJobIntentService.lastToken;
        if (lastToken == null) {
            CsFcmJobIntentService.lastToken = new AtomicReference<>(token);
        } else if (StringUtils.equalsNullSafe(lastToken.get(), token)) {
            if (DebugLog.enabled) {
                DebugLog.debug(CsFcmJobIntentService.class, "token already set!");
            }
            return false;
        } else {
            CsFcmJobIntentService.lastToken.set(token);
        }
        return true;
    }

    static final void enqueue(ResourceContext resourceContext, String fcmToken) {
        final int jobId = AppConfig.getJobId(resourceContext);
        if (DebugLog.enabled) {
            DebugLog.log(CsFcmJobIntentService.class, "start task, job-id: " + jobId + ", fcmToken: " + fcmToken);
        }
        // A job id of 0 skips the work, and because of short-circuiting the token is then not
        // recorded either.
        if ((jobId != 0) && setTokenIfChanged(fcmToken)) {
            final Context context = resourceContext.getContext();
            final ActivityHost activityHost = new ActivityHost(context, CsFcmJobIntentService.class);
            activityHost.putString("fcm", fcmToken);
            final Intent intent = activityHost.toIntent();
            if (intent != null) {
                JobIntentService.enqueueWork(context, CsFcmJobIntentService.class, jobId, intent);
            }
        }
    }

    @Override
    protected final void onHandleWork(Intent intent) {
        // Reads the same "fcm" key that enqueue wrote into the intent.
        final String token = new ActivityHost(this, intent).getString("fcm");
        if (DebugLog.enabled) {
            DebugLog.log(this, "onHandleWork: token: " + token + ", intent: " + intent);
        }
        refreshToken(token);
    }
}
