/*
 * Callback that receives one element of type E through accept2.
 */
package de.zentedor.tools.ui.support;

public interface ElementConsumer<E> {

    void accept2(final E element);

}
