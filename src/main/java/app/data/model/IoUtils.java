/*
 * Static helpers for stream handling: quiet flush and close that log any IOException through
 * DebugLog and report success as a boolean, buffered copying, and reading a whole stream into
 * bytes or text. The copy and read helpers close their input once reading finishes or fails, while
 * copyStream leaves the output open, which is why toByteArray closes its own buffer afterwards.
 * CloseMode values choose among flush-and-close, flush-only and neither, both in
 * flushMode/flushAndCloseMode and in the CloseControlStream wrapper.
 */
package app.data.model;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FilterOutputStream;
import java.io.Flushable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;

public final class IoUtils {

    public static final class ClosingInputStream extends InputStreamWrapper {

        public ClosingInputStream(final InputStream stream) {
            super(stream, true);
        }

    } // class ClosingInputStream

    /**
     * With a null charset the reader falls back to the platform default charset.
     */
    public static final InputStreamReader newReader(final InputStream stream, final Charset charset) {
        return charset == null ? new InputStreamReader(stream) : new InputStreamReader(stream, charset);
    }

    /**
     * Returns false both for a null stream and when flush throws; the exception is logged rather
     * than rethrown.
     */
    public static final boolean flushQuietly(final OutputStream stream) {
        try {
            if(stream != null) {
                stream.flush();
                return true;
            }
        } catch(IOException e) {
            DebugLog.error(IoUtils.class, e, true);
        }
        return false;
    }

    public static final boolean closeQuietly(final Closeable closeable) {
        return closeQuietly(closeable, true);
    }

    /**
     * logError is passed straight to DebugLog.error; the result is true only when a non-null
     * stream closed without an IOException.
     */
    public static final boolean closeQuietly(final Closeable stream, boolean logError) {
        try {
            if(stream != null) {
                stream.close();
                return true;
            }
        } catch(IOException e) {
            DebugLog.error(IoUtils.class, e, logError);
        }
        return false;
    }

    // Flushes, then closes the stream; true only if both succeeded.

    public static final boolean flushAndClose(final OutputStream stream) {
        final boolean flush, close;
        // Both steps run even if the flush fails, so the stream is still closed.
        flush = flushQuietly(stream);
        close = closeQuietly(stream);
        return flush && close;
    }

    /**
     * Unlike the quiet variants, an exception from flush propagates and close is then not
     * attempted.
     */
    public static final <S extends Flushable & Closeable> void flushAndCloseStream(final S stream) throws IOException {
        stream.flush();
        stream.close();
    }

    public static final boolean flushMode(final OutputStream stream, int closeMode) {
        boolean result = true;
        switch(closeMode) {
            case CloseMode.CLOSE:
            default: {
                // Close is attempted even when the flush failed.
                boolean flush = flushQuietly(stream);
                boolean close = closeQuietly(stream);
                if(!close || !flush) result = false;
                break;
            }
            case CloseMode.NO_CLOSE: {
                result = flushQuietly(stream);
                break;
            }
            // NO_FLUSH leaves the result at true, since nothing was attempted that could fail.
            case CloseMode.NO_FLUSH: {
                // NO-OP
                break;
            }
        }
        return result;
    }

    public static final <S extends Flushable & Closeable> void flushAndCloseMode(final S stream, final int closeMode) throws IOException {
        switch(closeMode) {
            case CloseMode.CLOSE:
            default: {
                stream.flush();
                stream.close();
                break;
            }
            case CloseMode.NO_CLOSE: {
                stream.flush();
                break;
            }
            case CloseMode.NO_FLUSH: {
                // NO-OP
                break;
            }
        }
    }

    /**
     * Treats end as the count of bytes still wanted, and begin as the next write offset, reading
     * until end reaches zero or the stream ends. E.g. begin 0, end 10 with reads of 4 and then 6
     * fills dst[0..9] and returns 10; if the second read returns -1 instead, the result is 4.
     */
    public static final int readFully(final InputStream src, final byte[] dst, int begin, int end) throws IOException {
        int totalRead = 0, read;
        while(end > 0) {
            read = src.read(dst, begin, end);
            if(read >= 0) {
                totalRead += read;
                begin += read;
                end -= read;
            }
            else {
                end = 0;
            }
        }
        return totalRead;
    }

    /**
     * Returns null for a null stream or a failed copy; copyStream closes the input in either case.
     */
    public static final byte[] toByteArray(final InputStream stream) {
        if(stream == null) {
            return null;
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] result = null;
        if(copyStream(stream, out)) {
            result = out.toByteArray();
        }
        closeQuietly(out);
        return result;
    }

    /**
     * Closes whichever argument is non-null before returning false, so neither stream stays open
     * on bad arguments.
     */
    public static final boolean copyStream(final InputStream in, final OutputStream out) {
        if(in == null || out == null) {
            closeQuietly(in);
            closeQuietly(out);
            return false;
        }
        return copyStreamWithBuffer(in, out, new byte[1024]);
    }

    public static final boolean copyStreamWithBuffer(final InputStream in, final OutputStream out, final byte[] buffer) {
        if(in == null || out == null || buffer == null || buffer.length == 0) {
            closeQuietly(in);
            closeQuietly(out);
            return false;
        }
        // On success the output is flushed but left open for the caller; the input is closed on
        // both success and failure.
        try {
            copyLoop(in, out, buffer);
            out.flush();
            closeQuietly(in);
            return true;
        }
        catch(Exception e) {
            closeQuietly(in);
            DebugLog.error(IoUtils.class, e, true);
        }
        return false;
    }

    /**
     * Copies until read returns -1; a read of 0 bytes writes nothing and loops again.
     */
    public static final void copyLoop(final InputStream in, final OutputStream out, final byte[] buffer) throws IOException {
        int read;
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Decodes with the platform default charset; readAll closes the reader and with it the stream.
     */
    public static final String readText(final InputStream stream) {
        if(stream == null) {
            return null;
        }
        return readAll(new InputStreamReader(stream));
    }

    public static final String readText(final InputStream stream, final Charset charset) {
        if(stream == null) {
            return null;
        }
        return readAll(newReader(stream, charset));
    }

    /**
     * Returns null if reading fails; readInto closes the reader after a full read and the catch
     * closes it on error.
     */
    public static final String readAll(final Reader reader) {
        final StringBuilder out = new StringBuilder();
        String result;
        try {
            readInto(reader, true, out, new char[1024]);
            result = out.toString();
        } catch(IOException e) {
            result = null;
            closeQuietly(reader);
            DebugLog.error(IoUtils.class, e, true);
        }
        return result;
    }

    /**
     * Reads of 0 chars simply loop; only -1 ends the loop. The reader is closed only after a
     * complete read, so on an exception closing is left to the caller.
     */
    public static final void readInto(final Reader in, final boolean closeOnFinish, final StringBuilder out, final char[] buffer) throws IOException {
        int read;
        for(;;) {
            read = in.read(buffer);
            if(read > 0) {
                out.append(buffer, 0, read);
            }
            if(read < 0) {
                break;
            }
        }
        if(closeOnFinish) {
            in.close();
        }
    }

    /**
     * An OutputStream filter that uses a CloseMode to decide whether flush and close reach the
     * wrapped stream.
     */
    public static class CloseControlStream extends FilterOutputStream {

        private final int mode;

        public CloseControlStream(final OutputStream out, final int mode) {
            super(out);
            this.mode = mode;
        }

        @Override public void flush() throws IOException {
            // Compares by order rather than by match: CLOSE and NO_CLOSE flush, NO_FLUSH and any
            // larger value do not, and a negative mode flushes.
            if(this.mode < CloseMode.NO_FLUSH)
                super.flush();
        }

        /**
         * Runs flushOnClose first, subject to the mode check in flush, then closes the wrapped
         * stream only for modes below NO_CLOSE, that is CLOSE or a negative value. Since close is
         * final, subclasses change the closing flush only through flushOnClose.
         */
        @Override public final void close() throws IOException {
            this.flushOnClose();
            if(this.mode < CloseMode.NO_CLOSE) {
                this.out.close();
            }
        }

        protected void flushOnClose() throws IOException {
            this.flush();
        }

    } // class CloseControlStream

    // Modes for flushMode, flushAndCloseMode and CloseControlStream.
    // The methods treat any value other than NO_CLOSE and NO_FLUSH like CLOSE.

    public static final class CloseMode {

        private CloseMode() { /* static class */ }

        // Flush, then close
        public static final int CLOSE       = 0; // 0b0000
        // Flush, but don't close
        public static final int NO_CLOSE    = 1; // 0b0001
        // Neither flush nor close
        public static final int NO_FLUSH    = 2; // 0b0010

    } // class CloseMode


}
