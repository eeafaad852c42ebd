/*
 * Walks an XmlPullParser document and hands each element start, attribute and text event to
 * listener callbacks, keeping its own depth counter and a per-depth list of element names.
 * nextEvent translates raw parser events into ParseEvent values and inserts a synthetic attribute
 * step after every start tag while the parser is still positioned on it. parseElements and
 * parseElementsWith loop over these events until the element open on entry closes, and listeners
 * may call them recursively to consume a subtree. Attribute and text values are single reusable
 * objects that read lazily from the parser and are invalidated as events advance, so they hold
 * only during the callback. ReaderBuilder opens a raw parser, creates the concrete reader, runs a
 * parse, calls release and turns any recorded failure into a returned exception.
 */
package app.data.model;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.core.ListUtils;
import app.core.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class XmlReader<
    ThisType extends XmlReader,
    RawParser extends XmlPullParser,
    AttributeType extends
        XmlReader.Value &
        XmlReader.AttributeIndexSetter
> {

    /**
     * The reader's simplified event model; peAttribute has no raw parser counterpart and is
     * produced by nextEvent after each peNodeStart.
     */
    private enum ParseEvent {
        peInit,
        peUnhandled,
        peDocStart,
        peAttribute,
        peNodeStart,
        peNodeEnd,
        peText,
        peEof,
    }

// ---------- FIELDS ----------

    private final boolean strictMode;
    /**
     * True only when DebugLog is enabled and at least one flag is clear; FLAG_LOG_ALL turns every
     * log path off.
     */
    private final boolean logEnabled;
    private final    int flags;
    /**
     * Set by fail; every parse loop checks it and stops at its next iteration.
     */
    private         boolean failed;
    private       Exception error;
    private final     RawParser parser;

    /**
     * Element name per depth, index 0 being the root; entries are overwritten on each start tag
     * but never removed on end tags, so indexes deeper than the current depth keep names from
     * earlier siblings.
     */
    private final ArrayList<String> nodeNames;
    /**
     * Name of the most recently started element; end tags do not change it, so after an END_TAG it
     * still holds the closed element's name until nameAt reloads it.
     */
    private String nodeName;
    /**
     * Always depth - 1: both start at -1 and -2 and every event changes them together. It is the
     * level of the parent of the element just started.
     */
    private int nodeDepth;
    /**
     * -1 outside the root, 0 while inside the root element, rising by one per open element.
     */
    private int depth;
    private ParseEvent event;
    /**
     * Created lazily by getText and kept for the reader's lifetime.
     */
    private TextValue textValue;
    private String attrName;
    /**
     * One shared attribute object; setAttributeIndex points it at the current attribute, and
     * invalidate is called after every handled event and after each attribute pass.
     */
    private final AttributeType attrValue;


// ---------- NODE NAMES ----------

    private int nameCachedDepth;


// ---------- TEXT ----------

    private static final class PullText extends TextSource {

        /**
         * Caches parser.getText() until invalidate is called, which dispatchEvent does on each
         * TEXT event; a null text is stored as an empty string.
         */
        private String cachedString;
        private       boolean cached;
        private final XmlPullParser parser;

        PullText(final XmlPullParser parser) {
            this.cachedString = "";
            this.cached = false;
            this.parser = parser;
        }

        @Override protected final void invalidate() {
            this.cached = false;
        }

        @Override public final String toString() {
            if(!this.cached) {
                final String cachedString = this.parser.getText();
                this.cachedString = cachedString != null ? cachedString : "";
                this.cached = true;
            }
            return this.cachedString;
        }

    }

    private TextValue spareText;


// ---------- VALUES ----------

    protected interface AttributeIndexSetter {

        /**
         * Selects which attribute of the current start tag the value will read; a negative index
         * means none is selected.
         */
        void setAttributeIndex(final int index);

    }

    public static abstract class Value {

        protected Value() {}

        protected abstract void invalidate();

        public abstract int getIntAt(final int defaultValue);

        /**
         * Uses 0 as the fallback when the text is not an int.
         */
        public final int getIntValue() {
            return this.getIntAt(0);
        }

    }

    protected static abstract class TextSource {

        protected abstract void invalidate();

    }

    public static final class TextValue extends AbstractTextValue<PullText> {

        TextValue(final PullText textSource) {
            super(textSource);
        }

    }

    /**
     * Exposes a TextSource through typed conversions; each conversion reads the source's current
     * string and passes StringUtils a fixed fallback (false, 0.0, 0.0F or the caller's value) for
     * text it cannot convert.
     */
    public static abstract class AbstractTextValue<Inner extends TextSource> extends Value {

        private final Inner source;

        protected AbstractTextValue(final Inner source) {
           this.source = source;
        }

        @Override protected final void invalidate() {
            this.source.invalidate();
        }

        @Override public final int getIntAt(final int defaultValue) {
            return StringUtils.toIntOrDefault(this.source.toString(), defaultValue);
        }

        protected final Inner getSource() {
            return this.source;
        }

        public final boolean asBoolean() {
            return StringUtils.toBooleanOrDefault(this.source.toString(), false);
        }

        public final double asDouble() {
            return StringUtils.toDoubleOrDefault(this.source.toString(), 0.0);
        }

        public final float asFloat() {
            return StringUtils.toFloatOrDefault(this.source.toString(), 0.0F);
        }

        public final String toString() {
            return this.source.toString();
        }

    }

    /**
     * Reads the selected attribute from the parser on the first toString and caches it; reading
     * resets the index to -1, so later calls return the cached string without touching the parser.
     */
    protected static final class AttributeValue<RawParser extends XmlPullParser> extends TextSource implements AttributeIndexSetter {

        private int attrIndex;
        private String attrString;
        private final RawParser parser;

        protected AttributeValue(final RawParser parser) {
           this.attrIndex = -1;
           this.attrString = "";
           this.parser = parser;
        }

        @Override public final void setAttributeIndex(final int index) {
            this.attrIndex = index;
        }

        /**
         * Only clears the index: after invalidation toString keeps returning the last string
         * fetched, which is "" until an attribute has been read.
         */
        @Override protected final void invalidate() {
            this.attrIndex = -1;
        }

        @Override public final String toString() {
            if(this.attrIndex >= 0) {
                this.attrString = this.parser.getAttributeValue(this.attrIndex);
                this.attrIndex = -1;
            }
            return this.attrString;
        }

    }


// ---------- CONSTRUCTOR ----------

    protected XmlReader(final RawParser parser, final int flags, final AttributeType attrValue) {
        // Starts outside any element with depth -1, nodeDepth -2 and event peInit, so the first
        // nextEvent reads the parser's current event rather than advancing past it.
        this.nodeNames = new ArrayList<>();
        this.failed = false;
        this.error = null;
        this.depth = -1;
        this.nodeDepth = this.depth - 1;
        this.nodeName = "";
        this.nameCachedDepth = this.depth;
        this.attrName = "";
        this.textValue = null;
        this.event = ParseEvent.peInit;
        this.parser = parser;
        this.logEnabled = DebugLog.enabled && flags != FLAG_LOG_ALL;
        this.flags = flags;
        this.attrValue = attrValue;
        // Strict mode is on when logging is on and either failure or attribute logging is wanted;
        // e.g. flags 3 (FLAG_LOG_ATTR | FLAG_LOG_FAILURE) gives false, and the attribute passes
        // then just call the listener.
        this.strictMode = this.logEnabled && ((flags & FLAG_LOG_FAILURE) == 0 || (flags & FLAG_LOG_ATTR) == 0);
    }


// ---------- CORE PARSING ----------

    private final void setNodeName(final String text) {
        while(this.nodeNames.size() <= this.depth) this.nodeNames.add("");
        // The loop above pads nodeNames with empty strings so index depth exists; e.g. the first
        // START_TAG moves depth from -1 to 0 and adds one entry. nameCachedDepth then records that
        // nodeName belongs to this depth.
        this.nodeName = StringUtils.normalize(text);
        this.nodeNames.set(this.depth, this.nodeName);
        this.nameCachedDepth = this.depth;
        if(this.logEnabled && (this.flags & FLAG_LOG_NODE) == 0) {
            DebugLog.log(this, "nodeName " + this.depth + ": " + this.nodeName);
        }
    }

    /**
     * Null while not failed; if fail was given a null exception, a generic XmlPullParserException
     * is returned so that a failure never reads as success.
     */
    private final Exception currentException() {
        return this.failed ? (this.error != null ? this.error : new XmlPullParserException("An unknown XML parse error occurred!")) : null;
    }

    /**
     * For the current depth it reuses nodeName, first reloading it from nodeNames when it was set
     * at another depth, for instance by a deeper child that has since closed; other depths read
     * the list directly.
     */
    private final String nameAt(final int depth) {
        if(this.depth == depth) {
            if(this.depth != this.nameCachedDepth) {
                this.nodeName = StringUtils.normalize(ListUtils.getAt(this.nodeNames, this.depth));
                this.nameCachedDepth = this.depth;
            }
            return this.nodeName;
        }
        else {
            return StringUtils.normalize(ListUtils.getAt(this.nodeNames, depth));
        }
    }

    /**
     * Skips attribute, text and unhandled events until an element start, element end or document
     * start arrives, or parsing fails.
     */
    private final ParseEvent advanceToElement() {
        ParseEvent event;
        do {
            event = this.nextEvent();
        } while(event != ParseEvent.peDocStart && event != ParseEvent.peNodeStart && event != ParseEvent.peNodeEnd && !this.failed);
        return event;
    }

    /**
     * Maps a raw XmlPullParser event code onto this.event and the depth counters. Unrecognised
     * codes set peUnhandled and return early, so only handled events invalidate the shared
     * attribute value.
     */
    private final void dispatchEvent(final int event) {
        switch(event) {
            case XmlPullParser.START_DOCUMENT: {
                // Document start and end reset the counters to the pre-root state, which also ends
                // any parse loop whose lower bound is 0 or more.
                this.depth = -1;
                this.nodeDepth = this.depth - 1;
                this.event = ParseEvent.peDocStart;
                break;
            }
            case XmlPullParser.START_TAG: {
                ++this.depth;
                ++this.nodeDepth;
                this.event = ParseEvent.peNodeStart;
                // Depth is raised before the name is stored, so the root's name lands in
                // nodeNames[0].
                this.setNodeName(this.parser.getName());
                break;
            }
            case XmlPullParser.END_TAG: {
                --this.depth;
                --this.nodeDepth;
                this.event = ParseEvent.peNodeEnd;
                break;
            }
            case XmlPullParser.TEXT: {
                this.event = ParseEvent.peText;
                if(this.textValue != null) {
                    this.textValue.invalidate();
                }
                break;
            }
            case XmlPullParser.END_DOCUMENT: {
                this.depth = -1;
                this.nodeDepth = this.depth - 1;
                this.event = ParseEvent.peEof;
                break;
            }
            default: this.event = ParseEvent.peUnhandled; return;
        }
        this.attrValue.invalidate();
    }

    private final static boolean hasText(final String text) {
        // The second replacement removes all whitespace including newlines, so only non-whitespace
        // content counts; used to skip failure reports for indentation text.
        return !text.replaceAll("\n", "").replaceAll("\\s", "").isEmpty();
    }

    private final static void reportFailure(final Class<?> listenerType, final ParseEvent event, final String eventValue) {
        final String className = ClassNames.nameOf(listenerType);
        DebugLog.warn(XmlReader.class, "listener-result is false: " + event.toString() + "; value: " + eventValue + "; class: " + className);
    }

    /**
     * After a start tag the next call yields peAttribute without advancing, so attributes are read
     * while the parser still sits on that START_TAG; the call after that advances. Once peEof is
     * reached it is returned on every later call without touching the parser.
     */
    private final ParseEvent nextEvent() {
        if(this.event != ParseEvent.peEof) {
            if(this.event == ParseEvent.peNodeStart) {
                this.event = ParseEvent.peAttribute;
            }
            else {
                try {
                    this.dispatchEvent(this.event == ParseEvent.peInit ? this.parser.getEventType() : this.parser.next());
                }
                catch(XmlPullParserException | IOException e) {
                    // A parse error is recorded and turned into a synthetic end of document,
                    // resetting depth to -1 so every enclosing loop stops.
                    this.fail(e);
                    this.dispatchEvent(XmlPullParser.END_DOCUMENT);
                }
            }
        }
        return this.event;
    }

    /**
     * Calls the listener once per attribute with attrName and attrValue set to it, passing
     * lowerBound as the depth. The loop also stops if a callback fails the reader, moves it to
     * another event or leaves the lower bound, since a listener may have consumed parser events.
     */
    private final void processAttributes(final int lowerBound, final ElementListener<ThisType> listener) {
        final int count = this.parser.getAttributeCount();
        int index = 0;
        while(index < count && lowerBound <= this.depth && !this.failed && this.event == ParseEvent.peAttribute) {
            this.attrName = this.parser.getAttributeName(index);
            this.attrValue.setAttributeIndex(index);
            // Only in strict mode is each attribute logged (unless FLAG_LOG_ATTR) and a false
            // result reported (unless FLAG_LOG_FAILURE); otherwise the result is ignored.
            if(this.logEnabled && this.strictMode) {
                if((this.flags & FLAG_LOG_ATTR) == 0) {
                    DebugLog.log(this, "attr " + index + ": " + this.attrName + " = " + this.currentAttribute().toString());
                }
                if(!listener.onNode((ThisType) this, lowerBound) && (this.flags & FLAG_LOG_FAILURE) == 0) {
                    reportFailure(listener.getClass(), ParseEvent.peAttribute, this.attrName + ": " + this.attrValue);
                }
            }
            else {
                listener.onNode((ThisType) this, lowerBound);
            }
            ++index;
        }
        // Leaves the shared value pointing at no attribute once the pass ends, so a stale index is
        // not read after the parser moves on.
        this.attrValue.invalidate();
    }

    /**
     * Same pass as processAttributes, forwarding the caller's value to each onValue call.
     */
    private final <E> void processAttributesWith(final int lowerBound, final E value, final ValueListener<ThisType, E> listener) {
        final int count = this.parser.getAttributeCount();
        int index = 0;
        while(index < count && lowerBound <= this.depth && !this.failed && this.event == ParseEvent.peAttribute) {
            this.attrName = this.parser.getAttributeName(index);
            this.attrValue.setAttributeIndex(index);
            if(this.logEnabled && this.strictMode) {
                if((this.flags & FLAG_LOG_ATTR) == 0) {
                    DebugLog.log(this, "attr " + index + ": " + this.attrName + " = " + this.currentAttribute().toString());
                }
                if(!listener.onValue((ThisType) this, lowerBound, value) && (this.flags & FLAG_LOG_FAILURE) == 0) {
                    reportFailure(listener.getClass(), ParseEvent.peAttribute, this.attrName + ": " + this.attrValue);
                }
            }
            else {
                listener.onValue((ThisType) this, lowerBound, value);
            }
            ++index;
        }
        this.attrValue.invalidate();
    }

    /**
     * Entry point used by ReaderBuilder. Without alwayStartRoot the first element start hands
     * control to parseElements, which runs until that element closes; with it, that start is
     * passed over and parseElements starts only if the next element event is another start tag.
     */
    private final void parseWithListener(final ElementListener<ThisType> listener, final boolean alwayStartRoot) {
        ParseEvent event;
        boolean parsed = false;
        final int lowerBound = this.depth;
        event = this.nextEvent();
        while(event != ParseEvent.peEof && lowerBound <= this.depth && !this.failed) {
            switch(event) {
                case peNodeStart: {
                    if(!alwayStartRoot || this.advanceToElement() == ParseEvent.peNodeStart) {
                        this.parseElements(listener);
                        parsed = true;
                    }
                    break;
                }
            }
            event = this.nextEvent();
        }
        // If no element was reached, the listener still gets clear and then finish, the same pair
        // parseElements would have given it, so it ends in an empty, completed state.
        if(!parsed) {
            if(listener instanceof Clearable) {
                ((Clearable)listener).clear();
            }
            if(listener instanceof Finisher) {
                ((Finisher)listener).finish();
            }
        }
    }

    /**
     * Counterpart of parseWithListener for value listeners; when nothing is parsed, start and end
     * are still called with the value.
     */
    private final <E> void parseWithValueListener(final E value, final ValueListener<ThisType, E> listener, final boolean alwayStartRoot) {
        ParseEvent event;
        boolean parsed = false;
        final int lowerBound = this.depth;
        event = this.nextEvent();
        while(event != ParseEvent.peEof && lowerBound <= this.depth && !this.failed) {
            switch(event) {
                case peNodeStart: {
                    if(!alwayStartRoot || this.advanceToElement() == ParseEvent.peNodeStart) {
                        this.parseElementsWith(value, listener);
                        parsed = true;
                    }
                    break;
                }
            }
            event = this.nextEvent();
        }
        if(!parsed) {
            //noinspection RawUseOfParameterizedType
            if(listener instanceof StartHandler) {
                ((StartHandler)listener).start(value);
            }
            //noinspection RawUseOfParameterizedType
            if(listener instanceof EndHandler) {
                ((EndHandler)listener).end(value);
            }
        }
    }


// ---------- PUBLIC PARSING METHODS ----------

    public final <Listener extends ElementListener<ThisType>> Listener parse(final Listener listener) {
        // Runs from the reader's current position until the element open at call time closes, then
        // returns the same listener for chaining.
        this.parseElements(listener);
        return listener;
    }

    /**
     * For each direct child named nodeName (case-insensitive) a new listener from factory is added
     * to list and fed that child's subtree by a nested parseElements, which consumes events up to
     * the child's end tag before the outer loop resumes. Every other event returns false and is
     * reported only when failure logging is on.
     */
    public final <E extends ElementListener<ThisType>> void parseList(final List<E> list, final String nodeName, final ElementFactory<ThisType, E> factory) {
        this.parseElementsWith(list, new ValueListener<ThisType, List<E>>() {
            @Override public boolean onValue(final ThisType reader, final int depth, final List<E> list) {
                if(reader.isNodeStartAt(depth) && reader.isNodeNamed(nodeName)) {
                    final E listener = factory.create();
                    list.add(listener);
                    XmlReader.this.parseElements(listener);
                    return true;
                }
                else {
                    return false;
                }
            }
        });
    }

    /**
     * Matches names case-insensitively and takes the first match, reading the attributes of the
     * tag the parser currently sits on. On a hit it repoints the shared attrValue, so a later
     * currentAttribute() also reads the found attribute; returns null when none matches.
     */
    public final AttributeType findAttribute(final String name) {
        if(this.logEnabled && (flags & FLAG_LOG_ATTR_SEARCH) == 0) {
            DebugLog.log(this, "searchAttribute: " + name);
        }
        final int count = this.parser.getAttributeCount();
        int index = 0;
        boolean hit = false;
        while(!hit && index < count) {
            final String attr = this.parser.getAttributeName(index);
            if(attr.equalsIgnoreCase(name)) {
                this.attrValue.setAttributeIndex(index);
                if(this.logEnabled && (flags & FLAG_LOG_ATTR_SEARCH) == 0) {
                    DebugLog.log(this, "found: " + attr);
                }
                hit = true;
            }
            ++index;
        }
        return hit ? this.attrValue : null;
    }


// ---------- PUBLIC UTILITY METHODS ----------

    public final void fail(final Exception e) {
        // Stores the error and sets failed; the parse loops stop at their next check and
        // currentException later returns this exception.
        if(DebugLog.enabled) DebugLog.log(this, "an error occurred!");
        DebugLog.error(this, e, true);
        this.failed = true;
        this.error = e;
    }

    public final AttributeType currentAttribute() {
        return this.attrValue;
    }

    public final String getNodeName() {
        return this.nodeName;
    }

    /**
     * The root name stays at index 0, since deeper start tags write higher indexes.
     */
    public final String getRootName() {
        return ListUtils.getAt(this.nodeNames, 0);
    }

    /**
     * The same TextValue is returned on every call and follows the current text, since each TEXT
     * event invalidates its cache.
     */
    public final TextValue getText() {
        if(this.textValue == null) this.textValue = new TextValue(new PullText(this.parser));
        return this.textValue;
    }

    /**
     * For a listener entered at level L, its own element's attributes arrive at depth L, so a
     * nested parseElements sees them through isAttributeAt(depth).
     */
    public final boolean isAttributeAt(final int depth) {
        return this.event == ParseEvent.peAttribute && depth == this.depth;
    }

    public final boolean isAttributeNamed(final String name) {
        return this.attrName.equalsIgnoreCase(name);
    }

    /**
     * Because nodeDepth is depth - 1, this is true for the start of a direct child: a listener
     * entered at level 0 sees a child START_TAG that sets depth 1 and nodeDepth 0.
     */
    public final boolean isNodeStartAt(final int depth) {
        return this.event == ParseEvent.peNodeStart && depth == this.nodeDepth;
    }

    public final boolean acceptsEvent(final int depth) {
        // True for the text inside a direct child: for a listener entered at level L, that text
        // comes while depth is L + 1.
        return this.event == ParseEvent.peText && depth + 1 == this.depth;
    }

    public final boolean isNodeNamed(final String name) {
        return this.nodeName.equalsIgnoreCase(name);
    }

    /**
     * Looks up the name at nodeDepth, the parent of the element most recently started.
     */
    public final boolean isCurrentNodeNamed(final String name) {
        return this.nameAt(this.nodeDepth).equalsIgnoreCase(name);
    }

    /**
     * level counts upward from nodeDepth; e.g. level 1 names the grandparent of the element just
     * started.
     */
    public final boolean isAncestorNamed(final String name, final int level) {
        return this.nameAt(this.nodeDepth - level).equalsIgnoreCase(name);
    }


// ---------- PUBLIC PARSING UTILITY METHODS ----------

    public final void parseElements(final ElementListener<ThisType> listener) {
        // clear runs before any event is read and finish after the loop, so a listener
        // implementing both sees clear, then its callbacks, then finish.
        if(listener instanceof Clearable) {
            ((Clearable)listener).clear();
        }
        ParseEvent event;
        // lowerBound is the depth on entry; the END_TAG of the element open at that time drops
        // depth below it and ends the loop. E.g. entered at depth 0 right after the root's start
        // tag, children run at depth 1 and up, and the root's end tag sets depth -1.
        final int lowerBound = this.depth;
        event = this.nextEvent();
        while(event != ParseEvent.peEof && lowerBound <= this.depth && !this.failed) {
            switch(event) {
                case peNodeStart: {
                    if(this.logEnabled && (this.flags & FLAG_LOG_FAILURE) == 0) {
                        // The name is captured before the callback, since a callback that parses
                        // nested content changes nodeName.
                        final String name = this.nodeName;
                        if(!listener.onNode((ThisType) this, lowerBound)) {
                            reportFailure(listener.getClass(), event, name);
                        }
                    }
                    else {
                        listener.onNode((ThisType) this, lowerBound);
                    }
                    break;
                }
                case peAttribute: {
                    this.processAttributes(lowerBound, listener);
                    break;
                }
                case peText: {
                    if(this.logEnabled && (this.flags & FLAG_LOG_FAILURE) == 0) {
                        final String name = this.nodeName;
                        if(!listener.onNode((ThisType) this, lowerBound)) {
                            // Whitespace-only text refused by the listener is not reported, so
                            // indentation between elements does not fill the log.
                            final String text = this.getText().toString();
                            if(hasText(text)) {
                                reportFailure(listener.getClass(), event, name + ": " + text);
                            }
                        }
                    }
                    else {
                        listener.onNode((ThisType) this, lowerBound);
                    }
                    break;
                }
            }
            event = this.nextEvent();
        }
        if(listener instanceof Finisher) {
            ((Finisher)listener).finish();
        }
    }

    /**
     * Works like parseElements, but the caller's value is passed to every callback and
     * StartHandler.start/EndHandler.end take the place of clear/finish.
     */
    public final <E> void parseElementsWith(final E value, final ValueListener<ThisType, E> listener) {
        //noinspection RawUseOfParameterizedType
        if(listener instanceof StartHandler) {
            ((StartHandler)listener).start(value);
        }
        ParseEvent event;
        final int lowerBound = this.depth;
        event = this.nextEvent();
        while(event != ParseEvent.peEof && lowerBound <= this.depth && !this.failed) {
            switch(event) {
                case peNodeStart: {
                    if(this.logEnabled && (this.flags & FLAG_LOG_FAILURE) == 0) {
                        final String name = this.nodeName;
                        if(!listener.onValue((ThisType) this, lowerBound, value)) {
                            reportFailure(listener.getClass(), event, name);
                        }
                    }
                    else {
                        listener.onValue((ThisType) this, lowerBound, value);
                    }
                    break;
                }
                case peAttribute: {
                    this.processAttributesWith(lowerBound, value, listener);
                    break;
                }
                case peText: {
                    if(this.logEnabled && (this.flags & FLAG_LOG_FAILURE) == 0) {
                        final String name = this.nodeName;
                        if(!listener.onValue((ThisType) this, lowerBound, value)) {
                            final String textValue = this.getText().toString();
                            if(hasText(textValue)) {
                                reportFailure(listener.getClass(), event, name + ": " + textValue);
                            }
                        }
                    }
                    else {
                        listener.onValue((ThisType) this, lowerBound, value);
                    }
                    break;
                }
            }
            event = this.nextEvent();
        }
        //noinspection RawUseOfParameterizedType
        if(listener instanceof EndHandler) {
            ((EndHandler)listener).end(value);
        }
    }


// ---------- PARSE RESULT TYPENAMES ----------

    public interface ElementListener<ParserType extends XmlReader> {

        boolean onNode(final ParserType parser, final int depth);

    } // interface ElementListener


    public interface ElementFactory<
        ParserType extends XmlReader,
        E extends ElementListener<ParserType>
    > {

        E create();

    } // interface ElementFactory


    public interface ValueListener<ParserType extends XmlReader, E> {

        boolean onValue(final ParserType parser, final int depth, final E value);

    } // interface ValueListener


    public interface Clearable {

        void clear();

    } // Clearable

    protected interface EndHandler<E> {

        void end(final E value);

    } // interface EndHandler


    public interface StartHandler<E> {

        void start(final E value);

    } // interface StartHandler


    public interface Finisher {

        void finish();

    } // interface Finisher


// ---------- PARSE BUILDER ----------

    public static abstract class ReaderBuilder<
         ThisType extends ReaderBuilder<ThisType, RawParser, ParserType>,
         RawParser extends XmlPullParser,
         ParserType extends XmlReader<?, ?, ?>
    > {

        /**
         * namespaceAware is handed to parseWithListener and parseWithValueListener as their
         * alwayStartRoot argument.
         */
        private boolean namespaceAware;
        private int flags;

        public ReaderBuilder() {
            this.namespaceAware = false;
            // FLAG_LOG_ALL by default, so readers built without setFlags log nothing.
            this.flags = FLAG_LOG_ALL;
        }

        /**
         * openParser may return null; each parse method then calls the listener's empty-result
         * hooks and still calls release.
         */
        protected abstract RawParser openParser();

        protected abstract void release();

        protected abstract ParserType createReader(final RawParser parser, final int flags);

        /**
         * Returns null on success, otherwise the reader's recorded failure or any exception thrown
         * out of the parse or the listener.
         */
        private final Exception parseToError(final RawParser rawParser, final ElementListener<ParserType> builder) {
            final ParserType parser = this.createReader(rawParser, this.flags);
            try {
                ((XmlReader) parser).parseWithListener(builder, this.namespaceAware);
                return ((XmlReader) parser).currentException();
            }
            catch(Exception e) {
                if(DebugLog.enabled) DebugLog.log(XmlReader.class, "an error occurred!");
                DebugLog.error(XmlReader.class, e, true);
                return e;
            }
        }

        private final <E> Exception parseValuesToError(final RawParser rawParser, final E value, final ValueListener<ParserType, E> builder) {
            final ParserType parser = this.createReader(rawParser, this.flags);
            try {
                ((XmlReader) parser).parseWithValueListener(value, builder, this.namespaceAware);
                return ((XmlReader) parser).currentException();
            }
            catch(Exception e) {
                if(DebugLog.enabled) DebugLog.log(XmlReader.class, "an error occurred!");
                DebugLog.error(XmlReader.class, e, true);
                return e;
            }
        }

        /**
         * Gives the listener the same clear-then-finish sequence an empty parse would, so callers
         * see an empty result.
         */
        private final void handleNullParser(final ElementListener<ParserType> builder) {
            if(DebugLog.enabled) DebugLog.warn(XmlReader.class, "XmlPullParser is null!");
            if(builder instanceof Clearable) {
                ((Clearable)builder).clear();
            }
            if(builder instanceof Finisher) {
                ((Finisher)builder).finish();
            }
        }

        private final <E> void handleNullValues(final E value, final ValueListener<ParserType, E> builder) {
            if(DebugLog.enabled) DebugLog.warn(XmlReader.class, "XmlPullParser is null!");
            //noinspection RawUseOfParameterizedType
            if(builder instanceof StartHandler) {
                ((StartHandler)builder).start(value);
            }
            //noinspection RawUseOfParameterizedType
            if(builder instanceof EndHandler) {
                ((EndHandler)builder).end(value);
            }
        }

        /**
         * Returns true only when a parser was opened and the parse finished with no recorded or
         * thrown error; release runs whether or not a parser was opened. Exceptions from the
         * null-parser hooks are logged and yield false.
         */
        public final boolean parseAndClose(final ElementListener<ParserType> builder) {
            RawParser parser = this.openParser();
            boolean result = false;
            if(parser == null) {
                try {
                    this.handleNullParser(builder);
                }
                catch(Exception e) {
                    DebugLog.error(this, e, false);
                }
            }
            else {
                result = this.parseToError(parser, builder) == null;
            }
            if(DebugLog.enabled) DebugLog.log(XmlReader.class, "Close Input. Result: " + result);
            this.release();
            return result;
        }

        /**
         * Value-listener counterpart of parseAndClose, with start/end hooks used when no parser
         * opens.
         */
        public final <E> boolean parseValuesAndClose(final E value, final ValueListener<ParserType, E> builder) {
            RawParser parser = this.openParser();
            boolean result = false;
            if(parser == null) {
                try {
                    this.handleNullValues(value, builder);
                }
                catch(Exception e) {
                    DebugLog.error(this, e, false);
                }
            }
            else {
                result = this.parseValuesToError(parser, value, builder) == null;
            }
            if(DebugLog.enabled) DebugLog.log(XmlReader.class, "Close Input. Result: " + result);
            this.release();
            return result;
        }

        /**
         * Returns null on success. With no parser, the result is the exception thrown by the
         * empty-result hooks if any, else a FileNotFoundException when failOnNoParser is set, else
         * null.
         */
        public final Exception parseAndGetError(final ElementListener<ParserType> builder, final boolean failOnNoParser) {
            RawParser parser = this.openParser();
            Exception exception = null;
            if(parser == null) {
                try {
                    this.handleNullParser(builder);
                }
                catch(Exception e) {
                    exception = e;
                    DebugLog.error(this, e, false);
                }
                if(exception == null && failOnNoParser) {
                    exception = new FileNotFoundException("XmlPullParser is null!");
                }
            }
            else {
                exception = this.parseToError(parser, builder);
            }
            if(DebugLog.enabled) DebugLog.log(XmlReader.class, "Close Input. Result: " + String.valueOf(exception));
            this.release();
            return exception;
        }

        /**
         * Value-listener counterpart with the same result rules as parseAndGetError.
         */
        public final <E> Exception parseValuesAndGetError(final E value, final ValueListener<ParserType, E> builder, final boolean failOnNoParser) {
            RawParser parser = this.openParser();
            Exception exception = null;
            if(parser == null) {
                try {
                    this.handleNullValues(value, builder);
                }
                catch(Exception e) {
                    exception = e;
                    DebugLog.error(this, e, false);
                }
                if(exception == null && failOnNoParser) {
                    exception = new FileNotFoundException("XmlPullParser is null!");
                }
            }
            else {
                exception = this.parseValuesToError(parser, value, builder);
            }
            if(DebugLog.enabled) DebugLog.log(XmlReader.class, "Close Input. Result: " + String.valueOf(exception));
            this.release();
            return exception;
        }

        public final ThisType setNamespaceAware(final boolean namespaceAware) {
            this.namespaceAware = namespaceAware;
            return (ThisType)this;
        }

        public final ThisType setFlags(final int flags) {
            this.flags = flags;
            return (ThisType)this;
        }

    } // class ReaderBuilder


// ---------- PARSE FLAGS ----------

    // Each set flag suppresses one kind of debug logging.

    /**
     * Suppresses logging of attribute names and values.
     */
    public final static int FLAG_LOG_ATTR        = 1; // 0b0001

    /**
     * Suppresses reports of listeners that returned false.
     */
    public final static int FLAG_LOG_FAILURE     = 2; // 0b0010

    /**
     * Suppresses logging of attribute searches.
     */
    public final static int FLAG_LOG_ATTR_SEARCH = 4; // 0b0100

    /**
     * Suppresses logging of node names.
     */
    public final static int FLAG_LOG_NODE        = 8; // 0b1000

    /**
     * All flags set: logging is disabled entirely.
     */
    public final static int FLAG_LOG_ALL         = FLAG_LOG_ATTR | FLAG_LOG_FAILURE | FLAG_LOG_ATTR_SEARCH | FLAG_LOG_NODE;


}
