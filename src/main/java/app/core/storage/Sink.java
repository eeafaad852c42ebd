/*
 * One-method contract that takes items one at a time through put.
 */
package app.core.storage;

public interface Sink<E>
{
	public abstract void put(E item);

}
