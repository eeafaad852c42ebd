/*
 * Base for actions with no XML settings: the final onNode rejects every node and attribute.
 */
package app.config;

import app.data.model.XmlResourceReader;
import app.data.model.XmlResourceReader.ResourceFactory;

abstract class AbstractAction implements ResourceFactory {
    AbstractAction() {
    }

    @Override
    public final boolean onNode(XmlResourceReader xmlResourceReader, int i) {
        return false;
    }
}
