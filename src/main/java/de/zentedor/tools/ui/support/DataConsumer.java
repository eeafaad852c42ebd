/*
 * Callback that receives one value of type Data.
 */
package de.zentedor.tools.ui.support;

public interface DataConsumer<Data> {

    void accept(final Data data);

}
