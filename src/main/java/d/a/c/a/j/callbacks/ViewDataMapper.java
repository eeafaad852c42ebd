package d.a.c.a.j.callbacks;

import android.view.View;

/**
 * Stores a value entered in a view in the model the view belongs to.
 */
public interface ViewDataMapper<T> {

    /**
     * Returns the value stored for key, or null when key is not one of the mapper's views.
     */
    T map(View key, T value);

}
