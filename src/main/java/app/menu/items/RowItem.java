/*
 * Describes detail rows and the builder that assembles them. RowBuilder is a list tied to one
 * UserAccount and an optional title. Its add methods resolve string resources through a
 * ResourceContext, format numbers, and append TextRow, ImageRow, IconRow, ValueRow or ActionItem
 * entries, each returning the builder so that calls can be chained. The numeric helpers funnel
 * into formatValue and appendCount, which decide when a value is shown and when the no_value
 * string replaces it.
 */
package app.menu.items;

import android.content.Context;

import app.chart.model.DeviceTimeUtils;
import app.contact.sync.model.UserAccount;
import app.core.StringUtils;
import app.data.model.ResourceContext;
import app.device.ConnectionInfo;
import app.device.model.HardnessLevel;
import app.resources.ids.StringIds;
import app.water.setup.CategoryType;

import java.util.ArrayList;

public interface RowItem {
    public static final class RowBuilder extends ArrayList<RowItem> {
        private String title;
        private final UserAccount source;

        public RowBuilder(UserAccount userAccount) {
            this.source = userAccount;
        }

        /**
         * i is the label id. d, i2 (prefix id), i3 (unit id), i4 (format argument) and z pass
         * straight to formatValue, and the row gets kind 0.
         */
        private final RowBuilder appendValue(ResourceContext resourceContext, int i, double d, int i2, int i3, int i4, boolean z) {
            return addPair(resourceContext.getResourceString(i), formatValue(resourceContext, d, i2, i3, i4, z));
        }

        /**
         * Takes the label from i, the count from i2, the unit id from i3 and the kind from i4. A
         * zero count shows no_value unless z is set, while negative counts are still shown: for
         * example, i2 = -1 gives the formatted -1 followed by the unit.
         */
        private final RowBuilder appendCount(ResourceContext resourceContext, int i, int i2, int i3, int i4, boolean z) {
            return addPairWithKind(resourceContext.getResourceString(i), (i2 == 0 && !z) ? resourceContext.getResourceString(StringIds.no_value) : StringUtils.join(" ", StringUtils.formatInt(i2, 0), resourceContext.getResourceString(i3)), i4);
        }

        // Positive values (or zero when z is set) are shown with prefix and unit, anything else as "no value".
        public static final String formatValue(ResourceContext resourceContext, double d, int i, int i2, int i3, boolean z) {
            // The first test reduces to d > 0. For example, d = 0 gives no_value when z is false,
            // and the prefix, formatted zero and unit when z is true. A negative d or NaN fails
            // both tests and also gives no_value.
            return ((d > 0.0d ? 1 : (d == 0.0d ? 0 : -1)) > 0 || (z && d == 0.0d)) ? StringUtils.join(" ", resourceContext.getResourceString(i), StringUtils.formatDouble(d, i3), resourceContext.getResourceString(i2)) : resourceContext.getResourceString(StringIds.no_value);
        }

        public final RowBuilder addDescription(ResourceContext resourceContext, ConnectionInfo connectionInfo) {
            Context context = resourceContext.getContext();
            // The title text becomes the row's first field; the detail and footer texts are joined
            // with a blank line into the second.
            add(new ImageRow(connectionInfo.resolveTitleText(context), StringUtils.join("\r\n\r\n", connectionInfo.resolveDetailText(context), connectionInfo.resolveFooterText(context))));
            return this;
        }

        public final RowBuilder addMeasure(int i, DeviceTimeUtils.DeviceData deviceData) {
            // The data's row count and column count become the IconRow's width and height.
            add(new IconRow(i, deviceData.getRowCount(), deviceData.getColumnCount()));
            return this;
        }

        public final RowBuilder addSpacer() {
            // A spacer is a TextRow with an empty label and value and kind 0.
            add(new TextRow("", "", 0));
            return this;
        }

        public final RowBuilder addResource(int i) {
            add(new ValueRow(i));
            return this;
        }

        public final RowBuilder addKind(CategoryType categoryType) {
            return addResource(categoryType.getId());
        }

        public final RowBuilder addFormattedValue(ResourceContext resourceContext, int i, double d, int i2, int i3) {
            // Passes 0 as the prefix id and z as false, so zero and negative values show no_value.
            return addFormattedOffset(resourceContext, i, d, 0, i2, i3);
        }

        public final RowBuilder addFormattedOffset(ResourceContext resourceContext, int i, double d, int i2, int i3, int i4) {
            return appendValue(resourceContext, i, d, i2, i3, i4, false);
        }

        public final RowBuilder addFormattedFlag(ResourceContext resourceContext, int i, double d, int i2, int i3, boolean z) {
            // The prefix id is 0 and z decides whether zero is shown; i2 is the unit id and i3 the
            // format argument.
            return appendValue(resourceContext, i, d, 0, i2, i3, z);
        }

        public final RowBuilder addCountRow(ResourceContext resourceContext, int i, int i2) {
            // Passes 0 as the unit id.
            return addCountWithIndex(resourceContext, i, i2, 0);
        }

        public final RowBuilder addCountWithIndex(ResourceContext resourceContext, int i, int i2, int i3) {
            // i3 becomes the unit id, the row kind is 0, and zero counts show no_value.
            return appendCount(resourceContext, i, i2, i3, 0, false);
        }

        public final RowBuilder addCountFlag(ResourceContext resourceContext, int i, int i2, int i3, boolean z) {
            // Works like addCountWithIndex, except that a set z shows a zero count instead of
            // no_value.
            return appendCount(resourceContext, i, i2, i3, 0, z);
        }

        public final RowBuilder addTextRow(ResourceContext resourceContext, int i, String str) {
            // With z false, str is stored as given, even when it is empty.
            return addOptionalText(resourceContext, i, str, false);
        }

        public final RowBuilder addStyledText(ResourceContext resourceContext, int i, String str, int i2) {
            return addPairWithKind(resourceContext.getResourceString(i), str, i2);
        }

        public final RowBuilder addOptionalText(ResourceContext resourceContext, int i, String str, boolean z) {
            // Only when z is set is an empty str replaced by no_value.
            return addPair(resourceContext.getResourceString(i), (z && StringUtils.isEmpty(str)) ? resourceContext.getResourceString(StringIds.no_value) : str);
        }

        public final RowBuilder addPair(String str, String str2) {
            return addPairWithKind(str, str2, 0);
        }

        public final RowBuilder addPairWithKind(String str, String str2, int i) {
            add(new TextRow(str, str2, i));
            return this;
        }

        public final RowBuilder addResourcePair(ResourceContext resourceContext, int i, int i2) {
            return addPair(resourceContext.getResourceString(i), resourceContext.getResourceString(i2));
        }

        public final RowBuilder addActionRow(ResourceContext resourceContext, HardnessLevel hardnessLevel) {
            // A null level becomes a hardness_level text row built with z set, in place of an
            // ActionItem.
            if (hardnessLevel == null) {
                return addOptionalText(resourceContext, StringIds.hardness_level, null, true);
            }
            add(new ActionItem(hardnessLevel));
            return this;
        }

        public final UserAccount getSource() {
            return this.source;
        }

        public String getTitle() {
            return this.title;
        }

        public final void setTitle(String str) {
            // Strings that StringUtils.isEmpty accepts are stored as null.
            this.title = StringUtils.isEmpty(str) ? null : str;
        }
    }

    /**
     * Label, value text and int kind of a plain row; the label passes through
     * StringUtils.safeString when it is read.
     */
    public static final class TextRow implements RowItem {
        private final String label;

        private final String kind;

        private final int value;

        TextRow(String str, String str2, int i) {
            this.label = str;
            this.kind = str2;
            this.value = i;
        }

        public final String getLabel() {
            return StringUtils.safeString(this.label);
        }

        public final int getKind() {
            return this.value;
        }

        public final String getValue() {
            return this.kind;
        }
    }

    /**
     * Row holding the two texts from addDescription and a mutable selected flag that starts false.
     */
    public static final class ImageRow implements RowItem {
        private final String icon;

        private final String title;

        private boolean selected;

        ImageRow(String str, String str2) {
            this.selected = false;
            this.icon = str;
            this.title = str2;
        }

        public final String getIcon() {
            return this.title;
        }

        public final String getTitle() {
            return this.icon;
        }

        public final boolean isSelected() {
            return this.selected;
        }

        public final void setSelected(boolean z) {
            this.selected = z;
        }
    }

    /**
     * Row holding a kind id plus a width and a height taken from device data counts.
     */
    public static final class IconRow implements RowItem {
        private final int kind;

        private final int width;

        private final int height;

        IconRow(int i, int i2, int i3) {
            this.kind = i;
            this.width = i2;
            this.height = i3;
        }

        public final int getHeight() {
            return this.height;
        }

        public final int getWidth() {
            return this.width;
        }

        public final int getKind() {
            return this.kind;
        }
    }

    /**
     * Row holding a single resource id, such as a category id from addKind.
     */
    public static final class ValueRow implements RowItem {
        private final int value;

        ValueRow(int i) {
            this.value = i;
        }

        public final int getValue() {
            return this.value;
        }
    }
}
