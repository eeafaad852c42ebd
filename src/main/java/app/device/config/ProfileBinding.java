/*
 * Summary card that binds a profile collection, a learning-phase settings object and a valve state
 * holder to one scheduled device entry. Both helpers are registered with this card at
 * construction. Attribute parsing and command writing then pass through the parent, the two
 * helpers and the valve holder in a fixed order.
 */
package app.device.config;

import app.chart.model.DeviceTimeUtils.ScheduledDevice;
import app.chart.model.SummaryCardBase;
import app.contact.sync.XmlUtils.XmlRequestBuilder;
import app.device.config.DeviceItem.ItemCollection;
import app.device.model.ValveState.ValveStateHolder;
import app.water.setup.NodeMatchers;

import org.w3c.dom.Node;

public abstract class ProfileBinding<Profiles extends ItemCollection, SelfLearningPhase extends ScheduleSettings> extends SummaryCardBase {

    protected final ValveStateHolder abHandler = new ValveStateHolder(this, null);

    protected final Profiles profiles;
    protected final SelfLearningPhase learningPhase;

    protected ProfileBinding(final ScheduledDevice entry, final Profiles profiles, final SelfLearningPhase phase) {
        super(entry);
        this.profiles = profiles;
        this.learningPhase = phase;

        profiles.register(this);
        phase.register(this);
    }

    @Override
    protected final boolean applyAttribute(final Node rawItem, final String rawName, final String parsedValue) {
        if (super.applyAttribute(rawItem, rawName, parsedValue))
            return true;

        // matchesEither offers the name to the profiles and the learning phase. If either claims
        // it, the method returns true without checking getVLV.
        if (NodeMatchers.matchesEither(rawItem, rawName, parsedValue, profiles, learningPhase))
            ;
        else if (rawName.equalsIgnoreCase("getVLV"))
            abHandler.loadValue(parsedValue);
        else
            return false;
        return true;
    }

    @Override
    protected final void onLoaded() {
        super.onLoaded();
        // Runs after the parent's onLoaded, so the valve holder starts its movement with whatever
        // getVLV loaded.
        abHandler.startMovement();
    }

    @Override
    protected final void writeNodeData(final XmlRequestBuilder requestBuilder, final Node entry) {
        super.writeNodeData(requestBuilder, entry);
        // Commands are appended after the parent's data in this order: profiles, then learning
        // phase, then the valve setAB command.
        profiles.writeState(requestBuilder, entry);
        learningPhase.writeState(requestBuilder, entry);
        abHandler.addCmd(requestBuilder, entry, "setAB");

    }
}
