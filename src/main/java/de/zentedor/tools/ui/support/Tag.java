/*
 * Marker type with no members, passed to TagListener.
 */
package de.zentedor.tools.ui.support;

public interface Tag {

}
