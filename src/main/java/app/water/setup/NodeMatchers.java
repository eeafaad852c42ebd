/*
 * Combines node matchers and record matchers with short-circuit OR, checking DOM nodes by category
 * and tag and JSON readers by an int tag. The optional variants treat a null matcher as no match,
 * so callers can pass up to three matchers, any of which may be absent. The first matcher that
 * returns true stops the rest from running.
 */
package app.water.setup;

import org.w3c.dom.Node;

import app.data.model.JsonReader;

public final class NodeMatchers
{
    public static final boolean matchesOne(final Node node, final String category, final String tag, final NodeMatcher matcher)
    {
        // A missing matcher yields false instead of being called.
        return matcher != null && matcher.matches(node, category, tag);
    }

    public static final boolean matchesEither(final Node node, final String category, final String tag, final NodeMatcher matcher, final NodeMatcher other)
    {
        return matchesOne(node, category, tag, matcher) || matchesOne(node, category, tag, other);
    }

    public static final boolean matchesAny(final Node node, final String category, final String tag, final NodeMatcher matcher, final NodeMatcher other, final NodeMatcher last)
    {
        return matchesOne(node, category, tag, matcher) || matchesOne(node, category, tag, other) || matchesOne(node, category, tag, last);
    }

    public static final boolean matchesRequired(final Node node, final String category, final String tag, final NodeMatcher matcher)
    {
        // Unlike matchesOne, this calls the matcher directly, so the caller must supply a non-null
        // one.
        return matcher.matches(node, category, tag);
    }

    public static final boolean matchesBoolean(final boolean autoUnset, final String category, final Node node, final NodeValueMatcher matcher)
    {
        // Passes the boolean through as the NodeValueMatcher's write argument, in that interface's
        // order of flag, category, node.
        return matcher.matches(autoUnset, category, node);
    }


    public static final boolean matchesRecord(final JsonReader reader, final int tag, final Matcher matcher)
    {
        // Applies the same null rule as matchesOne to JSON records keyed by an int tag.
        return matcher != null && matcher.matches(reader, tag);
    }

    public static final boolean matchesAnyRecord(final JsonReader reader, final int tag, final Matcher matcher, final Matcher other, final Matcher last)
    {
        return matchesRecord(reader, tag, matcher) || matchesRecord(reader, tag, other) || matchesRecord(reader, tag, last);
    }


    public interface Matcher
    {
        boolean matches(JsonReader reader, int tag);
    }
}
