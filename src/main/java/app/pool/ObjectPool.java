/*
 * Reuses objects. acquire takes the most recently released object or creates a new one. release
 * moves an object back only if it is currently marked in use.
 */
package app.pool;

import java.util.ArrayList;
import java.util.List;

public abstract class ObjectPool<E> {
  private final List<E> inUse;
  private final List<E> available;
  
  public ObjectPool() {
    this.inUse = new ArrayList<>(1);
    this.available = new ArrayList<>(1);
  }
  
  protected abstract E create();
  
  protected E acquire() {
    E obj;
    {
      if (!available.isEmpty()) {
        List<E> pool = this.available;
        // Taking from the end avoids shifting the remaining ArrayList elements.
        obj = pool.remove(pool.size() - 1);
      }
      else {
        obj = create();
      }
    }
    this.inUse.add(obj);
    return obj;
  }
  
  public final void release(E item) {
    int index = this.inUse.indexOf(item);
    // Unknown or already released items are ignored; indexOf matches by equals.
    if (index >= 0) {
      this.inUse.remove(index);
      this.available.add(item);
    }
  }
}
