/*
 * Contract exposing Listable children and a membership test for any Listable.
 */
package app.water.setup;

import java.util.List;

public interface ChildContainer<ChildType extends Listable> {
    List<? extends ChildType> getChildren();

    boolean containsChild(Listable child);
}
