/*
 * Base for entities that write themselves into a DOM, take nodes from a streaming parser, can be
 * cleared, and load from a DOM node.
 */
package api.crypto.request;

import app.data.model.XmlReader.Clearable;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.model.DomWriter;

import org.w3c.dom.Node;

public abstract class XmlEntity
        implements DomWriter, ParserSettings, Clearable
{

    protected XmlEntity()
    {
        super();
    }

    protected abstract void loadFromXml(Node root);

}
