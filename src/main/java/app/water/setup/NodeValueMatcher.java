/*
 * Declares a test of a DOM node under a category, given a boolean that matchers receive as write.
 */
package app.water.setup;

import org.w3c.dom.Node;

public interface NodeValueMatcher
{
    boolean matches(final boolean write, final String category, final Node node);
}
