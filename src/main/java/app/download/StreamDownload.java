/*
 * Loads a response body as a buffered input stream, copying it through a temporary file into the
 * stored cache file and reopening it from there. The overrides here supply the network, decoding,
 * saving and reading stages of the stored-file loader. The result ends in onBodyLoaded, which
 * hands the stream to the onStreamReady hook and then closes it unless auto-close was turned off.
 * Gzip handling depends on the gzipped flag and on whether the response itself was gzip-encoded.
 */
package app.download;

import android.content.Context;

import app.core.ArrayUtils;
import app.data.model.FileUtils;
import app.data.model.IoUtils;
import app.data.model.ResourceContext;
import app.data.model.StreamDecoder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.InputStream;

public class StreamDownload extends StoredFileLoader<Integer, FilterInputStream> {

    private final int[] acceptedCodes;
    /**
     * When false, startIfIdle does nothing.
     */
    private final boolean allowCache;
    private boolean gzipped = false, autoClose = true;

    private StreamDownload(Context c, boolean CachedFile, boolean keepCache, int[] responseCodes) {
        super(c, keepCache);
        this.allowCache = CachedFile;
        this.acceptedCodes = responseCodes;
    }

    public StreamDownload(ResourceContext c, int[] acceptResponseCode) {
        this(c.getContext(), true, false, acceptResponseCode);
        setHelper(c);
    }

    private final boolean isGzipEnabled() {
        // Gzip is used only when a file name is also present.
        return gzipped && hasFileName();
    }

    protected static final boolean isAcceptedStatus(String contentType, int[] acceptResponseCodes) {
        // Null or empty codes accept everything; otherwise the code derived from the content type
        // must be one of the list.
        return acceptResponseCodes == null || acceptResponseCodes.length <= 0 || ArrayUtils.containsInt(ResponseUtil.codeOf(contentType), acceptResponseCodes);
    }

    @Override
    protected final void onBodyLoaded(FilterInputStream bodyOrNull) {
        onStreamReady(bodyOrNull);
        // The stream is closed after the hook returns, so a subclass must read it inside
        // onStreamReady unless it called disableAutoClose first.
        if (bodyOrNull != null && autoClose) IoUtils.closeQuietly(bodyOrNull);
    }

    @Override
    protected final FilterInputStream loadFromNetwork() {
        final InputStream is = fetchStream(isGzipEnabled());
        return is == null? null : new BufferedInputStream(is);
    }

    @Override
    protected final FilterInputStream decodeSource(FilterInputStream raw){
        // Decompresses only when gzip is enabled here and the response reports that it is
        // gzip-encoded.
        return isGzipEnabled() && isGzipResponse()? StreamDecoder.decode(raw) : raw;
    }

    @Override
    protected final FilterInputStream readFromStream(InputStream raw) {
        return gzipped? StreamDecoder.decode(raw) : new BufferedInputStream(raw);
    }

    /**
     * @param bufferedStream the uncompressed input stream, or null
     */
    protected void onStreamReady(FilterInputStream bufferedStream) {
        // nothing on default Impl.
    }

    @Override
    protected final FilterInputStream saveAndReload(FilterInputStream newContent, File tempFile) {
        // The copy is compressed when gzip is wanted but the response was plain, so the stored
        // file matches the gzipped flag used when reopening it.
        FileUtils.copyStreamToFileOptionalGzip(newContent, tempFile, gzipped && !isGzipResponse());
        // The network stream and connection are closed only when the download was not interrupted.
        if (!isInterrupted()){
            IoUtils.closeQuietly(newContent, true);
            closeConnection();
        }
        final File cacheFile = getStoredFile(false, false);
        // If renaming to the cache file fails, the data is read back from the temporary file
        // instead.
        final InputStream fs = FileUtils.renameFile(tempFile, cacheFile, true)?
                FileUtils.openFileStream(cacheFile, gzipped)
                :FileUtils.openFileStream(tempFile, gzipped);
        // A stream that is already a filter stream is returned as it is; any other stream is
        // wrapped in a BufferedInputStream.
        return fs == null? null : fs instanceof FilterInputStream? (FilterInputStream) fs : new BufferedInputStream(fs);
    }

    public final void disableAutoClose(){
        autoClose = false;
    }

    @Override
    protected boolean isContentTypeValid(String contentType) {
        return isAcceptedStatus(contentType, acceptedCodes);
    }

    @Override
    final boolean usesTempFile() {
        return true;
    }

    @Override
    public final void startIfIdle() {
        if (allowCache) super.startIfIdle();
    }

}
