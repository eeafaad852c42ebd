/*
 * Callback that receives a Tag.
 */
package de.zentedor.tools.ui.support;

public interface TagListener {

    void onTagged(final Tag tag);

}
