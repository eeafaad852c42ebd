/*
 * XML reader over an Android XmlResourceParser whose attribute values are resolved lazily into
 * typed results. setAttributeIndex marks an attribute position as pending, and the first typed
 * accessor resolves it once. If the attribute is a resource reference it records the id and
 * classifies it with ClassNames.resourceType; otherwise it reads the literal string. Each accessor
 * then branches on the literal case or on the numeric type code. Builder opens a parser from a
 * resource id and creates a reader with a fresh AttributeValue bound to that parser, and
 * parseResource runs one parse-and-close cycle.
 */
package app.data.model;

import android.annotation.SuppressLint;
import android.content.res.XmlResourceParser;
import app.core.ColorUtils;
import app.core.HexParser;
import app.core.StringUtils;
import app.ui.value.ColorValue;
import app.ui.value.TextValue;
import app.ui.value.ViewBackground;
import de.zentedor.tools.ui.ViewUtils;

public final class XmlResourceReader extends XmlReader<XmlResourceReader, XmlResourceParser, XmlResourceReader.AttributeValue> {

    /**
     * One instance is bound to one parser and is reused for every attribute, so its cached fields
     * always describe the most recently resolved attribute.
     */
    public static final class AttributeValue extends XmlReader.Value implements AttributeIndexSetter {

        private final ResourceContext context;
        /**
         * Despite its name, attributeIndex holds the parser, which is queried by attribute
         * position.
         */
        private final XmlResourceParser attributeIndex;

        AttributeValue (ResourceContext context, XmlResourceParser parser) {
            this.context = context;
            this.attributeIndex = parser;
        }

        /**
         * -1 means nothing is pending. The fields below then keep the last resolved attribute, and
         * invalidate() clears only this marker.
         */
        private int attributeIndexPending = -1;
        /**
         * Cached result of the last resolution: the literal text, the referenced resource id (0
         * for a literal) and the type code.
         */
        private String stringValue = "";
        private int resourceId = 0;
        private int valueType = 0;

        @Override
        public final void setAttributeIndex (int index) {
            attributeIndexPending = index;
        }

        @Override
        protected final void invalidate() {
            attributeIndexPending = -1;
        }

        /**
         * Runs at most once per pending index. getAttributeResourceValue returns the default 0
         * when the attribute is not a resource reference, so a zero id selects the literal path.
         * Clearing the pending index lets later accessors on the same attribute reuse the cached
         * fields.
         */
        private final void resolveAttribute() {
            if (attributeIndexPending >= 0) {
                resourceId = attributeIndex.getAttributeResourceValue(attributeIndexPending, 0);
                if (resourceId == 0) {
                    // literal value, not a resource reference
                    valueType = 1;
                    stringValue = attributeIndex.getAttributeValue(attributeIndexPending);
                }
                else {
                    valueType = ClassNames.resourceType(context.getContext(), resourceId);
                }
                attributeIndexPending = -1;
            }
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public final int getIntAt(int defaultValue) {
            resolveAttribute();
            // Literal attributes are parsed with StringUtils.parseIntOr, which is given
            // defaultValue as its fallback.
            if (resourceId == 0) {
                return StringUtils.parseIntOr(stringValue, defaultValue);
            }
            // Type 10 is read as a string resource and parsed; the other known codes use
            // dimension-pixel, color, boolean-flag or integer-flag lookups. Any other code is
            // logged when debugging is on and returns defaultValue.
            switch (valueType) {
                case 10:
                    return StringUtils.parseIntOr(context.getResourceString(resourceId), defaultValue);
                case 4:
                    return ViewUtils.getDimensionPixelSize(context.getContext(), resourceId);
                case 3:
                    return ViewUtils.getColor(context.getContext(), resourceId);
                case 2:
                    // The flag case ignores defaultValue, because isFlagSet resolves a missing
                    // flag to false, which gives 0.
                    return context.isFlagSet(resourceId) ? 1 : 0;
                case 7:
                    return context.getIntFlag(resourceId, defaultValue);
                default: {
                    if (DebugLog.enabled) DebugLog.log(this, "invalid resource type for toInt: " + valueType);
                    return defaultValue;
                }
            }
        }

        @SuppressLint("SwitchIntDef")
        public final ViewBackground toDimension() {
            resolveAttribute();
            if (resourceId == 0) {
                // A literal starting with '#' has the '#' removed before parsing, so "#ff0000"
                // passes "ff0000" to parseColor; any other literal gives null.
                if (stringValue.startsWith("#")) return ViewBackground.ofColorLiteral(ColorUtils.parseColor(stringValue.substring(1)));
                return null;
            }
            // Only color (3) and attribute (5) references produce a background; every other type
            // code returns null.
            switch (valueType) {
                case 3:
                    return ViewBackground.ofColorResource(resourceId);
                case 5:
                    return ViewBackground.ofAttribute(resourceId);
            }
            return null;
        }

        @SuppressLint("SwitchIntDef")
        public final ColorValue toReference() {
            resolveAttribute();
            if (resourceId == 0) {
                // Same '#' rule as toDimension: only hex literals become a literal color value,
                // and other literals give null.
                if (stringValue.startsWith("#")) {
                    return ColorValue.ofLiteral(ColorUtils.parseColor(stringValue.substring(1)));
                }
                return null;
            }
            switch (valueType) {
                case 3:
                    return ColorValue.ofResource(resourceId);
                default: {
                    return null;
                }
            }
        }

        @SuppressLint("SwitchIntDef")
        public final app.ui.value.TextValue toFraction() {
            resolveAttribute();
            if (resourceId == 0) {
                // Any literal, including an empty one, becomes a text value; a reference gives a
                // value only when it is type 10.
                return app.ui.value.TextValue.ofText(stringValue);
            }
            switch (valueType) {
                case 10:
                    return app.ui.value.TextValue.ofResource(resourceId);
                default: {
                    return null;
                }
            }
        }

        public final int getResourceIdOfType(int resourceType) {
            resolveAttribute();
            // Literals always give 0 because their resourceId is 0, even when resourceType is 1,
            // the code that marks a literal.
            return valueType == resourceType && resourceId != 0 ? resourceId : 0;
        }

        @SuppressLint("SwitchIntDef")
        public final boolean toBoolean() {
            resolveAttribute();
            if (resourceId == 0) {
                // Literals fall back to false when they are not recognised as booleans.
                return StringUtils.parseBooleanOr(stringValue, false);
            }
            switch (valueType) {
                case 10:
                    return StringUtils.parseBoolean(context.getResourceString(resourceId));
                case 2:
                    return context.isFlagSet(resourceId);
                case 7:
                    // An integer flag counts as true only when it is exactly 1; 0, 2 or a missing
                    // flag read as false.
                    return context.getIntFlag(resourceId, 0) == 1;
                default: {
                    if (DebugLog.enabled) DebugLog.log(this, "invalid resource type for toBoolean: " + valueType);
                    return false;
                }
            }
        }

        public final int toColorInt() {
            resolveAttribute();
            // Every path that fails to produce a color returns 0 and logs only when debugging is
            // on.
            if (resourceId == 0) {
                if (stringValue.startsWith("#")) {
                    return ColorUtils.parseColor(stringValue.substring(1));
                }
                if (DebugLog.enabled) DebugLog.log(this, "invalid value for toColorInt: " + stringValue);
            }
            else if (valueType == 3) {
                return ViewUtils.getColor(context.getContext(), resourceId);
            }
            else if (DebugLog.enabled) DebugLog.log(this, "invalid resource type for toColorInt: " + valueType);
            return 0;
        }

        @SuppressLint("SwitchIntDef")
        @Override
        public final String toString() {
            resolveAttribute();
            if (resourceId == 0) {
                return stringValue;
            }
            // String resources return their text, integer flags and boolean flags are formatted by
            // HexParser, and any other reference is rendered as "@" plus its id formatted by
            // HexParser.format.
            switch (valueType) {
                case 10:
                    return context.getResourceString(resourceId);
                case 7:
                    return HexParser.format(context.getIntFlag(resourceId, 0));
                case 2:
                    return HexParser.formatBoolean(context.isFlagSet(resourceId), false);
                default: {
                    return "@" + HexParser.format(resourceId);
                }
            }
        }
    }

    public interface ResourceFactory extends ElementListener<XmlResourceReader> {}

    public interface AttributeReader extends ValueReader, Finisher {}

    public interface ValueReader extends ResourceFactory, Clearable {}

    public interface ElementReader<E> extends ValueListener<XmlResourceReader, E> {}

    public interface ValueSource extends ResourceFactory, Finisher {}

    /**
     * Builder tied to one ResourceContext. The parser and resource id are per-parse state that
     * release() returns to null and 0.
     */
    public static final class Builder extends ReaderBuilder<Builder, XmlResourceParser, XmlResourceReader> {

        public Builder (ResourceContext context) {
            this.context = context;
        }

        private final ResourceContext context;

        private XmlResourceParser parser = null;
        private int resourceId = 0;

        @Override
        protected final void release() {
            parser = null;
            resourceId = 0;
        }

        public final Builder setResourceId(int resourceId) {
            this.resourceId = resourceId;
            return this;
        }

        @Override
        protected final XmlResourceReader createReader (XmlResourceParser parser, int parserFlags) {
            // Each reader gets a new AttributeValue bound to the same parser the reader walks, so
            // attribute positions refer to that parser.
            return new XmlResourceReader(parser, parserFlags, new AttributeValue(context, parser));
        }

        @Override
        protected final XmlResourceParser openParser() {
            // A parser already held takes precedence. Otherwise a nonzero resource id opens the
            // XML resource, and with neither the result is null.
            return parser != null ? parser : resourceId != 0 ? ClassNames.xmlResource(context.getContext(), resourceId) : null;
        }
    }

    private XmlResourceReader(XmlResourceParser parser, int parserFlags, AttributeValue value) {
        super(parser, parserFlags, value);
    }

    public static final boolean parseResource (ResourceContext context, int resourceId, ResourceFactory factory) {
        // One call builds, sets the id, parses with the factory and closes, returning whatever
        // parseAndClose reports.
        return new Builder(context).setResourceId(resourceId).parseAndClose(factory);
    }
}
