package app.data.model;

import android.util.Xml;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * DOM helpers for the app's XML documents. Values are stored as attributes of an element, nested
 * objects as child elements.
 */
public final class XmlUtil {
	/** The root element's name of a new document when none is given. */
	private static final String defaultRoot = "xml";

	private XmlUtil() {
	}

	/**
	 * Receives the attributes (attribute = true) and the child elements (attribute = false) of a
	 * node, each with its name; returns whether it used the item.
	 */
	public interface NodeHandler {
		boolean handleElement(boolean attribute, String name, Node node);
	}

	/** A new document together with its root element. */
	public static final class DocumentNode {
		private final Document document;
		private final Element node;

		DocumentNode(Document document, Element node) {
			this.document = document;
			this.node = node;
		}

		public final Document getDocument() {
			return document;
		}

		public final Element getNode() {
			return node;
		}
	}

	private static DocumentBuilder newBuilder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}

	/* Documents */

	public static final DocumentNode newDocumentNode() {
		return newDocumentNode(defaultRoot);
	}

	/** A new document whose root element has the given name; null when none can be created. */
	public static final DocumentNode newDocumentNode(String rootName) {
		try {
			Document document = newBuilder().newDocument();
			Element root = document.createElement(rootName == null ? defaultRoot : rootName);
			document.appendChild(root);
			return new DocumentNode(document, root);
		} catch (Exception e) {
			DebugLog.error(XmlUtil.class, e, true);
			return null;
		}
	}

	/** The document read from the stream; null for a null stream or on a read or syntax error. */
	public static final Document parse(InputStream stream) {
		if (stream == null) return null;
		try {
			return newBuilder().parse(stream);
		} catch (Exception e) {
			DebugLog.error(XmlUtil.class, e, true);
			return null;
		}
	}

	public static final Document parse(String xml) {
		return xml == null ? null : parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	public static final Document parse(File file) {
		if (file == null || !file.exists()) return null;
		try {
			return newBuilder().parse(file);
		} catch (Exception e) {
			DebugLog.error(XmlUtil.class, e, true);
			return null;
		}
	}

	/** A pull parser over the characters of reader. */
	public static final XmlPullParser fromReader(Reader reader) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(reader);
			return parser;
		} catch (XmlPullParserException e) {
			DebugLog.error(XmlUtil.class, e, true);
			return null;
		}
	}

	/** A pull parser over the stream, whose encoding the parser detects. */
	public static final XmlPullParser fromStream(InputStream stream) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(stream, null);
			return parser;
		} catch (XmlPullParserException e) {
			DebugLog.error(XmlUtil.class, e, true);
			return null;
		}
	}

	/**
	 * Writes the node as XML, indented when indent is set. A whole document gets the XML
	 * declaration, other nodes are written without it, and so does a document with
	 * omitDeclaration set.
	 */
	public static final boolean writeDocument(Node node, OutputStream stream, boolean indent, boolean omitDeclaration) {
		if (node == null || stream == null) return false;
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, omitDeclaration || !(node instanceof Document) ? "yes" : "no");
			transformer.transform(new DOMSource(node), new StreamResult(stream));
			stream.flush();
			return true;
		} catch (Exception e) {
			DebugLog.error(XmlUtil.class, e, true);
			return false;
		}
	}

	/** The node as XML text, or null when it cannot be written. */
	public static final String toXml(Node node, boolean indent) {
		if (node == null) return null;
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, indent ? "yes" : "no");
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, node instanceof Document ? "no" : "yes");
			StringWriter writer = new StringWriter();
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			return writer.toString();
		} catch (Exception e) {
			DebugLog.error(XmlUtil.class, e, true);
			return null;
		}
	}

	/** Writes the document to the file, replacing its content. */
	public static final boolean writeFile(Document document, File file) {
		if (document == null || file == null) return false;
		try (FileOutputStream stream = new FileOutputStream(file)) {
			return writeDocument(document, stream, false, false);
		} catch (IOException e) {
			DebugLog.error(XmlUtil.class, e, true);
			return false;
		}
	}

	/* Nodes */

	public static final Element getRoot(Document document) {
		return document == null ? null : document.getDocumentElement();
	}

	/** The name of an element or attribute; null for other nodes. */
	public static final String getNodeName(Node node) {
		if (node == null) return null;
		short type = node.getNodeType();
		return type == Node.ELEMENT_NODE || type == Node.ATTRIBUTE_NODE ? node.getNodeName() : null;
	}

	/** The text of an element, or the value of an attribute; null for null. */
	public static final String getText(Node node) {
		return node == null ? null : node.getTextContent();
	}

	public static final String getText(Node node, String defaultValue) {
		String text = getText(node);
		return text != null ? text : defaultValue;
	}

	/** Replaces the content of the element by the text; null leaves it empty. */
	public static final void setText(Node node, String text) {
		if (node != null) node.setTextContent(text);
	}

	/** The element's text as an int, or defaultValue when missing or no number. */
	public static final int getNodeInt(Node node, int defaultValue) {
		return parseInt(getText(node), defaultValue);
	}

	public static final NamedNodeMap getAttributes(Node node) {
		return node == null ? null : node.getAttributes();
	}

	/** Number of child elements. */
	public static final int getChildCount(Node node) {
		int count = 0;
		if (node != null) for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) count++;
		}
		return count;
	}

	/** The first child element of that name, or null. */
	public static final Element getChild(Node node, String name) {
		if (node == null || name == null) return null;
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) return (Element) n;
		}
		return null;
	}

	/** The child elements of that name in document order; empty for a null node. */
	public static final List<Node> getChildren(Node node, String name) {
		List<Node> list = new ArrayList<>();
		if (node != null && name != null) for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE && name.equals(n.getNodeName())) list.add(n);
		}
		return list;
	}

	/** The elements named childName inside the first child element named sectionName. */
	public static final List<Node> findChildren(Node node, String sectionName, String childName) {
		return getChildren(getChild(node, sectionName), childName);
	}

	/** A new child element of that name, appended to parent. */
	public static final Element addChild(Document document, Node parent, String name) {
		Element child = document.createElement(name);
		if (parent != null) parent.appendChild(child);
		return child;
	}

	/**
	 * A new child element of that name, appended to parent: each call gives its own element, so a
	 * list writes one child per entry (XmlNodeWriter.writeList, one c node per changed setting,
	 * one pdvi per task).
	 */
	public static final Element getOrCreateChild(Document document, Node parent, String name) {
		return addChild(document, parent, name);
	}

	/** Moves node, from wherever it is, to the end of parent's children in document. */
	public static final boolean moveNode(Document document, Node parent, Node node) {
		if (document == null || parent == null || node == null) return false;
		try {
			if (node.getParentNode() != null) node.getParentNode().removeChild(node);
			parent.appendChild(node.getOwnerDocument() == document ? node : document.adoptNode(node));
			return true;
		} catch (RuntimeException e) {
			DebugLog.error(XmlUtil.class, e, true);
			return false;
		}
	}

	public static final boolean removeNode(Node parent, Node child) {
		if (parent == null || child == null || child.getParentNode() != parent) return false;
		parent.removeChild(child);
		return true;
	}

	/**
	 * Passes each attribute and then each child element of node to the handler, and returns the
	 * handler.
	 */
	public static final <H extends NodeHandler> H readInto(Node node, H handler) {
		if (node == null || handler == null) return handler;
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			handler.handleElement(true, attribute.getNodeName(), attribute);
		}
		for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) handler.handleElement(false, n.getNodeName(), n);
		}
		return handler;
	}

	/* Reading values */

	/** The attribute's value, or null when node or attribute is missing. */
	public static final String getString(Node node, String name) {
		return getString(node, name, null);
	}

	public static final String getString(Node node, String name, String defaultValue) {
		if (!(node instanceof Element) || name == null || !((Element) node).hasAttribute(name)) return defaultValue;
		return ((Element) node).getAttribute(name);
	}

	private static int parseInt(String text, int defaultValue) {
		if (text == null) return defaultValue;
		try {
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** The attribute as an int, 0 when missing or no number. */
	public static final int getInt(Node node, String name) {
		return getInt(node, name, 0);
	}

	public static final int getInt(Node node, String name, int defaultValue) {
		return parseInt(getString(node, name), defaultValue);
	}

	public static final double getDouble(Node node, String name, double defaultValue) {
		String text = getString(node, name);
		if (text == null) return defaultValue;
		try {
			return Double.parseDouble(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/** "true" or "1" (any case) is true, "false" or "0" false, anything else defaultValue. */
	public static final boolean getBoolean(Node node, String name, boolean defaultValue) {
		String text = getString(node, name);
		if (text == null) return defaultValue;
		text = text.trim();
		if (text.equalsIgnoreCase("true") || text.equals("1")) return true;
		if (text.equalsIgnoreCase("false") || text.equals("0")) return false;
		return defaultValue;
	}

	/** The date stored as milliseconds since 1970, or null. */
	public static final Date readDate(Node node, String name) {
		String text = getString(node, name);
		if (text == null) return null;
		try {
			return new Date(Long.parseLong(text.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/* Writing values */

	/** Sets the attribute; a null value writes nothing. */
	public static final void writeString(Document document, Node node, String name, String value) {
		writeString(document, node, name, value, true);
	}

	/**
	 * Sets the attribute unless value is null, or the attribute exists and replace is not set.
	 * Returns whether it was written.
	 */
	public static final boolean writeString(Document document, Node node, String name, String value, boolean replace) {
		if (!(node instanceof Element) || name == null || value == null) return false;
		Element element = (Element) node;
		if (!replace && element.hasAttribute(name)) return false;
		element.setAttribute(name, value);
		return true;
	}

	public static final void writeInt(Document document, Node node, String name, int value) {
		writeString(document, node, name, Integer.toString(value), true);
	}

	public static final boolean writeInt(Document document, Node node, String name, int value, boolean replace) {
		return writeString(document, node, name, Integer.toString(value), replace);
	}

	public static final void writeBoolean(Document document, Node node, String name, boolean value) {
		writeString(document, node, name, Boolean.toString(value), true);
	}

	public static final void writeDouble(Document document, Node node, String name, double value) {
		writeString(document, node, name, Double.toString(value), true);
	}

	public static final void writeFloat(Document document, Node node, String name, float value) {
		writeString(document, node, name, Float.toString(value), true);
	}

	/** Stores the date as milliseconds since 1970; a null date writes nothing. */
	public static final void addDate(Document document, Node node, String name, Date value) {
		if (value != null) writeString(document, node, name, Long.toString(value.getTime()), true);
	}
}
