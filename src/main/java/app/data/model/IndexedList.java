/*
 * Gives indexed access to a List. Size and elements come from a cached array when one is set and
 * otherwise from the list. A null list gives size 0 and a null element for any index.
 */
package app.data.model;

import java.util.List;

import app.core.ArrayUtils;
import app.core.ListUtils;

public final class IndexedList<E> {
    private List<E> list;
    private E[] array;

    public IndexedList(List<E> list) {
        setList(list);
    }

    public final void setList(List<E> list) {
        this.list = list;
        // Clearing the array makes size and get read from the new list instead of from elements
        // cached for an earlier one.
        this.array = null;
    }

    public final int size() {
        return this.array != null ? this.array.length : (this.list != null ? this.list.size() : 0);
    }

    public final E get(int index) {
        return this.array != null
                ? ArrayUtils.getObjectOrNull(this.array, index)
                : (this.list != null
                    ? ListUtils.getObjectOrNull(this.list, index)
                    : null
                );
    }
}
