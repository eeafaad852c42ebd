/*
 * Treats a download as a yes/no check of the HTTP response. Only status 204 counts as an accepted
 * response code, and any body is closed without being read. BooleanDownload keeps the outcome and
 * hands it once to a registered consumer.
 */
package app.download;

import app.core.storage.Consumer;
import app.data.model.IoUtils;
import app.data.model.ResourceContext;
import app.model.ListenerRegistrar;
import app.model.Supplier;

import java.io.FilterInputStream;

public abstract class StatusDownload extends StreamDownload {

    protected StatusDownload(ResourceContext c) {
        // Null accepted codes make the inherited content-type check accept every value.
        super(c, null);
    }

    @Override
    protected final void onStreamReady(FilterInputStream streamOrNull) {
        // Success means a non-null stream or a 204 response, which has no body to deliver.
        final boolean ok = streamOrNull != null;
        IoUtils.closeQuietly(streamOrNull);
        setResult(ok || getResponseCode() == 204 /* No Content */);
    }

    protected abstract void setResult(boolean result);

    @Override
    protected final boolean isResponseCodeOk(int responseCode) {
        return responseCode == 204; // No Content
    }

    public static final class BooleanDownload extends StatusDownload implements ListenerRegistrar<Consumer<? super BooleanDownload>>, Supplier<Boolean> {

        private Boolean result;
        private Consumer<? super BooleanDownload> listener;

        {
            result = null;
            listener = null;
        }

        public BooleanDownload(ResourceContext c) {
            super(c);
        }

        @Override
        protected final void setResult(boolean result) {
            this.result = result;
            // The listener is taken and cleared before the call, so it fires at most once per
            // registration, and a new one can be registered from inside the callback.
            final Consumer<? super BooleanDownload> l = listener;
            listener = null;
            if (l != null) l.accept(this);
        }

        @Override
        public final Boolean get() {
            return result;
        }

        @Override
        public final void register(Consumer<? super BooleanDownload> target) {
            listener = target;
        }

        @Override
        public final void interrupt() {
            // Clearing the listener first means no callback follows the interrupt unless a
            // listener is registered again.
            listener = null;
            super.interrupt();
        }
    }
}
