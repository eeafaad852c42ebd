/*
 * Predicate contract: matches reports whether a given value passes.
 */
package app.core.storage;

public interface Filter<E>
{
	public abstract boolean matches(E value);
}
