package de.zentedor.tools.ui;

/**
 * Declares no members. Being package-private, it is visible only within de.zentedor.tools.ui.
 */
class EmptyHolder {
}
