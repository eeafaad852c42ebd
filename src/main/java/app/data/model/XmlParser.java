package app.data.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads an XML stream into a tree of elements.
 */
public final class XmlParser {
	private final InputStream stream;

	public XmlParser(InputStream stream) {
		this.stream = stream;
	}

	/** The root element, or null when the stream is missing or no well-formed XML. */
	public final XmlNode parse() {
		if (stream == null) return null;
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stream);
			return new XmlNode(document.getDocumentElement());
		} catch (Exception e) {
			DebugLog.error(XmlParser.class, e, true);
			return null;
		}
	}

	/** An element with its child elements in document order. */
	public static final class XmlNode {
		private final Element element;
		private List<XmlNode> children;

		XmlNode(Element element) {
			this.element = element;
		}

		private List<XmlNode> children() {
			if (children == null) {
				children = new ArrayList<>();
				for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
					if (n instanceof Element) children.add(new XmlNode((Element) n));
				}
			}
			return children;
		}

		public final String getName() {
			return element.getTagName();
		}

		public final int size() {
			return children().size();
		}

		public final XmlNode child(int index) {
			return children().get(index);
		}

		/** The first child element of that name, or null. */
		public final XmlNode child(String name) {
			for (XmlNode child : children()) {
				if (child.getName().equals(name)) return child;
			}
			return null;
		}

		/** The text inside the element. */
		@Override
		public final String toString() {
			return element.getTextContent();
		}

		/** Number of child elements; 0 for null. */
		public static final int count(XmlNode node) {
			return node == null ? 0 : node.size();
		}

		/** The first child element of that name; null when there is none or parent is null. */
		public static final XmlNode childOf(XmlNode parent, String name) {
			return parent == null ? null : parent.child(name);
		}

		/** The text of the first child element of that name; null when there is none. */
		public static final String textOf(XmlNode parent, String name) {
			XmlNode child = childOf(parent, name);
			return child == null ? null : child.toString();
		}
	}
}
