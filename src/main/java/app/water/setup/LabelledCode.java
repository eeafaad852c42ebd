/*
 * Declares a single accessor for the string resource id used as an item's label.
 */
package app.water.setup;

public interface LabelledCode
{
    int getLabelRes();
}
