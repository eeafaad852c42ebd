/*
 * Holds a static method that does nothing with its boolean argument.
 */
package app.data.model;

final class Stubs {
	static final void noop(boolean opt) {};
}
