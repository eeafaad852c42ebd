/*
 * Named subtype of ResultListener that adds no methods.
 */
package de.zentedor.tools.ui.support;

public interface ResultHandler extends ResultListener {

}
