/*
 * Lets an object describe itself as a CompositeText value.
 */
package app.model;

import app.text.model.CompositeText;

public interface Describable {

	CompositeText describe();

}
