/*
 * ElementConsumer fixed to Thread elements.
 */
package de.zentedor.tools.ui.support;

public interface ThreadConsumer extends ElementConsumer<Thread> {

}
