/*
 * Specializes the generic XmlReader for XmlPullParser input. A builder holds a Reader, an
 * InputStream or a parser and opens a parser on request. It prefers an existing parser, then the
 * reader, then the stream, and it creates readers at a given depth. Each reader gets a
 * ParserHandler that wraps the same parser in an AttributeValue, so attribute reads go through
 * that wrapper. release closes the builder's reader and stream and drops its references. The two
 * listener interfaces fix the listener types to this reader class.
 */
package app.data.model;

import java.io.InputStream;
import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

public final class XmlReaderFactory
    extends XmlReader<XmlReaderFactory, XmlPullParser, XmlReaderFactory.ParserHandler> {
    private XmlReaderFactory(XmlPullParser parser, int currentDepth) {
        super(parser, currentDepth, new ParserHandler(parser));
    }

    public interface ParserOptions<E> extends ValueListener<XmlReaderFactory, E> {}

    public interface ParserSettings extends ElementListener<XmlReaderFactory> {}

    public static final class XmlReaderBuilder
        extends XmlReader.ReaderBuilder<XmlReaderBuilder, XmlPullParser, XmlReaderFactory> {
        private XmlPullParser parser;
        private InputStream inputStream;
        private Reader reader;

        @Override
        protected final void release() {
            // Sources are closed quietly, so failures on close are not raised, and each field is
            // cleared afterwards.
            this.parser = null;
            IoUtils.closeQuietly(this.inputStream);
            IoUtils.closeQuietly(this.reader);
            this.inputStream = null;
            this.reader = null;
        }

        public final XmlReaderBuilder setReader(Reader reader) {
            this.reader = reader;
            return this;
        }

        public final XmlReaderBuilder setInputStream(InputStream inputStream) {
            this.inputStream = inputStream;
            return this;
        }

        @Override
        protected final XmlPullParser openParser() {
            if (this.parser != null) {
                return this.parser;
            }
            // When both a reader and a stream are set, the reader wins; otherwise the stream is
            // used, even when it is null.
            if (this.reader != null) {
                return XmlUtil.fromReader(this.reader);
            }
            return XmlUtil.fromStream(this.inputStream);
        }
        @Override
        protected final XmlReaderFactory createReader(XmlPullParser parser, int currentDepth) {
            return new XmlReaderFactory(parser, currentDepth);
        }
    }

    public static final class ParserHandler extends AbstractTextValue<AttributeValue<XmlPullParser>>
            implements AttributeIndexSetter {
        ParserHandler(XmlPullParser parser) {
            super(new AttributeValue<>(parser));
        }

        @Override
        public final void setAttributeIndex(int index) {
            // Forwards the index to the wrapped AttributeValue, which shares the parser given to
            // the constructor.
            getSource().setAttributeIndex(index);
        }
    }
}
