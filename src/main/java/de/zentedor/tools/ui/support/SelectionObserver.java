/*
 * Notified when a SelectionItem becomes selected and when it becomes deselected.
 */
package de.zentedor.tools.ui.support;

import de.zentedor.tools.ui.SelectionItem;

public interface SelectionObserver {

    void onSelected  (final SelectionItem selectionItem);
    void onDeselected(final SelectionItem selectionItem);

}
