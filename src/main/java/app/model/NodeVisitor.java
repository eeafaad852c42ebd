/*
 * Callback that receives one DOM Node per call.
 */
package app.model;

import org.w3c.dom.Node;

public interface NodeVisitor {

	void visit(Node node);

}
