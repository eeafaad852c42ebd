/*
 * Parses a list of contact entries from an XML resource. fromResource hands a fresh list to
 * XmlResourceReader.parseResource, and onNode turns each contact child into an entry around
 * ImprintAction and each contactMap child into one around XmlAction. Each ContactEntry lets its
 * action read attributes first, keeps the area attribute as floats for CsMapView, and runs the
 * action on accept.
 */
package app.menu.lists;

import app.config.ImprintAction;
import app.config.XmlAction;
import app.core.ArrayUtils;
import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;

import de.zentedor.tools.ui.CsMapView;
import de.zentedor.tools.ui.support.DataConsumer;

import java.util.ArrayList;
import java.util.List;

public final class ContactList extends ArrayList<ContactList.ContactEntry<?>> implements ResourceFactory {
    public static final ContactList fromResource(ResourceContext resourceContext, int i) {
        ContactList contactList = new ContactList();
        // The reader fills this list by calling onNode for each node and attribute.
        XmlResourceReader.parseResource(resourceContext, i, contactList);
        return contactList;
    }

    @Override
    public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
        // Attributes of the root element are ignored; unknown element names return false and add
        // nothing.
        if (xmlResourceReader.isNodeStartAt(i)) {
            ContactEntry<?> contactEntry = null;
            if (xmlResourceReader.isNodeNamed("contact")) {
                contactEntry = new ContactEntry<>(new ImprintAction());
            } else if (xmlResourceReader.isNodeNamed("contactMap")) {
                contactEntry = new ContactEntry<>(new XmlAction());
            } else {
                return false;
            }
            // Entries are added after their own content is parsed, in the order the reader reports
            // them.
            add(xmlResourceReader.parse(contactEntry));
            return true;
        }
        return false;
    }

    public static final class ContactEntry<Type extends ResourceFactory & DataConsumer<ResourceContext.ContextProvider>> implements ResourceFactory, CsMapView.AreaSource, DataConsumer<ResourceContext.ContextProvider> {
        /**
         * Starts empty and is the very list returned as the area values.
         */
        private final List<Float> values;

        private final Type entry;

        ContactEntry(Type type) {
            this.values = new ArrayList();
            this.entry = type;
        }

        @Override
        public final List<Float> getValues() {
            return this.values;
        }

        @Override
        public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
            // The wrapped action gets the first chance, so an attribute it accepts (plist,
            // isImprint or xml) is never checked as area.
            if (this.entry.onNode(xmlResourceReader, i)) {
                return true;
            }
            if (!xmlResourceReader.isAttributeAt(i)) {
                return false;
            }
            // "area" holds a comma-separated list of floats
            if (xmlResourceReader.isAttributeNamed("area")) {
                // The list is cleared first, so a repeated area attribute replaces the earlier
                // values instead of appending to them.
                this.values.clear();
                ArrayUtils.spliToFlo(",", xmlResourceReader.currentAttribute().toString(), this.values);
                return true;
            }
            return false;
        }

        @Override
        public final void accept(ResourceContext.ContextProvider contextProvider) {
            ((DataConsumer) this.entry).accept(contextProvider);
        }
    }
}
