/*
 * Parses a menu of contact entries from an XML resource, like ContactList but with titles and
 * per-entry filters. Each contact or contactMap child becomes a MenuEntry around an ImprintAction
 * or an XmlAction. The entry reads its action's attributes first, then title, subtitle and any
 * filter children. A filter element fills a FilterEntryList of WrapperAction-wrapped actions, and
 * on accept the entry runs whatever findDefault returns from that list, or its own action if that
 * is null.
 */
package app.menu.lists;

import app.config.ImprintAction;
import app.config.WrapperAction;
import app.config.XmlAction;
import app.core.TitledEntry;
import app.data.model.ResourceContext;
import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;
import d.a.d.m.locale.LocaleMatcher;

import de.zentedor.tools.ui.support.DataConsumer;

import java.util.ArrayList;

public final class MenuList extends ArrayList<MenuList.MenuEntry<?>> implements ResourceFactory {
    public static final MenuList fromResource(ResourceContext resourceContext, int i) {
        MenuList menuList = new MenuList();
        XmlResourceReader.parseResource(resourceContext, i, menuList);
        return menuList;
    }

    @Override
    public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
        if (xmlResourceReader.isNodeStartAt(i)) {
            MenuEntry<?> menuEntry = null;
            if (xmlResourceReader.isNodeNamed("contact")) {
                menuEntry = new MenuEntry<>(new ImprintAction());
            } else if (xmlResourceReader.isNodeNamed("contactMap")) {
                menuEntry = new MenuEntry<>(new XmlAction());
            } else {
                return false;
            }
            add(xmlResourceReader.parse(menuEntry));
            return true;
        }
        return false;
    }

    public static final class MenuEntry<Type extends ResourceFactory & DataConsumer<ResourceContext.ContextProvider>> extends TitledEntry<DataConsumer<ResourceContext.ContextProvider>> implements ResourceFactory, DataConsumer<ResourceContext.ContextProvider> {
        /**
         * Created on the first filter element; later filter elements add to the same list.
         */
        private FilterEntryList filter = null;
        /**
         * The action the entry was built with; it reads attributes first and runs when the filter
         * yields nothing.
         */
        private final Type fallback;

        MenuEntry(Type type) {
            super();
            this.fallback =type;
            // Hands the entry itself to the TitledEntry superclass's register before any parsing
            // starts.
            register(this);
        }

        @Override
        public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
            // An attribute the action accepts, such as xml or plist, never reaches title or
            // subtitle.
            if (this.fallback.onNode(xmlResourceReader, i)) {
                return true;
            }
            if (xmlResourceReader.isAttributeAt(i)) {
                if (xmlResourceReader.isAttributeNamed("title")) {
                    // title and subtitle are stored as raw attribute strings via toString, not as
                    // resource ids.
                    setTitle(xmlResourceReader.currentAttribute().toString());
                    return true;
                } else if (xmlResourceReader.isAttributeNamed("subtitle")) {
                    setSubtitle(xmlResourceReader.currentAttribute().toString());
                    return true;
                } else {
                    return false;
                }
            } else if (xmlResourceReader.isNodeStartAt(i) && xmlResourceReader.isNodeNamed("filter")) {
                if (this.filter == null) {
                    this.filter = new FilterEntryList();
                }
                xmlResourceReader.parseElements(this.filter);
                return true;
            } else {
                return false;
            }
        }

        // Prefers the action picked by the filter, else the entry's own action.
        @Override
        public final void accept(ResourceContext.ContextProvider contextProvider) {
            // For example, with no filter element, filter is null and the entry's own action runs.
            // With a filter whose findDefault returns null, the own action also runs.
            FilterEntryList filterEntryList = this.filter;
            DataConsumer dataConsumer;
            if (filterEntryList == null) {
                dataConsumer = null;
            } else {
                dataConsumer = (DataConsumer) filterEntryList.findDefault();
            }
            if (dataConsumer == null) {
                dataConsumer = (DataConsumer) this.fallback;
            }
            dataConsumer.accept(contextProvider);
        }
    }

    /**
     * Filter alternatives for one entry: contact and contactMap children become
     * WrapperAction-wrapped ImprintAction or XmlAction objects in a LocaleMatcher.MatcherList.
     */
    private static final class FilterEntryList extends LocaleMatcher.MatcherList<WrapperAction<?>> implements ResourceFactory {
        @Override
        public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
            if (xmlResourceReader.isNodeStartAt(i)) {
                WrapperAction<?> wrapperAction = null;
                if (xmlResourceReader.isNodeNamed("contact")) {
                    wrapperAction = new WrapperAction<>(new ImprintAction());
                } else if (xmlResourceReader.isNodeNamed("contactMap")) {
                    wrapperAction = new WrapperAction<>(new XmlAction());
                } else {
                    return false;
                }
                // Unknown child names return false and add nothing; known ones are parsed before
                // they are added.
                add(xmlResourceReader.parse(wrapperAction));
                return true;
            }
            return false;
        }
    }
}
