/*
 * Writes values into an XML DOM document and folds each recorded value into the inherited hash
 * total, so the document carries a checksum of its content. loadDocument starts a fresh document
 * and zeroes the total, while attachDocument adopts an existing document and restores the total
 * from the stored hex attribute. One of the two must run before any setter, because the document
 * starts out null. The setter chains lead into setIntRecorded or setStringRecorded, which hash a
 * value only when the write reports success and record is true. getDocument stores the current hex
 * total under elementName before it returns the document.
 */
package app.hash.model;

import android.content.Context;

import app.core.StringUtils;
import app.core.DateFormatter;
import app.data.model.ClassNames;
import app.data.model.XmlUtil;

import java.util.Date;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class XmlHashWriter extends HashAccumulator
{
  private boolean encodeValues = false;
  private Document document = null;
  private Node node = null;
  private final String elementName;
  private final String attributeName;
  
  protected XmlHashWriter (String alphabet, String key, String rootTag, String attribute)
  {
    super(alphabet, key);
    elementName   = rootTag; 
    attributeName = attribute;
  }

  private final void writeWithContext(Context context, String nodeName, String attrname)
  {
    if (context != null)
    {
      // Goes through setString, so the context's class name becomes part of the hash.
      setString(XmlUtil.getOrCreateChild(document, this.node, nodeName), attrname, ClassNames.nameOf(context));
    }
  }
  
  private final void writeNodeValue(String nodeName, String attrName)
  {
    // Written via XmlUtil.writeString, not this class's setString, so storing the total never changes the total itself.
    final Node n = XmlUtil.getOrCreateChild(document, this.node, nodeName);
               
    XmlUtil.writeString(document, n, attrName, getHex());
  }
  
  
  public final void setInt(Node n, String name, int val)
  {
    setIntValue(n, name, val, false);
  }
  public final void setIntValue(Node n, String name, int val, boolean replace)
  {
    setIntRecorded(n, name, val, replace, true);
  }
  public final void setIntRecorded(Node n, String name, int val, boolean replace, boolean record)
  {
    if(XmlUtil.writeInt(document, n, name, val, replace) && record)
    {
      // Ints are hashed as their decimal text, so 42 is hashed as "42".
      update(""+val);
    }
  }
  
  public final void setString(Node n, String name, String val)
  {
    setStringValue(n, name, val, false);
  }
  public final void setStringValue(Node n, String name, String val, boolean replace)
  {
    setStringRecorded(n, name, val, replace, true);
  }
  public final void setStringRecorded(Node n, String name, String val, boolean replace, boolean record)
  {
    // Normalizing happens before the write, so the hash covers the stored form of the value.
    if(encodeValues) { val = StringUtils.normalizeValue(val); }
    if(XmlUtil.writeString(document, n, name, val, replace) && record)
    {
      update(val);
    }
  }
  
  public final void setDate(Node n, String name, Date val)
  {
    setDateValue(n, name, val, false);
  }
  public final void setDateValue(Node n, String name, Date val, boolean replace)
  {
    setStringValue(n, name, DateFormatter.format(val), replace);
  }
  
  public final Node findNode(Node parent, String name)
  {
    return XmlUtil.getOrCreateChild(document, parent, name);
  }
  
  protected final Node loadDocument(Context context, String rootElement, String nodeName, String attrname)
  {
    // Clears the total before the new document receives any values.
    reset();
    
    final XmlUtil.DocumentNode dn = XmlUtil.newDocumentNode(rootElement);
         
    document = dn.getDocument();
    node     = dn.getNode();
    
    writeWithContext(context, nodeName, attrname);
    
    return node;
  }
  
  public final Document getDocument() 
  { 
    writeNodeValue(elementName, attributeName);
    return document; 
  }
  public final Node     getNode()     { return node; }
  
  protected final Node attachDocument(Document document)
  {
    this.document = document;
    this.node = XmlUtil.getRoot(document);
    // If the attribute is missing, the total is parsed from the default text "0".
    setTotal(XmlUtil.getString(XmlUtil.getChild(node, elementName), attributeName, "0"));
    return node;
  }
  
}
