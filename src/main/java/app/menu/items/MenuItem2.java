/*
 * Marker interface for menu entries. MenuItemList is a chaining builder that appends IndexedText
 * and ActionItem entries and replaces missing values with the no_value string.
 */
package app.menu.items;

import app.core.StringUtils;
import app.device.model.HardnessLevel;
import app.model.ContextHolder;
import app.resources.ids.StringIds;

import java.util.ArrayList;

public interface MenuItem2 {

    public static final class MenuItemList extends ArrayList<MenuItem2> {
        public final MenuItemList addText(ContextHolder contextHolder, int i, String str) {
            // A null text becomes the localized no_value string, so a missing value shows that
            // placeholder.
            if (str == null) {
                str = StringUtils.getString(contextHolder.getContext(), StringIds.no_value);
            }
            add(new IndexedText(i, str));
            return this;
        }

        public final MenuItemList addTextResource(ContextHolder contextHolder, int i, int i2) {
            return addText(contextHolder, i, StringUtils.getStringResource(contextHolder.getContext(), i2, null));
        }

        public final MenuItemList addAction(ContextHolder contextHolder, HardnessLevel hardnessLevel) {
            if (hardnessLevel == null) {
                // A null level becomes a text entry indexed by StringIds.hardness_level with the
                // no_value text.
                return addText(contextHolder, StringIds.hardness_level, null);
            }
            add(new ActionItem(hardnessLevel));
            return this;
        }
    }
}
