/*
 * Declares a callback that receives one item of type E.
 */
package app.model;

public interface Acceptor<E> {

	void accept(E item);

}
