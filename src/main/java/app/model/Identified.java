/*
 * Exposes an integer identifier through a single getter.
 */
package app.model;

public interface Identified {

	public int getId();

}
