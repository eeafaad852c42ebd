package de.zentedor.tools.ui;

/**
 * An item that can be selected and deselected; a SelectionObserver is told of either change.
 */
public interface SelectionItem {
}
