/*
 * Generic list of XML entities that sit under one wrapper element named tag, with each item in a
 * childTag element. Subclasses supply createChild and may override acceptChild to filter items.
 * Both parsing paths, streaming through onNode and handleTag and DOM through loadFromXml, create a
 * child, let it parse itself and keep it only if acceptChild returns true. writeTo emits nothing
 * when the list is empty.
 */
package api.crypto.request;

import app.core.ListUtils;
import app.data.model.XmlNodeWriter;
import app.data.model.XmlReaderFactory;
import app.data.model.XmlReaderFactory.ParserSettings;
import app.data.model.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public abstract class EntityList<Child extends XmlEntity>
        extends XmlEntity
{

    private final List<Child> items = new ArrayList<>();
    private final String      tag;
    private final String      childTag;

    protected EntityList(String tag, String childTag)
    {
        super();
        this.tag = tag;
        this.childTag = childTag;
    }

    protected abstract Child createChild();

    /**
     * Handles the wrapper's contents. Each childTag start node becomes a new child parsed by the
     * factory, and any other node returns false.
     */
    private final ParserSettings childHandler()
    {
        return new ParserSettings()
        {
            @Override
            public final boolean onNode(XmlReaderFactory factory, int depth)
            {
                boolean ok = (factory.isNodeStartAt(depth) && factory.isNodeNamed(childTag));
                if (ok)
                {
                    Child child = createChild();
                    factory.parseElements(child);
                    if (acceptChild(child))
                        items.add(child);
                }
                return ok;
            }
        };
    }

    /**
     * Public so a parent parser can pass a node it has already reached. It returns false without
     * parsing anything when the name differs from tag.
     */
    public final boolean handleTag(XmlReaderFactory factory)
    {
        boolean ok = factory.isNodeNamed(tag);
        if (ok)
            factory.parseElements(childHandler());
        return ok;
    }

    protected boolean acceptChild(Child child)
    {
        return true;
    }

    @Override
    public final boolean onNode(XmlReaderFactory factory, int depth)
    {
        // Only a start node at the given depth is considered.
        return (factory.isNodeStartAt(depth) && handleTag(factory));
    }

    @Override
    public final void writeTo(Document doc, Node root)
    {
        if (ListUtils.size(items) > 0)
            XmlNodeWriter.writeList(doc, root, items, tag, childTag);
    }

    @Override
    public final void clear()
    {
        items.clear();
    }

    @Override
    public final void loadFromXml(Node root)
    {
        Child child;
        List<Node> nodes = XmlUtil.findChildren(root, tag, childTag);
        // The list is emptied first, so a DOM load replaces earlier items. The streaming path does
        // not clear, so it appends.
        items.clear();
        for (Node node : nodes)
        {
            child = createChild();
            child.loadFromXml(node);
            if (acceptChild(child))
                items.add(child);
        }
    }

    /**
     * Returns the live backing list, so changes made through it change what writeTo outputs.
     */
    public final List<Child> getItems()
    {
        return items;
    }

    public final EntityList<Child> addChild(Child child)
    {
        // Null children are skipped.
        if (child != null)
            items.add(child);
        return this;
    }

}
