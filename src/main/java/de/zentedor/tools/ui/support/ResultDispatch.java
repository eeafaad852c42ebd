/*
 * Static helpers that turn a ResultFactory into an ActivityHost and hand it to DialogHost, either
 * through startForResult with a request code or through sendResult. startResultWith is the shared
 * path: it builds the host, attaches any ResultData, and then starts it. ResultHolder lets one
 * object act as both factory and callback, so a callback dispatch becomes a started result that
 * carries the given data.
 */
package de.zentedor.tools.ui.support;

import android.app.Activity;
import android.content.Context;

import app.data.model.ActivityHost;
import de.zentedor.tools.ui.DialogHost;

public final class ResultDispatch {

    /**
     * Passes null ResultData, so a ResultHolder callback starts its result without any extra
     * attached.
     */
    public static final void dispatchResult(final ResultCallback callback, final Activity activity, int requestCode) {
        callback.dispatchResult(activity, requestCode, null);
    }

    public static final void startResult(final ResultFactory factory, final Activity activity, int requestCode) {
        startResultWith(factory, activity, requestCode, null);
    }

    /**
     * The data is stored before the start call, so it travels inside the host that DialogHost
     * receives.
     */
    public static final void startResultWith(final ResultFactory factory, final Activity activity, int requestCode, final ResultData resultData) {
        final ActivityHost ar = factory.buildResult(activity);
        if (resultData != null) resultData.storeIn(ar);
        DialogHost.startForResult(activity, requestCode, ar);
    }

    /**
     * Builds the host with ctx and sends it without a request code.
     */
    public static final void postResult(final ResultFactory factory, final Context ctx) {
        DialogHost.sendResult(ctx, factory.buildResult(ctx));
    }

    /**
     * Subclasses provide only buildResult. Each of the three final methods routes that factory
     * through the static helpers above.
     */
    public static abstract class ResultHolder implements ResultCallback, ResultFactory {

        @Override
        public final void dispatchResult(final Activity activity, int requestCode, final ResultData resultData) {
            startResultWith(this, activity, requestCode, resultData);
        }

        public final void startResult(final Activity activity, int requestCode) {
            ResultDispatch.startResult(this, activity, requestCode);
        }

        public final void postResult(final Context ctx) {
            ResultDispatch.postResult(this, ctx);
        }

    }

}
