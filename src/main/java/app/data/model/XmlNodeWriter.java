/*
 * Static helpers that write DomWriter objects into DOM children obtained from
 * XmlUtil.getOrCreateChild. A null list or writer writes nothing.
 */
package app.data.model;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

import app.model.DomWriter;

public abstract class XmlNodeWriter implements DomWriter {

	protected XmlNodeWriter() {
		super();
	}

	public static final <E extends DomWriter> void writeList(Document doc, Node node, List<E> list, String tag, String name) {
		if (list != null) {
			// The tag container is fetched once; each item then writes into the node returned for
			// name under it.
			Node childNode = XmlUtil.getOrCreateChild(doc, node, tag);
			for (E item : list) {
				item.writeTo(doc, XmlUtil.getOrCreateChild(doc, childNode, name));
			}
		}
	}

	public static final void writeChild(Document doc, Node node, String tag, DomWriter writer) {
		if (writer != null) {
			writer.writeTo(doc, XmlUtil.getOrCreateChild(doc, node, tag));
		}
	}

	public static final Node writeNamedNode(String tag, DomWriter writer) {
		Node node;
		if (writer != null) {
			// The node belongs to a new document whose root is from newDocumentNode("xml"), so
			// placing it in another document needs importNode or adoptNode.
			final XmlUtil.DocumentNode docNode = XmlUtil.newDocumentNode("xml");
			node = XmlUtil.getOrCreateChild(docNode.getDocument(), docNode.getNode(), tag);
			writer.writeTo(docNode.getDocument(), node);
		} else {
			node = null;
		}
		return node;
	}

	public static final Node writeNode(DomWriter writer) {
		// Same as writeNamedNode with the fixed tag "node".
		return writeNamedNode("node", writer);
	}
}
