/*
 * A message header parsed from an XML node or restored from a Parcel, with ways to show it to the
 * user. hasText gates every display path. toDialog builds a MessageDialog titled with helpText and
 * showing value, showIn shows that dialog with a listener, and showToast shows helpText and value
 * joined by " - ". When value is empty, each of these returns null or false, so callers can tell
 * whether anything was shown.
 */
package app.device;

import android.app.Activity;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;
import app.device.message.MessageHeader;
import app.resources.ids.StringIds;

import de.zentedor.tools.ui.MessageDialog;
import de.zentedor.tools.ui.ResultListener;
import de.zentedor.tools.ui.ToolsDialogBase;
import de.zentedor.tools.ui.ViewUtils;

import org.w3c.dom.Node;

public final class ItemInfo extends MessageHeader
{
    /**
     * Parcelable creator that restores instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator<ItemInfo> CREATOR;
    
    private ItemInfo(final Parcel parcel) {
        super(parcel);
    }

    /**
     * Package-private, so only code in app.device builds messages from nodes.
     */
    ItemInfo(final Node node) {
        super(node);
    }

    /**
     * Returns null when value is empty; otherwise the dialog has only a positive button, labelled
     * StringIds.Ac.
     */
    public final MessageDialog toDialog() {
        MessageDialog instance = null;
        MessageDialog result;
        if (this.hasText()) {
            instance = new MessageDialog();
            instance.getTitle().setString(this.helpText);
            instance.getMessage().setString(this.value);
            instance.setPositiveButton(StringIds.Ac);
            result = instance;
        }
        else {
            result = null;
        }
        return result;
    }

    public final boolean hasText() {
        return StringUtils.isNotEmpty(this.value);
    }

    public final boolean showToast(final Activity activity) {
        boolean b = false;
        if (this.hasText()) {
            // helpText comes first and value second in the joined toast text.
            final String join = StringUtils.join(" - ", this.helpText, this.value);
            if (StringUtils.isNotEmpty(join)) {
                ViewUtils.showToastText(activity, join, 1);
                b = true;
            }
        }
        return b;
    }

    /**
     * Returns false for a null context, or when toDialog gives null, without showing anything;
     * true means the dialog was shown.
     */
    public final boolean showIn(final Context context, final ResultListener resultListener) {
        boolean b = false;
        if (context != null) {
            final ToolsDialogBase dialog = this.toDialog();
            if (dialog != null) {
                dialog.showWithListener(context, resultListener);
                b = true;
            }
        }
        return b;
    }

    static {
        CREATOR = new Parcelable.Creator<ItemInfo>() {
            public final ItemInfo createFromParcel(final Parcel parcel) {
                return new ItemInfo(parcel);
            }

            public final ItemInfo[] newArray(final int length) {
                return new ItemInfo[length];
            }
        };
    }
}
