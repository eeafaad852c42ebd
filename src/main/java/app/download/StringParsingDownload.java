/*
 * Reads a download's body as text. The stream from StreamDownload is turned into a character
 * sequence by parseStream and passed to setParsed, or null is passed when no stream arrived.
 * StringDownload reads the whole body with a given charset, keeps the text and passes it once to a
 * registered consumer.
 */
package app.download;

import app.core.storage.Consumer;
import app.data.model.IoUtils;
import app.data.model.ResourceContext;
import app.model.ListenerRegistrar;
import app.model.Supplier;

import java.io.FilterInputStream;
import java.nio.charset.Charset;

public abstract class StringParsingDownload<Parsed extends CharSequence> extends StreamDownload {

    protected StringParsingDownload(ResourceContext c) {
        // Only response codes in ResponseUtil.ACCEPTED_CODES pass the inherited content-type
        // check.
        super(c, ResponseUtil.ACCEPTED_CODES);
    }

    protected abstract Parsed parseStream(FilterInputStream stream);

    protected abstract void setParsed(Parsed result);

    @Override
    protected final void onStreamReady(FilterInputStream stream) {
        // A null stream skips parsing but still calls setParsed, so listeners learn of a failure
        // as a null result.
        setParsed(stream == null? null : parseStream(stream));
    }

    public static final class StringDownload extends StringParsingDownload<String> implements ListenerRegistrar<Consumer<? super StringDownload>>, Supplier<String> {

        private final Charset charset;

        private String text;
        private Consumer<? super StringDownload> listener;

        {
            text = null;
            listener = null;
        }

        public StringDownload(ResourceContext c, Charset charsetOrNull) {
            super(c);
            // May be null; it is passed to IoUtils.readText as it is.
            this.charset = charsetOrNull;
        }

        @Override
        protected final String parseStream(FilterInputStream stream) {
            return IoUtils.readText(stream, charset);
        }

        @Override
        public final String get() {
            return text;
        }

        @Override
        protected final void setParsed(String result) {
            this.text = result;
            // Cleared before the callback so each registration is notified at most once, and a
            // re-registration inside the callback is kept.
            final Consumer<? super StringDownload> l = listener;
            listener = null;
            if (l != null) l.accept(this);
        }

        @Override
        public final void register(Consumer<? super StringDownload> target) {
            listener = target;
        }

        @Override
        public final void interrupt() {
            listener = null;
            super.interrupt();
        }
    }
}
