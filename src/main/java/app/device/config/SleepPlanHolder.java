/*
 * Holds a single sleep-plan integer setting that can be loaded from either an XML name/value pair
 * or a JSON record, and written back as setSLP. Both matches overloads claim only getSLP and
 * return false for anything else.
 */
package app.device.config;

import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.data.model.JsonReader;
import app.device.config.setting.IntSetting;
import app.water.setup.BindingActions.BindingAction;
import app.water.setup.NodeMatcher;
import app.water.setup.NodeMatchers.Matcher;
import app.water.setup.Registrar;
import app.water.setup.ResultListener;

import org.w3c.dom.Node;

public abstract class SleepPlanHolder implements ResultListener, Registrar, NodeMatcher, BindingAction, Matcher {

    protected final IntSetting sleepPlan = new IntSetting(this, 0);

    @Override
    public boolean matches(Node rawItem, String rawName, String parsedValue) {
        if (rawName.equalsIgnoreCase("getSLP")) {
            sleepPlan.loadValue(parsedValue);
            // After loading, the raw node goes to applyNode, an empty hook that subclasses can
            // override to read more from it.
            applyNode(rawItem);
            return true;
        }
        return false;
    }

    @Override
    public final boolean matches(final JsonReader record, final int depth) {
        // The JSON path accepts getSLP only when the reader sits on a value at the given depth,
        // and it does not call applyNode.
        if (record.isValueAt(depth) && record.isNamed("getSLP")) {
            sleepPlan.loadFromRecord(record);
            return true;
        }
        return false;
    }

    protected void applyNode(Node rawItem) {
    }

    /**
     * Receives a flagged list but changes neither the list nor this object.
     */
    public final void acceptList(final FlaggedList map) {
    }

    @Override
    public void writeState(final XmlRequestBuilder requestBuilder, final Node entry) {
        sleepPlan.addCmd(requestBuilder, entry, "setSLP");
    }
}
