/*
 * Contract for items reporting row and column counts and building their MenuItem2 rows.
 */
package app.water.setup;

import app.data.model.ResourceContext;
import app.menu.items.MenuItem2;

import java.util.List;

public interface Listable
{
    int getColumnCount();

    int getRowCount();

    List<MenuItem2> buildRows(ResourceContext.ContextProvider provider, ChildContainer<?> container);
}
