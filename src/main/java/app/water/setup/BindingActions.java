/*
 * Writes the state of up to two optional binding actions into an XML request builder for one DOM
 * node, skipping any action that is null. applyBoth runs action1 before action2, so the second
 * write always follows the first.
 */
package app.water.setup;

import org.w3c.dom.Node;

import app.contact.sync.XmlUtils;

public final class BindingActions
{
    public static final void applyIfPresent(final XmlUtils.XmlRequestBuilder builder, final Node node, final BindingAction action)
    {
        if (action != null)
        {
            action.writeState(builder, node);
        }
    }

    public static final void applyBoth(final XmlUtils.XmlRequestBuilder builder, final Node node, final BindingAction action1, final BindingAction action2)
    {
        applyIfPresent(builder, node, action1);

        applyIfPresent(builder, node, action2);
    }


    public interface BindingAction
    {
        void writeState(final XmlUtils.XmlRequestBuilder builder, final Node node);
    }

    public interface Callback
    {
        void run();
    }
}
