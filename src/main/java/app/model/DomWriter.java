/*
 * Writes content into a target DOM Document, given a node.
 */
package app.model;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public interface DomWriter {

	void writeTo(Document target, Node doc);

}
