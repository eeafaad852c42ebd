/*
 * Immutable, parcelable description of one connection row, holding title, detail and footer texts,
 * an icon resource, a value string and flags. The public constructor derives the default title,
 * the highlight and the icon from the Bluetooth flag. The parcel constructor restores every field
 * exactly as writeToParcel stored it, in the same order.
 */
package app.device;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import app.core.StringUtils;
import app.data.model.ParcelUtils;
import app.data.model.ResourceContext;
import app.resources.ids.StringIds;
import app.text.model.CompositeText;

final public class ConnectionInfo implements Parcelable {

   final private boolean bluetoothEnabled;
   final private CompositeText titleText;
   final private CompositeText detailText;
   final private CompositeText footerText;
   final private int iconResId;
   final private boolean highlighted;
   final private String valueText;
   final private boolean enabled;

   public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator() {
      public final ConnectionInfo createFromParcel(Parcel source) {return new ConnectionInfo(source);}
      public final ConnectionInfo[] newArray(int size) {return new ConnectionInfo[size];}
   };

   public ConnectionInfo(boolean bluetoothEnabled, CompositeText titleText, CompositeText detailText,
                         CompositeText footerText, boolean highlighted, String value, boolean enabled) {
      super();

      this.bluetoothEnabled = bluetoothEnabled;
      // A null or empty title falls back to a resource title chosen by the Bluetooth flag.
      this.titleText = titleText == null || titleText.isEmpty()
         ? new CompositeText().appendResId(bluetoothEnabled ? StringIds.bluetoothConnectionTitle : StringIds.defaultConnectionTitle)
         : titleText;
      this.detailText = detailText;
      this.footerText = footerText;
      // Bluetooth rows are never highlighted, whatever the argument says.
      this.highlighted = highlighted && !bluetoothEnabled;
      // Icon priority is Bluetooth, then highlight, then default: bluetoothEnabled false with
      // highlighted true gives the highlighted icon, while true with true gives the Bluetooth
      // icon.
      this.iconResId = bluetoothEnabled ? StringIds.bluetoothConnectionState : (this.highlighted ? StringIds.highlightedConnectionState : StringIds.defaultConnectionState);
      this.valueText = value;
      this.enabled = enabled;
   }

   private ConnectionInfo(Parcel in) {
      // Read order must match writeToParcel field by field; icon and highlight are read back as
      // stored rather than recomputed.
      this.bluetoothEnabled = ParcelUtils.readFlag(in);
      this.titleText = CompositeText.readNonNull(in);
      this.detailText = CompositeText.readNonNull(in);
      this.footerText = CompositeText.readNullable(in);
      this.iconResId = ParcelUtils.readInt(in);
      this.highlighted = ParcelUtils.readFlag(in);
      this.valueText = ParcelUtils.readString(in);
      this.enabled = ParcelUtils.readFlag(in);
   }

   public final int describeContents() {
      return 0;
   }

   public final String formatWithValue(ResourceContext cd) {
      // A missing value is shown as N/A; the format string, chosen by the Bluetooth flag, has its
      // %@ placeholder replaced with that text.
      final String value = valueText == null ? "N/A" : valueText;
      return StringUtils.replacePlaceholder(cd.getResourceString(bluetoothEnabled ? StringIds.bluetoothValueFormat : StringIds.defaultValueFormat), "\\%@", value);
   }

   public final int getIconResId() {
      return iconResId;
   }

   public final String getValueText() {
      return valueText;
   }

   public final boolean isEnabled() {
      return enabled;
   }

   public final boolean isHighlighted() {
      return highlighted;
   }

   public final String resolveDetailText(Context context) {
      return detailText.getDisplayText(context);
   }

   public final String resolveFooterText(Context context) {
      // The footer is the only text that may be absent, and without one an empty string is
      // returned.
      return footerText == null ? "" : footerText.getDisplayText(context);
   }

   public final String resolveTitleText(Context context) {
      return titleText.getDisplayText(context);
   }

   public final void writeToParcel(Parcel dest, int flags) {
      ParcelUtils.writeBoolean(dest, bluetoothEnabled);
      CompositeText.writeNonNull(dest, titleText);
      CompositeText.writeNonNull(dest, detailText);
      CompositeText.writeNullable(dest, footerText);
      ParcelUtils.writeInt(dest, iconResId);
      ParcelUtils.writeBoolean(dest, highlighted);
      ParcelUtils.writeString(dest, valueText);
      ParcelUtils.writeBoolean(dest, enabled);
   }
}
