package app.push.settings;

import app.form.fields.CheckBoxField;
import app.form.fields.TextViewField;
import app.data.model.XmlResourceReader;

import de.zentedor.tools.ui.DialogBuilder;

/**
 * Texts and buttons for the push-enable dialog. Every field is a resource reference, and 0 means
 * the attribute was absent.
 */
public final class DialogConfig implements XmlResourceReader.ResourceFactory
{

    /** dialog title */
    private int title;
    /** dialog message */
    private int message;
    /** button text for positive dialog action */
    private int positive;
    /** button text for negative dialog action */
    private int negative;
    /** info text used when the option is shown as activated */
    private int infoActivated;
    /** info text used when the option is shown as deactivated */
    private int infoDeactivated;

    DialogConfig()
    {
        title = 0;
        message = 0;
        positive = 0;
        negative = 0;
        infoActivated = 0;
        infoDeactivated = 0;
    }

    /**
     * Applies the dialog settings to the given specialized dialog builder.
     * @param builder dialog builder to be configured
     * @param reason dialog's creation reason code
     * @return same as {@code builder}
     */
    public final DialogBuilder buildDialog(final DialogBuilder builder, final int reason)
    {
        ((DialogBuilder) builder.setTitle(title).setPositiveButton(positive)).setNegativeButton(negative);
        // Only reason 2 keeps the checkbox checked.
        boolean checked = true;
        // Reasons other than 1 and 2 get the plain message and no fields.
        if ((reason != 1) && (reason != 2)) {
            builder.setMessage(message).withDefaultLayout();
        } else {
            // reasons 1 and 2 show the message as a field followed by an info checkbox
            final TextViewField text = new TextViewField();
            text.getHint().setResId(message);
            final int info;
            // Reason 2 shows the activated info and a checked box. Reason 1 shows the deactivated
            // info and an unchecked box. The box is read-only in both cases.
            if (reason == 2) {
                info = infoActivated;
            } else {
                info = infoDeactivated;
                checked = false;
            }
            builder.addField(text).addField(new CheckBoxField().withChecked(checked).withTextSize(info).setEnabled(false));
        }
        return builder;
    }

    /**
     * Returns true only for a recognised attribute. Unknown attributes and non-attribute events
     * return false.
     */
    @Override
    public final boolean onNode(final XmlResourceReader xml, final int name)
    {
        if (xml.isAttributeAt(name)) {
            if (xml.isAttributeNamed("title"))
                title = xml.currentAttribute().getResourceIdOfType(10);
            else if (xml.isAttributeNamed("message"))
                message = xml.currentAttribute().getResourceIdOfType(10);
            else if (xml.isAttributeNamed("positive"))
                positive = xml.currentAttribute().getResourceIdOfType(10);
            else if (xml.isAttributeNamed("negative"))
                negative = xml.currentAttribute().getResourceIdOfType(10);
            else if (xml.isAttributeNamed("infoActivated"))
                infoActivated = xml.currentAttribute().getResourceIdOfType(10);
            else if (xml.isAttributeNamed("infoDeactivated"))
                infoDeactivated = xml.currentAttribute().getResourceIdOfType(10);
            else
                return false;
            return true;
        }
        return false;
    }

}
