/*
 * Accepts a listener of the given type for registration.
 */
package app.model;

public interface ListenerRegistrar<Listener> {

	void register(Listener listener);

}
