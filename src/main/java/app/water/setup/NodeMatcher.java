/*
 * Declares a test of a DOM node against a category string and a tag string.
 */
package app.water.setup;

import org.w3c.dom.Node;

public interface NodeMatcher
{
    boolean matches(Node node, final String category, final String tag);
}
