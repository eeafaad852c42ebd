/*
 * Callback that takes one value and may fail with a RemovableException.
 */
package d.a.d.m.task.function;

import app.model.RemovableException;

public interface Consumer<E> {

    void accept(E input) throws RemovableException;

}
