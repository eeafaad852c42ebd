/*
 * Decodes a downloaded stream into a Bitmap and reports it through onBitmapLoaded. BitmapRequest
 * keeps that result for get() and notifies a registered listener once.
 */
package app.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.core.storage.Consumer;
import app.data.model.IoUtils;
import app.data.model.ResourceContext;
import app.model.ListenerRegistrar;
import app.model.Supplier;

import java.io.FilterInputStream;

public abstract class BitmapLoader extends StreamDownload {

    protected BitmapLoader(ResourceContext helper) {
        super(helper, ResponseUtil.ACCEPTED_CODES);
    }

    @Override
    protected void onStreamReady(final FilterInputStream is) {
        // A null stream reports a null bitmap. Otherwise the stream is closed right after
        // decoding, and decodeStream yields null for data it cannot decode.
        if (is == null) {
            onBitmapLoaded(null);
        } else {
            final Bitmap bitmap = BitmapFactory.decodeStream(is);
            IoUtils.closeQuietly(is);
            onBitmapLoaded(bitmap);
        }
    }

    protected abstract void onBitmapLoaded(Bitmap bitmap);

    public static final class BitmapRequest extends BitmapLoader implements Supplier<Bitmap>,
            ListenerRegistrar<Consumer<? super BitmapRequest>> {
        private Bitmap bitmap = null;
        private Consumer<? super BitmapRequest> listener = null;

        /**
         * Creates a new request using the given ResourceContext instance.
         * @param context a {@link ResourceContext}
         */
        public BitmapRequest(final ResourceContext context) {
            super(context);
        }

        @Override
        protected final void onBitmapLoaded(final Bitmap bitmap) {
            this.bitmap = bitmap;
            final Consumer<? super BitmapRequest> listener = this.listener;
            // The listener is cleared before it is called, so each registration receives at most
            // one callback.
            this.listener = null;
            if (listener != null) {
                listener.accept(this);
            }
        }

        @Override
        public final Bitmap get() {
            return bitmap;
        }

        @Override
        public final void register(final Consumer<? super BitmapRequest> listener) {
            this.listener = listener;
        }

        @Override
        public final void interrupt() {
            // Dropping the listener first means an interrupted request reports nothing afterwards.
            this.listener = null;
            super.interrupt();
        }
    }
}
