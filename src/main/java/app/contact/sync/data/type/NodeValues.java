/*
 * Three small readers that take an int from a parser handler, from a node's own value, or from a
 * named field of a node.
 */
package app.contact.sync.data.type;

import app.contact.sync.XmlUtils;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlUtil;

import org.w3c.dom.Node;

/**
 * static helpers to read integer values from XML nodes and parser attributes
 */
public final class NodeValues
{
   public static final int readDefault(final XmlReaderFactory.ParserHandler attr)
   {
      // Reads the value at index 0 of the handler.
      return (attr.getIntAt(0));
   }

   public static final int readIntAttr(final Node node, final int def)
   {
      return (XmlUtil.getNodeInt(node, def));
   }
   // -----------------------------
   public static final int readAttr(final Node attr, final String field)
   {
      // A missing field yields 0.
      return (XmlUtils.getInt(attr, field, 0));
   }
}
