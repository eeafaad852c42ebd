/*
 * Abstract base for writing a document to a character stream, with the self type Type returned by
 * begin. writeToWriter fixes the call order: begin buffers the target and lets the subclass wrap
 * it, writeDocument emits the data, and close resets subclass state, flushes and closes the
 * stream. The byte-stream entry points build a Writer through a charset option, which defaults to
 * UTF-8. The writer field is the state that begin and close share.
 */
package app.data.model;

import app.core.StringUtils;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

abstract class DocumentWriter<Type extends DocumentWriter<Type, DocumentWriterInterface>, DocumentWriterInterface> {

    protected BufferedWriter writer = null;

    protected abstract void writeDocument(DocumentWriterInterface data) throws IOException;

    protected abstract Type wrap(BufferedWriter writer);

    protected abstract void reset();

    public final Type begin (Writer writer) {
        // An existing BufferedWriter is used as it is, so the stream is not buffered twice; any
        // other writer gets a 1024-character buffer.
        if (writer instanceof BufferedWriter) {
            this.writer = (BufferedWriter) writer;
        }
        else {
            this.writer = new BufferedWriter(writer, 1024);
        }
        return wrap(this.writer);
    }

    public final void close() throws IOException {
        // Setting writer to null at the end makes a second close a no-op; reset runs only while a
        // stream is open.
        if (writer != null) {
            reset();

            writer.flush();
            writer.close();
            writer = null;
        }
    }

    public final void writeToEncoding(OutputStream out, int bufferSize, StringUtils.CharsetOption encoding, boolean closeAfterWrite, DocumentWriterInterface data) throws IOException {
        writeToWriter(encoding.createWriter(out, bufferSize, closeAfterWrite), data);
    }

    public final void writeToUtf8(OutputStream out, int bufferSize, boolean closeAfterWrite, DocumentWriterInterface data) throws IOException {
        writeToEncoding(out, bufferSize, StringUtils.CharsetOption.ctUtf8, closeAfterWrite, data);
    }

    public void writeTo(OutputStream out, boolean closeAfterWrite, DocumentWriterInterface data) throws IOException {
        // Passes buffer size 0 on to CharsetOption.createWriter, which decides what that size
        // means.
        writeToUtf8(out, 0, closeAfterWrite, data);
    }

    public final void writeToWriter(Writer writer, DocumentWriterInterface data) throws IOException {
        begin(writer);
        writeDocument(data);
        close();
    }
    
    /**
     * Filter writer whose underlying target can be swapped: setWriter replaces the inherited out
     * field. attach and detach ignore a null writer object, and detach leaves out as null.
     */
    protected static abstract class DocumentWriterBase extends BufferedFilterWriter {

        DocumentWriterBase(Object mutex, Writer writer) {
            super(mutex, writer, 2);
        }

        protected final void setWriter(Writer writer) {
            super.out = writer;
        }

        protected static final void detach (DocumentWriterBase w) {
            if (w != null) w.setWriter(null);
        }

        protected static final void attach (DocumentWriterBase w, Writer writer) {
            if (w != null) w.setWriter(writer);
        }
    }
}
