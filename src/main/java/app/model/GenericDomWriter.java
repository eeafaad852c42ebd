/*
 * Writes a typed value into a DOM Document.
 */
package app.model;

import org.w3c.dom.Document;

public interface GenericDomWriter<E> {

	void writeValue(Document dom, E value);

}
