/*
 * Produces a value of the given type on each call.
 */
package app.model;

public interface Supplier<Type> {

	Type get();

}
